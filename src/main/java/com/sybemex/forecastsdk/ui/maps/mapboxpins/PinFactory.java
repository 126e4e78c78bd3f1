package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sybemex.forecastsdk.ui.maps.mapboxpins.interfaces.PinFactoryInterface;

/**
 * Plain round markers: blue for saved places, green for the device, orange for a temporary
 * (long-pressed or alerted) place; a selected pin is larger and has a white ring.
 */
public class PinFactory implements PinFactoryInterface {
    public static final int FAVORITE = 0;
    public static final int DEVICE = 1;
    public static final int TEMPORARY = 2;

    @Override
    public Bitmap pinImage(Context context, int kind, boolean selected) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) ((selected ? 28 : 20) * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = size / 2f;
        if (selected) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(r, r, r, paint);
            r -= 3 * density;
        }
        paint.setColor(kind == DEVICE ? Color.rgb(0x2E, 0x9E, 0x44) : kind == TEMPORARY ? Color.rgb(0xF0, 0x8A, 0x00) : Color.rgb(0x1E, 0x5A, 0xC8));
        canvas.drawCircle(size / 2f, size / 2f, r, paint);
        return bitmap;
    }
}

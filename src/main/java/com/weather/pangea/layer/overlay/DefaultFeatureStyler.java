package com.weather.pangea.layer.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Icon;
import com.weather.pangea.model.overlay.Overlay;

import javax.annotation.CheckForNull;

/**
 * Draws each point feature as a plain dot: a filled circle with a white rim. Features that are
 * not points have no position to draw a marker at and are left out.
 */
public class DefaultFeatureStyler implements FeatureStyler {

    private static final int DOT_SIZE_PX = 24;
    private static final int DOT_COLOR = Color.rgb(0, 102, 204);

    private Icon icon;

    @CheckForNull
    @Override
    public Overlay style(Feature feature, ScreenBounds screenBounds) {
        if (!(feature instanceof PointFeature)) {
            return null;
        }
        return new Overlay(((PointFeature) feature).getPosition(), getIcon());
    }

    private synchronized Icon getIcon() {
        if (icon == null) {
            Bitmap bitmap = Bitmap.createBitmap(DOT_SIZE_PX, DOT_SIZE_PX, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float center = DOT_SIZE_PX / 2f;
            paint.setColor(Color.WHITE);
            canvas.drawCircle(center, center, center, paint);
            paint.setColor(DOT_COLOR);
            canvas.drawCircle(center, center, center - 3f, paint);
            icon = new Icon(bitmap);
        }
        return icon;
    }
}

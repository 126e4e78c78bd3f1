/*
 * Turns each cluster into an overlay at the cluster's position, drawing the icon for a label the
 * first time it is needed and reusing it afterwards. Pixel sizes are fixed from the context's
 * density in the constructor, so every icon this styler makes has the same size. The label cache
 * is shared across calls and guarded by the icon method's lock.
 */
package com.weather.pangea.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Icon;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.util.measurements.Dp;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a cluster as a circle with the number of its features in white, "99+" above 99. Icons
 * are kept per label, so clusters of the same size share one.
 */
public class DefaultClusterStyler implements ClusterStyler {

    private static final float DIAMETER_DP = 32f;
    private static final float TEXT_SIZE_DP = 13f;
    private static final int MAX_SHOWN_COUNT = 99;
    private static final int CIRCLE_COLOR = Color.rgb(204, 51, 0);

    private final int diameter;
    private final float textSize;
    private final Map<String, Icon> icons = new HashMap<>();

    public DefaultClusterStyler(Context context) {
        Preconditions.checkNotNull(context, "context cannot be null");
        // Rounded to whole pixels and held at 1 or more, since a bitmap needs a positive width and
        // height.
        diameter = Math.max(1, Math.round(Dp.toPixel(DIAMETER_DP, context)));
        textSize = Dp.toPixel(TEXT_SIZE_DP, context);
    }

    @Override
    public Overlay styleCluster(Cluster<PointFeature> cluster) {
        int size = cluster.getSize();
        // A cluster of 150 gets "99+" and one of 7 gets "7", so every size above 99 shares a
        // single cached icon.
        String label = size > MAX_SHOWN_COUNT ? MAX_SHOWN_COUNT + "+" : String.valueOf(size);
        return new Overlay(cluster.getPosition(), getIcon(label));
    }

    /**
     * Synchronized so that concurrent calls never modify the plain HashMap at the same time or
     * draw the same label twice.
     */
    private synchronized Icon getIcon(String label) {
        Icon icon = icons.get(label);
        if (icon == null) {
            Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float center = diameter / 2f;
            paint.setColor(CIRCLE_COLOR);
            canvas.drawCircle(center, center, center, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Ascent is negative and descent is positive, so this moves the baseline down by half
            // the text height to center the glyphs: with an ascent of -12 and a descent of 3, the
            // baseline is center + 4.5.
            canvas.drawText(label, center, center - (paint.descent() + paint.ascent()) / 2f, paint);
            icon = new Icon(bitmap);
            icons.put(label, icon);
        }
        return icon;
    }
}

package com.calvabex.castutils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;

/**
 * Chromecast is available when the app declares a Cast options provider in its manifest
 * (meta-data "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME") and the Cast
 * framework starts.
 */
public class ChromeCastUtils {

    private static final String OPTIONS_PROVIDER = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private ChromeCastUtils() {
    }

    public static boolean isChromeCastConfigured(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.getString(OPTIONS_PROVIDER) == null) {
                return false;
            }
            CastContext.getSharedInstance(activity);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Connects the screen's media route button (R.id.media_route_button) to the Cast framework;
     * tinted in the app colour when useAppColor is set, else left as drawn (on dark players).
     */
    public static void setUpChromecastButton(Activity activity, boolean useAppColor) {
        MediaRouteButton button = activity.findViewById(R.id.media_route_button);
        if (button == null) {
            return;
        }
        CastButtonFactory.setUpMediaRouteButton(activity.getApplicationContext(), button);
        if (useAppColor) {
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(MFApp.getAppColor(), PorterDuff.Mode.SRC_IN));
            button.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
}

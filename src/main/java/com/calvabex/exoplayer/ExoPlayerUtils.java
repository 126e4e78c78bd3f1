package com.calvabex.exoplayer;

import android.content.Context;

import androidx.annotation.OptIn;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;

/**
 * Shared ExoPlayer helpers.
 */
public class ExoPlayerUtils {
    private static final int TIMEOUT_MS = 8000;

    private ExoPlayerUtils() {
    }

    /**
     * The data source for the video players: local files and assets through DefaultDataSource,
     * network streams over HTTP with the app's user agent (" Whiz-App" suffix), the app's 8 s
     * timeouts, and redirects between http and https allowed.
     */
    @OptIn(markerClass = UnstableApi.class)
    public static DataSource.Factory getDataSourceFactory(FragmentActivity activity) {
        Context context = activity.getApplicationContext();
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, context.getString(R.string.app_name)) + MFApp.USER_AGENT_SUFFIX)
                .setConnectTimeoutMs(TIMEOUT_MS)
                .setReadTimeoutMs(TIMEOUT_MS)
                .setAllowCrossProtocolRedirects(true);
        return new DefaultDataSource.Factory(context, httpFactory);
    }
}

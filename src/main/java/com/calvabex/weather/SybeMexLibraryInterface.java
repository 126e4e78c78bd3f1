/*
 * Defines the abstract contract through which the app drives a weather library. It covers SDK
 * setup, startup and pause hooks, permission results, launching alert, forecast, map, location and
 * radar-settings screens, and creating its fragments. A single implementation is held in a static
 * field and reached through getInstance.
 */
package com.calvabex.weather;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvabex.activity.MFFragmentActivity;

abstract public class SybeMexLibraryInterface {

    /**
     * Only a subclass can assign this, because the field is protected. Until one does, getInstance
     * returns null.
     */
    protected static SybeMexLibraryInterface libraryInterface;

    protected SybeMexLibraryInterface() {}

    public static SybeMexLibraryInterface getInstance() {
        return libraryInterface;
    }

    /**
     * Returns a success flag and may also throw, so callers must handle both outcomes.
     */
    public abstract boolean initializeSdk(Context mContext) throws Exception;

    public abstract void onBeginStartup(MFFragmentActivity mfFragmentActivity);

    public abstract void onPause();

    public abstract void onLaunchBaronFragments(String type);

	public abstract void launchBSRadarSettingsActivity( Context ctx, Fragment fromFragment );

	public abstract void onLaunchAlertsActivity(Context context);

	public abstract void onLaunchForecastActivity(Context context, String LAUNCH_AREA_KEY);

    public abstract boolean isBaronFragment( Fragment fragment );

    public abstract void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

	public abstract void onLaunchMapActivity(Context context, String LAUNCH_AREA_KEY);

	public abstract void launchBSLocationActivity(Context context);

	public abstract Fragment newBaronForeCastFragment();

    public abstract Fragment newBaronAlertsFragment();

    public abstract Fragment newBaronRadarFragment();
}

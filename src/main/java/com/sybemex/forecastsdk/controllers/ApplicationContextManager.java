package com.sybemex.forecastsdk.controllers;

import android.content.Context;

/**
 * Holds the application context for the SDK's singletons, which outlive any screen.
 */
public class ApplicationContextManager {
    private static final ApplicationContextManager instance = new ApplicationContextManager();

    private Context context;

    public static ApplicationContextManager getInstance() {
        return instance;
    }

    /**
     * Keeps the application context, never an activity, so no screen is held on to.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}

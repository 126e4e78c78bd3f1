package com.sybemex.forecastsdk.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.controllers.ApplicationContextManager;

/**
 * Base of the SDK's screens. A screen may be the first thing of the SDK to run (opened from a
 * notification, for one), so it registers the application context for the SDK's singletons.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContextManager.getInstance().setContext(getApplicationContext());
    }
}

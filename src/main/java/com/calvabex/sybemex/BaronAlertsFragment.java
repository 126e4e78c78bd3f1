package com.calvabex.sybemex;

import android.os.Bundle;

import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxFragment;

/**
 * The SDK's alerts inbox inside the app's main screen: the inbox alone, without a Done button.
 */
public class BaronAlertsFragment extends BSAlertsInboxFragment {
    public BaronAlertsFragment() {
        Bundle args = new Bundle();
        args.putInt("inboxOnly", 1);
        args.putInt("allowDone", 0);
        setArguments(args);
    }
}

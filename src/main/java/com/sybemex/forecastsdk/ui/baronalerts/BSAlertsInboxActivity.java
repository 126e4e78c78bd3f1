/*
 * Hosts the alerts inbox fragment on a full screen, with arguments that hide the way to the
 * locations list and show a Done button that finishes this activity.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.os.Bundle;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.core.BaseActivity;

/**
 * The alerts inbox on its own screen, with a Done button.
 */
public class BSAlertsInboxActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bs_alerts_inbox);
        // On a restore the fragment manager brings back the earlier fragment, so adding here would
        // stack a second copy.
        if (savedInstanceState == null) {
            BSAlertsInboxFragment fragment = new BSAlertsInboxFragment();
            Bundle args = new Bundle();
            args.putInt("inboxOnly", 1);
            args.putInt("allowDone", 1);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.bs_alerts_container, fragment).commit();
        }
    }
}

// Stand-in for the Cast framework's ExpandedControllerActivity (no Cast device here): the full-screen controls of
// a Cast session; the players open it only while casting, which never happens here, so it is a plain screen.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}

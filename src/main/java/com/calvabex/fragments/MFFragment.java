package com.calvabex.fragments;

import androidx.fragment.app.Fragment;

/**
 * Common base of the app's content fragments (section lists, audio lists, notification and privacy
 * settings, weather). It is the fragment counterpart of MFFragmentActivity: the subclasses build on
 * the plain Fragment lifecycle through it.
 */
public class MFFragment extends Fragment {

    public MFFragment() {
        super();
    }
}

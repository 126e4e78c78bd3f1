package com.calvabex.mflib_common;

/**
 * Ids of the data-binding variables, as the data-binding processor would generate them for the
 * app's layouts. _all stands for a change of every property; the others are the variables that
 * activity_weather declares.
 */
public class BR {
    public static final int _all = 0;

    public static final int callback = 1;

    public static final int viewModel = 2;
}

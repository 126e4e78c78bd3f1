package com.calvabex.presenter;

/**
 * Outcome of a browser (piano) login. A caller overrides only the outcomes it acts on.
 */
public interface BrowserLoginListener {
    default void onLoginSuccess() {
    }

    default void onLoginFailure() {
    }
}

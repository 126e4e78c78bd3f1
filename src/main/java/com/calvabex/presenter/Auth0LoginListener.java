package com.calvabex.presenter;

/**
 * Outcome of an Auth0 login, validation or logout run by the Auth0LibraryConnector. A listener
 * overrides only the outcomes it acts on.
 */
public interface Auth0LoginListener {
    default void onLoginSuccess() {
    }

    default void onLoginFailure() {
    }

    default void onLogoutSuccess() {
    }

    default void onLogoutFailure() {
    }
}

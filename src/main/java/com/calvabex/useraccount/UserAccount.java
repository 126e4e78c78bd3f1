package com.calvabex.useraccount;

import android.os.Bundle;

/**
 * Stand-in for the account service, which creates a subscriber account for an in-app purchase
 * (CreateAccount), or links one the user already has (LinkAccount). The account service is a
 * sign-in backend that can't be reached here and that no config names, so every request is
 * refused through the caller's listener; no account or login state is ever made.
 */
public class UserAccount {

    public interface NetworkResponseListener {
        void onResponseReceived(boolean success, String displayMessage);
    }

    private final NetworkResponseListener listener;

    public UserAccount(NetworkResponseListener listener) {
        this.listener = listener;
    }

    /**
     * args: firstname, lastname, email, username, password and the purchase receipt.
     */
    public void createAccount(Bundle args) {
        listener.onResponseReceived(false, "Account creation is not available.");
    }

    /**
     * args: username and password of the existing account.
     */
    public void linkAccount(Bundle args) {
        listener.onResponseReceived(false, "Account linking is not available.");
    }
}

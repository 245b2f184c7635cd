/*
 * Carries a User and a flag, read through willRedirectToCredits, that can still be changed after
 * construction with setRedirectCredits.
 */
package com.main.apps.sdk.storage;

public class AccountRefreshEvent {

    private User user;
    private boolean redirectCredits;

    public AccountRefreshEvent(User u, boolean redirectCredits) {
        this.user = u;
        this.redirectCredits = redirectCredits;
    }

    public User getUser() {
        return this.user;
    }

    public void setRedirectCredits(boolean value) {
        this.redirectCredits = value;
    }

    public boolean willRedirectToCredits() {
        return this.redirectCredits;
    }
}

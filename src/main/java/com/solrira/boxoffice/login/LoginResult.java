/*
 * Holds a sign-in outcome with its user; UserManager passes a null user with every non-success
 * outcome.
 */
package com.solrira.boxoffice.login;

public class LoginResult {
    private LoginResultEnum result;
    private User user;

    public LoginResult(LoginResultEnum result, User user) {
        this.result = result;
        this.user = user;
    }

    public LoginResultEnum getResult() {
        return result;
    }

    public User getUser() {
        return user;
    }
}

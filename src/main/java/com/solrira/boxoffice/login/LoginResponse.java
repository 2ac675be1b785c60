package com.solrira.boxoffice.login;

/**
 * The reply to POST login.
 */
public class LoginResponse {
    private String token;

    public String getToken() {
        return token;
    }
}

/*
 * Outcomes of one sign-in attempt; LoginActivity maps each one to its own on-screen response.
 */
package com.solrira.boxoffice.login;

public enum LoginResultEnum {
    SUCCESS,
    WRONG_CREDENTIALS_CONNECTED,
    NO_CONNECTION,
    UNEXPECTED_ERROR
}

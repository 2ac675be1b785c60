// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.models;

/** Why a Terminal operation failed. */
public class TerminalException extends Exception {

    public enum TerminalErrorCode {
        NOT_CONNECTED_TO_READER,
        ALREADY_CONNECTED_TO_READER,
        LOCATION_NOT_FOUND,
        CONNECTION_TOKEN_FAILED,
        INVALID_CLIENT_SECRET,
        CARD_DECLINED,
        CANCELED,
        CANCEL_FAILED
    }

    private final TerminalErrorCode errorCode;
    private final String errorMessage;

    public TerminalException(TerminalErrorCode errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public TerminalErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

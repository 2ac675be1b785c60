// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.exceptions;

public class InvalidResponseLengthException extends RuntimeException {
    public InvalidResponseLengthException(String message) {
        super(message);
    }
}

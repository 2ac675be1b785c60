// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

/** Status-word checks. Its name hides java.lang.Error inside this package, as the callers expect. */
final class Error {
    private Error() {
    }

    static void checkForISO7816Error(byte[] responseCode) {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

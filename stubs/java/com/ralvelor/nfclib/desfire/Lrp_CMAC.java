// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

class Lrp_CMAC {
    Lrp_CMAC(byte[] key, int index) {
    }

    byte[] doMac(byte[] data) {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

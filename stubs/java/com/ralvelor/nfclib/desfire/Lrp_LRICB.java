// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

class Lrp_LRICB {
    Lrp_LRICB(byte[] key, int index) {
    }

    byte[] doDec(byte[] counter, int length, byte[] data, boolean padding) throws Exception {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

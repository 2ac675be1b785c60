// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

/** The card's answer to a command: its data and its two status bytes. */
interface ResponseAPDU {
    byte[] getResponseCode();

    byte[] getResponseData();
}

// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.b.d;

/** Shared state of the library's string decoders: a lock object and counters. */
public final class u2bd {
    public static Object Base64 = new Object();
    public static int getReader;
    public static char decode;

    private u2bd() {
    }
}

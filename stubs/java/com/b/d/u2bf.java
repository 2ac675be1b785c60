// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.b.d;

/** Shared state of the library's string decoders: a lock object and counters. */
public final class u2bf {
    public static Object getReader = new Object();
    public static int c;

    private u2bf() {
    }
}

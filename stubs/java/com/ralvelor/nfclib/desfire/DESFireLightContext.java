// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.interfaces.ILogger;

final class DESFireLightContext {
    private static final DESFireLightContext instance = new DESFireLightContext();

    private DESFireLightContext() {
    }

    static DESFireLightContext getInstance() {
        return instance;
    }

    ILogger getLogger() {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

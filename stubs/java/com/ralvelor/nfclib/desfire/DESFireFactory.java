// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

public final class DESFireFactory {
    private static final DESFireFactory instance = new DESFireFactory();

    private DESFireFactory() {
    }

    public static DESFireFactory getInstance() {
        return instance;
    }

    public IDESFireEV1 getDESFire(CustomModules customModules) {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

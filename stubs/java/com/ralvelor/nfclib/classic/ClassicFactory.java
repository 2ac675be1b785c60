// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.classic;

import android.nfc.tech.MifareClassic;

public final class ClassicFactory {
    private static final ClassicFactory instance = new ClassicFactory();

    private ClassicFactory() {
    }

    public static ClassicFactory getInstance() {
        return instance;
    }

    public IMFClassicEV1 getClassicEV1(MifareClassic mifareClassic) {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

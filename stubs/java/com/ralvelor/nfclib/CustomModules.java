// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib;

import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.ITransceive;
import com.ralvelor.nfclib.utils.Utilities;

/** The modules a set-up library hands to its card classes; only the library makes one. */
public abstract class CustomModules {
    private static final Utilities utility = new Utilities();

    public static Utilities getUtility() {
        return utility;
    }

    public abstract ICrypto getCrypto();

    public abstract ILogger getLogger();

    public abstract ITransceive getTransceive();
}

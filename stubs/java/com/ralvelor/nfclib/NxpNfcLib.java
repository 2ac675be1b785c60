// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib;

import android.content.Intent;

import com.ralvelor.nfclib.exceptions.NxpNfcLibException;

/**
 * The library itself. It needs a licence key to be set up, and the app has none (NfcManager holds
 * a placeholder and sets nothing up), so there is no way to get an instance here.
 */
public final class NxpNfcLib {
    private NxpNfcLib() {
    }

    public CardType getCardType(Intent intent) throws NxpNfcLibException {
        throw new NxpNfcLibException("The NFC library is not available.");
    }

    public CustomModules getCustomModules() {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

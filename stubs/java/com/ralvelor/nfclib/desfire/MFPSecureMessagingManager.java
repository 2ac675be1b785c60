// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.interfaces.ICrypto;

final class MFPSecureMessagingManager {
    private static final MFPSecureMessagingManager ins = new MFPSecureMessagingManager();

    private MFPSecureMessagingManager() {
    }

    static MFPSecureMessagingManager getIns() {
        return ins;
    }

    void initializeNonFirstLRPSecureMessaging(byte[] sessionKey, ICrypto.IAESCrypto aes) {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }

    void initiateLRPSecureMessaging(int keyNumber, byte[] data, byte[] sessionKey,
                                    ICrypto.IAESCrypto aes) {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

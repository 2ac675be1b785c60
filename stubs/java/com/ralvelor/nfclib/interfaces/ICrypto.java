// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.interfaces;

public interface ICrypto {
    enum CryptAlgoMode {
        ECB
    }

    /** The AES cipher that getAESCrypto hands to the secure messaging set-up. */
    interface IAESCrypto {
    }

    byte[] generateRandom(int length);

    IAESCrypto getAESCrypto(CryptAlgoMode mode);
}

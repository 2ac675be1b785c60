// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

/** Sets up secure messaging with the card; LRPSecureMessagingTypeInitializer is one. */
interface ISecureMessagingTypeInitializer {
    void initialize(byte keyNumber, byte[] rndA, Object key);

    CommandAPDU generateSecureMessagingPart1Command(byte keyNumber, byte[] rndA, Object authKey);

    Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command(ResponseAPDU responseAPDU);

    void handleSecureMessagingPart2Response(byte[] rndA, byte[] rndB, ResponseAPDU responseAPDU);

    byte[] generateSessionKeysForSecureMessaging(byte[] rndA, byte[] rndB);
}

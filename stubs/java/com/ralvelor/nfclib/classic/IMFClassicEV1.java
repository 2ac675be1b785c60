// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.classic;

/** A MIFARE Classic EV1 card, as NfcTagClassicEV1 reads and writes it. */
public interface IMFClassicEV1 {
    byte[] getUID();

    void authenticateSectorWithKeyA(int sector, byte[] key);

    byte[] readBlock(int blockIndex);

    void writeBlock(int blockIndex, byte[] data);

    /** Ends the connection to the card. */
    void close();
}

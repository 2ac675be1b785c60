// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

/** A DESFire EV1 card, as NfcTagDesFireEv1 reads and writes it. */
public interface IDESFireEV1 {
    /** Named by DESFireResponse; no caller picks a value. */
    enum CommunicationType {
    }

    enum CommandSet {
        Native,
        ISO
    }

    byte[] getUID();

    void selectApplication(int applicationId);

    void authenticate(int keyNumber, byte[] key);

    /** Creates an application whose master key is applicationKey. */
    void createApplication(int applicationId, byte[] applicationKey);

    void createDataFile(int fileNumber, int size);

    byte[] readData(int fileNumber, int offset, int length);

    void writeData(int fileNumber, int offset, byte[] data);
}

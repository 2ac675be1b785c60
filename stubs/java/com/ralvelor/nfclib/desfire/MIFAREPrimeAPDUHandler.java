// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.interfaces.ITransceive;

/** The one APDU handler, INS; it sends through the connection set with setAPDUHandler. */
enum MIFAREPrimeAPDUHandler implements IMIFAREPrimeAPDUHandler {
    INS;

    private ITransceive connection;

    void setAPDUHandler(ITransceive connection) {
        this.connection = connection;
    }

    @Override
    public ResponseAPDU transceive(CommandAPDU command) {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

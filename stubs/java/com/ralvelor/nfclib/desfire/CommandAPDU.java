// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

/** A command APDU: class, instruction and two parameter bytes, then its data. */
class CommandAPDU {
    final byte cla;
    final byte ins;
    final byte p1;
    final byte p2;
    byte[] commandData;

    CommandAPDU(byte cla, byte ins, byte p1, byte p2) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
    }

    void setCommandData(byte[] commandData) {
        this.commandData = commandData;
    }
}

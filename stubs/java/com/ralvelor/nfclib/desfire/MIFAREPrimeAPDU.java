// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

/** A command APDU: class, instruction and two parameter bytes, then an optional header. */
class MIFAREPrimeAPDU {
    final byte cla;
    final byte ins;
    final byte p1;
    final byte p2;
    byte[] commandHeader;

    MIFAREPrimeAPDU(byte cla, byte ins, byte p1, byte p2) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
    }

    void setCommandHeader(byte[] commandHeader) {
        this.commandHeader = commandHeader;
    }
}

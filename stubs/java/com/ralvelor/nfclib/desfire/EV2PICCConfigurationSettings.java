// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

/** PICC configuration settings; EV3PICCConfigurationSettings builds on them. */
public class EV2PICCConfigurationSettings {
    byte option;
    boolean useRandomID;
    boolean authVCMandatory;
    boolean pcMandatory;
    boolean disableFormatCommand;
    byte[] appDefaultKey;
    byte appDefaultKeyVersion;
    byte[] userDefinedATS;
    byte SAK1;
    byte SAK2;
    byte pdCap1_2;
    private byte pdCap1_4;
    private byte pdCap1_5;
    byte pdCap2_5;
    byte pdCap2_6;
    byte[] vcIID;
    byte[] isoDFName;
    byte[] oldIsoDFNameForDamApplication;
    byte[] newIsoDFNameForDamApplication;

    public void setPCDCap(byte pdCap1_2, byte pdCap1_4, byte pdCap1_5) {
        this.pdCap1_2 = pdCap1_2;
        this.pdCap1_4 = pdCap1_4;
        this.pdCap1_5 = pdCap1_5;
    }

    byte[] toByteArray() {
        throw new UnsupportedOperationException("The NFC library is not available.");
    }
}

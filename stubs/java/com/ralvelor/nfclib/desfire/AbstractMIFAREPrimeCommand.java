// Stand-in for the NFC library that com.ralvelor.nfclib names (stubs/java/com/ralvelor/nfclib and
// stubs/java/com/b/d), written from its callers in the app. Not that library's code.
package com.ralvelor.nfclib.desfire;

/** A command sent through the APDU handler; MFPCommitTransactionIDCCommand is one. */
abstract class AbstractMIFAREPrimeCommand {
    private boolean executionOver;

    public abstract MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat);

    public abstract boolean isAuthenticationRequired();

    public abstract MFPCard.CommunicationMode getCommandCommunicationMode(boolean cmacEnabled);

    public abstract MFPCard.CommunicationMode getResponseCommunicationMode(boolean rmacEnabled);

    public abstract Object returnResponse();

    public abstract void handleResponse(ResponseAPDU responseAPDU);

    protected void setExecutionOver(boolean executionOver) {
        this.executionOver = executionOver;
    }
}

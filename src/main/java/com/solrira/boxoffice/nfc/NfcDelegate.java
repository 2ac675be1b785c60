/*
 * Receives the tags NfcManager passes through cardDetected when a delegate is set.
 */
package com.solrira.boxoffice.nfc;

public interface NfcDelegate {
    void tagDetected(NfcTag nfcTag);
}

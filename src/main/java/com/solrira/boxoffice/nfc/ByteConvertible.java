/*
 * Lets an object produce its bytes given a maximum length; NfcData implements it.
 */
package com.solrira.boxoffice.nfc;

public interface ByteConvertible {
    byte[] convertToBytes(int maxLength);
}

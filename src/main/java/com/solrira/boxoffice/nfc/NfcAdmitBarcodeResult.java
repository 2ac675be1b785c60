/*
 * Outcome of NfcData.admitBarcode: newly admitted, admitted before, or no matching ticket.
 */
package com.solrira.boxoffice.nfc;

public enum NfcAdmitBarcodeResult {
    ADMITTED, ALREADY_ADMITTED, BARCODE_NOT_FOUND
}

/*
 * Answer to a pairing request that also carries credits. It has the same shape as
 * TicketPairingResponse, but every field is public and the set of status constants differs: it
 * adds TAG_ALREADY_USED and lacks the transaction-closed and customer-event cases.
 */
package com.solrira.boxoffice.api;

public class TicketPairingWithCreditsResponse {

    public static final String OK = "ok";
    public static final String TICKET_NOT_PAIRED = "ticket-not-paired";
    public static final String INVALID_BARCODE = "invalid-barcode";
    public static final String BARCODE_ALREADY_PAIRED = "barcode-already-paired";
    public static final String BARCODE_ALREADY_PAIRED_WITH_THIS_NFC = "barcode-already-paired-with-this-nfc";
    public static final String TAG_ALREADY_USED = "tag-already-used";

    /**
     * The getters and setters below touch the same public fields, so writes by either route are
     * seen by both.
     */
    public String status;
    public String description;
    public Ticket ticket;
    /**
     * Reads 0.0 when no credit value was set.
     */
    public double credits;
    public String customerId;
    public String firstName;
    public String lastName;
    public String email;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status){
        this.status = status;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description){
        this.description = description;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public double getCredits() {
        return credits;
    }
}

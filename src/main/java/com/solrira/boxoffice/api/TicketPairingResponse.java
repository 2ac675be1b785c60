/*
 * Plain holder for the server's answer to a ticket pairing request. The string constants are the
 * values that status can take. Only status and description have setters; the ticket, the credits
 * and the public customer fields are filled in by whatever builds the object.
 */
package com.solrira.boxoffice.api;

public class TicketPairingResponse {

    /**
     * Compare these constants with getStatus() by equals, not ==, since status is an ordinary
     * string.
     */
    public static final String OK = "ok";
    public static final String TICKET_NOT_PAIRED = "ticket-not-paired";
    public static final String INVALID_BARCODE = "invalid-barcode";
    public static final String BARCODE_ALREADY_PAIRED = "barcode-already-paired";
    public static final String BARCODE_ALREADY_PAIRED_WITH_THIS_NFC = "barcode-already-paired-with-this-nfc";
    public static final String TRANSACTION_ALREADY_CLOSED = "transaction-already-closed";

    public static final String NFC_ALREADY_PAIRED_WITH_THIS_CUSTOMER_AND_EVENT = "nfc-already-paired-with-this-customer-and-event";

    private String status;
    private String description;
    private Ticket ticket;
    /**
     * A primitive, so it reads 0.0 when never set, not null.
     */
    private double credits;
    /**
     * Public fields with no accessors, unlike the private fields above.
     */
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

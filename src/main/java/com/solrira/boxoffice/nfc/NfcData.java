/*
 * Holds a customer's card record (name, id, birth date, credits, transaction id and tickets) and
 * converts it to and from JSON with Gson. createFromCustomerAndTicket builds it from decoded card
 * objects, while admitBarcode and addTicket edit the ticket list in memory only. convertToBytes
 * yields the JSON as UTF-8 bytes padded with spaces to maxLength, shrinking the data first when it
 * is too long. Shrinking edits the fields themselves, so after convertToBytes the object may have
 * lost name characters and older tickets.
 */
package com.solrira.boxoffice.nfc;

import android.util.Log;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class NfcData implements ByteConvertible {
    /**
     * Static, so Gson leaves it out of the JSON; addTicket uses it to drop the oldest ticket.
     */
    private static final int MAX_TICKETS_NUMBER = 4;
    protected String name;
    protected String customerId;
    protected double credits;
    protected List<NfcTicket> tickets;
    protected String transactionId;
    /**
     * Private, but Gson still serializes it because Gson reads fields directly regardless of
     * access.
     */
    private Date dateOfBirth;

    /**
     * Returns null, after logging, when Gson throws on malformed JSON; Gson also yields null for
     * empty input, so callers must check the result.
     */
    public static NfcData createFromString(String string) {
        Gson gson = new Gson();
        NfcData nfcData = null;
        try {
            nfcData = gson.fromJson(string, NfcData.class);
        } catch (Exception e) {
            Log.e("ExceptionNFC", ":", e);
        }
        return nfcData;
    }

    /**
     * credits and transactionId keep their defaults, 0.0 and null, and the list holds just the
     * given ticket.
     */
    public static NfcData createFromCustomerAndTicket(NfcCustomer customer, NfcTicket ticket) {
        NfcData nfcData = new NfcData();
        nfcData.customerId = customer.getId();
        nfcData.name = customer.getName();
        nfcData.dateOfBirth = customer.getDateOfBirth();
        nfcData.tickets = new ArrayList<NfcTicket>();
        nfcData.tickets.add(ticket);
        return nfcData;
    }

    public String serializeToString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the barcode of the first ticket whose eventId matches, or null when nothing matches
     * or either input is missing.
     */
    public String getBarcodeForEventId(String eventId) {
        if(eventId == null || tickets == null) {
            return null;
        }

        for (NfcTicket ticket : tickets) {
            if(ticket.eventId.equals(eventId)) {
                return ticket.barcode;
            }
        }
        return null;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * Only flips the in-memory flag; nothing is written to the card here. Example: the first call
     * with a present barcode returns ADMITTED, and a second call with it returns ALREADY_ADMITTED.
     */
    public NfcAdmitBarcodeResult admitBarcode(String barcode) {
        if(barcode == null) {
            return NfcAdmitBarcodeResult.BARCODE_NOT_FOUND;
        }

        NfcTicket nfcTicket = getTicketWithBarcode(barcode);
        if(nfcTicket != null) {
            if(nfcTicket.admitted == 1) {
                return NfcAdmitBarcodeResult.ALREADY_ADMITTED;
            } else {
                nfcTicket.admitted = 1;
                return NfcAdmitBarcodeResult.ADMITTED;
            }
        } else {
            return NfcAdmitBarcodeResult.BARCODE_NOT_FOUND;
        }
    }

    public NfcTicket getTicketWithBarcode(String barcode) {
        if (tickets == null) {
            return null;
        }
        for (NfcTicket ticket : tickets) {
            if(ticket.barcode.equals(barcode)) {
                return ticket;
            }
        }
        return null;
    }

    /**
     * Replaces any ticket with the same barcode, appends the new one last, then drops the oldest
     * entry if the list grew past four. Example: [A,B,C,D] plus E gives [B,C,D,E]; [A,B,C,D] plus
     * a new B gives [A,C,D,B].
     */
    public void addTicket(NfcTicket ticket) {
        if(tickets == null) {
            tickets = new ArrayList<NfcTicket>();
        }
        // ListIterator.remove lets matches be deleted during the scan without a
        // ConcurrentModificationException.
        ListIterator<NfcTicket> iter = tickets.listIterator();
        while (iter.hasNext()){
            if(iter.next().barcode.equals(ticket.barcode)) {
                iter.remove();
            }
        }
        tickets.add(ticket);
        if (tickets.size() > MAX_TICKETS_NUMBER) {
            tickets.remove(0);
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public double getCredits() {
        return credits;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Tries up to six shrink steps, stopping as soon as the JSON fits. Steps i = 5 to 1 cut the
     * name to 50, 40, 30, 20 and 10 characters, and i = 0 keeps only the newest ticket. Example
     * with maxLength 300: 340 bytes cuts the name to 50, 310 bytes cuts it to 40, and at 295 bytes
     * the loop breaks, so 5 spaces are appended.
     */
    @Override
    public byte[] convertToBytes(int maxLength) {
        byte[] bytes = null;
        for (int i = 5; i >= 0; i--) {
            bytes = getBytes();
            if (bytes.length > maxLength) {
                truncateData(i);
            } else {
                break;
            }
        }
        // Measured again: the loop does not measure its last truncation.
        bytes = getBytes();


        /**
         * Adding padding to make file size same
         * */

        int toAppend = maxLength - bytes.length;
        // If the JSON is still longer than maxLength after every step, toAppend is negative, no
        // spaces are added and the result exceeds maxLength.
        String spaceString = "";
        for (int i = 0; i < toAppend; i++) {
            spaceString += " ";
        }
        // Spaces after the closing brace are JSON whitespace, so createFromString can still parse
        // the padded text.
        return (serializeToString()+spaceString).getBytes(Charset.forName("UTF-8"));
    }

    protected void truncateData(int level) {
        if (level > 0) {
            // The limit is level*10, e.g. 30 at level 3, counted in characters rather than UTF-8
            // bytes, so multi-byte names shrink by more bytes.
            name = truncateString(name, level * 10);
        } else {
            if (tickets != null && tickets.size() > 0) {
                // The newest ticket is the last entry, matching the append order used by
                // addTicket.
                NfcTicket latestTicket = tickets.get(tickets.size() - 1);
                tickets.clear();
                tickets.add(latestTicket);
            }
        }
    }

    protected String truncateString(String string, int maxLength) {
        if (string == null) {
            return null;
        }
        if (string.length() > maxLength) {
            return string.substring(0, maxLength);
        } else {
            return string;
        }
    }

    protected byte[] getBytes() {
        return serializeToString().getBytes(Charset.forName("UTF-8"));
    }

}

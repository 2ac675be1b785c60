/*
 * Converts a tag ticket between its 48-byte layout and the event id, barcode and admitted value.
 * create parses bytes read back from a tag, toBytes builds the whole layout, and
 * admittedPartToBytes builds the third part alone, which toBytes appends.
 */
package com.solrira.boxoffice.nfc;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * A ticket on a tag: 48 bytes, three blocks of 16. The first two hold "eventId\0barcode", padded
 * with zero bytes; the third is the admitted part, whose first byte is 1 once admitted.
 */
public class NfcTicket
{
    private static final int TICKET_PART_LENGTH = 32;
    private static final int ADMITTED_PART_LENGTH = 16;
    private static final byte ZERO_BYTE = 0;

    public String eventId;
    public String barcode;
    public int admitted;

    public NfcTicket(String eventId, String barcode)
    {
        this.eventId = eventId;
        this.barcode = barcode;
    }

    /**
     * @return null when the bytes hold no ticket
     */
    public static NfcTicket create(byte[] ticketBytes)
    {
        if (ticketBytes == null || ticketBytes.length < TICKET_PART_LENGTH + ADMITTED_PART_LENGTH)
        {
            return null;
        }
        List<byte[]> fields = NfcUtils.splitBytesWithZeroSeparator(Arrays.copyOfRange(ticketBytes, 0, TICKET_PART_LENGTH));
        // Padding adds empty parts after the barcode, and those are ignored; bytes that start with
        // a zero byte give an empty event id and so no ticket.
        if (fields.size() < 2 || fields.get(0).length == 0 || fields.get(1).length == 0)
        {
            return null;
        }
        NfcTicket ticket = new NfcTicket(NfcUtils.utf8ToString(fields.get(0)), NfcUtils.utf8ToString(fields.get(1)));
        ticket.admitted = ticketBytes[TICKET_PART_LENGTH];
        return ticket;
    }

    public byte[] toBytes()
    {
        // At most 30 bytes, so that with the separator at least one byte is left for the barcode.
        byte[] eventIdBytes = NfcUtils.stringToUtf8BytesMaxLength(eventId, TICKET_PART_LENGTH - 2);
        // The barcode gets what is left: a 4-byte event id leaves 32 − 1 − 4 = 27 bytes.
        byte[] barcodeBytes = NfcUtils.stringToUtf8BytesMaxLength(barcode, TICKET_PART_LENGTH - 1 - eventIdBytes.length);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(eventIdBytes, 0, eventIdBytes.length);
        outputStream.write(ZERO_BYTE);
        outputStream.write(barcodeBytes, 0, barcodeBytes.length);
        while (outputStream.size() < TICKET_PART_LENGTH)
        {
            outputStream.write(ZERO_BYTE);
        }
        byte[] admittedPart = admittedPartToBytes();
        outputStream.write(admittedPart, 0, admittedPart.length);
        return outputStream.toByteArray();
    }

    public byte[] admittedPartToBytes()
    {
        byte[] admittedPart = new byte[ADMITTED_PART_LENGTH];
        // Only the low eight bits of admitted are kept; create reads this byte back into admitted.
        admittedPart[0] = (byte) admitted;
        return admittedPart;
    }
}

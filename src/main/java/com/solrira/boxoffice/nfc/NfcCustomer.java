/*
 * Encodes a customer's id, birth date and first name into the 48-byte card sector layout and
 * decodes it back. toBytes writes the id, a zero byte, the date as yyyyMMdd text, a zero byte and
 * the name cut to fit, then pads with zeros to 48 bytes. create splits the bytes on zero bytes and
 * needs at least three fields, otherwise returning null.
 */
package com.solrira.boxoffice.nfc;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NfcCustomer
{
    private static final int length = 48;
    private final String id;
    private final Date dateOfBirth;
    private final String firstName;
    private static final byte ZERO_BYTE = 0;

    public NfcCustomer( String id, Date dateOfBirth, String firstName )
    {
        this.id = id;
        this.dateOfBirth = dateOfBirth;
        this.firstName = firstName;
    }

    public static NfcCustomer create(byte[] customerBytes )
    {
        NfcCustomer customer = null;
        List<byte[]> field = NfcUtils.splitBytesWithZeroSeparator(customerBytes);
        if(field.size()>=3)
        {


            String id =  NfcUtils.utf8ToString(field.get(0));
            Date dob = dateFromBytes(field.get(1));
            String firstName =  NfcUtils.utf8ToString(field.get(2));
            customer = new NfcCustomer(id, dob, firstName);

        }

        return customer;
    }

    public static Date dateFromBytes( byte[] date)
    {
        // format: yyyyMMdd, e.g. 20011205
        String dateString = NfcUtils.utf8ToString(date);
        // "00000000" is the placeholder bytesFromDate writes when formatting fails, so it decodes
        // to null.
        if(dateString.equals("00000000"))
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // UTC on both the write and read side keeps the day from shifting with the device time
        // zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;
        try
        {
            // Text that does not parse leaves d null instead of throwing.
            d = sdf.parse(dateString);
        } catch (Exception e)
        {
        }
        return d;
    }

    public byte[] bytesFromDate( Date date )
    {
        byte[] dob = null;
        try {
            dob = new byte[0];
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH );
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateString = sdf.format(date);
            if(dateString!=null)
                dob = NfcUtils.stringToUtf8Bytes(dateString);

        } catch (Throwable e)
        {
            // Any formatting failure writes the placeholder that dateFromBytes maps back to null.
            dob = NfcUtils.stringToUtf8Bytes("00000000");
        }
        return dob;
    }

    public byte[] toBytes()
    {
        byte[] id = NfcUtils.stringToUtf8Bytes(this.id);
        byte[] dob = bytesFromDate(dateOfBirth);
        // The name gets only what is left of 48 bytes after the id, the date and both separators.
        // Example: a 5-byte id and an 8-byte date leave 48-1-5-8-1 = 33 bytes, for a total of
        // exactly 48.
        byte[] firstName =NfcUtils.stringToUtf8BytesMaxLength
                (this.firstName, length-1-id.length-dob.length-1);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            outputStream.write(id);
            outputStream.write(ZERO_BYTE);
            outputStream.write(dob);
            outputStream.write(ZERO_BYTE);
            outputStream.write(firstName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zero padding fills the record up to 48 bytes when the fields are shorter.
        while(outputStream.size() < length)
        {
            outputStream.write(ZERO_BYTE);
        }
        return outputStream.toByteArray();
    }

    public String getId() { return id; }

    public String getName() { return firstName; }

    public Date getDateOfBirth() { return dateOfBirth;
    }
}

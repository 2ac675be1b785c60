/*
 * Wraps card data laid out as 316 info bytes followed by their 20-byte SHA-1 digest, 336 bytes in
 * all. The two-argument constructor appends the digest of the given data. isValid recomputes the
 * digest over the first 316 bytes and compares it with the 20 stored after them.
 */
package com.solrira.boxoffice.nfc;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.apache.commons.codec.digest.DigestUtils;

/**
 *  Container for data part when nfc card is classicEv1
 */

public class EV1DataPart
{
    public static final int infBytesCnt = 316;
    public static final int verBytesCnt = 20; // 160 bit sha1

    byte[] content;

    public EV1DataPart(byte[] content)
    {
        this.content = content;
    }

    public EV1DataPart(byte[] data, boolean addVerification ) throws Exception
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(data);
        // The offsets used by the getters assume data is exactly 316 bytes; otherwise the digest
        // does not start at infBytesCnt.
        o.write(generateVerificationBytes(data));
        this.content = o.toByteArray();
    }

    byte[] getInfoBytes()
    {
        return Arrays.copyOfRange( content, 0, infBytesCnt );
    }

    String getInfoAsString() throws Exception
    {
        return new String(getInfoBytes(),"UTF-8");
    }

    byte[] getVerificationBytes()
    {
        return Arrays.copyOfRange(content, infBytesCnt, infBytesCnt+verBytesCnt );
    }

    byte[] generateVerificationBytes( byte [] bytes )
    {
        return DigestUtils.sha1(bytes);
    }

    boolean isValid()
    {
        byte[] generated = generateVerificationBytes(getInfoBytes());
        return Arrays.equals(generated,getVerificationBytes());
    }

    public byte[] getBytes()
    {
        return content;
    }
}

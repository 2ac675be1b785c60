package com.solrira.boxoffice.nfc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text fields on a tag are UTF-8, separated and padded with zero bytes.
 */
public class NfcUtils
{
    private static final byte ZERO_BYTE = 0;

    public static String utf8ToString(byte[] bytes)
    {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Every zero byte ends a part, so "a\0b\0\0" gives "a", "b", "" and "".
     */
    public static List<byte[]> splitBytesWithZeroSeparator(byte[] bytes)
    {
        List<byte[]> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < bytes.length; i++)
        {
            if (bytes[i] == ZERO_BYTE)
            {
                parts.add(Arrays.copyOfRange(bytes, start, i));
                start = i + 1;
            }
        }
        parts.add(Arrays.copyOfRange(bytes, start, bytes.length));
        return parts;
    }

    /**
     * A null string gives no bytes.
     */
    public static byte[] stringToUtf8Bytes(String string)
    {
        if (string == null)
        {
            return new byte[0];
        }
        return string.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Cut to at most maxLength bytes; a character is never cut in half.
     */
    public static byte[] stringToUtf8BytesMaxLength(String string, int maxLength)
    {
        byte[] bytes = stringToUtf8Bytes(string);
        if (bytes.length <= Math.max(maxLength, 0))
        {
            return bytes;
        }
        int length = Math.max(maxLength, 0);
        // A UTF-8 continuation byte (10xxxxxx) belongs to the character before it.
        while (length > 0 && (bytes[length] & 0xC0) == 0x80)
        {
            length--;
        }
        return Arrays.copyOf(bytes, length);
    }

    /**
     * Exactly length bytes: cut like stringToUtf8BytesMaxLength, then padded with zero bytes.
     */
    public static byte[] stringToUtf8BytesPadEndWithZeros(String string, int length)
    {
        return Arrays.copyOf(stringToUtf8BytesMaxLength(string, length), length);
    }
}

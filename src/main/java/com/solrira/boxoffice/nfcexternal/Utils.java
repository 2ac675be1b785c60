package com.solrira.boxoffice.nfcexternal;

public class Utils
{
    /**
     * @param hex hex bytes separated by spaces, e.g. "00 A4 04 00 00"
     * @return the bytes
     */
    public static byte[] getStringInHexBytes(String hex)
    {
        String digits = hex.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * @return the bytes as upper-case hex, two digits a byte, no separators
     */
    public static String toHexString(byte[] bytes)
    {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
        {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}

package com.solrira.boxoffice.nfc;

/**
 * A tapped NFC tag (wristband). Tags that can hold data keep the customer, the credits, the
 * ticket and the last wallet transaction id on the tag; the key for that data comes from the
 * company key.
 */
public abstract class NfcTag
{
    /**
     * @return the tag's id as hex; the tag is released afterwards
     */
    public abstract String getIdWhileNotConnected();

    /**
     * Puts the company's key on the tag, if it is not there yet.
     */
    public abstract void personalize();

    public abstract void setCustomer(NfcCustomer customer);

    public abstract long getCredits();

    public abstract void setCredits(long credits);

    public abstract NfcTicket getTicket();

    public abstract void setTicket(NfcTicket ticket);

    public abstract void setTicketAdmitted(NfcTicket ticket);

    public abstract String getTransactionId();

    public abstract void setTransactionId(String transactionId);

    /**
     * @param key hex string, e.g. "A1B2C3D4E5F60718293A4B5C6D7E8F90"; null gives an empty key
     * @return the key's bytes
     */
    protected byte[] keyToBytes(String key)
    {
        if (key == null)
        {
            return new byte[0];
        }
        if (key.length() % 2 != 0)
        {
            throw new IllegalArgumentException("A hex key needs an even number of digits");
        }
        byte[] bytes = new byte[key.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            int high = Character.digit(key.charAt(2 * i), 16);
            int low = Character.digit(key.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
            {
                throw new IllegalArgumentException("A hex key holds only hex digits");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}

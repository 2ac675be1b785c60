package com.solrira.boxoffice.nfc;

import com.solrira.boxoffice.nfcexternal.Utils;

/**
 * A tag known by its id only, as Android's own NFC hands it over. It holds no data of its own:
 * the pairing lives on the backend, so the data calls read nothing and write nothing.
 */
public class NfcTagReadOnly extends NfcTag
{
    private final byte[] uid;

    public NfcTagReadOnly(byte[] uid)
    {
        this.uid = uid;
    }

    @Override
    public String getIdWhileNotConnected()
    {
        return Utils.toHexString(uid);
    }

    @Override
    public void personalize()
    {
    }

    @Override
    public void setCustomer(NfcCustomer customer)
    {
    }

    @Override
    public long getCredits()
    {
        return 0;
    }

    @Override
    public void setCredits(long credits)
    {
    }

    @Override
    public NfcTicket getTicket()
    {
        return null;
    }

    @Override
    public void setTicket(NfcTicket ticket)
    {
    }

    @Override
    public void setTicketAdmitted(NfcTicket ticket)
    {
    }

    @Override
    public String getTransactionId()
    {
        return null;
    }

    @Override
    public void setTransactionId(String transactionId)
    {
    }
}

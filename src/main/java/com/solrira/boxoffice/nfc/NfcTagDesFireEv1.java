package com.solrira.boxoffice.nfc;

import com.ralvelor.nfclib.desfire.IDESFireEV1;
import com.ralvelor.nfclib.utils.Utilities;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A DESFire EV1 tag reached through the NFC library. Its data is one NfcData, kept as JSON in one
 * data file of the app's application on the tag; the application's key is the company key.
 */
public class NfcTagDesFireEv1 extends NfcTag
{
    private static final int PICC_APPLICATION_ID = 0;
    private static final int APPLICATION_ID = 0x000001;
    private static final int MASTER_KEY_NUMBER = 0;
    private static final int DATA_FILE_NUMBER = 0;
    private static final int DATA_FILE_SIZE = 512;

    private final IDESFireEV1 desFireEV1;
    private final byte[] key;

    public NfcTagDesFireEv1(IDESFireEV1 desFireEV1, String companyKey)
    {
        this.desFireEV1 = desFireEV1;
        this.key = keyToBytes(companyKey);
    }

    @Override
    public String getIdWhileNotConnected()
    {
        return Utilities.dumpBytes(desFireEV1.getUID());
    }

    /**
     * Creates the app's application and data file, unless the company key already opens them.
     */
    @Override
    public void personalize()
    {
        try
        {
            openApplication();
            return;
        }
        catch (Exception e)
        {
            // Not personalized yet.
        }
        desFireEV1.selectApplication(PICC_APPLICATION_ID);
        desFireEV1.createApplication(APPLICATION_ID, key);
        openApplication();
        desFireEV1.createDataFile(DATA_FILE_NUMBER, DATA_FILE_SIZE);
    }

    @Override
    public void setCustomer(NfcCustomer customer)
    {
        NfcData data = readData();
        data.setCustomerId(customer.getId());
        data.setName(customer.getName());
        writeData(data);
    }

    @Override
    public long getCredits()
    {
        return (long) readData().getCredits();
    }

    @Override
    public void setCredits(long credits)
    {
        NfcData data = readData();
        data.setCredits(credits);
        writeData(data);
    }

    /**
     * @return the ticket added last, or null
     */
    @Override
    public NfcTicket getTicket()
    {
        List<NfcTicket> tickets = readData().tickets;
        return (tickets == null || tickets.isEmpty()) ? null : tickets.get(tickets.size() - 1);
    }

    @Override
    public void setTicket(NfcTicket ticket)
    {
        NfcData data = readData();
        data.addTicket(ticket);
        writeData(data);
    }

    @Override
    public void setTicketAdmitted(NfcTicket ticket)
    {
        NfcData data = readData();
        if (data.tickets != null)
        {
            data.admitBarcode(ticket.barcode);
        }
        writeData(data);
    }

    @Override
    public String getTransactionId()
    {
        return readData().getTransactionId();
    }

    @Override
    public void setTransactionId(String transactionId)
    {
        NfcData data = readData();
        data.setTransactionId(transactionId);
        writeData(data);
    }

    private void openApplication()
    {
        desFireEV1.selectApplication(APPLICATION_ID);
        desFireEV1.authenticate(MASTER_KEY_NUMBER, key);
    }

    /**
     * @return the tag's data; an empty NfcData when the file holds none
     */
    private NfcData readData()
    {
        openApplication();
        byte[] bytes = desFireEV1.readData(DATA_FILE_NUMBER, 0, DATA_FILE_SIZE);
        NfcData data = NfcData.createFromString(new String(bytes, StandardCharsets.UTF_8).trim());
        return data != null ? data : new NfcData();
    }

    private void writeData(NfcData data)
    {
        openApplication();
        desFireEV1.writeData(DATA_FILE_NUMBER, 0, data.convertToBytes(DATA_FILE_SIZE));
    }
}

package com.solrira.boxoffice.nfc;

import com.ralvelor.nfclib.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class BaseNfcTagClassicEV1 extends NfcTag
{
    int fileSize = 6 * 56;
    /**
     * Byte Constants
     */
    protected final int BLOCK_SIZE_IN_BYTES = 16;
    protected int BLOCKS_IN_SECTOR = 4;

    protected byte[] newKey;

    protected ArrayList<ArrayList<Integer>> classicSectors1k;

    protected static final int dataSectorsCnt = 7;
    protected static final int CUSTOMER_SECTOR = 1;
    protected static final int CREDIT_SECTOR = 2;
    protected static final int TICKET_SECTOR = 3;
    protected static final int LAST_USED_SECTOR = 3;

    protected abstract byte[] readBlock(int index);

    protected abstract void writeBlock(int index, byte[] data);

    protected abstract void writeSector(int sector, byte[] data);

    protected abstract byte[] readSector(int sector);

    protected abstract void authenticateSectorWithKeyA(int sector, byte[] key);

    protected abstract byte[] getUID();

    protected abstract void nfcCompletionNotification();

    protected abstract void writeSectorToStream(int sector, ByteArrayOutputStream stream) throws Exception;



    private byte[] defaultAccess =
            {
                    (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, // Key A
                    (byte)0xFF, (byte)0x07, (byte)0x80, // Access Bits
                    (byte)0x69, // User Byte
                    (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF, // Key B default
            };

    public BaseNfcTagClassicEV1()
    {

    }

    public BaseNfcTagClassicEV1(String companyKeyString)
    {
        setupKeys(companyKeyString);
        prepareClassicSectors1k();
    }

    private void setupKeys(String companyKeyString)
    {
        byte[] companyKey = keyToBytes(companyKeyString);
        newKey = generateNfcKey(companyKey);
    }

    protected byte[] generateNfcKey(byte[] companyKey){
        return Arrays.copyOfRange(companyKey, 0, 6);

    }

    void prepareClassicSectors1k() {
        int index;
        classicSectors1k = new ArrayList<>();
        /** Prepare classicSectors1k Array **/
        /** Consists Array of sectors which in turn consists blocks, without last block **/
        for (int sector = 0; sector < 16; sector++)
        {
            classicSectors1k.add(new ArrayList<Integer>());
            index = (sector == 0) ? 1 : 0;  // Block 0 of sector 0 holds manufacturer data and is skipped.
            for (; index < 3; index++)
            {
                classicSectors1k.get(sector).add(sector * BLOCKS_IN_SECTOR + index); // 1k sectors have 4 blocks in sector
            }
        }
    }

    /**
     * @param number
     * @return byte array
     */
    public static byte[] intToBytes(int number)
    {
        return ByteBuffer.allocate(Integer.SIZE/8).order(ByteOrder.BIG_ENDIAN).putInt(number).array();
    }

    /**
     * @param bytes
     * @return int
     */
    public static int bytesToInt(byte[] bytes)
    {
        return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getInt();
    }

    public String getIdWhileConnected()
    {
        return Utilities.dumpBytes(getUID());
    }

    public String getIdWhileNotConnected()
    {
        String uid = getIdWhileConnected();
        nfcCompletionNotification();
        return uid;
    }

    /**
     * Tap to write keys on card for first time.
     */
    @Override
    public void personalize()
    {
        byte[] keyDefault = {(byte) 0xFF, (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
        byte[] defaultAccess = Arrays.copyOf( this.defaultAccess, this.defaultAccess.length );
        final int KEY_START_INDEX = 0;
        final int KEY_LENGTH = 6;
        boolean formatted;

        for (int j=0; j<KEY_LENGTH; j++)
        {
            defaultAccess[KEY_START_INDEX+j]=newKey[j];
        }

        for(int sector=1;sector<=LAST_USED_SECTOR;sector++)
        {
            formatted = true;

            try
            {
                /** succeeds only if the sector already uses the new key **/
                authenticateSectorWithKeyA(sector, newKey);
            }
            catch (Exception e)
            {
                formatted = false;
            }

            if (formatted == false)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception e)
                {

                }

                authenticateSectorWithKeyA(sector, keyDefault);
                // Write the sector trailer with the new key.
                writeBlock(sectorIndexToBlockIndex( sector) + 3, defaultAccess);
            }
        }
    }

    /**
     * @return byte[] content read from the first group of data sectors.
     * @throws Exception
     */


    protected byte[] readDataPartA() throws Exception {
        return readDataPart(0);
    }

    /**
     * @return byte[] content read from the second group of data sectors.
     * @throws Exception
     */
    protected byte[] readDataPartB() throws Exception
    {
        return readDataPart(1);
    }

    protected byte[] readDataPart(int partId) throws Exception
    {
        final int sectorStartIndex = partId * dataSectorsCnt;
        ByteArrayOutputStream content = new ByteArrayOutputStream();

        for (int sector=sectorStartIndex+1;sector < sectorStartIndex+dataSectorsCnt+1;sector++)
        {
            authenticateSectorWithKeyA(sector, newKey);
            writeSectorToStream(sector, content);
        }

        return content.toByteArray();
    }


    /**
     * @return NfcCustomer read from tapped card
     */
    public NfcCustomer getCustomer()
    {
        authenticateSectorWithKeyA(CUSTOMER_SECTOR,newKey);
        return NfcCustomer.create( readSector( CUSTOMER_SECTOR ) );
    }

    /**
     * @param customer NfcCustomer
     */
    @Override
    public void setCustomer(NfcCustomer customer)
    {
        authenticateSectorWithKeyA(CUSTOMER_SECTOR, newKey);
        writeSector(CUSTOMER_SECTOR, customer.toBytes());
    }

    /**
     * @return credits available on tapped card
     */
    @Override
    public long getCredits()
    {
        authenticateSectorWithKeyA(CREDIT_SECTOR, newKey);
        return readValueBlock(sectorIndexToBlockIndex(CREDIT_SECTOR));
    }

    /**
     * @param credits new credits to be written on tapped card
     */
    @Override
    public void setCredits(long credits)
    {
        authenticateSectorWithKeyA(CREDIT_SECTOR, newKey);
        writeValueBlock(sectorIndexToBlockIndex(CREDIT_SECTOR), (int) credits);

    }

    @Override
    public NfcTicket getTicket() {
        authenticateSectorWithKeyA(TICKET_SECTOR, newKey);
        return NfcTicket.create( readSector( TICKET_SECTOR ) );
    }

    @Override
    public void setTicket(NfcTicket ticket) {
        authenticateSectorWithKeyA(TICKET_SECTOR, newKey);
        writeSector(TICKET_SECTOR, ticket.toBytes());
    }

    @Override
    public void setTicketAdmitted(NfcTicket ticket) {
        authenticateSectorWithKeyA(TICKET_SECTOR, newKey);
        int blockIndex = sectorIndexToBlockIndex(TICKET_SECTOR) + 2;
        writeBlock(blockIndex, ticket.admittedPartToBytes());
    }

    /**
     * @param blockIndex BlockNo
     * @return int original credits
     */
    protected int readValueBlock(int blockIndex)
    {
        byte val[]=readBlock(blockIndex);

        return bytesToInt(Arrays.copyOfRange(val, 0, 4));
    }

    /**
     * @param blockIndex BlockNo
     * @param value int new credits
     */
    protected void writeValueBlock(int blockIndex, int value)
    {
        byte storedCredits[] = intToBytes(value);

        ByteArrayOutputStream valueBlock = new ByteArrayOutputStream();
        try
        {
            // when value block is created first 16 bytes needs to written with encoded new credits, that's the reason using a while loop
            while(valueBlock.size()<BLOCK_SIZE_IN_BYTES)
            {
                valueBlock.write(storedCredits);
            }
        }
        catch (Exception e)
        {

        }
        writeBlock(blockIndex, valueBlock.toByteArray());
    }

    @Override
    public String getTransactionId() {
        int blockIndex;
        try {
            authenticateSectorWithKeyA(CREDIT_SECTOR, newKey);
            blockIndex = sectorIndexToBlockIndex(CREDIT_SECTOR) + 1;
            String transactionId = NfcUtils.utf8ToString(NfcUtils.splitBytesWithZeroSeparator(readBlock(blockIndex)).get(0));
            if(transactionId.substring(0, 6).equals("0XrfZ2")) {
                return transactionId;
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void setTransactionId(String transactionId) {
        int blockIndex;
        byte[] transactionIdPaddedToFullBlock = NfcUtils.stringToUtf8BytesPadEndWithZeros(transactionId,BLOCK_SIZE_IN_BYTES);
        blockIndex = sectorIndexToBlockIndex(CREDIT_SECTOR) + 1;
        writeBlock(blockIndex, transactionIdPaddedToFullBlock);
    }

    protected int sectorIndexToBlockIndex(int sector)
    {
        return sector * BLOCKS_IN_SECTOR; // gets first block in sector
    }

    /**
     * This will reset all data on card and access keys.
     */
    public void formatTag()
    {
        int dataLength = 48;

        byte zeroData[] = new byte[dataLength];

        for(int sector=1;sector<=LAST_USED_SECTOR;sector++)
        {
            authenticateSectorWithKeyA(sector, newKey);
            writeSector(sector, zeroData);
            writeBlock(sectorIndexToBlockIndex(sector) + 3, defaultAccess);
        }
    }
}

/*
 * Adapts a MIFARE Classic EV1 tag from the NFC library to the block and sector operations of its
 * base class. Block reads and writes, key A authentication, the UID and closing go straight to the
 * library object, which every method here uses directly or through readBlock and writeBlock.
 * Sector reads and writes are built block by block, starting from the first block the base class
 * gives for a sector.
 */
package com.solrira.boxoffice.nfc;

import com.ralvelor.nfclib.classic.IMFClassicEV1;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A MIFARE Classic EV1 tag reached through the NFC library. A sector's data is its first three
 * blocks (48 bytes); the fourth block, the trailer, holds the keys.
 */
public class NfcTagClassicEV1 extends BaseNfcTagClassicEV1
{
    private final IMFClassicEV1 mifareClassicEv1;

    public NfcTagClassicEV1(IMFClassicEV1 mifareClassicEv1, String companyKey)
    {
        super(companyKey);
        this.mifareClassicEv1 = mifareClassicEv1;
    }

    @Override
    protected byte[] readBlock(int index)
    {
        return mifareClassicEv1.readBlock(index);
    }

    @Override
    protected void writeBlock(int index, byte[] data)
    {
        mifareClassicEv1.writeBlock(index, data);
    }

    /**
     * @param data up to 48 bytes; the rest of the sector's data is zero-filled
     */
    @Override
    protected void writeSector(int sector, byte[] data)
    {
        int firstBlock = sectorIndexToBlockIndex(sector);
        // Stops one block short of the sector's end, so the trailer and its keys are never
        // written.
        for (int block = 0; block < BLOCKS_IN_SECTOR - 1; block++)
        {
            int start = block * BLOCK_SIZE_IN_BYTES;
            // Each block takes the next 16 bytes of data, and copyOfRange zero-fills past the end:
            // with 40 bytes, block 0 gets bytes 0–15, block 1 bytes 16–31, and block 2 bytes 32–39
            // plus eight zeros.
            writeBlock(firstBlock + block, Arrays.copyOfRange(data, Math.min(start, data.length), start + BLOCK_SIZE_IN_BYTES));
        }
    }

    @Override
    protected byte[] readSector(int sector)
    {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        int firstBlock = sectorIndexToBlockIndex(sector);
        for (int block = 0; block < BLOCKS_IN_SECTOR - 1; block++)
        {
            byte[] blockData = readBlock(firstBlock + block);
            content.write(blockData, 0, blockData.length);
        }
        return content.toByteArray();
    }

    @Override
    protected void authenticateSectorWithKeyA(int sector, byte[] key)
    {
        mifareClassicEv1.authenticateSectorWithKeyA(sector, key);
    }

    @Override
    protected byte[] getUID()
    {
        return mifareClassicEv1.getUID();
    }

    @Override
    protected void nfcCompletionNotification()
    {
        mifareClassicEv1.close();
    }

    @Override
    protected void writeSectorToStream(int sector, ByteArrayOutputStream stream) throws Exception
    {
        stream.write(readSector(sector));
    }
}

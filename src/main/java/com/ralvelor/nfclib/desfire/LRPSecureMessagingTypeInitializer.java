/*
 * Runs a two-round LRP mutual authentication with a card and hands the resulting session key to
 * MFPSecureMessagingManager. initialize drives it: it sends the part 1 command through the shared
 * MIFAREPrimeAPDUHandler, turns the card's 17-byte reply into a part 2 command carrying a fresh
 * RndA and a MAC, then checks the card's final answer. The session master key is kept in a field
 * between the two rounds, so the part 1 handler must run before the part 2 handler on the same
 * instance. The isNonFirstAuthentication flag picks the command sent and the length and checks
 * applied to the final response.
 */
package com.ralvelor.nfclib.desfire;

import com.b.d.u141d;
import com.b.d.u2bf;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.exceptions.InvalidResponseLengthException;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.ILogger;

import java.util.Arrays;

class LRPSecureMessagingTypeInitializer implements ISecureMessagingTypeInitializer {

    private final ILogger mLogger;
    private static final String TAG;
    /**
     * Long-term key, cast from the Object given to initialize; used only as the CMAC key when
     * deriving the session master key.
     */
    private byte[] authKey;
    /**
     * Stored by initialize and passed on only when first-time secure messaging is started.
     */
    private int keyNumber;
    /**
     * Set while handling the part 1 response and read by the part 2 check and lrpDecrypt, so it is
     * null until part 1 has been handled.
     */
    private byte[] sessionAuthenticationMasterKey;
    private final IMIFAREPrimeAPDUHandler apduHandler;
    /**
     * Must be set through setNonFirstAuthentication before initialize, because the part 1 command
     * and the part 2 checks both read it.
     */
    private boolean isNonFirstAuthentication = false;
    /**
     * Compile-time false, so logDebug drops every message, although callers still build the
     * strings.
     */
    private static final boolean enableAuthLogs = false;
    private final ICrypto mCrypto;

    /**
     * Filled by initDecoderTables and read by the two decode helpers.
     */
    private static char[] encodedChars;
    private static char cipherKey0;
    private static char cipherKey1;
    private static char cipherKey2;
    private static char cipherKey3;

    static {
        // The tables must be filled before any decode call, so this runs before TAG is built.
        initDecoderTables();
        TAG = decodeString("", new int[]{}, true).intern();
    }

    LRPSecureMessagingTypeInitializer(CustomModules customModules) {
        this.mCrypto = customModules.getCrypto();
        this.mLogger = customModules.getLogger();
        // Sets the transceiver on the shared INS instance before keeping a reference to it.
        MIFAREPrimeAPDUHandler.INS.setAPDUHandler(customModules.getTransceive());
        this.apduHandler = MIFAREPrimeAPDUHandler.INS;
    }

    @Override
    public void initialize(byte keyNumber, byte[] rndA, Object key) {
        this.keyNumber = keyNumber;
        // Any key type other than byte[] fails here with ClassCastException, before anything is
        // sent.
        this.authKey = (byte[]) key;
        logDebug(decodeString("", new int[]{}, true).intern());
        logDebug(decodeCipherString("", 6).intern() + CustomModules.getUtility().byteToHexString(authKey));
        logDebug(decodeString("", new int[]{}, true).intern() + keyNumber + decodeCipherString("", 12).intern() + CustomModules.getUtility().byteToHexString(rndA) + decodeCipherString("", 13).intern() + key + decodeString("", new int[]{}, true).intern() + isNonFirstAuthentication);
        final CommandAPDU secureMessagingPart1Command = generateSecureMessagingPart1Command(keyNumber, rndA, key);
        ResponseAPDU secureMessagingPart1Response = apduHandler.transceive(secureMessagingPart1Command);
        logDebug(decodeString("", new int[]{}, false).intern() + secureMessagingPart1Response);
        // The result is read by index: [0] is the next command, and [1] and [2] are RndA and RndB,
        // which the part 2 handler needs to rebuild its MAC input.
        final Object[] secureMessagingPart1CommandResult = handleSecureMessagingPart1ResponseAndGeneratePart2Command(secureMessagingPart1Response);
        secureMessagingPart1Response = apduHandler.transceive((CommandAPDU) secureMessagingPart1CommandResult[0]);
        logDebug(decodeCipherString("", 16).intern() + secureMessagingPart1Response);
        handleSecureMessagingPart2Response((byte[]) secureMessagingPart1CommandResult[1], (byte[]) secureMessagingPart1CommandResult[2], secureMessagingPart1Response);
    }

    @Override
    public CommandAPDU generateSecureMessagingPart1Command(byte keyNumber, byte[] rndA, Object authKey) {
        CommandAPDU cmd;
        final byte[] keyno = {keyNumber};

        // Non-first authentication sends only the key number. First authentication sends key
        // number, rndA length, then rndA.
        if (isNonFirstAuthentication) {
            cmd = new CommandAPDU((byte) 0x90, (byte) 0x77, (byte) 0x00, (byte) 0x00);
            cmd.setCommandData(keyno);
        } else {
            if (null == rndA) {
                // With this default and key 0x03, the command data is 03 06 02 00 00 00 00 00,
                // which is eight bytes.
                rndA = new byte[]{0x02, 0x00, 0x00, 0x00, 0x00, 0x00};
            }
            byte[] finalApdu = CustomModules.getUtility().append(new byte[][]{keyno, new byte[]{(byte) rndA.length}, rndA});
            cmd = new CommandAPDU((byte) 0x90, (byte) 0x71, (byte) 0x00, (byte) 0x00);
            cmd.setCommandData(finalApdu);
        }

        return cmd;

    }

    @Override
    public Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command
            (ResponseAPDU responseAPDU) {
        verifyResponse(responseAPDU.getResponseCode());
        final byte[] responseData = responseAPDU.getResponseData();
        // The reply must be exactly 17 bytes and start with 0x01, or an
        // InvalidResponseLengthException is thrown.
        if (!(responseData != null && responseData.length == 17)) {
            throw new InvalidResponseLengthException(
                    decodeCipherString("", 27).intern());
        }
        if (!(responseData[0] == 0x01)) {
            throw new InvalidResponseLengthException(
                    decodeCipherString("", 26).intern());
        }
        final Object[] responseArray = new Object[3]; // part 2 command APDU, RndA and RndB
        byte[][] data;
        byte[] temp, part2CommandData;
        data = new byte[2][];
        final byte[] randomDataA;
        final byte[] response;
        byte[][] encryptedRndResponse = new byte[2][];
        byte[] rndB;

        // Bytes 1 to 16 of the reply, so rndB is always 16 bytes here.
        rndB = Arrays.copyOfRange(responseData, 1, responseData.length);
        logDebug(decodeString("", new int[]{}, true).intern() + CustomModules.getUtility().byteToHexString(rndB));

        // A fresh 16-byte RndA for this exchange; it is both sent to the card and returned for the
        // part 2 check.
        randomDataA = mCrypto.generateRandom(16);

        data[0] = randomDataA;
        data[1] = rndB;
        logDebug(decodeCipherString("", 19).intern() + CustomModules.getUtility().byteToHexString(randomDataA));

        response = generateSessionKeysForSecureMessaging(data[0], data[1]);
        logDebug(decodeCipherString("", 21).intern() + CustomModules.getUtility().byteToHexString(response));
        // Kept in a field because handleSecureMessagingPart2Response and lrpDecrypt read it later.
        sessionAuthenticationMasterKey = response;

        // The MAC input is RndA || RndB, 32 bytes, keyed with the newly derived session master
        // key.
        temp = CustomModules.getUtility().append(data);
        logDebug(decodeCipherString("", 15).intern() + CustomModules.getUtility().byteToHexString(temp));
        encryptedRndResponse[0] = randomDataA;
        encryptedRndResponse[1] = new Lrp_CMAC(response, 0).doMac(temp);

        // RndA followed by the MAC over RndA || RndB, sent to the card
        part2CommandData = CustomModules.getUtility().append(encryptedRndResponse);
        CommandAPDU commandAPDU = new CommandAPDU((byte) 0x90, (byte) 0xAF, (byte) 0x00, (byte) 0x00);
        // The array order is fixed, because initialize unpacks it by index.
        responseArray[0] = commandAPDU;
        responseArray[1] = randomDataA;
        responseArray[2] = rndB;
        commandAPDU.setCommandData(part2CommandData);

        return responseArray;
    }


    @Override
    public void handleSecureMessagingPart2Response(byte[] rndA, byte[] rndB, ResponseAPDU responseAPDU) {
        verifyResponse(responseAPDU.getResponseCode());
        final byte[] responseData = responseAPDU.getResponseData();
        // A first authentication expects 32 bytes (a 16-byte encrypted block and a 16-byte MAC); a
        // non-first one expects only the 16-byte block.
        if (responseData == null || (!isNonFirstAuthentication && responseData.length != 32) || (isNonFirstAuthentication && responseData.length != 16)) {
            throw new InvalidResponseLengthException(decodeCipherString("", 27).intern());
        }
        final byte[] actualResponseRndA = Arrays.copyOfRange(responseData, 0, 16);
        logDebug(decodeString(null, new int[]{}, true).intern() + CustomModules.getUtility().byteToHexString(actualResponseRndA));
        if (!isNonFirstAuthentication) {
            final byte[] actualResponseMac = Arrays.copyOfRange(responseData, 16, 32);
            logDebug(decodeString("", new int[]{}, true).intern() + CustomModules.getUtility().byteToHexString(actualResponseMac));
            // The card's MAC covers RndB || RndA || encrypted block, 48 bytes, which is the
            // reverse order of the RndA || RndB input MACed in part 1.
            final byte[] encRndAB = CustomModules.getUtility().append(new byte[][]{rndB, rndA, actualResponseRndA});
            logDebug(decodeCipherString("", 15).intern() + CustomModules.getUtility().byteToHexString(encRndAB));
            final byte[] calculatedResponseMac = new Lrp_CMAC(sessionAuthenticationMasterKey, 0).doMac(encRndAB);
            logDebug(decodeCipherString("", 15).intern() + CustomModules.getUtility().byteToHexString(calculatedResponseMac));
            // A MAC mismatch stops the exchange before any decryption or session setup.
            if (!Arrays.equals(actualResponseMac, calculatedResponseMac)) {
                throw new SecurityException(decodeString("", new int[]{}, false).intern());
            }
        }

        // Decrypted under the session master key in both modes, after the MAC check when there is
        // one.
        final byte[] decryptedRndA = lrpDecrypt(actualResponseRndA);
        logDebug(decodeCipherString("", 10).intern() + CustomModules.getUtility().byteToHexString(decryptedRndA));
        if (isNonFirstAuthentication) {
            // In non-first mode the plaintext is split into two 8-byte halves that must equal rndA
            // and rndB exactly, or a SecurityException is thrown.
            final byte[] responseRndA = Arrays.copyOfRange(decryptedRndA, 0, 8);
            final byte[] responseRndB = Arrays.copyOfRange(decryptedRndA, 8, 16);
            if (Arrays.equals(responseRndA, rndA) && Arrays.equals(responseRndB, rndB)) {
                MFPSecureMessagingManager.getIns().initializeNonFirstLRPSecureMessaging(sessionAuthenticationMasterKey, mCrypto.getAESCrypto(ICrypto.CryptAlgoMode.ECB));
            } else {
                throw new SecurityException(decodeString("", new int[]{}, true).intern());
            }
        } else {
            // First authentication passes the key number, the first 4 plaintext bytes, the session
            // key and an ECB AES engine to the manager.
            MFPSecureMessagingManager.getIns().initiateLRPSecureMessaging(keyNumber, Arrays.copyOfRange(decryptedRndA, 0, 4), sessionAuthenticationMasterKey, mCrypto.getAESCrypto(ICrypto.CryptAlgoMode.ECB));
        }
    }

    private static void verifyResponse(byte[] responseCode) {
        // The status bytes go to Error.checkForISO7816Error before any response data is read.
        Error.checkForISO7816Error(responseCode);
    }

    @Override
    public byte[] generateSessionKeysForSecureMessaging(byte[] rndA, byte[] rndB) {
        // Derives the session master key by CMACing a fixed-layout buffer under authKey, and
        // expects 16-byte rndA and rndB.
        logDebug(decodeCipherString("", 33).intern());
        byte[] output;
        byte[][] data;
        data = new byte[4][];
        data[0] = new byte[]{0x00, 0x01};
        data[1] = new byte[]{0x00, (byte) 0x80};
        // The mix is RndA[0..2], RndA[2..8] XOR RndB[0..6], RndB[6..16], then RndA[8..16], giving
        // 2+6+10+8 = 28 bytes.
        data[2] = CustomModules.getUtility().append(new byte[][]{Arrays.copyOfRange(rndA, 0, 2), CustomModules.getUtility().xor(Arrays.copyOfRange(rndA, 2, 8), Arrays.copyOfRange(rndB, 0, 6)), Arrays.copyOfRange(rndB, 6, 16), Arrays.copyOfRange(rndA, 8, 16)});
        data[3] = new byte[]{(byte) 0x96, 0x69};

        byte[] encRndAB;
        // The joined input is 2+2+28+2 = 34 bytes.
        encRndAB = CustomModules.getUtility().append(data);
        logDebug(decodeCipherString("", 16).intern() + CustomModules.getUtility().byteToHexString(encRndAB));
        output = new Lrp_CMAC(authKey, 0).doMac(encRndAB);
        return output;
    }

    /**
     * Decrypts data with the session key using LRICB and a zero counter.
     *
     * @param encryptedData data received from the card
     * @return decrypted byte array
     */
    private byte[] lrpDecrypt(byte[] encryptedData) {
        // An all-zero four-byte counter passed to doDec; the variable is then reused for the
        // plaintext.
        byte[] data = new byte[]{0x00, 0x00, 0x00, 0x00};
        Arrays.fill(data, (byte) 0x00);
        Lrp_LRICB lricb = new Lrp_LRICB(sessionAuthenticationMasterKey, 1);
        try {
            data = lricb.doDec(data, 8, encryptedData, false);
        } catch (Exception e) {

            logDebug(decodeCipherString("", 24).intern() + e.getMessage());
            throw new com.ralvelor.nfclib.exceptions.SecurityException(e);
        }
        return data;
    }

    /**
     * Returns this so the flag can be set in the same expression that obtains the initializer.
     */
    LRPSecureMessagingTypeInitializer setNonFirstAuthentication(boolean nonFirstAuthentication) {
        isNonFirstAuthentication = nonFirstAuthentication;
        return this;
    }


    private void logInfo(String str) {
        // Each log helper decodes its tag string on every call instead of reading TAG.
        mLogger.log(ILogger.LogLevel.INFO, decodeString("", new int[]{}, true).intern(), str);
    }

    private void logError(String str) {
        mLogger.log(ILogger.LogLevel.ERROR, decodeString("", new int[]{}, true).intern(), str);
    }

    private void logWarning(String str) {
        mLogger.log(ILogger.LogLevel.WARNING, decodeString("", new int[]{}, true).intern(), str);
    }


    /**
     * Only forwards to logInfo with a "[DEBUG]" prefix when enableAuthLogs is true.
     */
    private void logDebug(String str) {
        if (enableAuthLogs) {
            logInfo("[DEBUG]" + str);
        }
    }

    /**
     * Rebuilds a string from the shared character table: takes a slice, optionally
     * undoes a bit-flag delta encoding, rotates, reverses and subtracts a shift.
     */
    private static String decodeString(String s, int[] params, boolean reverse) {
        try {
            byte[] flags = s != null ? s.getBytes("") : null;
            String result;
            // The loop index lives in the shared static u141d.Base64, so the whole body holds the
            // lock on u141d.getReader.
            synchronized (u141d.getReader) {
                // params holds offset, length, shift and rotation, in that order; the slice is
                // copied from encodedChars.
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] chars = new char[length];
                System.arraycopy(encodedChars, offset, chars, 0, length);
                if (flags != null) {
                    char[] decoded = new char[length];
                    u141d.Base64 = 0;
                    char previous = '\0';
                    while (u141d.Base64 < length) {
                        if (flags[u141d.Base64] == 1) {
                            // For example, flag 1, char 3 and previous 0 gives (3 << 1) + 1 - 0 =
                            // 7, which then becomes previous for the next index.
                            decoded[u141d.Base64] = (char) ((chars[u141d.Base64] << 1) + 1 - previous);
                        } else {
                            decoded[u141d.Base64] = (char) ((chars[u141d.Base64] << 1) - previous);
                        }
                        previous = decoded[u141d.Base64];
                        u141d.Base64++;
                    }
                    chars = decoded;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    // For example, with length 5 and rotation 2, "abcde" becomes "cdeab": the
                    // first two chars move to the end.
                    int rest = length - rotation;
                    System.arraycopy(copy, 0, chars, rest, rotation);
                    System.arraycopy(copy, rotation, chars, 0, rest);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    u141d.Base64 = 0;
                    while (u141d.Base64 < length) {
                        reversed[u141d.Base64] = chars[length - u141d.Base64 - 1];
                        u141d.Base64++;
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    u141d.Base64 = 0;
                    while (u141d.Base64 < length) {
                        // Every char is lowered by the same shift, after the rotation and the
                        // reversal.
                        chars[u141d.Base64] = (char) (chars[u141d.Base64] - shift);
                        u141d.Base64++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            // Checked exceptions, such as one from getBytes, are rethrown unchanged without being
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decrypts a string two characters at a time with a 16-round TEA-like cipher
     * and returns its first {@code length} characters.
     */
    private static String decodeCipherString(String s, int length) {
        char[] input = s != null ? s.toCharArray() : null;
        String result;
        // The pair index is the shared static u2bf.c, so decoding holds the lock on
        // u2bf.getReader.
        synchronized (u2bf.getReader) {
            char[] output = new char[input.length];
            u2bf.c = 0;
            char[] block = new char[2];
            // Input is consumed two chars at a time, so an odd-length input would read past its
            // end.
            while (u2bf.c < input.length) {
                block[0] = input[u2bf.c];
                block[1] = input[u2bf.c + 1];
                int sum = 58224;
                // Each of the 16 rounds updates the second char from the first, then the first
                // from the new second, with the sum stepping down by a fixed amount.
                for (int round = 0; round < 16; round++) {
                    char high = block[1];
                    char low = block[0];
                    char newHigh = (char) (high - (low + sum ^ (low << 4) + cipherKey0 ^ (low >>> 5) + cipherKey1));
                    block[1] = newHigh;
                    int mixed = newHigh + sum ^ (newHigh << 4) + cipherKey2;
                    block[0] = (char) (low - ((newHigh >>> 5) + cipherKey3 ^ mixed));
                    sum -= 40503;
                }
                output[u2bf.c] = block[0];
                output[u2bf.c + 1] = block[1];
                u2bf.c += 2;
            }
            // Only the first length decrypted chars are returned, so trailing chars of the last
            // pair are dropped.
            result = new String(output, 0, length);
        }
        return result;
    }

    static void initDecoderTables() {
        // Sets the char table and the four key chars used by decodeCipherString.
        encodedChars = new char[]{};
        cipherKey0 = '\u8fa4';
        cipherKey1 = '\u8bd3';
        cipherKey3 = '\u58ff';
        cipherKey2 = '\u6adf';
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }
}

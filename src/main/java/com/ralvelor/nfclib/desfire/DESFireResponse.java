package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;

import com.b.d.u2bc;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.interfaces.ICryptoGram;

import java.util.Arrays;

class DESFireResponse {
    private static int timerCount = 1;
    private static int removalCount;
    static CustomModules modules;
    private static char[] cipherTable = {};
    private static char cipherModulus = '\u0004';
    byte mSW1;
    byte mSW2;
    byte[] mData;
    int mExpectedDataLength;
    private boolean mHasAdditionalFrame;
    final IDESFireEV1.CommunicationType mComType;
    ICryptoGram.PaddingMethod paddingMethod;
    private final IDESFireEV1.CommandSet mCmdSet;

    public DESFireResponse(IDESFireEV1.CommunicationType mComType, IDESFireEV1.CommandSet mCmdSet) {
        this.mSW1 = 0;
        this.mSW2 = 0;
        this.mData = null;
        this.mExpectedDataLength = -1;
        this.mHasAdditionalFrame = true;
        this.paddingMethod = ICryptoGram.PaddingMethod.METHOD1;
        this.mComType = mComType;
        this.mCmdSet = mCmdSet;
    }

    public final byte[] additionalFrame() {
        switch (mCmdSet) {
            case Native:
                return new byte[]{-81};
            case ISO:
                if ((mSW1 & 255) == 145) {
                    int step = timerCount + 51;
                    removalCount = step % 128;
                    if (step % 2 != 0 ? mSW2 == 91 : mSW2 == -81) {
                        byte[] bArr = new byte[0];
                        int next = timerCount + 31;
                        removalCount = next % 128;
                        if (next % 2 != 0) {
                            Object[] objArr = null;
                            int length = objArr.length;
                        }
                        return bArr;
                    }
                }
                return new byte[]{-86, 1};
            default: {
                int step = removalCount + 49;
                timerCount = step % 128;
                if (step % 2 == 0) {
                    int unused = 58 / 0;
                }
                return null;
            }
        }
    }

    public boolean hasAdditionalFrame() {
        int step = removalCount + 59;
        timerCount = step % 128;
        boolean hasFrame = this.mHasAdditionalFrame;
        int next = timerCount + 65;
        removalCount = next % 128;
        if (next % 2 != 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
        return hasFrame;
    }

    public void addFrame(byte[] bArr) {
        if (bArr == null) {
            throw new NullPointerException(decryptText(TextUtils.indexOf("", '0', 0) + 21, "", (byte) (TextUtils.getTrimmedLength("") + 66)).intern());
        }
        switch (mCmdSet) {
            case Native: {
                mSW1 = (byte) -111;
                mSW2 = bArr[0];
                mData = CustomModules.getUtility().append(new byte[][]{this.mData, Arrays.copyOfRange(bArr, 1, bArr.length)});
                this.mHasAdditionalFrame = bArr[0] == ((byte) -81);
                int step = removalCount + 81;
                timerCount = step % 128;
                return;
            }
            case ISO:
                if ((bArr[bArr.length - 2] & 255) == 145) {
                    this.mSW1 = bArr[bArr.length - 2];
                    this.mSW2 = bArr[bArr.length - 1];
                    this.mData = CustomModules.getUtility().append(new byte[][]{this.mData, Arrays.copyOfRange(bArr, 0, bArr.length - 2)});
                    if (this.mSW2 != -81) {
                        int step = timerCount + 107;
                        removalCount = step % 128;
                        this.mHasAdditionalFrame = false;
                        return;
                    }
                    break;
                }
                this.mSW1 = bArr[bArr.length - 2];
                this.mSW2 = bArr[bArr.length - 1];
                this.mData = CustomModules.getUtility().append(new byte[][]{this.mData, Arrays.copyOfRange(bArr, 0, bArr.length - 2)});
                this.mHasAdditionalFrame = false;
                break;
            default:
                break;
        }
    }

    public final void setExpectedDataLength(int expectedLength) {
        int step = timerCount + 77;
        removalCount = step % 128;
        if (step % 2 != 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
        if (expectedLength >= 0) {
            this.mExpectedDataLength = expectedLength;
            return;
        }
        this.mExpectedDataLength = -1;
        int next = timerCount + 117;
        removalCount = next % 128;
    }

    public final byte[] getSW1SW2() {
        int original = removalCount;
        int step = original + 39;
        timerCount = step % 128;
        byte[] bArr;
        if (step % 2 == 0) {
            bArr = new byte[3];
            bArr[1] = this.mSW1;
            bArr[1] = this.mSW2;
        } else {
            bArr = new byte[]{this.mSW1, this.mSW2};
        }
        int next = original + 71;
        timerCount = next % 128;
        if (next % 2 == 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
        return bArr;
    }

    public void invalidResponse() {
        int step = removalCount + 123;
        timerCount = step % 128;
        switch (mCmdSet) {
            case Native:
                DESFireUtil.invalidResponse(this);
                // falls through
            case ISO: {
                DESFireUtil.invalidResponse(this);
                int next = timerCount + 65;
                removalCount = next % 128;
                break;
            }
            default:
                break;
        }
    }

    public final byte[] getData() {
        int original = removalCount;
        int step = original + 115;
        timerCount = step % 128;
        byte[] bArr = this.mData;
        if (step % 2 == 0) {
            int unused = 8 / 0;
        }
        int next = original + 23;
        timerCount = next % 128;
        return bArr;
    }

    private static String decryptText(int length, String text, byte offset) {
        synchronized (u2bc.encodeToString) {
            char[] charArray = text != null ? text.toCharArray() : null;
            char[] data = cipherTable;
            char mod = cipherModulus;
            char[] result = new char[length];
            int len = length;

            // Odd length — handle last char
            if (len % 2 != 0) {
                len--;
                result[len] = (char) (charArray[len] - offset);
            }

            int j;
            if (len > 1) {
                char first;
                char second;
                int row1;
                int col1;
                int row2;
                int col2;
                char temp;
                char temp2;
                for (j = 0; j < len; j += 2) {
                    first = charArray[j];
                    second = charArray[j + 1];
                    if (first == second) {
                        result[j] = (char) (first - offset);
                        result[j + 1] = (char) (second - offset);
                    } else {
                        row1 = first / mod;
                        col1 = first % mod;
                        row2 = second / mod;
                        col2 = second % mod;
                        if (col1 == col2) {
                            // columns match, shift up
                            row1 = (row1 + mod - 1) % mod;
                            row2 = (row2 + mod - 1) % mod;
                            temp = data[row1 * mod + col1];
                            temp2 = data[row2 * mod + col2];
                            result[j] = temp;
                            result[j + 1] = temp2;
                        } else if (row1 == row2) {
                            // rows match, shift left
                            col1 = (col1 + mod - 1) % mod;
                            col2 = (col2 + mod - 1) % mod;
                            temp = data[row1 * mod + col1];
                            temp2 = data[row2 * mod + col2];
                            result[j] = temp;
                            result[j + 1] = temp2;
                        } else {
                            temp = data[row1 * mod + col2];
                            temp2 = data[row2 * mod + col1];
                            result[j] = temp;
                            result[j + 1] = temp2;
                        }
                    }
                }
            }

            for (j = 0; j < length; j++) {
                result[j] = (char) (result[j] ^ 13722);
            }

            return new String(result);
        }
    }
}

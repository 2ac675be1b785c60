/*
 * Drives a single card command with class byte 0x90 and instruction 0xC7. `generateAPDU` builds
 * the request, optionally adding one 0x01 byte. `handleResponse` checks the status and logs the
 * payload. A non-null payload must be exactly 12 bytes, and the method then stores it and marks
 * the command finished. `returnResponse` hands back the stored bytes. Plain or MAC mode follows
 * the flags the caller passes in.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.b.d.u2bd;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.exceptions.InvalidResponseLengthException;
import com.ralvelor.nfclib.interfaces.ILogger;

class MFPCommitTransactionIDCCommand extends
		AbstractMIFAREPrimeCommand {

	/**
	 * Stays null until `handleResponse` succeeds, and stays null afterwards if the reply carried
	 * no data.
	 */
	private byte[] getCommitTransactionResponse;
	private final ILogger mLogger;
	private final boolean returnTMCAndTMV;

	private static final String TAG;
	private static long longKey;
	private static char charKey;
	private static int intKey;
	/**
	 * The logger is taken from the `DESFireLightContext` singleton once, at construction.
	 */
	MFPCommitTransactionIDCCommand(boolean returnTMCAndTMV) {
		this.mLogger = DESFireLightContext.getInstance().getLogger();
		this.returnTMCAndTMV = returnTMCAndTMV;
	}

	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduType) {
		MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90,
				(byte) 0xC7, (byte) 0x00, (byte) 0x00);
		if (this.returnTMCAndTMV) {
			byte[] Le = new byte[1];
			Le[0] = (byte) 0x01;
			apdu.setCommandHeader(Le);		
		}
		return apdu;
	}

	@Override
	public boolean isAuthenticationRequired() {
		return false;
	}

	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean cmacEnabled) {
		return (cmacEnabled == false) ? MFPCard.CommunicationMode.Plain
				: MFPCard.CommunicationMode.MAC;
	}

	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(
			boolean rmacEnabled) {
		return (rmacEnabled == false) ? MFPCard.CommunicationMode.Plain
				: MFPCard.CommunicationMode.MAC;
	}

	@Override
	public Object returnResponse() {
		return this.getCommitTransactionResponse;
	}

	@Override
	public void handleResponse(ResponseAPDU responseAPDU) {

		// The status word is checked before the payload is read or logged.
		Error.checkForISO7816Error(responseAPDU.getResponseCode());
		byte[] respData = responseAPDU.getResponseData();
		logDebug(decryptString("", TextUtils.lastIndexOf("", '0', 0, 0) + 1,
				(char) (4228 - View.resolveSize(0, 0)), "", "").intern()
				+ CustomModules.getUtility().dumpBytes(
						respData));

		// A null payload is accepted. Any other length than 12 throws before the response field or
		// the finished flag is set.
		if (respData != null && respData.length != 12) {
			throw new InvalidResponseLengthException(decryptString("",
					325889269 - View.getDefaultSize(0, 0), (char) (56144 - Color.alpha(0)),
					"", "").intern());
		}
		this.getCommitTransactionResponse = respData;
		setExecutionOver(true);
	}

	private void logDebug(String logStr) {
		long uptimeMillis = SystemClock.uptimeMillis();
		this.mLogger
				.log(ILogger.LogLevel.DEBUG,
						decryptString("", android.os.Process.myTid() >> 22,
								(char) (1331 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
								"", "").intern(),
						logStr);
	}

	static {
		// `initKeys` runs first because `decryptString` XORs every char with the key fields,
		// including when it builds TAG.
		initKeys();
		TAG = decryptString("", ExpandableListView.getPackedPositionGroup(0L),
				(char) (1329 - TextUtils.indexOf("", '0', 0)), "", "").intern();
	}

	// Decodes an obfuscated string with a seeded character stream.
	private static String decryptString(String seed, int offset, char mask, String input, String carrySeed) {
		char[] carryChars = carrySeed != null ? carrySeed.toCharArray() : null;
		char[] keys = input != null ? input.toCharArray() : null;
		char[] seedChars = seed != null ? seed.toCharArray() : null;

		// The loop index `u2bd.getReader` and temporary `u2bd.decode` are shared static fields, so
		// this lock serialises callers.
		synchronized (u2bd.Base64) {
			char[] secreteKeys = (char[]) seedChars.clone();
			char[] key = (char[]) carryChars.clone();
			secreteKeys[0] = (char) (mask ^ secreteKeys[0]);
			key[2] += (char) offset;

			int LEN = keys.length;
			char[] cloneData = new char[LEN];

			u2bd.getReader = 0;
			while (u2bd.getReader < LEN) {
				int a = (u2bd.getReader + 2) % 4;
				int b = (u2bd.getReader + 3) % 4;

				// Each step advances a four-slot state using multiply-by-32718 modulo 65535
				// arithmetic. The new slot value is then XORed with the input char and the three
				// key fields.
				u2bd.decode = (char) ((secreteKeys[u2bd.getReader % 4] * 32718 + key[a]) % 65535);
				key[b] = (char) ((secreteKeys[b] * 32718 + key[a]) / 65535);
				secreteKeys[b] = u2bd.decode;

				int i = u2bd.getReader;
				cloneData[i] = (char) (int) (secreteKeys[b] ^ keys[u2bd.getReader]
						^ longKey ^ MFPCommitTransactionIDCCommand.intKey ^ charKey);
				u2bd.getReader++;
			}
			return new String(cloneData);
		}
	}

	static void initKeys() {
		// XOR with zero leaves a char unchanged, so only `intKey` changes the output. The char
		// cast keeps its low 16 bits.
		longKey = 0;
		intKey = -1259320164;
		charKey = 0;
	}

}

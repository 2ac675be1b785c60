/*
 * Holds the settings for an EV3 PICC configuration and turns them into the data bytes sent to the
 * card. Each setter stores its values and sets the inherited `option` byte. `toByteArray` reads
 * that byte to pick a single block to emit, so the setter called last decides the output.
 * Inherited fields such as the random ID, key, ATS, SAK and PCD capability values fill the other
 * blocks.
 */
package com.ralvelor.nfclib.desfire;

import com.b.d.u141d;
import com.ralvelor.nfclib.VirtualCardTypeIdentifier;
import com.ralvelor.nfclib.exceptions.UsageException;

public class EV3PICCConfigurationSettings extends EV2PICCConfigurationSettings {

	/**
	 * Written at index 2 of the 11-byte option 0x05 block.
	 */
	byte vcTypeIdentifier;
	byte pdCap2_2;

	/**
	 * Stored by reference. When option is 0x0C it must hold exactly 2 bytes, but this is checked
	 * only in `toByteArray`.
	 */
	byte[] atqa;

	/**
	 * Has effect only while the inherited `useRandomID` is still true at serialization, where it
	 * adds bit 0x20 to bit 0x02.
	 */
	boolean useLegacyRandomID;

	public void setATQA(byte[] atqa){
		this.atqa=atqa;
		this.option=0x0C;
	}

	/**
	 * Needs `useRandomID` to be set beforehand, otherwise it throws `UsageException`. Success also
	 * selects the option 0x00 flags block.
	 */
	public void setUseLegacyRandomID(boolean useLegacyRandomID) {
		if(useRandomID) {
			this.useLegacyRandomID = useLegacyRandomID;
			this.option=0x00;
		} else {
			throw new UsageException(EV3PICCConfigurationSettings.decryptString("", new int[]{
			}, false).intern());
		}
	}

	/**
	 * The first three values go to the superclass setter. The fourth is kept here for byte 6 of
	 * the option 0x05 block.
	 */
	public void setPCDCap(byte pdCap1_2, byte pdCap1_4, byte pdCap1_5, byte pdCap2_2) {
		super.setPCDCap(pdCap1_2, pdCap1_4, pdCap1_5);
		this.pdCap2_2 = pdCap2_2;
	}

	public void setVCTypeIdentifier(VirtualCardTypeIdentifier vcTypeIdentifier) {
		this.vcTypeIdentifier = vcTypeIdentifier.getValue();
		this.option = 0x05;
	}

	@Override
	byte[] toByteArray() {
		byte[] dataToCard = null;
		// The ATQA block is handled before the switch and returns 3 bytes: 0x0C, then atqa[0] and
		// atqa[1].
		if(this.option==(byte)0x0C){
			if(this.atqa.length != 2){
				throw new UsageException(EV3PICCConfigurationSettings.decryptString("", new int[]{
				}, false).intern());
			}
			dataToCard = new byte[3];
			dataToCard[0] = (byte)0x0C;
			for (int i = 1; i <= this.atqa.length; i++) {
				dataToCard[i] = this.atqa[i -1];
			}
			return dataToCard;
		}
		switch (option) {
		case 0x00:
			// Flag bits are 0x08 VC auth mandatory, 0x04 PC mandatory, 0x02 random ID (0x22 with
			// the legacy flag) and 0x01 format disabled. For example, VC auth mandatory plus
			// legacy random ID gives 0x08|0x22 = 0x2A.
			byte optionsPresent = 0x00;
			if (authVCMandatory) {
				optionsPresent |= (byte) 0x08;
			}

			if (pcMandatory) {
				optionsPresent |= (byte) 0x04;
			}

			if (useRandomID) {
				if(useLegacyRandomID) {
					optionsPresent |= (byte) 0x22;
				} else {
					optionsPresent |= (byte) 0x02;
				}

			}

			if (disableFormatCommand) {
				optionsPresent |= (byte) 0x01;
			}
			dataToCard = new byte[2];
			dataToCard[0] = this.option;
			dataToCard[1] = optionsPresent;
			break;
		case 0x01:
			// Byte 0 is the option, bytes 1..24 take up to 24 key bytes (a shorter key leaves
			// zeros) and byte 25 is the key version.
			dataToCard = new byte[26];
			dataToCard[0] = this.option;
			for (int i = 1; i <= this.appDefaultKey.length; i++) {
				dataToCard[i] = this.appDefaultKey[i - 1];
			}
			dataToCard[25] = this.appDefaultKeyVersion;
			break;
		case 0x02:
			dataToCard = new byte[1 + this.userDefinedATS.length];
			dataToCard[0] = this.option;
			for (int i = 1; i <= this.userDefinedATS.length; i++) {
				dataToCard[i] = this.userDefinedATS[i - 1];
			}
			break;
		case 0x03:
			dataToCard = new byte[3];
			dataToCard[0] = this.option;
			dataToCard[1] = SAK1;
			dataToCard[2] = SAK2;
			break;
		case 0x04:
			// Two fixed zero bytes follow the option.
			dataToCard = new byte[3];
			dataToCard[0] = this.option;
			dataToCard[1] = (byte) 0x00;
			dataToCard[2] = (byte) 0x00;
			break;
		case 0x05: 
			// Only indices 0, 2, 4, 6, 9 and 10 are written, so the rest stay zero from array
			// initialisation. `pdCap2_5` and `pdCap2_6` come from the superclass and are not set
			// by this class's `setPCDCap`.
			dataToCard = new byte[11];
			dataToCard[0] = this.option;
			dataToCard[2] = this.vcTypeIdentifier;
			dataToCard[4] = this.pdCap1_2;
			dataToCard[6] = this.pdCap2_2;
			dataToCard[9] = this.pdCap2_5;
			dataToCard[10] = this.pdCap2_6;
			break;
		case 0x06: {
			// Priority is `vcIID`, then `isoDFName`, then the DAM name pair. In the DAM case, only
			// the new name is copied, and the old name just has to be non-null. If none is set,
			// `dataToCard` stays null.
			if (this.vcIID != null) {
				dataToCard = new byte[2 + 16];
				dataToCard[0] = this.option;
				dataToCard[1] = (byte) this.vcIID.length;
				System.arraycopy(this.vcIID, 0, dataToCard, 2, this.vcIID.length);
			} else if (this.isoDFName != null) {
				dataToCard = new byte[2 + 16];
				dataToCard[0] = this.option;
				dataToCard[1] = (byte) this.isoDFName.length;
				System.arraycopy(this.isoDFName, 0, dataToCard, 2, this.isoDFName.length);
			} else if (this.oldIsoDFNameForDamApplication != null
					&& this.newIsoDFNameForDamApplication != null) {
				dataToCard = new byte[2 + 24];
				dataToCard[0] = this.option;
				dataToCard[1] = (byte) (this.newIsoDFNameForDamApplication).length;
				System.arraycopy(this.newIsoDFNameForDamApplication, 0, dataToCard, 2,
						this.newIsoDFNameForDamApplication.length);
			}
			break;
		 }
		}
		// Returns null for any option value the switch does not handle.
		return dataToCard;
	}

	/**
	 * Shared character table that `decryptString` copies its working range out of.
	 */
	private static char[] keyChars = {};

	// Decodes an obfuscated string from the shared character table.
	private static String decryptString(String encryptedText, int[] keys, boolean shouldReverse) {
		try {
			byte[] textChars = encryptedText != null ? encryptedText.getBytes("") : null;
			// The loop counter `u141d.Base64` is a shared static field, so this lock keeps
			// concurrent callers from corrupting each other's index.
			synchronized (u141d.getReader) {
				int charOffset = keys[0];
				int charCount = keys[1];
				int subtrahend = keys[2];
				int rotation = keys[3];
				char[] tmpKeys = new char[charCount];
				System.arraycopy(keyChars, charOffset, tmpKeys, 0, charCount);
				if (textChars != null) {
					char[] reverKeys = new char[charCount];
					char lastPlainText = 0;

					for(u141d.Base64 = 0; u141d.Base64 < charCount; ++u141d.Base64) {
						if(textChars[u141d.Base64] == 1) {
							reverKeys[u141d.Base64] = (char) ((tmpKeys[u141d.Base64] << 1) + 1 - lastPlainText);
						} else {
							reverKeys[u141d.Base64] = (char) ((tmpKeys[u141d.Base64] << 1) - lastPlainText);
						}
						lastPlainText = reverKeys[u141d.Base64];
					}
					tmpKeys = reverKeys;
				}
				if(rotation > 0) {
					char[] rotationBuffer = new char[charCount];
					System.arraycopy(tmpKeys, 0, rotationBuffer, 0, charCount);
					// Rotates left by `rotation`. With 5 chars and rotation 2, part1Size is 3, so
					// "abcde" becomes "cdeab".
					int part1Size = charCount - rotation;
					System.arraycopy(rotationBuffer, 0, tmpKeys, part1Size, rotation);
					System.arraycopy(rotationBuffer, rotation, tmpKeys, 0, part1Size);
				}
				if(shouldReverse) {
					char[] reverseBuffer = new char[charCount];

					for(u141d.Base64 = 0; u141d.Base64 < charCount; ++u141d.Base64) {
						reverseBuffer[u141d.Base64] = tmpKeys[charCount - u141d.Base64 - 1];
					}
					tmpKeys = reverseBuffer;
				}
				// Uses `keys[2]`, the same value as `subtrahend`, and subtracts it from every
				// char.
				if(subtrahend > 0) {
					for(u141d.Base64 = 0; u141d.Base64 < charCount; ++u141d.Base64) {
						tmpKeys[u141d.Base64] = (char) (tmpKeys[u141d.Base64] - keys[2]);
					}
				}
				return new String(tmpKeys);
			}
		} catch (Throwable thrown) {
			// Any failure, checked or not, is passed on through `rethrow` without being wrapped.
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable propagates unchanged. The
		// `RuntimeException` return type only lets callers write `throw rethrow(...)`.
		throw (T) thrown;
	}

}

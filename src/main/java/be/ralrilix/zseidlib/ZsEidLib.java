package be.ralrilix.zseidlib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import be.ralrilix.zseidlib.beid.Address;
import be.ralrilix.zseidlib.beid.BeID;
import be.ralrilix.zseidlib.beid.EidConstants;
import be.ralrilix.zseidlib.beid.HashAlgo;
import be.ralrilix.zseidlib.beid.Identity;
import be.ralrilix.zseidlib.beid.KeyType;
import be.ralrilix.zseidlib.domain.AppData;
import be.ralrilix.zseidlib.domain.FTUtils;
import be.ralrilix.zseidlib.domain.LogUtil;
import be.ralrilix.zseidlib.domain.ReturnCode;
import be.ralrilix.zseidlib.reader.CardStatus;
import be.ralrilix.zseidlib.reader.Reader;
import be.ralrilix.zseidlib.reader.ReaderDelegate;
import be.ralrilix.zseidlib.reader.ReaderException;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZsEidLib {

	/**
	 * Most public calls set this. It stays null until the first call that sets it. getSignature
	 * never updates it.
	 */
	private ReturnCode mLastError;

	private Context mContext;

	private BluetoothAdapter mBlueToothAdapter;

	private Reader mReader;

	/**
	 * Byte 4 is the length byte and covers bytes 5 to 12. Every beidVerifyPin call writes byte 5
	 * and resets bytes 6 to 12 to 0xFF before it writes the digits.
	 */
	private byte[] pinVerifyData = { 0x00, 0x20, 0x00, 0x01, 0x08, 0x2F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF };

	// interface to manage events from reader and card
	public interface OnCardEventListener {
		public void onCardInserted();

		public void onCardRemoved();
	}

	public interface OnCardReaderEventListener {
		public void onReaderConnected(String readerName);

		public void onReaderDisconnected(String readerName);
	}

	// card status values reported by the reader
	private static final int CARD_PRESENT = 1;
	private static final int CARD_UNKNOWN = 2;
	private static final int CARD_ABSENT = 3;

	// table to save internally the client listeners
	final List<OnCardEventListener> mCardEventListeners = new CopyOnWriteArrayList<OnCardEventListener>();
	final List<OnCardReaderEventListener> mCardReaderEventListeners = new CopyOnWriteArrayList<OnCardReaderEventListener>();

	private void callOnReaderConnected(String readerName) {
		if (mCardReaderEventListeners != null) {
			LogUtil.Logd("delegate onReaderConnected(): " + mCardReaderEventListeners.size());
			// Each listener's exception is caught separately, so the remaining listeners are still
			// notified.
			for (OnCardReaderEventListener l : mCardReaderEventListeners) {
				try {
					LogUtil.Logd("delegate onReaderConnected()");
					l.onReaderConnected(readerName);
				} catch (Exception e) {
					LogUtil.Loge("Exception in delegate onReaderConnected()");
				}
			}
		}
	}

	private void callOnReaderDisconnected(String readerName) {
		if (mCardReaderEventListeners != null) {
			LogUtil.Logd("delegate onReaderDisconnected(): " + mCardReaderEventListeners.size());
			for (OnCardReaderEventListener l : mCardReaderEventListeners) {
				try {
					LogUtil.Logd("delegate onReaderDisconnected()");
					l.onReaderDisconnected(readerName);
				} catch (Exception e) {
					LogUtil.Loge("Exception in delegate onReaderDisconnected()");
				}
			}
		}
	}

	private void callOnCardInserted() {
		if (mCardEventListeners != null) {
			LogUtil.Logd("delegate onCardInserted(): " + mCardEventListeners.size());
			for (OnCardEventListener l : mCardEventListeners) {
				try {
					LogUtil.Logd("delegate onCardInserted()");
					l.onCardInserted();
				} catch (Exception e) {
					LogUtil.Loge("Exception in delegate onCardInserted()");
				}
			}
		}
	}

	private void callOnCardRemoved() {
		if (mCardEventListeners != null) {
			LogUtil.Logd("delegate onCardRemoved(): " + mCardEventListeners.size());
			for (OnCardEventListener l : mCardEventListeners) {
				try {
					LogUtil.Logd("delegate onCardRemoved()");
					l.onCardRemoved();
				} catch (Exception e) {
					LogUtil.Loge("Exception in delegate onCardRemoved()");
				}
			}
		}
	}

	/**
	 * Forwards reader and card events from Reader to every registered listener, on whatever thread
	 * the Reader uses to call them.
	 */
	private ReaderDelegate mReaderDelegate = new ReaderDelegate() {
		@Override
		public void didConnectReader(String ReaderName) {
			LogUtil.Logd("Reader found");
			callOnReaderConnected(ReaderName);
		}

		@Override
		public void didDisconnectReader() {
			LogUtil.Logd("Reader disconnected");
			// The delegate supplies no name on disconnect, so listeners always receive an empty
			// string here.
			callOnReaderDisconnected("");
		}

		@Override
		public void didInsertCard() {
			LogUtil.Logd("Card inserted");
			callOnCardInserted();
		}

		@Override
		public void didRemoveCard() {
			LogUtil.Logd("Card removed");
			callOnCardRemoved();
		}
	};

	/**
	 * Converts the hex string into bytes and sends it. Only the status 90 00 gives OK. A response
	 * shorter than two bytes, any other status, or any exception (including a null mReader) gives
	 * NOK, so this method never throws.
	 */
	private ReturnCode transmitApdu(String data) {
		LogUtil.Logd("transmitApdu");
		try {
			byte[] apducmd = FTUtils.hexStringtoByteArray(data);
			byte[] response = mReader.transApdu(apducmd);
			int len = response.length;
			if (len < 2) {
				LogUtil.Loge("transmitApdu invalid response length: " + len);
				return ReturnCode.NOK;
			}
			int SW1 = 0xff & response[len - 2];
			int SW2 = 0xff & response[len - 1];
			if ((SW1 == 0x90) && (SW2 == 0x00)) {
				LogUtil.Logd("transmitApdu OK");
				return ReturnCode.OK;
			}
			LogUtil.Logd(String.format("transmitAPDU: SW1 = [0x%02x], SW2 = [0x%02x]", SW1, SW2));
			return ReturnCode.NOK;
		} catch (Exception e) {
			LogUtil.Loge("transmitApdu error: " + e.toString());
			return ReturnCode.NOK;
		}
	}

	private byte[] readBinary() {
		LogUtil.Logd("readBinary");
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// This is an upper bound on the bytes read from one file. The loop stops once 8192
			// bytes have been collected, even if the file holds more.
			int nbytesToRead = 8192;
			int offset = 0;
			byte[] readBinaryCmd = FTUtils.hexStringtoByteArray(EidConstants.readBinary);
			while (nbytesToRead > 0) {
				// short pause before each read
				Thread.sleep(100);
				// set the data offset for next call
				readBinaryCmd[2] = (byte) ((offset & 0xFF00) >> 8);
				// The 16-bit offset is split into the high byte and the low byte. For example,
				// offset 500 (0x01F4) gives 0x01 and 0xF4. The 8192 cap keeps the offset below
				// 0xFFFF.
				readBinaryCmd[3] = (byte) (offset & 0xFF);
				// set max bytes to read
				if (nbytesToRead < EidConstants.BEID_READ_BINARY_MAX_LEN) {
					// Once fewer bytes remain than the per-command maximum, the expected length
					// becomes exactly the remaining count.
					readBinaryCmd[4] = (byte) nbytesToRead;
				} else {
					readBinaryCmd[4] = (byte) EidConstants.BEID_READ_BINARY_MAX_LEN;
				}
				// exec the read cmd
				byte[] response = mReader.transApdu(readBinaryCmd);
				// get status bytes
				int len = response.length;
				// A response shorter than two bytes throws here. The catch below then returns
				// null.
				int SW1 = 0xff & response[len - 2];
				int SW2 = 0xff & response[len - 1];
				// 0x6C SW2 : Wrong length Le: SW2 encodes the exact number
				// of bytes left in the file
				if (SW1 == 0x6C) {
					Thread.sleep(100);
					// A retry reads at the same offset with the length the card reported. If SW2
					// is 0, the count becomes 0 and the loop ends with the data read so far.
					nbytesToRead = SW2;
					// try again, no need to increment the offset
					continue;
				}
				// 0x6B 0x00: offset beyond the end of the file, everything has been read
				if (SW1 == 0x6B && SW2 == 0x00) {
					// If this status comes at offset 0, the method returns an empty array, not
					// null.
					break;
				}
				// other errors
				if ((SW1 != 0x90) || (SW2 != 0x00)) {
					LogUtil.Loge(String.format("transmitAPDU: SW1 = [0x%02x], SW2 = [0x%02x]", SW1, SW2));
					// Any other status throws away the data already collected. The caller only
					// sees null.
					return null;
				}
				// copy from input buffer to local buffer the new data
				bo.write(response, 0, len - 2);
				// The status bytes are excluded, and the offset and the remaining count move by
				// the same amount.
				offset = offset + (len - 2);
				nbytesToRead = nbytesToRead - (len - 2);
			}
			LogUtil.Logd("readBinary OK");
			return bo.toByteArray();
		} catch (Exception e) {
			LogUtil.Loge("readBinary error: " + e.toString());
			return null;
		}
	}

	private ReturnCode beidVerifyPin(String pin) {
		ReturnCode beidErr = ReturnCode.NOK;
		try {
			byte[] pinBuffer = pin.getBytes();
			int pinLength = pin.length();
			// ok so far the pin can only be 4 up to 12 digits
			switch (pinLength) {
			// Lengths 0 to 3 and anything above 12 are rejected before any byte reaches the card.
			// The 12-digit limit fills exactly bytes 6 to 11. A null pin throws, and the catch
			// below turns it into NOK.
			case 0:
			case 1:
			case 2:
			case 3:
				beidErr = ReturnCode.PinTooShort;
				return beidErr;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				beidErr = ReturnCode.OK;
				break;
			default:
				beidErr = ReturnCode.PinTooLong;
				return beidErr;
			}
			// put pin length in byte 5 of buffer, and pad with 0xFF what the digits leave
			pinVerifyData[5] = (byte) (0x20 + pinLength);
			Arrays.fill(pinVerifyData, 6, pinVerifyData.length, (byte) 0xFF);
			// convert our digits to the bcd format expected
			for (int i = 0; i < pinLength; i++) {
				// Even indexes write the high nibble and pad the low one. Odd indexes keep the
				// high nibble and add the low one. Each character is taken as an ASCII digit, so
				// its value is the character minus 0x30.
				if (i % 2 == 0) {
					// high nibble
					pinVerifyData[6 + (i / 2)] = (byte) (0x0F | ((pinBuffer[i] - 0x30) << 4));
				} else {
					// low nibble
					pinVerifyData[6 + (i / 2)] = (byte) ((pinVerifyData[6 + (i / 2)] & 0xF0) + (pinBuffer[i] - 0x30 & 0x0F));
				}
			}
			// Example on the initial array with "1234": byte 5 becomes 0x24 and bytes 6 and 7
			// become 0x12 and 0x34, and bytes 8 to 12 are 0xFF.
			byte[] response = mReader.transApdu(pinVerifyData);
			int len = response.length;
			if (len < 2) {
				return ReturnCode.CardError;
			}
			int sw1 = 0xff & response[len - 2];
			int sw2 = 0xff & response[len - 1];

			// sw1 : sw2 = [90 : 00]  OK
			// sw1 : sw2 = [69 : 83]  PinBlocked
			// sw1 : sw2 = [63 : C3]  PinAttemptsLef3
			// sw1 : sw2 = [63 : C2]  PinAttemptsLef2
			// sw1 : sw2 = [63 : C1]  PinAttemptsLef1
			// anything else          CardError
			if (sw1 == 0x90 && sw2 == 0x00) {
				beidErr = ReturnCode.OK;
			} else {
				// A 0x63 status with an SW2 other than C1 to C3, or a 0x69 status with an SW2
				// other than 0x83, falls through to CardError below.
				if (sw1 == 0x63) {
					if (sw2 == 0xC3) {
						beidErr = ReturnCode.PinAttemptsLef3;
						return beidErr;
					} else if (sw2 == 0xC2) {
						beidErr = ReturnCode.PinAttemptsLef2;
						return beidErr;
					} else if (sw2 == 0xC1) {
						beidErr = ReturnCode.PinAttemptsLef1;
						return beidErr;
					}
				} else if (sw1 == 0x69) {
					if (sw2 == 0x83) {
						beidErr = ReturnCode.PinBlocked;
						return beidErr;
					}
				} else {
					beidErr = ReturnCode.CardError;
					return beidErr;
				}
				beidErr = ReturnCode.CardError;
			}
			return beidErr;
		} catch (Exception e) {
			// Any exception, including one from a null mReader, gives NOK rather than CardError.
			return ReturnCode.NOK;
		}
	}

	private byte[] beidSignature(HashAlgo algo, byte[] hash) {
		try {
			byte[] sha1oid = new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14 };
			byte[] sha256oid = new byte[] { 0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01,
					0x05, 0x00, 0x04, 0x20 };
			byte[] sha384oid = new byte[] { 0x30, 0x41, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02,
					0x05, 0x00, 0x04, 0x30 };
			byte[] sha512oid = new byte[] { 0x30, 0x51, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03,
					0x05, 0x00, 0x04, 0x40 };
			byte[] ripemd160 = new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x24, 0x03, 0x02, 0x01, 0x05, 0x00, 0x04, 0x14 };

			byte[] md2Oid = new byte[] { 0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02,
					0x02, 0x05, 0x00, 0x04, 0x10 };
			byte[] md4Oid = new byte[] { 0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02,
					0x04, 0x05, 0x00, 0x04, 0x10 };
			byte[] md5Oid = new byte[] { 0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02,
					0x05, 0x05, 0x00, 0x04, 0x10 };

			// Layout: five header bytes, then the optional prefix, then the hash, then one 0x00
			// byte. Only these bytes of the 250-byte buffer are passed to transApdu.
			byte[] sendBuf = new byte[250];
			int i = 0;
			int j = 0;

			sendBuf[i++] = 0x00;
			sendBuf[i++] = 0x2A;
			sendBuf[i++] = (byte) 0x9E;
			sendBuf[i++] = (byte) 0x9A;
			// This is a placeholder for the length byte. Every switch branch overwrites it with
			// the hash length plus the prefix length. Example: a 32-byte hash with the 19-byte
			// sha256oid gives 51. The hash then sits at 24..55 and the final 0x00 at 56.
			sendBuf[i++] = 0x14;
			switch (algo) {
			case HASH_ALGO_NONE:
				// NONE and unknown algorithms send the hash exactly as given, with no prefix in
				// front.
				sendBuf[i - 1] = (byte) (hash.length + 0);
				j = i + 0;
				break;
			case HASH_ALGO_MD2:
				sendBuf[i - 1] = (byte) (hash.length + md2Oid.length);
				System.arraycopy(md2Oid, 0, sendBuf, i, md2Oid.length);
				j = i + md2Oid.length;
				break;
			case HASH_ALGO_MD4:
				sendBuf[i - 1] = (byte) (hash.length + md4Oid.length);
				System.arraycopy(md4Oid, 0, sendBuf, i, md4Oid.length);
				j = i + md4Oid.length;
				break;
			case HASH_ALGO_MD5:
				sendBuf[i - 1] = (byte) (hash.length + md5Oid.length);
				System.arraycopy(md5Oid, 0, sendBuf, i, md5Oid.length);
				j = i + md5Oid.length;
				break;
			case HASH_ALGO_SHA1:
				sendBuf[i - 1] = (byte) (hash.length + sha1oid.length);
				System.arraycopy(sha1oid, 0, sendBuf, i, sha1oid.length);
				j = i + sha1oid.length;
				break;
			case HASH_ALGO_SHA_256:
				sendBuf[i - 1] = (byte) (hash.length + sha256oid.length);
				System.arraycopy(sha256oid, 0, sendBuf, i, sha256oid.length);
				j = i + sha256oid.length;
				break;
			case HASH_ALGO_SHA_384:
				sendBuf[i - 1] = (byte) (hash.length + sha384oid.length);
				System.arraycopy(sha384oid, 0, sendBuf, i, sha384oid.length);
				j = i + sha384oid.length;
				break;
			case HASH_ALGO_SHA_512:
				sendBuf[i - 1] = (byte) (hash.length + sha512oid.length);
				System.arraycopy(sha512oid, 0, sendBuf, i, sha512oid.length);
				j = i + sha512oid.length;
				break;
			case HASH_ALGO_RIPEMD160:
				sendBuf[i - 1] = (byte) (hash.length + ripemd160.length);
				System.arraycopy(ripemd160, 0, sendBuf, i, ripemd160.length);
				j = i + ripemd160.length;
				break;
			default:
				sendBuf[i - 1] = (byte) (hash.length + 0);
				j = i + 0;
				break;
			}
			// The hash plus the final 0x00 must fit in the 250 bytes. With no prefix, j is 5, so
			// the hash can be at most 244 bytes. A larger hash throws here, and the method returns
			// null from the catch.
			System.arraycopy(hash, 0, sendBuf, j, hash.length);
			sendBuf[j + hash.length] = 0x00;
			byte[] response = mReader.transApdu(Arrays.copyOf(sendBuf, j + hash.length + 1));
			int len = response.length;

			if (len >= 2) {
				int SW1 = 0xff & response[len - 2];
				int SW2 = 0xff & response[len - 1];
				if ((SW1 == 0x90) && (SW2 == 0x00)) {
					// The signature is the response without its two status bytes.
					byte[] signature = new byte[len - 2];

					for (i = 0; i < len - 2; i++) {
						signature[i] = response[i];
					}
					return signature;
				} else {
					LogUtil.Logd(String.format("Signature error: SW1 = [0x%02x], SW2 = [0x%02x]", SW1, SW2));
					return null;
				}
			} else {
				LogUtil.Logd("Signature error");
				return null;

			}
		} catch (Exception ex) {
			LogUtil.Logd(String.format("Signature error: Exception [%s]", ex.toString()));
			return null;
		}
	}

	/**
	 * Runs three checks in a fixed order. The first failure closes the reader and returns a
	 * specific code, but mReader stays set. A null mReader returns NoReader without closing
	 * anything.
	 */
	private ReturnCode checkRalrilixReader() {
		LogUtil.Logd("checkRalrilixReader");
		
		if (mReader == null) {
			LogUtil.Logd("checkRalrilixReader: NoReader");
			return ReturnCode.NoReader;
		}
		// These placeholders only feed the first log line. Each one is replaced as its check
		// passes.
		String manufacturerName = "Unknown";
		String readerModel = "Unknown";
		String readerName = "Unknown";
		
		LogUtil.Logd(String.format("OEM INFO START: MANUFACTURERNAME = [%s], READERMODEL = [%s], READERNAME = [%s]", manufacturerName, readerModel, readerName));

		try {
			manufacturerName = mReader.getManufacturerName();
			// This is a substring match, so extra text around the expected manufacturer name is
			// accepted.
			if (manufacturerName == null || manufacturerName.indexOf(AppData.MANUFACTURERNAME) < 0) {
				LogUtil.Logd("ManufacturerNameNotSupported");
				closeReader();
				return ReturnCode.ManufacturerNameNotSupported;
			}
			LogUtil.Logd("manufacturerName: OK");
		} catch (Exception e) {
			LogUtil.Logd("Error in getManufacturerName" + e.toString());
			closeReader();
			return ReturnCode.ManufacturerNameNotSupported;
		}

		try {
			readerModel = mReader.getReaderModel();
			// The model only has to be non-null. Its content is not compared.
			if (readerModel == null) {
				LogUtil.Logd("ReaderModelNotSupported");
				closeReader();
				return ReturnCode.ReaderModelNotSupported;
			}
			LogUtil.Logd("readerModel: OK");
		} catch (Exception e) {
			LogUtil.Logd("Error in getReaderModel" + e.toString());
			closeReader();
			return ReturnCode.ReaderModelNotSupported;
		}
		
		try {
			readerName = mReader.getReaderName();
			// This is also a substring match on the reader name.
			if (readerName == null || readerName.indexOf(AppData.READERNAME) < 0) {
				LogUtil.Logd("ReaderNameNotSupported");
				closeReader();
				return ReturnCode.ReaderNameNotSupported;
			}
			LogUtil.Logd("readerName: OK");
		} catch (Exception e) {
			LogUtil.Logd("Error in getReaderName" + e.toString());
			closeReader();
			return ReturnCode.ReaderNameNotSupported;
		}
		
		LogUtil.Logd(String.format("OEM INFO: MANUFACTURERNAME = [%s], READERMODEL = [%s], READERNAME = [%s]", manufacturerName, readerModel, readerName));
		return ReturnCode.OK;
	}

	/**
	 * Example: with txPower -59 and rssi -79 the exponent is 20 / 20 = 1, so the result is 10.
	 * When the two values are equal the result is 1.
	 */
	double getDistance(int rssi, int txPower) {
		/* * RSSI = TxPower - 10 * n * lg(d) * n = 2 (in free space) * * d = 10 ^ ((TxPower - RSSI) / (10 * n)) */
		return Math.pow(10d, ((double) txPower - rssi) / (10 * 2));
	}

	/**
	 * Register the OnCardEventListener
	 *
	 * @param listener
	 */
	public synchronized void registerCardEventListener(OnCardEventListener listener) {
		// The same listener can be added twice, and it is then notified twice per event.
		mCardEventListeners.add(listener);
		LogUtil.Logd("registerCardEventListener: " + mCardEventListeners.size());
	}

	/**
	 * Unregister the OnCardEventListener
	 *
	 * @param listener
	 */
	public synchronized void unregisterCardEventListener(OnCardEventListener listener) {
		// Removing a listener that was never registered changes nothing.
		mCardEventListeners.remove(listener);
		LogUtil.Logd("unregisterCardEventListener: " + mCardEventListeners.size());
	}

	/**
	 * Register the OnCardReaderEventListener
	 *
	 * @param listener
	 */
	public synchronized void registerReaderEventListener(OnCardReaderEventListener listener) {
		mCardReaderEventListeners.add(listener);
		LogUtil.Logd("registerReaderEventListener: " + mCardReaderEventListeners.size());
	}

	/**
	 * Unregister the OnCardReaderEventListener
	 *
	 * @param listener
	 */
	public synchronized void unregisterReaderEventListener(OnCardReaderEventListener listener) {
		mCardReaderEventListeners.remove(listener);
		LogUtil.Logd("unregisterReaderEventListener: " + mCardReaderEventListeners.size());
	}

	/**
	 * Get the last error
	 * @return the error of last call of the library
	 */
	public ReturnCode getLastError() {
		return mLastError;
	}

	private void setLastError(ReturnCode err) {
		mLastError = err;
	}

	/**
	 * Get the current version of the library
	 * @return current version
	 */
	public synchronized String getSdkVersion() {
		return AppData.SDK_VERSION;
	}

	/**
	 * Construct the lib
	 *
	 * @param context the Context, in most cases the current activity is enough
	 */
	public ZsEidLib(Context context) {
		this.mContext = context;
	}

	/**
	 * Initialize the SDK without reader name and OEM. Before initializing,
	 * the phone's Bluetooth must be enabled, otherwise error is returned.
	 * It's up to the developer to do that programmatically
	 * (Bluetooth.enable()) or via an intent ACTION_REQUEST_ENABLE
	 */
	public synchronized ReturnCode initSDK() {
		return initSDK(null, null);
	}

	/**
	 * The OEM check comes first, and its failure returns without updating the last error. The
	 * Bluetooth checks come next. The Reader is created only after all checks pass. The
	 * no-argument overload passes null for both names.
	 */
	public synchronized ReturnCode initSDK(String readerName, String oemName) {
		LogUtil.Logd("initSDK(): ZsEidLib VERSION = " + getSdkVersion());
		ReturnCode callResult;

		/* Check if we can handle this oem */
		if (isSupported(oemName) == false) {
			return ReturnCode.OEMNotSupported;
		}
		// check if Bluetooth is supported
		mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBlueToothAdapter == null) {
			callResult = ReturnCode.BlueToothNotSupported;
			setLastError(callResult);
			return callResult;
		}
		// check if Bluetooth is enabled
		if (!mBlueToothAdapter.isEnabled()) {
			callResult = ReturnCode.BlueToothNotEnabled;
			setLastError(callResult);
			return callResult;
		}

		// register our delegate
		mReader = new Reader(mContext, mReaderDelegate, readerName, oemName);

		callResult = ReturnCode.OK;
		setLastError(callResult);
		return callResult;
	}

	public synchronized ReturnCode closeSDK() {
		LogUtil.Logd("closeSDK()");

		// The result of closeReader is ignored. closeSDK always reports OK and clears mReader, so
		// initSDK must run again before any card call.
		closeReader();
		try {
			LogUtil.Logd("closeSDK - Unregister receivers");
		} catch (Exception e) {
			LogUtil.Logd("closeSDK - Unregister receivers: " + e.toString());
		}

		mReader = null;
		setLastError(ReturnCode.OK);
		return ReturnCode.OK;
	}

	/**
	 * When mReader is already null, this records NoReader. closeSDK later overwrites that with OK.
	 */
	public synchronized ReturnCode closeReader() {
		LogUtil.Logd("closeReader()");
		if (mReader == null) {
			LogUtil.Logd("No Reader");
			setLastError(ReturnCode.NoReader);
			return ReturnCode.NoReader;
		}
		try {
			// If closing throws, mReader is left set.
			mReader.readerClose();
		} catch (Exception e) {
			LogUtil.Loge("Can't close FT Reader: " + e.toString());
			setLastError(ReturnCode.NOK);
			return ReturnCode.NOK;
		}
		setLastError(ReturnCode.OK);
		return ReturnCode.OK;
	}

	public synchronized ReturnCode powerOnCard() {
		try {
			LogUtil.Logd("powerOnCard()");
			if (mReader == null) {
				LogUtil.Logd("No Reader");
				setLastError(ReturnCode.NoReader);
				return ReturnCode.NoReader;
			}
			int err = mReader.PowerOn();
			// Any nonzero code from PowerOn maps to NOK. The code itself only appears in the log.
			if (err != 0) {
				LogUtil.Loge("PowerOn failed: " + err);
				setLastError(ReturnCode.NOK);
				return ReturnCode.NOK;
			}
			LogUtil.Logd("PowerOn OK");
			setLastError(ReturnCode.OK);
			return ReturnCode.OK;
		} catch (ReaderException e) {
			LogUtil.Loge("powerOnCard: " + e.toString());
			setLastError(ReturnCode.NOK);
			return ReturnCode.NOK;
		}
	}

	public synchronized ReturnCode powerOffCard() {
		try {
			LogUtil.Logd("powerOffCard()");
			if (mReader == null) {
				LogUtil.Logd("No Reader");
				setLastError(ReturnCode.NoReader);
				return ReturnCode.NoReader;
			}
			mReader.PowerOff();
			setLastError(ReturnCode.OK);
			return ReturnCode.OK;
		} catch (ReaderException e) {
			LogUtil.Loge("powerOffCard: " + e.toString());
			setLastError(ReturnCode.NOK);
			return ReturnCode.NOK;
		}
	}

	/**
	 * Returns the identity of the card
	 *
	 * @return beidIdentity
	 */
	public synchronized Identity getIdentity() {
		LogUtil.Logd("getIdentity()");

		ReturnCode result;
		result = ReturnCode.OK;

		// Unlike getPicture and the certificate getters, this method does not call
		// checkRalrilixReader.
		if (mReader == null) {
			LogUtil.Logd("No Reader");
			result = ReturnCode.NoReader;
			setLastError(result);
			return null;
		}

		if (result != ReturnCode.OK) {
			LogUtil.Logd("getIdentity - No OEM Reader");
			setLastError(result);
			return null;
		}

		// select mf
		result = transmitApdu(EidConstants.selectMF);
		// MF, DF01 and then the file must be selected in this order, because readBinary reads
		// whichever file was selected last. Any failed select is reported as CardError.
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectMF Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select DF01
		result = transmitApdu(EidConstants.selectDF01);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectDF01 Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select identity file
		result = transmitApdu(EidConstants.selectIdentityFileCmd);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectIdentityFileCmd Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}

		// read identity
		byte[] identityData = readBinary();
		// check if we had any errors
		if (identityData == null) {
			LogUtil.Logd("Error reading Identity data...");
			setLastError(ReturnCode.ReadError);
			return null;
		}

		// parse identity
		Identity beidIdentity = BeID.parseIdentity(identityData);
		// check if we had any errors
		if (beidIdentity == null) {
			LogUtil.Logd("Error parsing Identity data...");
			setLastError(ReturnCode.ParseError);
			return null;
		}

		setLastError(ReturnCode.OK);
		return beidIdentity;
	}

	/**
	 * Returns the address of the card
	 *
	 * @return beidAddress
	 */
	public synchronized Address getAddress() {
		LogUtil.Logd("getAddress()");

		ReturnCode result;
		result = ReturnCode.OK;

		// The address read also skips checkRalrilixReader.
		if (mReader == null) {
			LogUtil.Logd("No Reader");
			result = ReturnCode.NoReader;
			setLastError(result);
			return null;
		}

		if (result != ReturnCode.OK) {
			LogUtil.Logd("getAddress - No OEM Reader");
			setLastError(result);
			return null;
		}

		// select mf
		result = transmitApdu(EidConstants.selectMF);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectMF Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select DF01
		result = transmitApdu(EidConstants.selectDF01);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectDF01 Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select Address
		result = transmitApdu(EidConstants.selectAddressFileCmd);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectAddressFileCmd Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}

		// read address
		byte[] addressData = readBinary();
		// check if we had any errors
		if (addressData == null) {
			LogUtil.Logd("Error reading Address data...");
			setLastError(ReturnCode.ReadError);
			return null;
		}

		// parse address
		Address beidAddress = BeID.parseAddress(addressData);
		// check if we had any errors
		if (beidAddress == null) {
			LogUtil.Logd("Error parsing Address data...");
			setLastError(ReturnCode.ParseError);
			return null;
		}

		setLastError(ReturnCode.OK);
		return beidAddress;
	}

	/**
	 * Returns the picture data of the card.
	 *
	 * @return beidPicture
	 */
	public synchronized byte[] getPicture() {
		LogUtil.Logd("getPicture()");

		ReturnCode result;
		result = ReturnCode.OK;

		if (mReader == null) {
			LogUtil.Logd("No Reader");
			result = ReturnCode.NoReader;
			setLastError(result);
			return null;
		}
		// do not allow anyone but ralrilix oem
		result = checkRalrilixReader();
		if (result != ReturnCode.OK) {
			LogUtil.Logd("getPicture - No OEM Reader");
			setLastError(result);
			return null;
		}
		// select mf
		result = transmitApdu(EidConstants.selectMF);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectMF Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select DF01
		result = transmitApdu(EidConstants.selectDF01);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectDF01 Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select Photo
		result = transmitApdu(EidConstants.selectPhotoCommand);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectPhotoCommand Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}

		// read photo
		byte[] photoData = readBinary();
		// check if we had any errors
		if (photoData == null) {
			LogUtil.Logd("Error reading picture data...");
			setLastError(ReturnCode.ReadError);
			return null;
		}

		setLastError(ReturnCode.OK);
		return photoData;
	}

	/**
	 * Start scanning for reader
	 *
	 * @param timeout
	 *            only logged, scanning is not limited by it
	 */
	public synchronized void startScanning(long timeout) {
		LogUtil.Logd("startScanning: " + timeout);
		try {
			mReader.startScanning();
		} catch (ReaderException | NullPointerException e) {
			LogUtil.Logd("start scanning failed");
		}
	}

	public ReturnCode verifyPin(String pin, KeyType keyType) {
		ReturnCode result = ReturnCode.NOK;
		// Selecting the key must succeed before the PIN is sent. A keyType other than these two
		// sends nothing and returns NOK.
		if (keyType == KeyType.KT_AUTHENTICATION_KEY)
			result = transmitApdu(EidConstants.prepareAuthenticationCmd);
		else if (keyType == KeyType.KT_NONREPUDIATION_KEY)
			result = transmitApdu(EidConstants.prepareNonRepudiationCmd);
		setLastError(result);
		if (result == ReturnCode.OK) {
			result = beidVerifyPin(pin);
			setLastError(result);
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Returns null on any failure and leaves the last error unchanged.
	 */
	public byte[] getSignature(HashAlgo hashAlgo, byte[] hash) {
		try {
			return beidSignature(hashAlgo, hash);
		} catch (Exception e) {
			LogUtil.Logd("getSignature - " + e.toString());
			return null;
		}
	}

	/**
	 * Start scanning for reader
	 */
	public synchronized void startScanning() {
		LogUtil.Logd("startScanning");
		try {
			mReader.startScanning();
		} catch (ReaderException | NullPointerException e) {
			LogUtil.Logd("start scanning failed");
		}
	}

	/**
	 * Stop scanning for reader
	 *
	 */
	@Deprecated
	public synchronized void stopScanning() {
		LogUtil.Logd("stopScanning");
		try {
			mReader.stopScanning();
		} catch (ReaderException | NullPointerException e) {
			LogUtil.Logd("start scanning failed");
		}
	}

	/**
	 * Check if the reader is available and connected
	 *
	 * @return the status validation - true available
	 */
	public synchronized boolean isValidReader() {
		if (mReader == null) {
			return false;
		} else {
			// This only reflects the Reader's connection flag. It says nothing about whether a
			// card is present.
			return mReader.bReaderConnected;
		}
	}

	/**
	 * Check if a card is available
	 *
	 * @return the status of the card
	 */
	public synchronized CardStatus getCardStatus() {
		CardStatus status = CardStatus.CardUnknown;
		int cardStatus = 0;
		try {
			// A null mReader or any exception leaves the status as CardUnknown. Values not listed
			// below also stay CardUnknown.
			cardStatus = mReader.getCardStatus();
			switch (cardStatus) {
				case CARD_PRESENT:
					status = CardStatus.CardPresent;
					break;
				case CARD_UNKNOWN:
					status = CardStatus.CardUnknown;
					break;
				case CARD_ABSENT:
					status = CardStatus.CardAbsent;
					break;
			}
		} catch (Exception e) {
			// do nothing return Unknown
		}
		return status;
	}

	/**
	 * Returns the authentication certificate of the card
	 *
	 * @return certificate
	 */
	public synchronized java.security.cert.X509Certificate getAuthenticationCertificate() {
		// There is no separate null check, because checkRalrilixReader returns NoReader when mReader
		// is null.
		ReturnCode result = ReturnCode.OK;

		// do not allow anyone but ralrilix oem
		result = checkRalrilixReader();
		if (result != ReturnCode.OK) {
			LogUtil.Logd("getAddress - No OEM Reader");
			setLastError(result);
			return null;
		}
		// select mf
		result = transmitApdu(EidConstants.selectMF);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectMF Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select DF01
		result = transmitApdu(EidConstants.selectDF01);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectDF01 Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select Authentication certificate
		result = transmitApdu(EidConstants.selectAuthenticationCertificateCmd);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectAuthenticationCertificateCmd Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}

		// read authenticationCertificate
		byte[] authenticationCertificate = readBinary();
		// check if we had any errors
		if (authenticationCertificate == null) {
			LogUtil.Logd("Error reading authenticationCertificate...");
			setLastError(ReturnCode.ReadError);
			return null;
		}

		// convert certificate
		X509Certificate beidAuthenticationCertificate = FTUtils.byteArraytoCertificate(authenticationCertificate);
		// check if we had any errors
		if (beidAuthenticationCertificate == null) {
			LogUtil.Logd("Error converting authenticationCertificate...");
			setLastError(ReturnCode.ConvertError);
			return null;
		}

		setLastError(ReturnCode.OK);
		return beidAuthenticationCertificate;
	}

	/**
	 * Returns the nonRepudiation certificate of the card
	 *
	 * @return beidNonRepudiationCertificate
	 */
	public synchronized java.security.cert.X509Certificate getNonRepudiationCertificate() {
		ReturnCode result = ReturnCode.OK;

		// do not allow anyone but ralrilix oem
		result = checkRalrilixReader();
		if (result != ReturnCode.OK) {
			LogUtil.Logd("getAddress - No OEM Reader");
			setLastError(result);
			return null;
		}

		// select mf
		result = transmitApdu(EidConstants.selectMF);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectMF Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select DF01
		result = transmitApdu(EidConstants.selectDF01);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectDF01 Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select nonRepudiation certificate
		result = transmitApdu(EidConstants.selectNonRepudiationCertificateCmd);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectNonRepudiationCertificateCmd Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}

		// read nonRepudiationCertificate
		byte[] nonRepudiationCertificate = readBinary();
		// check if we had any errors
		if (nonRepudiationCertificate == null) {
			LogUtil.Logd("Error reading nonRepudiationCertificate...");
			setLastError(ReturnCode.ReadError);
			return null;
		}

		// parse certificate
		X509Certificate beidNonRepudiationCertificate = FTUtils.byteArraytoCertificate(nonRepudiationCertificate);
		// check if we had any errors
		if (beidNonRepudiationCertificate == null) {
			LogUtil.Logd("Error converting nonRepudiationCertificate...");
			setLastError(ReturnCode.ConvertError);
			return null;
		}

		return beidNonRepudiationCertificate;
	}

	/**
	 * returns the subCA certificate
	 *
	 * @return beidSubCACertificate
	 */
	public synchronized java.security.cert.X509Certificate getSubCACertificate() {
		ReturnCode result = ReturnCode.OK;

		// do not allow anyone but ralrilix oem
		result = checkRalrilixReader();
		if (result != ReturnCode.OK) {
			LogUtil.Logd("getAddress - No OEM Reader");
			setLastError(result);
			return null;
		}

		// select mf
		result = transmitApdu(EidConstants.selectMF);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectMF Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select DF01
		result = transmitApdu(EidConstants.selectDF01);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectDF01 Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select CA certificate
		result = transmitApdu(EidConstants.selectCaCertificateCmd);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectCaCertificateCmd Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}

		// read subCACertificate
		byte[] subCACertificate = readBinary();
		// check if we had any errors
		if (subCACertificate == null) {
			LogUtil.Logd("Error reading subCACertificate...");
			setLastError(ReturnCode.ReadError);
			return null;
		}

		// convert certificate
		X509Certificate beidSubCACertificate = FTUtils.byteArraytoCertificate(subCACertificate);
		// check if we had any errors
		if (beidSubCACertificate == null) {
			LogUtil.Logd("Error converting subCACertificate...");
			setLastError(ReturnCode.ConvertError);
			return null;
		}

		return beidSubCACertificate;
	}

	/**
	 * returns the rootCA certificate
	 *
	 * @return beidRootCACertificate
	 */
	public synchronized java.security.cert.X509Certificate getRootCACertificate() {
		// No reader checks run here. A null mReader shows up as CardError through the catch in
		// transmitApdu.
		ReturnCode result = ReturnCode.OK;
		// select mf
		result = transmitApdu(EidConstants.selectMF);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectMF Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select DF01
		result = transmitApdu(EidConstants.selectDF01);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectDF01 Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}
		// select RootCaCertificate
		result = transmitApdu(EidConstants.selectRootCaCertificateCmd);
		if (result != ReturnCode.OK) {
			LogUtil.Loge("selectRootCaCertificateCmd Failed: " + result);
			setLastError(ReturnCode.CardError);
			return null;
		}

		// read RootCACertificate
		byte[] rootCACertificate = readBinary();
		// check if we had any errors
		if (rootCACertificate == null) {
			LogUtil.Logd("Error reading rootCACertificate...");
			setLastError(ReturnCode.ReadError);
			return null;
		}

		// parse rootCACertificate
		X509Certificate beidRootCACertificate = FTUtils.byteArraytoCertificate(rootCACertificate);
		// check if we had any errors
		if (beidRootCACertificate == null) {
			LogUtil.Logd("Error converting RootCACertificate...");
			setLastError(ReturnCode.ConvertError);
			return null;
		}

		return beidRootCACertificate;
	}

	/**
	 * Check if the current oem is supported
	 *
	 * @param oem the OEM name
	 * @return true if supported
	 */
	private boolean isSupported(String oem) {
		/* null when initSDK was called without parameters */
		if (oem == null) {
			return true;
		}
		/* only an empty name and OEM_CORILUS are supported */
		return ("".equals(oem) || "OEM_CORILUS".equals(oem));
	}
}

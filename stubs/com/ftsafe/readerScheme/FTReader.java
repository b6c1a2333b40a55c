// Stand-in for the card reader maker's SDK, which no registry serves, and for the Bluetooth reader
// and the card that it drives. Its static methods are what a person does: bring a reader in range,
// insert a card, remove it, switch the reader off. The reader's events go to the Handler of the
// latest FTReader. The card holds the files, PIN and private keys that the caller gives: an ISO
// 7816 file system (SELECT by file id and by path, READ BINARY), a PIN with 3 tries, and RSA
// signatures (PKCS#1 v1.5) with the key that MSE SET names.
package com.ftsafe.readerScheme;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FTReader {
	private static final int READER_FOUND = 129;
	private static final int READER_DISCONNECTED = 130;
	private static final int CARD_INSERTED = 0x100;
	private static final int CARD_REMOVED = 0x200;

	private static BluetoothDevice device;
	private static String manufacturer;
	private static Card card;
	private static FTReader current;

	private final Handler handler;
	private final int type;
	private boolean open;

	public FTReader(Context context, Handler handler, int type, String logPath, String logOutput) {
		this.handler = handler;
		this.type = type;
		current = this;
	}

	/** A reader named by the device's name, that reports this manufacturer, comes in range, empty. */
	public static void bringInRange(BluetoothDevice readerDevice, String readerManufacturer) {
		device = readerDevice;
		manufacturer = readerManufacturer;
		card = null;
	}

	/**
	 * A card goes into the reader.
	 *
	 * @param files the file contents by path from the MF, in hex: "3F00DF014031"
	 * @param keys the private keys by the reference that MSE SET gives: 0x82
	 */
	public static void insertCard(Map<String, byte[]> files, String pin, Map<Integer, PrivateKey> keys) {
		card = new Card(files, pin, keys);
		notifyOpenReader(CARD_INSERTED);
	}

	public static void removeCard() {
		card = null;
		notifyOpenReader(CARD_REMOVED);
	}

	/** The reader goes off, with its card: it is no longer in range. */
	public static void switchOff() {
		device = null;
		card = null;
		notifyOpenReader(READER_DISCONNECTED);
		if (current != null) {
			current.open = false;
		}
	}

	private static void notifyOpenReader(int what) {
		if (current != null && current.open) {
			current.handler.obtainMessage(what).sendToTarget();
		}
	}

	/** Scans: reports the reader in range, if any. */
	public void readerFind() throws FTException {
		if (device != null) {
			handler.obtainMessage(READER_FOUND, device).sendToTarget();
		}
	}

	/** Opens the Bluetooth reader; returns its name. */
	public String[] readerOpen2(BluetoothDevice readerDevice) throws FTException {
		if (device == null || !device.equals(readerDevice)) {
			throw new FTException("reader not in range");
		}
		open = true;
		return new String[] { device.getName() };
	}

	/** Opens the reader that is attached over USB. */
	public void readerOpen(Object usbDevice) throws FTException {
		// The USB device argument is ignored here: whichever reader was last brought in range
		// opens, while the SDK opens the device it is handed.
		if (device == null) {
			throw new FTException("no reader attached");
		}
		open = true;
	}

	public void readerClose() throws FTException {
		open = false;
	}

	public int readerGetType() throws FTException {
		checkOpen();
		return type;
	}

	public byte[] readerGetManufacturer() throws FTException {
		checkOpen();
		return manufacturer.getBytes(StandardCharsets.US_ASCII);
	}

	public byte[] readerGetReaderName() throws FTException {
		checkOpen();
		return device.getName().getBytes(StandardCharsets.US_ASCII);
	}

	/** @return 1 with a card, 3 without */
	public int readerGetSlotStatus(int slot) throws FTException {
		checkOpen();
		return card != null ? 1 : 3;
	}

	/** @return the ATR */
	public byte[] readerPowerOn(int slot) throws FTException {
		checkOpen();
		if (card == null) {
			throw new FTException("no card");
		}
		card.reset();
		card.powered = true;
		// Every card answers power-on with this same fixed two-byte ATR, whatever files and keys
		// it was given, whereas a real card sends its own ATR.
		return new byte[] { 0x3B, 0x00 };
	}

	public void readerPowerOff(int slot) throws FTException {
		checkOpen();
		if (card != null) {
			card.powered = false;
		}
	}

	/** Hands the APDU to the card; returns its response, status word last. */
	public byte[] readerXfr(int slot, byte[] apdu) throws FTException {
		checkOpen();
		if (card == null || !card.powered) {
			throw new FTException("no powered card");
		}
		return card.transmit(apdu);
	}

	private void checkOpen() throws FTException {
		if (!open) {
			throw new FTException("reader not open");
		}
	}

	private static class Card {
		private final Map<String, byte[]> files = new HashMap<String, byte[]>();
		private final String pin;
		private final Map<Integer, PrivateKey> keys;
		private int triesLeft = 3;
		boolean powered;
		// security state, lost at power off
		private String currentDf;
		private String currentEf;
		private boolean pinVerified;
		private Integer keyReference;

		Card(Map<String, byte[]> files, String pin, Map<Integer, PrivateKey> keys) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				this.files.put(file.getKey().toUpperCase(), file.getValue());
			}
			this.pin = pin;
			this.keys = keys;
		}

		void reset() {
			currentDf = "3F00";
			currentEf = null;
			pinVerified = false;
			keyReference = null;
		}

		byte[] transmit(byte[] apdu) {
			if (apdu.length < 4) {
				return status(0x6700);
			}
			int p1 = apdu[2] & 0xFF;
			int p2 = apdu[3] & 0xFF;
			// Lc of a command with data, which may be followed by one Le byte
			int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
			if (apdu.length < 5 + lc || apdu.length > 6 + lc) {
				return status(0x6700);
			}
			byte[] data = lc > 0 ? Arrays.copyOfRange(apdu, 5, 5 + lc) : new byte[0];
			switch (apdu[1] & 0xFF) {
			case 0xA4:
				return select(p1, data);
			case 0xB0:
				return readBinary((p1 << 8) | p2, apdu.length > 4 ? apdu[4] & 0xFF : 0);
			case 0x20:
				return verify(data);
			case 0x22:
				return setKey(data);
			case 0x2A:
				return sign(data);
			default:
				return status(0x6D00);
			}
		}

		private byte[] select(int p1, byte[] data) {
			String id = hex(data);
			String path;
			if (p1 == 0x08) {
				path = "3F00" + id;
			} else if (p1 <= 0x02) {
				path = id.equals("3F00") ? id : currentDf + id;
			} else {
				return status(0x6A86);
			}
			if (files.containsKey(path)) {
				currentDf = path.substring(0, path.length() - 4);
				currentEf = path;
				return status(0x9000);
			}
			boolean isDf = path.equals("3F00");
			for (String file : files.keySet()) {
				isDf |= file.startsWith(path);
			}
			if (!isDf) {
				return status(0x6A82);
			}
			currentDf = path;
			currentEf = null;
			return status(0x9000);
		}

		private byte[] readBinary(int offset, int le) {
			if (currentEf == null) {
				return status(0x6986);
			}
			byte[] file = files.get(currentEf);
			if (offset >= file.length) {
				return status(0x6B00);
			}
			int length = le == 0 ? 256 : le;
			int left = file.length - offset;
			if (length > left) {
				return status(0x6C00 | left);
			}
			return withStatus(Arrays.copyOfRange(file, offset, offset + length), 0x9000);
		}

		private byte[] verify(byte[] pinBlock) {
			if (triesLeft == 0) {
				return status(0x6983);
			}
			// format 2: 0x2N for N digits, the digits in BCD, F padding
			String block = ("2" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16);
			if (hex(pinBlock).equals(block.toUpperCase())) {
				triesLeft = 3;
				pinVerified = true;
				return status(0x9000);
			}
			pinVerified = false;
			triesLeft--;
			return status(triesLeft == 0 ? 0x6983 : 0x63C0 | triesLeft);
		}

		/** MSE SET: the key reference is the value of tag 84. */
		private byte[] setKey(byte[] data) {
			for (int i = 0; i + 2 < data.length; i += 2 + (data[i + 1] & 0xFF)) {
				if ((data[i] & 0xFF) == 0x84) {
					int reference = data[i + 2] & 0xFF;
					if (!keys.containsKey(reference)) {
						return status(0x6A88);
					}
					keyReference = reference;
					return status(0x9000);
				}
			}
			return status(0x6A80);
		}

		private byte[] sign(byte[] digestInfo) {
			if (!pinVerified) {
				return status(0x6982);
			}
			if (keyReference == null) {
				return status(0x6985);
			}
			try {
				Signature signature = Signature.getInstance("NONEwithRSA");
				signature.initSign(keys.get(keyReference));
				signature.update(digestInfo);
				return withStatus(signature.sign(), 0x9000);
			} catch (Exception e) {
				return status(0x6F00);
			}
		}

		private static String hex(byte[] bytes) {
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		}

		private static byte[] status(int sw) {
			return withStatus(new byte[0], sw);
		}

		private static byte[] withStatus(byte[] data, int sw) {
			byte[] response = Arrays.copyOf(data, data.length + 2);
			response[data.length] = (byte) (sw >> 8);
			response[data.length + 1] = (byte) sw;
			return response;
		}
	}
}

package be.ralrilix.zseidlib.reader;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import be.ralrilix.zseidlib.domain.LogUtil;

import com.ftsafe.readerScheme.FTException;
import com.ftsafe.readerScheme.FTReader;

import java.io.UnsupportedEncodingException;

/**
 * FTReader events arrive here as Handler messages, so all callbacks below run on the looper of the
 * thread that constructed this object.
 */
public class Reader extends Handler {
	private String [] readerNames;
	private FTReader ftReader;
	public boolean bReaderConnected = false;
	private Context context;
	private ReaderDelegate readerDelegate;

	public Reader(Context context, ReaderDelegate readerDelegate, String logPath, String logOutput)
	{
		this.context= context;
		this.readerDelegate = readerDelegate;
		// This object is passed as FTReader's event handler, which routes every reader and card
		// event through handleMessage.
		ftReader = new FTReader(context, this, 2, logPath, logOutput);
	}


	/**
	 * When you open the app and when you close the card reader this function should be called
	 * to search for eID reader with BLE.
	 *
	 * @throws ReaderException
	 */
	public void startScanning() throws ReaderException
	{
		try {
			ftReader.readerFind();
		} catch(FTException e){
			throw new ReaderException("Start scanning failed");
		}
	}

	/** @deprecated useless function */
	@Deprecated
	public void stopScanning() throws ReaderException
	{
	}

	/**
	 * Power on the card. Must be called before calling transApdu.
	 *
	 * @throws ReaderException
	 */
	public int PowerOn() throws ReaderException
	{
		try {

			/* ignore ATR */
			ftReader.readerPowerOn(0);
		} catch(FTException e)
		{
			throw new ReaderException("Power On Failed");
		}
        return 0;
	}

	/**
	 * Power off the card.
	 *
	 * @throws ReaderException
	 */
	public int PowerOff() throws ReaderException{

		try {
			ftReader.readerPowerOff(0);
		} catch(FTException e)
		{
           throw new ReaderException("Power Off Failed");

		}
        return 0;
	}

	/**
	 * Check the status of the smart card in the Reader.
	 *
	 * @return the status of the card.
	 * @throws ReaderException
	 */
	public int getCardStatus() throws ReaderException {
		try {
			// The raw status value from FTReader is returned without mapping.
			return  ftReader.readerGetSlotStatus(0);
		} catch( FTException e)
		{
			throw new ReaderException("error getting slot status");
		}
	}


	/**
	 * Send an apdu to the smart card inside the reader. Power on should be called first.
	 *
	 * @param apdu byte arrau
	 * @return byte array
	 * @throws ReaderException
	 */
	public byte[] transApdu(byte[] apdu) throws ReaderException {

		try {
			return ftReader.readerXfr(0, apdu);
		} catch (FTException e) {
			throw new ReaderException("trans apdu error");
		}
	}

	/**
	 * Disconnect from the reader.
	 *
	 */
    public void readerClose()
	{
		try {
			ftReader.readerClose();
			// If closing throws, the connected flag stays as it was and the failure is only
			// logged.
			bReaderConnected = false;
		} catch( FTException e)
		{
			LogUtil.Logd("readerClose: failed");
		}
	}

	/**
	 * Returns the Manfacturer of the reader.
	 *
	 * @return the manufacturer name
	 * @throws ReaderException
	 */
	public String getManufacturerName() throws ReaderException {
		try {
			return new String(ftReader.readerGetManufacturer(), "ASCII");
		} catch (FTException e) {
			throw new ReaderException("getManufacturerName failed");
		}
		catch (UnsupportedEncodingException e) {
			throw new ReaderException("getManufacturerName encoding exception");
		}
	}

	/**
	 * Returns the model of the reader.
	 *
	 * @return "Sipiro Mb"
	 * @throws ReaderException
	 */
	public String getReaderModel() throws ReaderException {

		try {
			// This call only checks that the reader answers. Its result is ignored, and a fixed
			// model string is returned.
			ftReader.readerGetType();

		} catch (FTException e) {
			throw new ReaderException("getReaderModel failed");
		}
        return "Sipiro Mb";
	}




    public String getReaderName() throws ReaderException {

        try {

			return new String(ftReader.readerGetReaderName(), "ASCII");

		} catch (FTException e) {
            throw new ReaderException("getReaderName failed");
        }
        catch (UnsupportedEncodingException e) {
			throw new ReaderException("getReaderName encoding exception");
        }
    }


    @Override
	public void handleMessage(Message msg) {
    	super.handleMessage(msg);
		String str = "";
		BluetoothDevice device;

		// Only String payloads are logged. For device events str stays empty.
		if (msg.obj instanceof String)
			str = (String)msg.obj;

		LogUtil.Logd("cardreader","handler msg. what : "+msg.what+", obj : "+str);
		switch (msg.what) {
			// reader found
			case 113:
			case 129:
				// For these events obj is expected to hold the found BluetoothDevice.
				device = (BluetoothDevice) msg.obj;
				if (device != null && device.getName() != null) {

					ConnectAsyncTask connectAsyncTask = new ConnectAsyncTask(ftReader);
					ConnectAsyncTask.ConnectAsyncTaskDelegate delegate = new ConnectAsyncTask.ConnectAsyncTaskDelegate() {
						@Override
						public void didConnectReader(String readerName) {
							// Null means the open failed or the manufacturer did not match, so
							// scanning restarts to look for another reader.
							if (readerName != null) {
								readerDelegate.didConnectReader(readerName);
								// The flag is set only here, after the asynchronous connect has
								// succeeded and the delegate has been told.
								bReaderConnected = true;
							}
							else
							{
								try {
									ftReader.readerFind();
								}
								catch( FTException exception )
								{
									LogUtil.Logd("non-ralrilix reader... start scanning again...");
								}
							}
						}
					};
					connectAsyncTask.setDelegate(delegate);
					connectAsyncTask.execute(device);
				}

				break;
			// reader disconnected
			case 18:
			case 130:
				if (readerDelegate != null)
					readerDelegate.didDisconnectReader();
				bReaderConnected = false;
				break;
			// reader unavailable
			case 114:
				bReaderConnected = false;
				if (readerDelegate != null)
					readerDelegate.didDisconnectReader();
				break;

			// not used
			case 17:
				break;

			// USB state info
			case 16:
				// For this event obj is expected to be a String. Only a USB permission notice
				// triggers opening the reader.
				if (((String)msg.obj).contains("USB_PERMISSION")) {
					try {
						ftReader.readerOpen( null );
						bReaderConnected = true;
					} catch (FTException e) {
						e.printStackTrace();
						bReaderConnected = false;
					}
				}
				break;
			default:
				// slot events: card inserted / card removed
				if((msg.what & 0x100) == 0x100){
					readerDelegate.didInsertCard();
				} else if((msg.what & 0x200) == 0x200){
					readerDelegate.didRemoveCard();
				}
				break;
		}

	}
}

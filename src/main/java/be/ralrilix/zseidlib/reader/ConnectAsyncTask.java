/*
 * Opens a Bluetooth reader off the main thread and rejects it unless its manufacturer string
 * contains AppData.MANUFACTURERNAME. doInBackground opens the device through the shared FTReader
 * and checks the manufacturer. onPostExecute then passes the first reader name, or null on
 * rejection or failure, to the delegate. The delegate must be set before execute is called.
 */
package be.ralrilix.zseidlib.reader;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;

import be.ralrilix.zseidlib.domain.AppData;
import be.ralrilix.zseidlib.domain.LogUtil;

import com.ftsafe.readerScheme.FTException;
import com.ftsafe.readerScheme.FTReader;

import java.io.UnsupportedEncodingException;

public class ConnectAsyncTask extends AsyncTask<BluetoothDevice, Void, String> {

    public interface ConnectAsyncTaskDelegate {
        void didConnectReader(String readerName);
    }

    private ConnectAsyncTaskDelegate mDelegate;
    private String[] mReaderNames;
    private FTReader ftReader;

    public void setDelegate(ConnectAsyncTaskDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public ConnectAsyncTask(FTReader reader) {
        ftReader = reader;
    }

    @Override
    protected String doInBackground(BluetoothDevice... params) {
        BluetoothDevice device = params[0];
        try {
            mReaderNames = ftReader.readerOpen2(device);
            String manufacturer = new String(ftReader.readerGetManufacturer(), "ASCII");

            // A reader whose manufacturer lacks the expected name is closed again and treated like
            // a failed open.
            if (manufacturer.indexOf(AppData.MANUFACTURERNAME) < 0)
            {
                /* "ManufacturerNameNotSupported" */
                LogUtil.Logd("ManufacturerNameNotSupported");
                ftReader.readerClose();
                mReaderNames = null;
            }

        } catch (FTException e) {
            LogUtil.Logd("FTReader: readerOpen Failed");
            mReaderNames = null;
        } catch (UnsupportedEncodingException e) {
            LogUtil.Logd("Bad ManufactureName encoding");
            mReaderNames = null;
        }

        // Only the first reader name is reported; null stands for any failure.
        if (mReaderNames != null)
            return mReaderNames[0];
        else
            return null;
    }

    @Override
    protected  void onPostExecute(String  result) {
        // Runs on the main thread; if no delegate was set, this throws a NullPointerException.
        mDelegate.didConnectReader(result);
    }
}

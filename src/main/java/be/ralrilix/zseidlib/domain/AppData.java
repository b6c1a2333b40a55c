/*
 * Compile-time constants shared by the library, including the log tag and switch that LogUtil
 * reads and the manufacturer name that ConnectAsyncTask requires.
 */
package be.ralrilix.zseidlib.domain;

public final class AppData {
    public static final String SDK_VERSION = "2.0.0";
    public static final String TAG = "ZsEidLib";

    public static final boolean loggingEnabled = false;
    public static final boolean checkOEMVersion = true;

    public static final int RSSI_THRESHOLD = -58;


    public static final String READERNAME = "Sipiro M BLE";
    public static final String READERMODEL = "Sipiro M BLE";
    public static final String MANUFACTURERNAME ="Ralrilix NV/SA";
}

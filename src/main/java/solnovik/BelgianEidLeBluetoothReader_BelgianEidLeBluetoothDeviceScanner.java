/*
 * Receives Bluetooth LE scan results by extending ScanCallback and passes each result, with its
 * callback type, to the registered managed scanner. Only onScanResult is overridden, so batch
 * results and scan failures fall through to ScanCallback's own empty implementations.
 */
package solnovik;

public class BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner
	extends android.bluetooth.le.ScanCallback
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onScanResult:(ILandroid/bluetooth/le/ScanResult;)V:GetOnScanResult_ILandroid_bluetooth_le_ScanResult_Handler\n" +
			"";
		mono.android.Runtime.register ("AbiWare.Wrapper.Droid.BelgianEidLeBluetoothReader+BelgianEidLeBluetoothDeviceScanner, AbiWare.Wrapper.Android", BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner.class, __md_methods);
	}


	public BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner ()
	{
		super ();
		if (getClass () == BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.BelgianEidLeBluetoothReader+BelgianEidLeBluetoothDeviceScanner, AbiWare.Wrapper.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Context variant of activation; the managed peer is built through its Context constructor,
	 * with the context as the only argument.
	 */
	public BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner (android.content.Context context)
	{
		super ();
		if (getClass () == BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.BelgianEidLeBluetoothReader+BelgianEidLeBluetoothDeviceScanner, AbiWare.Wrapper.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	/**
	 * callbackType carries the platform match flag, such as CALLBACK_TYPE_ALL_MATCHES, and result
	 * holds the device and signal data. Both go to the native unchanged, and Java does no
	 * filtering.
	 */
	public void onScanResult (int callbackType, android.bluetooth.le.ScanResult result)
	{
		n_onScanResult (callbackType, result);
	}

	private native void n_onScanResult (int callbackType, android.bluetooth.le.ScanResult result);

	/**
	 * Created lazily to hold objects that the managed scanner keeps reachable from Java.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

/*
 * Lets page script in a WebView read a device id and an integer operating-system code, and read or
 * set an integer log level; each call goes straight to a native on the managed peer. Either
 * constructor activates that peer, and the second forwards the Context it receives. The log level
 * lives on the managed side, so getLogLevel reflects an earlier setLogLevel only if the native
 * side stores it.
 */
package lanvator;

public class DeviceInfoJavascriptAndroidInterface
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_GetDeviceId:()Ljava/lang/String;:__export__\n" +
			"n_GetOS:()I:__export__\n" +
			"n_SetLogLevel:(I)V:__export__\n" +
			"n_GetLogLevel:()I:__export__\n" +
			"";
		mono.android.Runtime.register ("AbiWare.Wrapper.Droid.Bridges.DeviceInfoJavascriptAndroidInterface, AbiWare.Wrapper.Android", DeviceInfoJavascriptAndroidInterface.class, __md_methods);
	}


	public DeviceInfoJavascriptAndroidInterface ()
	{
		super ();
		if (getClass () == DeviceInfoJavascriptAndroidInterface.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.Bridges.DeviceInfoJavascriptAndroidInterface, AbiWare.Wrapper.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The Context is handed over unchanged in the argument array, and its position must match the
	 * single type listed in the signature string.
	 */
	public DeviceInfoJavascriptAndroidInterface (android.content.Context context)
	{
		super ();
		if (getClass () == DeviceInfoJavascriptAndroidInterface.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.Bridges.DeviceInfoJavascriptAndroidInterface, AbiWare.Wrapper.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@android.webkit.JavascriptInterface
	public java.lang.String getDeviceId ()
	{
		return n_GetDeviceId ();
	}

	private native java.lang.String n_GetDeviceId ();


	/**
	 * Returns a bare int; what each value means is defined by the native implementation, not here.
	 */
	@android.webkit.JavascriptInterface
	public int getOS ()
	{
		return n_GetOS ();
	}

	private native int n_GetOS ();


	@android.webkit.JavascriptInterface
	public void setLogLevel (int level)
	{
		n_SetLogLevel (level);
	}

	private native void n_SetLogLevel (int level);


	@android.webkit.JavascriptInterface
	public int getLogLevel ()
	{
		return n_GetLogLevel ();
	}

	private native int n_GetLogLevel ();

	/**
	 * Created lazily on the first add, so it stays null until the managed peer asks to keep an
	 * object reachable.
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

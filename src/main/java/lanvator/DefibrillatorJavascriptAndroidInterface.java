/*
 * Bridges three WebView script calls to natives on the registered managed peer: one sets an
 * integer preference, one fetches data for an integer, and one turns a data string into a summary.
 * Only a parameterless constructor exists, so the managed type is always activated without
 * arguments.
 */
package lanvator;

public class DefibrillatorJavascriptAndroidInterface
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Registration binds these three entries to the managed type. The native name
		// n_SetDefibrillatorPreference differs from setPreference, the name script uses.
		__md_methods = 
			"n_SetDefibrillatorPreference:(I)V:__export__\n" +
			"n_GetDefibrillatorData:(I)Ljava/lang/String;:__export__\n" +
			"n_GetSummary:(Ljava/lang/String;)Ljava/lang/String;:__export__\n" +
			"";
		mono.android.Runtime.register ("AbiWare.Wrapper.Droid.Bridges.DefibrillatorJavascriptAndroidInterface, AbiWare.Wrapper.Android", DefibrillatorJavascriptAndroidInterface.class, __md_methods);
	}


	public DefibrillatorJavascriptAndroidInterface ()
	{
		super ();
		if (getClass () == DefibrillatorJavascriptAndroidInterface.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.Bridges.DefibrillatorJavascriptAndroidInterface, AbiWare.Wrapper.Android", "", this, new java.lang.Object[] {  });
	}


	@android.webkit.JavascriptInterface
	public void setPreference (int preference)
	{
		n_SetDefibrillatorPreference (preference);
	}

	private native void n_SetDefibrillatorPreference (int preference);


	@android.webkit.JavascriptInterface
	public java.lang.String getData (int value)
	{
		return n_GetDefibrillatorData (value);
	}

	private native java.lang.String n_GetDefibrillatorData (int value);


	@android.webkit.JavascriptInterface
	public java.lang.String getSummary (java.lang.String data)
	{
		return n_GetSummary (data);
	}

	private native java.lang.String n_GetSummary (java.lang.String data);

	/**
	 * Created lazily to hold objects that the managed peer keeps reachable from Java.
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

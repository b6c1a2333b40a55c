/*
 * Implements the tablet API's listener interface and relays connect and disconnect notices to the
 * registered managed listener. The connected callback carries an integer version, which is passed
 * through unchanged.
 */
package solnovik;

public class BelgianEidToughpadReader_MyToughpadApiListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.panasonic.toughpad.android.api.ToughpadApiListener
{
	public static final String __md_methods;
	static {
		// Both entries bind to handler getters on the interface invoker type, so the native
		// methods must keep these names and signatures.
		__md_methods = 
			"n_onApiConnected:(I)V:GetOnApiConnected_IHandler:Com.Panasonic.Toughpad.Android.Api.IToughpadApiListenerInvoker, AbiWare.Wrapper.AndroidBindings\n" +
			"n_onApiDisconnected:()V:GetOnApiDisconnectedHandler:Com.Panasonic.Toughpad.Android.Api.IToughpadApiListenerInvoker, AbiWare.Wrapper.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("AbiWare.Wrapper.Droid.BelgianEidToughpadReader+MyToughpadApiListener, AbiWare.Wrapper.Android", BelgianEidToughpadReader_MyToughpadApiListener.class, __md_methods);
	}


	public BelgianEidToughpadReader_MyToughpadApiListener ()
	{
		super ();
		if (getClass () == BelgianEidToughpadReader_MyToughpadApiListener.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.BelgianEidToughpadReader+MyToughpadApiListener, AbiWare.Wrapper.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Java records no state here, so only the managed listener tracks whether the API is currently
	 * connected.
	 */
	public void onApiConnected (int version)
	{
		n_onApiConnected (version);
	}

	private native void n_onApiConnected (int version);


	public void onApiDisconnected ()
	{
		n_onApiDisconnected ();
	}

	private native void n_onApiDisconnected ();

	/**
	 * Created lazily to hold objects that the managed listener keeps reachable from Java.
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

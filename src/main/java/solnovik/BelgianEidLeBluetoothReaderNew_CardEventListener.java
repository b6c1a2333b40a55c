/*
 * Implements the library's card event callback interface so the library can call it directly, and
 * routes both callbacks into the managed listener that the static block registers.
 */
package solnovik;

// Java peer that forwards card inserted/removed events to the managed listener.
public class BelgianEidLeBluetoothReaderNew_CardEventListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		be.ralrilix.zseidlib.ZsEidLib.OnCardEventListener
{
	public static final String __md_methods;
	static {
		// Unlike export entries, these name a managed handler getter and the invoker type, which
		// bind each native to its interface implementation.
		__md_methods = 
			"n_onCardInserted:()V:GetOnCardInsertedHandler:BE.Ralrilix.Zseidlib.ZsEidLib/IOnCardEventListenerInvoker, AbiWare.Wrapper.AndroidBindings\n" +
			"n_onCardRemoved:()V:GetOnCardRemovedHandler:BE.Ralrilix.Zseidlib.ZsEidLib/IOnCardEventListenerInvoker, AbiWare.Wrapper.AndroidBindings\n" +
			"";
		mono.android.Runtime.register ("AbiWare.Wrapper.Droid.BelgianEidLeBluetoothReaderNew+CardEventListener, AbiWare.Wrapper.Android", BelgianEidLeBluetoothReaderNew_CardEventListener.class, __md_methods);
	}


	public BelgianEidLeBluetoothReaderNew_CardEventListener ()
	{
		super ();
		// Activated only for this exact class, using the parameterless managed constructor.
		if (getClass () == BelgianEidLeBluetoothReaderNew_CardEventListener.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.BelgianEidLeBluetoothReaderNew+CardEventListener, AbiWare.Wrapper.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Runs on whatever thread the library uses for callbacks; nothing here synchronizes or queues
	 * the call.
	 */
	public void onCardInserted ()
	{
		n_onCardInserted ();
	}

	private native void n_onCardInserted ();


	public void onCardRemoved ()
	{
		n_onCardRemoved ();
	}

	private native void n_onCardRemoved ();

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

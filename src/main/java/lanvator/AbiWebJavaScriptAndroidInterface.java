/*
 * Exposes fifteen JavaScript-callable methods to a WebView and passes each one, unchanged, to a
 * native method on the managed peer type named in the registration string. The static block
 * registers those natives with the Mono runtime before any instance exists. A constructor then
 * creates the matching managed object, so script calls reach that object's state. Java keeps no
 * state apart from the reference list, so any order the start, has and get calls need is enforced
 * only by the native side.
 */
package lanvator;

public class AbiWebJavaScriptAndroidInterface
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each line holds a native name, a JNI signature and a connector, separated by colons; the
		// trailing empty string only closes the concatenation. An entry must match a native
		// declaration below exactly in name and signature or it cannot be bound. For example,
		// n_GetFromCache takes one String and returns one, so its signature is
		// (Ljava/lang/String;)Ljava/lang/String;.
		__md_methods = 
			"n_GetDeviceId:()Ljava/lang/String;:__export__\n" +
			"n_ReadEid:()Ljava/lang/String;:__export__\n" +
			"n_StartReadEid:()V:__export__\n" +
			"n_HasReadEid:()Z:__export__\n" +
			"n_GetReadEid:()Ljava/lang/String;:__export__\n" +
			"n_TakePicture:()V:__export__\n" +
			"n_HasFinishedTakingPicture:()Z:__export__\n" +
			"n_GetPicture:()Ljava/lang/String;:__export__\n" +
			"n_GetFromCache:(Ljava/lang/String;)Ljava/lang/String;:__export__\n" +
			"n_AddToCache:(Ljava/lang/String;Ljava/lang/String;)V:__export__\n" +
			"n_RemoveFromCache:(Ljava/lang/String;)V:__export__\n" +
			"n_CanReadEcg:()Z:__export__\n" +
			"n_StartReadEcg:()V:__export__\n" +
			"n_HasReadEcg:()Z:__export__\n" +
			"n_GetEcg:()Ljava/lang/String;:__export__\n" +
			"";
		mono.android.Runtime.register ("AbiWare.Wrapper.Droid.Bridges.AbiWebJavaScriptAndroidInterface, AbiWare.Wrapper.Android", AbiWebJavaScriptAndroidInterface.class, __md_methods);
	}


	public AbiWebJavaScriptAndroidInterface ()
	{
		super ();
		// Activation runs only when this exact class is instantiated, because a Java subclass
		// activates for itself; the check keeps one object from getting two managed peers. The
		// empty signature string selects the managed parameterless constructor.
		if (getClass () == AbiWebJavaScriptAndroidInterface.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.Bridges.AbiWebJavaScriptAndroidInterface, AbiWare.Wrapper.Android", "", this, new java.lang.Object[] {  });
	}


	public AbiWebJavaScriptAndroidInterface (android.content.Context context)
	{
		super ();
		// Same guard; here the signature string names the managed constructor that takes a
		// Context, and the argument array must line up with it.
		if (getClass () == AbiWebJavaScriptAndroidInterface.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.Bridges.AbiWebJavaScriptAndroidInterface, AbiWare.Wrapper.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	/**
	 * Script sees the name readDeviceId while the native is n_GetDeviceId, so renaming either one
	 * breaks a different side. WebView invokes these methods off the UI thread.
	 */
	@android.webkit.JavascriptInterface
	public java.lang.String readDeviceId ()
	{
		return n_GetDeviceId ();
	}

	private native java.lang.String n_GetDeviceId ();


	@android.webkit.JavascriptInterface
	public java.lang.String readEid ()
	{
		return n_ReadEid ();
	}

	private native java.lang.String n_ReadEid ();


	@android.webkit.JavascriptInterface
	public void startReadEid ()
	{
		n_StartReadEid ();
	}

	private native void n_StartReadEid ();


	@android.webkit.JavascriptInterface
	public boolean hasReadEid ()
	{
		return n_HasReadEid ();
	}

	private native boolean n_HasReadEid ();


	@android.webkit.JavascriptInterface
	public java.lang.String getReadEid ()
	{
		return n_GetReadEid ();
	}

	private native java.lang.String n_GetReadEid ();


	@android.webkit.JavascriptInterface
	public void takePicture ()
	{
		n_TakePicture ();
	}

	private native void n_TakePicture ();


	@android.webkit.JavascriptInterface
	public boolean hasFinishedTakingPicture ()
	{
		return n_HasFinishedTakingPicture ();
	}

	private native boolean n_HasFinishedTakingPicture ();


	@android.webkit.JavascriptInterface
	public java.lang.String getPicture ()
	{
		return n_GetPicture ();
	}

	private native java.lang.String n_GetPicture ();


	/**
	 * Keys and values arrive from page script as given; this layer does no null or empty check, so
	 * the native side decides how to treat them.
	 */
	@android.webkit.JavascriptInterface
	public java.lang.String getFromCache (java.lang.String key)
	{
		return n_GetFromCache (key);
	}

	private native java.lang.String n_GetFromCache (java.lang.String key);


	@android.webkit.JavascriptInterface
	public void addToCache (java.lang.String key, java.lang.String value)
	{
		n_AddToCache (key, value);
	}

	private native void n_AddToCache (java.lang.String key, java.lang.String value);


	@android.webkit.JavascriptInterface
	public void removeFromCache (java.lang.String key)
	{
		n_RemoveFromCache (key);
	}

	private native void n_RemoveFromCache (java.lang.String key);


	@android.webkit.JavascriptInterface
	public boolean canReadEcg ()
	{
		return n_CanReadEcg ();
	}

	private native boolean n_CanReadEcg ();


	@android.webkit.JavascriptInterface
	public void startReadEcg ()
	{
		n_StartReadEcg ();
	}

	private native void n_StartReadEcg ();


	@android.webkit.JavascriptInterface
	public boolean hasReadEcg ()
	{
		return n_HasReadEcg ();
	}

	private native boolean n_HasReadEcg ();


	@android.webkit.JavascriptInterface
	public java.lang.String getEcg ()
	{
		return n_GetEcg ();
	}

	private native java.lang.String n_GetEcg ();

	/**
	 * Holds Java objects that the managed side wants kept reachable. It is created lazily on the
	 * first add, so it stays null for peers that never need it.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing keeps the list allocated for reuse; before any add the list is still null, so this
	 * does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

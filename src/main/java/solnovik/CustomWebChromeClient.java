/*
 * Routes WebView console messages from page script to a managed handler. Every other
 * WebChromeClient callback keeps its platform default.
 */
package solnovik;

public class CustomWebChromeClient
	extends android.webkit.WebChromeClient
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConsoleMessage:(Landroid/webkit/ConsoleMessage;)Z:GetOnConsoleMessage_Landroid_webkit_ConsoleMessage_Handler\n" +
			"";
		mono.android.Runtime.register ("AbiWare.Wrapper.Droid.CustomWebChromeClient, AbiWare.Wrapper.Android", CustomWebChromeClient.class, __md_methods);
	}


	public CustomWebChromeClient ()
	{
		super ();
		if (getClass () == CustomWebChromeClient.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.CustomWebChromeClient, AbiWare.Wrapper.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The native's boolean goes back to WebView as is: true marks the message as handled, and
	 * false lets WebView apply its default console handling.
	 */
	public boolean onConsoleMessage (android.webkit.ConsoleMessage consoleMessage)
	{
		return n_onConsoleMessage (consoleMessage);
	}

	private native boolean n_onConsoleMessage (android.webkit.ConsoleMessage consoleMessage);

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

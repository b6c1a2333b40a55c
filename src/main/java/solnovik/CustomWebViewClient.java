/*
 * Decides, through the managed peer, whether the WebView should load a URL it navigates to or
 * leave it to the app. Both overloads of shouldOverrideUrlLoading are overridden because newer
 * platforms call the WebResourceRequest form and older ones the String form. Both must stay routed
 * to keep behaviour the same across platforms.
 */
package solnovik;

public class CustomWebViewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The two entries share one native name and differ only in signature, which is how
		// registration tells the overloads apart.
		__md_methods = 
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Handler\n" +
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Ljava/lang/String;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("AbiWare.Wrapper.Droid.CustomWebViewClient, AbiWare.Wrapper.Android", CustomWebViewClient.class, __md_methods);
	}


	public CustomWebViewClient ()
	{
		super ();
		if (getClass () == CustomWebViewClient.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.CustomWebViewClient, AbiWare.Wrapper.Android", "", this, new java.lang.Object[] {  });
	}


	public CustomWebViewClient (android.content.Context context)
	{
		super ();
		if (getClass () == CustomWebViewClient.class)
			mono.android.TypeManager.Activate ("AbiWare.Wrapper.Droid.CustomWebViewClient, AbiWare.Wrapper.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	/**
	 * Returning true stops WebView from loading the request itself; returning false lets the load
	 * proceed.
	 */
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request)
	{
		return n_shouldOverrideUrlLoading (view, request);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request);


	/**
	 * The String form is used by platforms older than the request overload, and the URL is passed
	 * on unchanged.
	 */
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url)
	{
		return n_shouldOverrideUrlLoading (view, url);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url);

	/**
	 * Created lazily to hold objects that the managed client keeps reachable from Java.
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

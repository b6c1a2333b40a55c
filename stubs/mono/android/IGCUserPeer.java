// Stand-in for the Xamarin.Android runtime's peer interface, which no registry serves. It lets the
// generated Java peers compile and load; the managed side is not here.
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(java.lang.Object obj);

	void monodroidClearReferences();
}

// Stand-in for the Xamarin.Android runtime, which no registry serves. The real one creates the
// managed object behind a peer; without the managed side there is none, so this does nothing.
package mono.android;

public class TypeManager {
	public static void Activate(String typeName, String signature, java.lang.Object instance, java.lang.Object[] parameters) {
	}
}

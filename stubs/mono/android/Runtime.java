// Stand-in for the Xamarin.Android runtime, which no registry serves. The real one binds each
// peer's n_ methods to managed code; without that code there is nothing to bind, so this does
// nothing.
package mono.android;

public class Runtime {
	public static void register(String managedType, Class<?> javaType, String methods) {
	}
}

// Stand-in for the listener interface of the tablet maker's SDK, which no registry serves.
package com.panasonic.toughpad.android.api;

public interface ToughpadApiListener {
	void onApiConnected(int version);

	void onApiDisconnected();
}

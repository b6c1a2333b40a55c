// Stand-in for the card reader maker's SDK, which no registry serves: the error of an FTReader call.
package com.ftsafe.readerScheme;

public class FTException extends Exception {
	public FTException(String message) {
		super(message);
	}
}

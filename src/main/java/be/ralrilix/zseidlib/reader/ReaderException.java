/*
 * Carries only a message; it is a checked exception, so callers must catch or declare it.
 */
package be.ralrilix.zseidlib.reader;

/**
 * Thrown by Reader when the FTReader call behind it fails.
 */
public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}

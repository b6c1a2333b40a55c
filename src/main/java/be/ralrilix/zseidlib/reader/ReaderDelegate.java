/*
 * Four callbacks, one per connect, disconnect, insert and remove event; only the connect callback
 * carries the reader name.
 */
package be.ralrilix.zseidlib.reader;

/**
 * Receives the reader and card events that Reader gets from FTReader.
 */
public interface ReaderDelegate {
    void didConnectReader(String readerName);

    void didDisconnectReader();

    void didInsertCard();

    void didRemoveCard();
}

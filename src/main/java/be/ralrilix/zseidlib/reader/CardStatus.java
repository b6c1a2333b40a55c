/*
 * Three states; the tests expect CardAbsent after removal and CardPresent after insertion.
 */
package be.ralrilix.zseidlib.reader;

/**
 * Card presence as ZsEidLib.getCardStatus reports it.
 */
public enum CardStatus {
    CardPresent,
    CardUnknown,
    CardAbsent,
}

/*
 * Two constants, one per signing key; the choice also decides which certificate verifies the
 * signature.
 */
package be.ralrilix.zseidlib.beid;

/**
 * The card key that verifyPin prepares for the next signature.
 */
public enum KeyType {
    KT_AUTHENTICATION_KEY,
    KT_NONREPUDIATION_KEY,
}

/*
 * Names the algorithm of an already computed hash passed to getSignature, one constant per
 * supported digest or none.
 */
package be.ralrilix.zseidlib.beid;

/**
 * The algorithm of the hash given to getSignature. It picks the DigestInfo prefix sent before the
 * hash; HASH_ALGO_NONE sends the hash as given.
 */
public enum HashAlgo {
    HASH_ALGO_NONE,
    HASH_ALGO_MD2,
    HASH_ALGO_MD4,
    HASH_ALGO_MD5,
    HASH_ALGO_SHA1,
    HASH_ALGO_SHA_256,
    HASH_ALGO_SHA_384,
    HASH_ALGO_SHA_512,
    HASH_ALGO_RIPEMD160,
}

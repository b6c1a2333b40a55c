/*
 * Collects the command APDUs the library sends to the card as hex text, each CLA, INS, P1 and P2,
 * then Lc and the data, plus the chunk size for reading files.
 */
package be.ralrilix.zseidlib.beid;

/**
 * APDUs for the Belgian eID card, as hex bytes separated by spaces (FTUtils.hexStringtoByteArray).
 */
public final class EidConstants {
    /** Le of one READ BINARY, so one chunk of a file. */
    public static final int BEID_READ_BINARY_MAX_LEN = 0xF8;

    public static final String selectMF = "00 A4 00 0C 02 3F 00";
    /**
     * Lc 02 is the length of the two-byte file id that follows; the same holds for the file
     * selects below, while the path selects carry Lc 04 for four bytes.
     */
    public static final String selectDF01 = "00 A4 01 0C 02 DF 01";

    // files of DF01, selected by id under the current DF
    public static final String selectIdentityFileCmd = "00 A4 02 0C 02 40 31";
    public static final String selectAddressFileCmd = "00 A4 02 0C 02 40 33";
    public static final String selectPhotoCommand = "00 A4 02 0C 02 40 35";

    // certificates of DF00, selected by path from the MF
    public static final String selectAuthenticationCertificateCmd = "00 A4 08 0C 04 DF 00 50 38";
    public static final String selectNonRepudiationCertificateCmd = "00 A4 08 0C 04 DF 00 50 39";
    public static final String selectCaCertificateCmd = "00 A4 08 0C 04 DF 00 50 3A";
    public static final String selectRootCaCertificateCmd = "00 A4 08 0C 04 DF 00 50 3B";

    // MSE SET: algorithm 01 (PKCS#1), key 82 (authentication) or 83 (non-repudiation)
    public static final String prepareAuthenticationCmd = "00 22 41 B6 06 80 01 01 84 01 82";
    public static final String prepareNonRepudiationCmd = "00 22 41 B6 06 80 01 01 84 01 83";

    /** READ BINARY; readBinary sets the offset (bytes 2 and 3) and Le (byte 4). */
    public static final String readBinary = "00 B0 00 00 00";
}

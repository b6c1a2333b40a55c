/*
 * Static helpers that convert between bytes and hex or UTF-8 text, and parse X.509 certificates;
 * the methods are independent and share only the UTF-8 charset constant.
 */
package be.ralrilix.zseidlib.domain;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class FTUtils {
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null; an odd trailing character is dropped because length is
        // half the string length, so "ABC" yields the single byte 0xAB.
        if (hexString == null || hexString.equals(""))
        {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char []hexChars = hexString.toCharArray();
        byte []d = new byte[length];
        for (int i=0; i<length; i++)
        {
            int pos = i*2;
            // The first character becomes the high nibble: "1F" gives 1<<4 | 15 = 0x1F.
            d[i] = (byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos+1]));
        }
        return d;
    }

    private static byte charToByte(char c)
    {
        // A character outside 0-9/A-F gives -1, and ORing -1 into either nibble makes that output
        // byte 0xFF.
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

    /**
     * Formats up to iLen bytes as lowercase two-digit hex, each followed by a space, so {0x0A,
     * 0xFF} gives "0a ff "; iLen is capped at the array length.
     */
    public static String byte2HexStr(byte[] b, int iLen)
    {
        StringBuilder sb = new StringBuilder("");

        if (b==null || b.length<=0)
            return null;

        int n;
        if (iLen > b.length)
            iLen = b.length;
        for (int i=0; i<iLen; i++)
        {
            // The mask maps negative bytes to 0-255, so -1 prints as "ff" rather than "ffffffff".
            n = b[i] & 0xFF;
            String stmp = Integer.toHexString(n);
            if (stmp.length()<2)
                sb.append(0);
            sb.append(stmp + " ");
        }
        return sb.toString();
    }
    /**
     * Same as byte2HexStr but with no separators, so {0x0A, 0xFF} gives "0aff".
     */
    public static String byte2HexStr2(byte[] b, int iLen)
    {
        StringBuilder sb = new StringBuilder("");

        if (b==null || b.length<=0)
            return null;

        int n;
        if (iLen > b.length)
            iLen = b.length;
        for (int i=0; i<iLen; i++)
        {
            n = b[i] & 0xFF;
            String stmp = Integer.toHexString(n);
            if (stmp.length()<2)
                sb.append(0);
            sb.append(stmp);
        }
        return sb.toString();
    }

    public static byte[] hexStringtoByteArray(String hexString) {
        String[] hexBytes = hexString.split("\\s+");
        byte[] bytes = new byte[hexBytes.length];
        for( int i=0; i<hexBytes.length; i++)
        {
            // Parsing as a short accepts tokens such as "ff" (255) before the narrowing cast,
            // which a byte parse would reject.
            bytes [i] = (byte)Short.parseShort(hexBytes[i], 16);
        }
        return bytes;
    }

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /** Parse an UTF-8 String from the buffer */
    public static String decodeUTF8(byte[] buf, int off, int length) {
        return new String(buf, off, length, UTF8_CHARSET);
    }

    public static byte[] encodeUTF8(String value) {
        return value.getBytes(UTF8_CHARSET);
    }

    /** Write a hex string for the range of bytes in the array */
    public static String toHexString(byte[] buf, int off, int length) {
        StringBuilder result = new StringBuilder(2 * length);
        for (int i = 0; i < length; i++) {
            // With a byte argument, %02x prints the unsigned value, so -1 gives "ff".
            result.append(String.format("%02x", buf[off + i]));
        }
        return result.toString();
    }

    /**
     * Returns null instead of throwing when parsing fails, after logging the exception.
     */
    public static X509Certificate byteArraytoCertificate(byte[] certByte){
        try {
            final InputStream inStream = new ByteArrayInputStream(certByte);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate)cf.generateCertificate(inStream);
        } catch (Exception e) {
            LogUtil.Logd("byteArraytoCertificate: " + e.toString() );
            return null;
        }
    }
}

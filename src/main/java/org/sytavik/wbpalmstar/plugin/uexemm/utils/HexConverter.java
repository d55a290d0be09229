/*
 * Lowercase hex encoding of byte arrays, used for MD5 digests; each byte gives two characters, so
 * 16 bytes give 32.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

public class HexConverter {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Two lower-case hex digits a byte. */
    public static String BinaryToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops sign extension, e.g. byte -1 (0xff) gives "ff".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}

/*
 * Computes MD5 digests with the JDK MessageDigest; getMD5Code hex-encodes the digest of a string's
 * UTF-8 bytes into 32 lowercase characters.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;

public class MD5Encryption {
    /** Hex MD5 of the string's UTF-8 bytes. */
    public static String getMD5Code(String str) {
        return HexConverter.BinaryToHexString(md5(str.getBytes(Charset.forName("UTF-8"))));
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this unchecked rethrow is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }
}

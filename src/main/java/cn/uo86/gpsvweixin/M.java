/*
 * Returns the MD5 digest of a byte array, or of a string's bytes in the platform default charset,
 * and returns null if the platform has no MD5.
 */
package cn.uo86.gpsvweixin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public final class M {

    public static byte[] encrypt(String source) {
        return encrypt(source.getBytes());
    }

    public static byte[] encrypt(byte[] source) {
        try {
            return MessageDigest.getInstance("MD5").digest(source);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}

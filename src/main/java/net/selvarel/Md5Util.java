/*
 * Computes MD5 digests of strings and files. Each call takes a fresh MessageDigest from md5, so no
 * digest state is shared between calls or threads. toHex turns the digest bytes into text.
 */
package net.selvarel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as bytes or as lower-case hex (the form package md5 values use). */
public final class Md5Util {

    private Md5Util() {
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] md5Bytes(String text) {
        // The text is encoded as UTF-8 first, so the same string gives the same digest on any
        // device.
        return md5().digest(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Hex(String text) {
        return toHex(md5Bytes(text));
    }

    /** Hex MD5 of the file content, or null when it cannot be read. */
    public static String md5Hex(File file) {
        MessageDigest digest = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            // read returns -1 at end of file and never 0 with this non-empty buffer, so the loop
            // ends only at the end of the file.
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            // A missing or unreadable file also lands here, since FileNotFoundException is an
            // IOException.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two lower-case digits, keeping any leading zero: -1 gives "ff" and
            // 10 gives "0a". The & 0xf masks drop sign-extended bits.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}

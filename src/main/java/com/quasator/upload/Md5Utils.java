/*
 * Computes MD5 digests, encoded by HexEncoder, for a whole file or for a string's bytes.
 */
package com.quasator.upload;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5
 */
final class Md5Utils {

    /**
     * Reads the file in 1024-byte blocks so a large video is never held in memory at once. Any
     * error, such as a missing file, is printed and the empty string is returned.
     */
    public static String md5OfFile(File file) {
        String md5 = "";
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(file);
            try {
                byte[] bytes = new byte[1024];
                int byteCount;
                while ((byteCount = fis.read(bytes)) != -1) {
                    digester.update(bytes, 0, byteCount);
                }
            } finally {
                fis.close();
            }
            byte digest[] = digester.digest();
            md5 = HexEncoder.encode(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }


    public static String md5(String data) {
        return digest2(data, "MD5");
    }

    /**
     * Uses the platform default charset for the string's bytes, and returns null if the algorithm
     * is unavailable.
     */
    private static String digest2(String data, String algorithm) {
        String digest = null;
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            byte[] hash = digester.digest(data.getBytes());
            digest = HexEncoder.encode(hash);
        } catch (NoSuchAlgorithmException e) {
        }
        return digest;
    }
}

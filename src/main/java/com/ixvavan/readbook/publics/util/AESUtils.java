/*
 * Symmetric encryption for stored settings. key() and iv() derive fixed values from SEED on every
 * call. encrypt turns UTF-8 text into lowercase hex ciphertext, and decrypt reverses those steps.
 * Both must use the same transformation, key and IV, or decryption fails.
 */
package com.ixvavan.readbook.publics.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的设置（手机号、token 等）的 AES 加解密，密文以十六进制字符串保存。
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String SEED = "com.ixvavan.readbook.setting";

    /**
     * SHA-256 produces 32 bytes; keeping the first 16 gives an AES-128 key.
     */
    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * MD5 produces exactly 16 bytes, the AES block size that CBC needs for its IV.
     */
    private static IvParameterSpec iv() throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(SEED.getBytes(StandardCharsets.UTF_8));
        return new IvParameterSpec(digest);
    }

    /** 加密；失败时原样返回 */
    public static String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), iv());
            // PKCS5 padding always adds at least one byte. 7 UTF-8 bytes pad to 16 and exactly 16
            // bytes grow to 32, so the output is a positive multiple of 16 bytes.
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                // b & 0xff keeps negative bytes from printing as long values. Each byte becomes
                // two hex digits, so 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns the input unchanged, so on failure the caller gets the plaintext back and
            // cannot tell this from the result. A null input also ends here and returns null.
            return data;
        }
    }

    /** 解密；不是本类加密的内容会抛出异常 */
    public static String decrypt(String data) throws Exception {
        // Each byte takes two hex characters, so an odd length cannot come from encrypt.
        if (data.length() % 2 != 0) {
            throw new IllegalArgumentException("not encrypted");
        }
        byte[] in = new byte[data.length() / 2];
        for (int i = 0; i < in.length; i++) {
            // A non-hex pair throws NumberFormatException. The cast wraps values above 127, so
            // "ff" gives 255 and then -1, which undoes the & 0xff in encrypt.
            in[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), iv());
        // doFinal throws when the byte count is not a multiple of 16 or when the padding fails to
        // check, for example on text that encrypt did not produce.
        return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
    }
}

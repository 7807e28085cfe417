/*
 * Turns a key name into an AES-128 key and decrypts CBC data whose first 16 bytes are the IV,
 * returning UTF-8 text.
 */
package com.brivolix.app.util.crypto;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 客户端配置信息的解密: AES/CBC/PKCS5Padding, 密文前16字节为IV
 */
public class CryptoUtil {

    /**
     * 由密钥名称派生AES-128密钥(名称UTF-8字节的SHA-256摘要前16字节)
     */
    public static byte[] getKey(String keyName) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes("UTF-8"));
        return Arrays.copyOf(digest, 16);
    }

    /**
     * 解密为UTF-8文本; 密钥不对时抛出异常
     */
    public static String decrypt(byte[] key, byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Input shorter than 16 bytes throws here, before any decryption.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(encrypted, 0, 16));
        // Only bytes 16 onward are ciphertext, so a 48-byte input yields two 16-byte blocks to
        // decrypt.
        return new String(cipher.doFinal(encrypted, 16, encrypted.length - 16), "UTF-8");
    }
}

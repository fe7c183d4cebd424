/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding, using the same key bytes as both
 * key and initialization vector. The byte-array methods do the cipher work, and the String methods
 * wrap them, reading text as UTF-8 and carrying ciphertext as Base64 text.
 */
package com.evnetix.cg.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {
    /**
     * 数据加密算法
     */
    private static final String ALGORITHM = "DES";
    /**
     * 加密算法名称/加密模式/填充方式
     */
    private static final String TRANSFORMATION = ALGORITHM + "/CBC/PKCS5Padding";

    /**
     * DES加密
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // DESKeySpec reads the first 8 key bytes, but the IV takes the whole array and CBC DES
        // needs an 8-byte IV, so init succeeds only with a key of exactly 8 bytes.
        DESKeySpec desKeySpec = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key));
        // Padding rounds the output up to the next multiple of 8 bytes, so 10 bytes of data give
        // 16.
        return cipher.doFinal(data);
    }

    /**
     * DES解密
     */
    public static byte[] decrypt(byte[] bytesEnc, byte[] bytesKey) throws Exception {
        DESKeySpec desKeySpec = new DESKeySpec(bytesKey);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Key and IV must match those used to encrypt, or doFinal fails on the padding or returns
        // garbled bytes.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bytesKey));
        return cipher.doFinal(bytesEnc);
    }

    /**
     * DES加密
     */
    public static String encrypt(String data, String keyString) throws Exception {
        byte[] dataEnc = encrypt(data.getBytes("UTF-8"), keyString.getBytes("UTF-8"));
        Base64 encoder = new Base64();
        return new String(encoder.encode(dataEnc), "UTF-8");
    }

    /**
     * DES解密
     */
    public static String decrypt(String dataString, String keyString) throws Exception {
        // Null input gives null, but the String encrypt has no such check.
        if (dataString == null) {
            return null;
        }

        byte[] dataEnc = Base64.decode(dataString.getBytes());
        byte[] dataDec = decrypt(dataEnc, keyString.getBytes("UTF-8"));

        return new String(dataDec, "UTF-8");
    }

    /**
     * 验证使用
     */
    public static void main() {
        // Round-trips a sample string with a fixed key, logs both results and prints any
        // exception.
        try {
            String content = "拉拉拉。拉拉拉我是卖报的小行家";
            String key = "changeme";
            //加密
            String encode = DesUtils.encrypt(content, key);
            MLog.e("加密:" + encode);
            //解密
            String decode = DesUtils.decrypt(encode, key);
            MLog.e("解密:" + decode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

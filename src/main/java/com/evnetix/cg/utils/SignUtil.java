/*
 * Turns a parameter map and a key into a 32-character lowercase MD5 hex signature.
 */
package com.evnetix.cg.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: 参数按名称排序, 跳过空值, 以 k=v 用 & 连接, 末尾接上密钥, 取 MD5 小写十六进制.
 */
public class SignUtil {

    public static String getSignature(Map<String, String> params, String key) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap copy orders keys case-sensitively; null values and the isign entry are
        // skipped, while empty strings are kept.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || "isign".equals(entry.getKey())) {
                continue;
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // Example: {b=2, a=1, isign=x} with key K hashes "a=1&b=2&K".
        builder.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives each byte two hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Builds a sign string from parameters sorted by key, then signs it either with an MD5 digest or
 * with an RSA private key. Both methods use the same content string, so any check on the other
 * side must rebuild it with the same order and the same skipping.
 */
package com.melnoro.qrcode.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名工具: 参数按key排序后拼成 key1=value1&key2=value2 (跳过空值)
 */
public class SignUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Example: {b=2, a=1, c=null} gives a=1&b=2. The order is the TreeMap's, so uppercase keys
     * sort before lowercase ones. Only null values are skipped; an empty string still gives key=,
     * and values are not URL-encoded.
     */
    private static String content(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * MD5签名, 32位小写十六进制
     */
    public static String signMD5(TreeMap<String, String> params) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content(params).getBytes(UTF8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and padding to two digits keeps a byte like 0x0a as "0a", so
                // the 16 digest bytes always give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * RSA签名(SHA256withRSA), privateKey是登录返回的Base64编码PKCS#8私钥, 返回Base64签名;
     * 私钥无效时返回空字符串
     */
    public static String signData(TreeMap<String, String> params, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content(params).getBytes(UTF8));
            // NO_WRAP keeps the signature on a single line.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("SignUtils", "signData failed: " + e);
            // Callers get an empty string instead of an exception, so they must check for it.
            return "";
        }
    }
}

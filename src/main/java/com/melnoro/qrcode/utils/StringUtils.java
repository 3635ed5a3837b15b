/*
 * Null-aware string checks and integer parsing.
 */
package com.melnoro.qrcode.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        // Whitespace such as " " does not count as empty.
        return str == null || str.length() == 0;
    }

    /**
     * 转为整数, 不是整数时返回0
     */
    public static int toInt(String str) {
        try {
            // Null, "12.5" and out-of-range text such as "3000000000" all land in the catch and
            // give 0; " 42 " gives 42.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

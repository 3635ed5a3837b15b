/*
 * Parses JSON into beans with one shared Gson instance.
 */
package com.melnoro.qrcode.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Json解析工具
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    /**
     * 解析json为对象, 空的或格式错误的json返回null
     */
    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        // Null, empty or whitespace-only input such as "   " returns null without calling Gson.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

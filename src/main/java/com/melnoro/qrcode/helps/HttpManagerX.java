/*
 * Hands out one HttpUtils, created on first use; the synchronized getter stops concurrent first
 * calls from creating two.
 */
package com.melnoro.qrcode.helps;

import com.lidroid.xutils.HttpUtils;

/**
 * 共用一个xutils的HttpUtils
 */
public class HttpManagerX {
    private static HttpUtils httpUtils;

    public static synchronized HttpUtils getHttpUtils() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }
}

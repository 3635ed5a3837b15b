/*
 * Builds server request URLs by appending a relative path to Api.SERVER_HOST; DEBUG is a fixed
 * compile-time flag.
 */
package com.melnoro.qrcode.utils;

import com.melnoro.qrcode.config.Api;

public class ApkConstant {
    // 是否为应用测试环境
    public static final boolean DEBUG=false;
    public static String serverApi() {
        return Api.SERVER_HOST;
    }
    public static String getServerApiUrl(String url){
        return serverApi() + url;
    }
}

package com.melnoro.qrcode.utils;

public class ApkConstant {
    // 是否为应用测试环境
    public static final boolean DEBUG=false;
    public static String serverApi() {
        return "https://openapi.paygate.example/app/";
    }
    /**
     * The base address already ends with "/", so url should be a relative path without a leading
     * slash.
     */
    public static String getServerApiUrl(String url){
        return serverApi() + url;
    }
}

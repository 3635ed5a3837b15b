/*
 * Hands out the application context stored in MyApplication.context, which is null until
 * MyApplication.onCreate runs.
 */
package com.melnoro.qrcode.utils;

import android.content.Context;

import com.melnoro.qrcode.base.MyApplication;

/**
 * UI工具
 */
public class UIUtils {
    public static Context getContext() {
        return MyApplication.context;
    }
}

/*
 * Shows short toasts with the application context, so no activity is needed.
 */
package com.melnoro.qrcode.utils;

import android.os.Looper;
import android.widget.Toast;

import com.melnoro.qrcode.base.MyApplication;

/**
 * Toast工具, 任何线程都可以调用
 */
public class ToastUtil {
    public static void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.context, text, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread the call is posted to the UI thread, where the repeated call
            // then takes the direct branch.
            CommonUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
        }
    }
}

/*
 * Sets up process-wide state in onCreate: a static context, a main-thread handler that writes text
 * into views of the front activity, and the front activity itself, tracked through lifecycle
 * callbacks. Instance fields hold the logged-in user, a prepared intent for AppUpgradeService and
 * an in-memory string cache. None of these is saved to disk here.
 */
package com.melnoro.qrcode.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melnoro.qrcode.bean.AppInfoBean;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.utils.AppUpgradeService;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口: 全局上下文、主线程Handler、当前Activity、登录信息和协议的内存缓存
 */
public class MyApplication extends Application {

    /**
     * Assigned first in onCreate; static helpers that read it get null before then.
     */
    public static Context context;
    /**
     * Main-thread handler. A message whose what is a view id and whose obj is a text sets that
     * text on that view of the activity in front.
     */
    public static Handler mainHandler;
    public static String currentFragment;
    public static AppInfoBean appInfoBean;

    /**
     * The last activity created or resumed; cleared only when that same activity is destroyed.
     */
    private static Activity sActivity;
    private LoginBean userInfo;
    private Intent appUpdateService;
    /**
     * Lives as long as the process; the getter returns this same map, so callers read and write
     * shared entries.
     */
    private final Map<String, String> memProtocolCacheMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Bound to the main looper, so a message posted from any thread updates views on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Activity activity = getsActivity();
                View view = activity == null ? null : activity.findViewById(msg.what);
                // Example: a message with what = R.id.tv_cash and obj 12 sets the text "12".
                // Nothing happens when no activity is tracked, when that id is not a TextView
                // there, or when obj is null.
                if (view instanceof TextView && msg.obj != null) {
                    ((TextView) view).setText(msg.obj.toString());
                }
            }
        };
        // Only built here; starting the service is left to callers of getAppUpdateService.
        appUpdateService = new Intent(this, AppUpgradeService.class);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming also sets it, so going back to an earlier activity makes that activity
                // current again.
                sActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The destruction of a background activity must not clear a newer front activity.
                if (sActivity == activity) {
                    sActivity = null;
                }
            }
        });
    }

    /**
     * 当前在前台的Activity
     */
    public static Activity getsActivity() {
        return sActivity;
    }

    public LoginBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginBean userInfo) {
        this.userInfo = userInfo;
    }

    public Intent getAppUpdateService() {
        return appUpdateService;
    }

    public Map<String, String> getMemProtocolCacheMap() {
        return memProtocolCacheMap;
    }
}

/*
 * Base for the app's activities. onCreate runs a fixed setup sequence and hands layout, view setup
 * and data setup to subclasses through setView, initView and setData. It also builds a loading
 * dialog that cannot be cancelled, colors the status bar according to API level, and sends the
 * user to LoginActivity when the application holds no user info. In this class the back key goes
 * through a two-press exit whose timestamp is static, so it is shared by every activity instance.
 * Both onDestroy and the exit path stop the application's update service.
 */
package com.melnoro.qrcode.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.activity.LoginActivity;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.utils.CommonUtil;
import com.melnoro.qrcode.utils.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 继承自autoLayoutActivity,主要功能是二次封装抽取出所有Activity的基类
 */
public abstract class BaseActivity extends AutoLayoutActivity {

    /**
     * Time in milliseconds of the last back press. It is static, so a press in one activity counts
     * toward the two-press exit in another. The starting value of zero makes the first press show
     * the toast.
     */
    private static long mExitTime = 0;

    /**
     * Set to this in onCreate after setContentView and null before that. onDestroy and exitApp use
     * it to stop the service.
     */
    protected Context mActivity = null;
    protected View loadingView;
    protected Dialog dialog_loading;

    /**
     * Maps a currency code to a display symbol, so "EUR" gives "€". An unknown code such as "XYZ"
     * comes back unchanged, and null comes back as null. The map is rebuilt on every call.
     */
    public String getCurrentCoin(String coinType) {
        Map<String, String> dicCoinFlag = new HashMap<String, String>();
        dicCoinFlag.put("USD", "$");
        dicCoinFlag.put("CNY", "¥");
        dicCoinFlag.put("JPY", "J￥");
        dicCoinFlag.put("EUR", "€");
        dicCoinFlag.put("GBP", "￡");
        dicCoinFlag.put("DEM", "DM");
        dicCoinFlag.put("CHF", "SF");
        dicCoinFlag.put("FRF", "FF");
        dicCoinFlag.put("CAD", "CAN$");
        dicCoinFlag.put("AUD", "A$");
        dicCoinFlag.put("HKD", "HK$");
        dicCoinFlag.put("ATS", "ASCH");
        dicCoinFlag.put("FIM", "FMK");
        dicCoinFlag.put("BEF", "BF");
        dicCoinFlag.put("LIT", "ITL");
        dicCoinFlag.put("KRW", "₩");
        return dicCoinFlag.containsKey(coinType) ? dicCoinFlag.get(coinType) : coinType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏并去掉标题
        if (isFullScreen()) {
            // Runs before setContentView, because Android requires window features to be requested
            // before the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // setView supplies the layout id, and the layout must be in place before initView runs so
        // that subclasses can find their views.
        setContentView(setView());
        //初始化mActivity
        this.mActivity = this;
        // 加载
        loadingView = View.inflate(BaseActivity.this, R.layout.dialog_loading, null);
        AutoUtils.auto(loadingView);
        dialog_loading = createDialog(loadingView);
        //初始化View
        initView();
        //设置其他数据
        setData();
        //沉浸式状态栏
        translucentStatus();
        // Runs after all setup, so a user who is not logged in still gets a fully built activity,
        // with LoginActivity started on top of it. The return value is ignored here.
        checkUserInfo();
    }

    /**
     * Returns false only when no user info is stored and the class name of the top task's top
     * activity does not contain "LoginActivity"; in that case LoginActivity is started. Checking
     * the name keeps the login screen itself from launching another copy.
     */
    private boolean checkUserInfo() {
        MyApplication myApplication = (MyApplication) getApplication();
        boolean isLogin = true;
        LoginBean userCommonInfo = myApplication.getUserInfo();
        if (userCommonInfo == null) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String className = cn.getClassName();
            if (!className.contains("LoginActivity")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                isLogin = false;
            }
        }
        return isLogin;
    }

    /**
     * 更改Fragment的方法
     */
    protected void convertFragment(int container, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment is in the container, and the transaction is not added
        // to the back stack.
        ft.replace(container, fragment).commit();
    }

    /**
     * 加载布局
     */
    protected abstract int setView();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 设置其它区域
     */
    protected abstract void setData();

    /**
     * 是否全屏
     */
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication myApplication = (MyApplication) getApplication();
        //停止服务
        Intent service = myApplication.getAppUpdateService();
        // The update service is stopped whenever any activity is destroyed, not only on exit.
        mActivity.stopService(service);
    }

    /**
     * 将View放入到dialog中
     */
    protected Dialog createDialog(View view) {
        AutoUtils.auto(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) means back or an outside tap cannot dismiss the dialog, so code
        // must dismiss it.
        return builder.setView(view).setCancelable(false).create();
    }

    /**
     * 沉浸式状态栏
     */
    private void translucentStatus() {
        // Below KitKat nothing changes. Lollipop and up lay the content out under the bars and
        // color the status bar from colorStatus, while KitKat sets translucent bars and lets
        // SystemBarTintManager paint behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                final View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorStatus));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
            }
        }
    }

    @Override
    /**处理返回键**/
    public void onBackPressed() {
        // super is never called, so unless a subclass overrides this, back never pops the activity
        // or a fragment back stack.
        exitApp();
    }

    /**
     * 两次退出应用
     */
    private void exitApp() {
        // A press more than 2000 ms after the previous one only shows the toast. Presses at 10000
        // and 11500 ms (1500 ms apart) exit, while presses at 10000 and 12500 ms only toast.
        // mExitTime is updated either way.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.showToast(CommonUtil.isEnglish() ? "Press again to Exit Application" : "再按一次退出");
        } else {
            //停止服务
            MyApplication myApplication = (MyApplication) getApplication();
            Intent service = myApplication.getAppUpdateService();
            mActivity.stopService(service);

            //新建Intent, 启动Launcher桌面
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //回到桌面并结束进程
            startActivity(home);
            // The home screen is launched first, then System.exit ends the whole process, which
            // drops every activity.
            System.exit(0);
        }

        mExitTime = System.currentTimeMillis();
    }
}

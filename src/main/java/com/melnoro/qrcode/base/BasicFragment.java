/*
 * Base for fragments that inflate a single layout. After the login check, onGenerateView inflates
 * the layout id from setView and calls the subclass hooks to fill it in. The inflated root is kept
 * in the view field for the hooks to use. It also carries the same currency-symbol lookup and
 * login check as the other fragment bases.
 */
package com.melnoro.qrcode.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnoro.qrcode.activity.LoginActivity;
import com.melnoro.qrcode.bean.LoginBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 省略setContentView、省略Fragment的初始化View、自动适配屏幕
 */

public abstract class BasicFragment extends BaseTopFragment {

    /**
     * Root of the inflated layout. It is assigned before initView runs, so the hooks can call
     * view.findViewById.
     */
    protected View view;

    @Override
    protected View onGenerateView() {
        // Repeats the check that BaseTopFragment.onCreateView has already passed; returning null
        // means no content.
        if (checkUserInfo()) {
            // Inflated without a parent and scaled by AutoUtils. initTitle then runs again after
            // onCreateView already ran it. The hooks follow in the order initView, initData,
            // setListener, so listeners are set after views and data.
            view = View.inflate(mActivity, setView(), null);
            AutoUtils.auto(view);
            initTitle();
            initView();
            initData();
            setListener();
            return view;
        }
        return null;
    }

    /**
     * Maps a currency code to a symbol, so "KRW" gives "₩"; unknown codes pass through unchanged.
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

    /**
     * Returns false only when no user info exists and LoginActivity is not the top activity, and
     * then starts login; it needs an attached activity.
     */
    private boolean checkUserInfo() {
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        boolean isLogin = true;
        LoginBean userCommonInfo = myApplication.getUserInfo();
        if (userCommonInfo == null) {
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String className = cn.getClassName();
            if (!className.contains("LoginActivity")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                isLogin = false;
            }
        }
        return isLogin;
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
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 设置监听器
     */
    protected abstract void setListener();
}

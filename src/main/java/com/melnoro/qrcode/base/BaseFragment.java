/*
 * Adds a LoadingPage layer on top of BaseTopFragment. onGenerateView returns a LoadingPage whose
 * loadData and createSuccessView hand off to the subclass's requestData and getSuccessView. The
 * page is created once and, on later view creations, reused after being detached from its old
 * parent. A login check runs first, and null is returned when that check redirects to
 * LoginActivity.
 */
package com.melnoro.qrcode.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnoro.qrcode.activity.LoginActivity;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.utils.CommonUtil;
import com.melnoro.qrcode.widget.LoadingPage;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载页面的BaseFragment
 */
public abstract class BaseFragment extends BaseTopFragment {
    /**
     * Created lazily in onGenerateView and kept across view recreations; subclasses call it to
     * trigger reloads.
     */
    protected LoadingPage loadingPage;

    /**
     * Same currency-code lookup as BaseActivity: "USD" gives "$", and unknown codes are returned
     * as given.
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
     * 返回给LoadingPage添加的View
     */
    @Override
    protected View onGenerateView() {
        View rootView = null;
        // BaseTopFragment.onCreateView has already passed the same test before calling this, so
        // the login check runs a second time here.
        if (checkUserInfo()) {
            if (loadingPage == null) {
                // The anonymous subclass's loadData and createSuccessView simply call back into
                // this fragment's abstract hooks.
                loadingPage = new LoadingPage(mActivity) {
                    @Override
                    public Object loadData() {
                        return BaseFragment.this.requestData();
                    }

                    @Override
                    public View createSuccessView() {
                        return BaseFragment.this.getSuccessView();
                    }
                };
            } else {
                // A reused page is still attached to the previous view hierarchy. It is removed
                // first because Android rejects adding a view that already has a parent.
                CommonUtil.removeSelfFromParent(loadingPage);
            }
            AutoUtils.auto(loadingPage);
            rootView = loadingPage;
        }
        return rootView;
    }

    /**
     * Same rule as in BaseActivity: returns false only when no user info is held and the top
     * activity is not LoginActivity, and in that case the host activity starts the login screen.
     * getActivity must be non-null.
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
     * 成功加载View
     */
    protected abstract View getSuccessView();

    /**
     * 向服务器请求数据
     */
    protected abstract Object requestData();
}

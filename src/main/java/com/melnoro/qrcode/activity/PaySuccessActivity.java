/*
 * Carries out a payment for an order passed in the "order" bundle extra while a processing dialog
 * is shown. The cash amount is first converted from the merchant's supported currency to CNY
 * through Api.TransformExRate; only a "0000" reply leads to requestData, which posts the order to
 * Api.Unifiedorder with both amounts, the pay mode and the scanned code. Both requests sign a
 * key-sorted map with SignUtils.signMD5 and need the "token" preference that login writes. The
 * dialog stays open across the rate step and closes once the order result arrives; either button
 * returns to MainActivity.
 */
package com.melnoro.qrcode.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.base.BaseActivity;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.bean.RateBean;
import com.melnoro.qrcode.bean.TradeStatusBean;
import com.melnoro.qrcode.utils.CommonUtil;
import com.melnoro.qrcode.utils.JsonUtil;
import com.melnoro.qrcode.utils.LogUtil;
import com.melnoro.qrcode.utils.PrefUtils;
import com.melnoro.qrcode.utils.SignUtils;
import com.melnoro.qrcode.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 交易成功的界面
 *
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {


    private View view;
    private TextView tv_confirm;
    private TextView tv_left;
    private TextView tv_cash;
    /**
     * Amount text from the bundle; it is sent as the rate request's amount and shown after the
     * currency prefix.
     */
    private String cash;
    /**
     * Scanned payment code from the bundle, sent as authCode; the rate request is made only when
     * it is present.
     */
    private String rqcode;
    private String payMode;
    private Bundle bundle;
    private Dialog dialog;
    private TextView tv_tradestatus;
    /**
     * Set from the rate response before any respCode check and read by requestData for cnyAmount
     * and fkAmount, so requestData runs only after a "0000" rate reply.
     */
    private RateBean rateBean;
    /**
     * Logged-in user from MyApplication, supplying the supported currency and merchant number to
     * both requests.
     */
    private LoginBean loginBean;

    @Override
    protected int setView() {
        return R.layout.fragment_tradesuccess;
    }

    @Override
    protected void initView() {
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        tv_left = findViewById(R.id.tv_left);
        tv_left.setOnClickListener(this);
        tv_cash = findViewById(R.id.tv_cash);

        // The processing dialog is shown as soon as the views are bound, before the order data is
        // read.
        View dialog_zhifuing = View.inflate(mActivity, R.layout.dialog_zhifuing, null);
        dialog=createDialog(dialog_zhifuing);
        dialog.show();

        tv_tradestatus = findViewById(R.id.tv_tradestatus);

        MyApplication application= (MyApplication) getApplication();
        loginBean = application.getUserInfo();
    }
    @Override
    protected void setData() {
        // Without the "order" bundle no request is made and the dialog is simply closed.
        bundle = getIntent().getBundleExtra("order");
        if (bundle != null) {
            cash = (String) bundle.get("cash");
            rqcode = (String) bundle.get("rqcode");
            payMode = (String) bundle.get("payMode");
            // The label gets the prefix getCurrentCoin returns for the supported currency,
            // followed by the raw cash text.
            tv_cash.setText(getCurrentCoin(loginBean.getSupportCurrency()) + cash);
            LogUtil.e("PaySuccessActivity___", "rqcode:" + rqcode + " payMode:" + payMode);
            getTransformExRate();
        } else {
            dialog.dismiss();
        }
    }


    /**
     * 付款请求
     */
    private void requestData() {
        TreeMap<String, String> params = new TreeMap<>();
        //当前的时间
        String nonce_str = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        String version = "V1.0";
        String token = PrefUtils.getString(mActivity, "token", "");
        LogUtil.e("PaySuccessActivitytoken", TextUtils.isEmpty(token) ? "empty" : "present");
        if (TextUtils.equals(token, "")) {
            ToastUtil.showToast("没有获取到Token");
        } else {
            params.put("nonce_str", nonce_str);
            params.put("version", version);
            params.put("token", token);
            // The order number is a second timestamp formatted from its own Date, so it can differ
            // from nonce_str when the millisecond changes between the two calls.
            params.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
            params.put("payType", payMode);
            // cnyAmount comes from the rate reply's toAmount and fkAmount from its amount, so the
            // order carries both the converted and the original figures.
            params.put("cnyAmount", rateBean.getToAmount());
            params.put("fkAmount", rateBean.getAmount());
            params.put("fkCurrency", loginBean.getSupportCurrency());
            // The merchant number is sent as the commodity name.
            params.put("commodityName", loginBean.getMerNo());
            params.put("authCode", rqcode);
            // The signature covers every field above and joins the map only after it is computed.
            String signature = SignUtils.signMD5(params);
            LogUtil.e("PaySuccessActivitysignature", signature);
            params.put("signature", signature);
            //请求网络
            OkHttpUtils.post().url(Api.Unifiedorder).params(params).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    ToastUtil.showToast("网络请求失败。。。");
                }

                @Override
                public void onResponse(final String response, int id) {
                    // An empty body closes the dialog and shows a toast without touching the
                    // labels.
                    if (TextUtils.isEmpty(response)) {
                        dialog.dismiss();
                        ToastUtil.showToast(CommonUtil.isEnglish() ? "Request Error!" : "数据接收失败");
                    } else {
                        LogUtil.e("TradeSuccessFragment请求到的数据", response);
                        dialog.dismiss();
                        TradeStatusBean bean = JsonUtil.parseJsonToBean(response, TradeStatusBean.class);
                        // respCode is taken only from a parsed bean, so an unparsable body is
                        // handled as a failed trade.
                        String respCode = bean == null ? null : bean.getRespCode();
                        LogUtil.e("respCode", respCode);
                        // Only "S0000000" counts as success; any other code replaces the amount
                        // with failure text and hides the status label.
                        if (bean != null && TextUtils.equals(respCode, "S0000000")) {
                            ToastUtil.showToast(CommonUtil.isEnglish() ? "Pay Sucdessful" : "支付成功！");
                            tv_cash.setText("下单支付成功");
                        } else {
                            tv_cash.setText("交易失败");
                            tv_tradestatus.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取人民币和美元或它币的汇率
     */
    private void getTransformExRate() {
        // Both the amount and the scanned code are required; either missing ends the flow here.
        if (cash != null && rqcode != null) {
            TreeMap<String, String> params = new TreeMap<>();
            String token = PrefUtils.getString(mActivity, "token", "");
            LogUtil.e("PaySuccessActivitytoken", TextUtils.isEmpty(token) ? "empty" : "present");
            // An empty token stops the flow before any network call.
            if (TextUtils.equals(token, "")) {
                dialog.dismiss();
                ToastUtil.showToast("没有获取到Token");
            } else {
                //当前的时间
                String nonce_str = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
                String version = "V1.0";
                params.put("nonce_str", nonce_str);
                params.put("version", version);
                params.put("token", token);
                params.put("amount", cash);
                params.put("fromCurrency", loginBean.getSupportCurrency());
                // The target currency is always CNY; the source is the merchant's supported
                // currency.
                params.put("toCurrency", "CNY");
                String signature = SignUtils.signMD5(params);
                LogUtil.e("GatherRQCodeFragmentsignature", signature);
                params.put("signature", signature);
                //请求网络
                OkHttpUtils.post().url(Api.TransformExRate).params(params).build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        ToastUtil.showToast("网络请求失败。。。");
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            LogUtil.e("GatherRQCodeFragment请求到的数据", response);
                            // rateBean is overwritten with the parsed reply even when that reply
                            // reports failure.
                            rateBean = JsonUtil.parseJsonToBean(response, RateBean.class);
                            String respCode = rateBean == null ? null : rateBean.getRespCode();
                            LogUtil.e("respCode", respCode);
                            // respCode: 0000-->成功
                            if (respCode != null && respCode.equals("0000")) {
                                requestData();
                            } else {
                                dialog.dismiss();
                                // The server's respDesc is shown when a bean was parsed, otherwise
                                // a fixed message.
                                ToastUtil.showToast(rateBean == null ? "我没有请求到数据" : rateBean.getRespDesc());
                            }
                        } else {
                            dialog.dismiss();
                            ToastUtil.showToast("我没有请求到数据");
                        }
                    }
                });
            }
        } else {
            dialog.dismiss();
            ToastUtil.showToast("cash是空的呀。");
        }
    }

    @Override
    public void onClick(View v) {
        // The confirm button and the left button both lead to the same restart.
        switch (v.getId()) {
            case R.id.tv_confirm:
                restart();
                break;
            case R.id.tv_left:
                restart();
                break;
        }
    }

    /**
     * Opens MainActivity and finishes this screen so Back does not return to the payment result.
     */
    private void restart() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}

/*
 * A result page that, once opened, sends the payment order for the amount and scanned code it
 * receives, and shows the amount once the server answers. initView shows a processing dialog.
 * initData then reads cash and rqcode from the arguments and calls requestData. Only a non-empty
 * reply fills in the amount and closes the dialog. Both the confirm button and the title's left
 * button return to the home page.
 */
package com.melnoro.qrcode.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.config.Constant;
import com.melnoro.qrcode.base.BasicFragment;
import com.melnoro.qrcode.utils.CommonUtil;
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

public class TradeSuccessFragment extends BasicFragment implements View.OnClickListener {
    private TextView tv_confirm;
    private Bundle bundle;
    private String cash;
    private String rqcode;
    private TextView tv_cash;
    /**
     * Shown as soon as the views are built; only a non-empty order reply dismisses it, so it stays
     * open on a missing token or a failed request.
     */
    private Dialog dialog;

    @Override
    protected int setView() {
        return R.layout.fragment_tradesuccess;
    }

    @Override
    protected void initView() {
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cash = view.findViewById(R.id.tv_cash);
        View dialog_zhifuing = View.inflate(mActivity, R.layout.dialog_zhifuing, null);
        dialog = createDialog(dialog_zhifuing);
        dialog.show();
    }



    @Override
    protected void initData() {
        bundle = getArguments();

        // Without arguments, cash and rqcode stay null and are still put into the request as they
        // are.
        if (bundle != null) {
            cash = (String) bundle.get("cash");
            rqcode = (String) bundle.get("rqcode");
        }
        requestData();
    }

    /**
     * 发起统一下单请求
     */
    private void requestData() {
        TreeMap<String, String> params = new TreeMap<>();
        String token = PrefUtils.getString(mActivity,"token","");
        // With no stored token, no request is sent and the processing dialog stays on screen.
        if (TextUtils.equals(token,"")){
            ToastUtil.showToast("没有获取到Token");
        }else{
            params.put("nonce_str", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
            params.put("version", "V1.0");
            params.put("token", token);
            params.put("orderNo", "1234567890");
            params.put("payType", "WECHAT");
            // The same cash string is used for both amount fields, so no exchange rate is applied
            // here.
            params.put("cnyAmount", cash);
            params.put("fkAmount", cash);
            params.put("fkCurrency", "韩币");
            params.put("commodityName", "韩币");
            // The scanned payer code from the arguments is sent as the authorisation code.
            params.put("authCode",rqcode);
            // Signed over every field above, which are sorted by the TreeMap, before the signature
            // itself is added.
            String signature = SignUtils.signMD5(params);
            LogUtil.e(TAG+"signature",signature);
            params.put("signature", signature);
            OkHttpUtils.post().url(Api.Unifiedorder).params(params).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A network failure only shows a toast; the dialog stays and nothing is
                    // retried.
                    ToastUtil.showToast("网络请求失败。。。");
                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null && !response.isEmpty()){
                        LogUtil.e("TradeSuccessFragment请求到的数据",response);
                        // The amount shown is the local cash value, not a value read from the
                        // reply.
                        tv_cash.setText(cash);
                        dialog.dismiss();
                    }else{
                        ToastUtil.showToast("我没有请求到数据");
                    }
                }
            });
        }
    }

    @Override
    protected void setListener() {
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                restart();
                break;

            case R.id.tv_left:
                restart();
                break;

        }


    }

    private void restart() {
        // Both exits rebuild MainFragment and select its home tab.
        convertFragment(R.id.fl_globalcontainer,new MainFragment(),Constant.HOME);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        rightHide();
        leftShow();
        left.setOnClickListener(this);
        center.setText(CommonUtil.getString(R.string.trade_detail));
    }


}

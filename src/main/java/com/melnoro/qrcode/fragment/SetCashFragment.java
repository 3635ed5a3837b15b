/*
 * An amount-entry page that fetches a won-to-yuan rate, shows it, converts the typed amount into
 * yuan as the user types, and passes both values to GatherRQCodeFragment. getSuccessView builds
 * the views. requestData fetches the rate with a blocking call and sets rateBean, which
 * afterTextChanged then reads. The rate text is posted to the UI thread, and the fetched bean is
 * returned to the base class.
 */
package com.melnoro.qrcode.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.base.BaseFragment;
import com.melnoro.qrcode.bean.RateBean;
import com.melnoro.qrcode.utils.CommonUtil;
import com.melnoro.qrcode.utils.JsonUtil;
import com.melnoro.qrcode.utils.LogUtil;
import com.melnoro.qrcode.utils.PrefUtils;
import com.melnoro.qrcode.utils.SignUtils;
import com.melnoro.qrcode.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import okhttp3.Response;

public class SetCashFragment extends BaseFragment implements View.OnClickListener,TextWatcher {
    private View setCashView;
    private EditText inputCash;
    private TextView confirm;
    private TextView tv_rmbcash;
    /**
     * The yuan amount as a float string, for example "100.0". It stays null until the first
     * non-blank edit, so confirming before any typing passes a null rmbCash.
     */
    private String rmbMoney;
    private TextView showRate;
    /**
     * Filled by requestData and read on every text change for the conversion factor.
     */
    private RateBean rateBean;
    private Response response;

    @Override
    protected View getSuccessView() {
        // The view must be inflated first, because initView and setListener look up their widgets
        // inside setCashView.
        setCashView = View.inflate(mActivity, R.layout.fragment_setcash, null);
        initView();
        setData();

        setListener();

        return setCashView;
    }

    //初始化界面
    private void initView() {
        inputCash = setCashView.findViewById(R.id.et_inputCash);
        confirm = setCashView.findViewById(R.id.tv_confirm);
        showRate = setCashView.findViewById(R.id.tv_showRate);
        tv_rmbcash = setCashView.findViewById(R.id.tv_rmbcash);
    }

    private void setListener() {
        confirm.setOnClickListener(this);
        inputCash.addTextChangedListener(this);
    }

    private void setData() {

    }

    @Override
    protected Object requestData() {
        TreeMap<String, String> params = new TreeMap<>();
        String token = PrefUtils.getString(mActivity, "token", "");

        // With no stored token, no request is made and null is returned right away.
        if (TextUtils.equals(token,"")){
            ToastUtil.showToast("没有获取到Token");
            return null;
        }else{
           params.put("nonce_str", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
            params.put("version", "V1.0");
            params.put("token", token);
            // The rate query is fixed: 100 KRW to CNY. Only the returned rate is used, and the
            // amount itself is entered on this page.
            params.put("fromCurrency", "KRW");
            params.put("amount", "100");
            params.put("toCurrency", "CNY");
            // This signer is called with the parameters alone, while the logout request signs with
            // a stored private key.
            String signature = SignUtils.signMD5(params);
            params.put("signature", signature);
            try {
                // execute() blocks until the reply arrives, which is why the label update below is
                // posted back to the UI thread.
                response = OkHttpUtils.post().url(Api.TransformExRate).params(params).build().execute();
                String s = response.body().string();
                LogUtil.e("result         +   的结果   ", s);
                rateBean = JsonUtil.parseJsonToBean(s, RateBean.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed or unreadable answer leaves rateBean null: the page then shows its retry.
            if (rateBean != null) CommonUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showRate.setText("1韩元 = " + rateBean.getRate() + " 人民币");
                }
            });
        }

        return rateBean;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        leftShow();
        rightHide();
        center.setText("设置金额");
        left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Surrounding spaces are trimmed, so an input of only spaces counts as empty and
                // gets the prompt.
                String cash = inputCash.getText().toString().trim();
                if (cash.isEmpty()) {
                    ToastUtil.showToast("请输入金额");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("cash", cash);
                    bundle.putString("rmbCash", rmbMoney);
                    GatherRQCodeFragment gatherRQCodeFragment = new GatherRQCodeFragment();
                    convertFragment(R.id.fl_globalcontainer, gatherRQCodeFragment, bundle, true);
                }

                break;

            case R.id.tv_left:
                // Back replaces this page with a new MainFragment instead of popping the back
                // stack.
                convertFragment(R.id.fl_globalcontainer, new MainFragment(), true);
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A blank field skips the update, so tv_rmbcash and rmbMoney keep the value from the last
        // non-blank input.
        if (!TextUtils.isEmpty(s.toString().trim())) {
            String money = s.toString();
            // Float multiplication of the typed text and the rate string: "200" times "0.5" gives
            // 100.0f, which is stored as "100.0".
            rmbMoney = Float.valueOf(money) * Float.valueOf(rateBean.getRate()) + "";
            tv_rmbcash.setText(rmbMoney);
        }
    }
}

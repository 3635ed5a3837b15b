/*
 * Builds the amount string from on-screen keypad taps rather than from keyboard typing. The digits
 * live in the cash field and are copied to tv_inputCash after every change. Confirm checks the
 * amount and then routes by type, which the caller sets through setType before the page is shown.
 * A radio group updates payMode at any time before confirm. Camera access is checked at confirm
 * time, and the permission answer re-enters through onRequestPermissionsResult, which continues to
 * the same scan launch.
 */
package com.melnoro.qrcode.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.activity.CaptureActivity;
import com.melnoro.qrcode.base.BasicFragment;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.config.Constant;
import com.melnoro.qrcode.utils.CommonUtil;
import com.melnoro.qrcode.utils.ToastUtil;

/**
 * Keypad amount entry. With type 1 it shows the collection QR code. Any other type opens
 * CaptureActivity to scan the payer's code, asking for the camera first when it is not allowed.
 * The selected pay mode travels with the amount.
 */
public class SetCashKeysFragment extends BasicFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Used only to display the amount; initData sets TYPE_NULL on it, so the soft keyboard cannot
     * edit it.
     */
    private EditText tv_inputCash;
    private TextView tv_num1;
    private TextView tv_num2;
    private TextView tv_num3;
    private TextView tv_num4;
    private TextView tv_num5;
    private TextView tv_num6;
    private TextView tv_num7;
    private TextView tv_num8;
    private TextView tv_num9;
    private TextView tv_point;
    private TextView tv_num0;
    /**
     * The only copy of the entered amount. Digits are appended one at a time, and 0 is refused
     * while the string is empty. Tapping 0, 5, 0 gives "" then "5" then "50", so the string never
     * starts with a zero.
     */
    private String cash = "";
    private TextView tv_confirm;
    private TextView tv_delete;
    /**
     * 1 selects the QR-display path; any other value, including the default 0, takes the scan
     * path.
     */
    private int type;
    /**
     * The request code passed with the camera request and checked again in
     * onRequestPermissionsResult to tell its answer apart from others.
     */
    private final int MY_PERMISSIONS_REQUEST_SCAN = 0x00;
    private Intent intent;
    private TextView tv_setCoinType;
    private LoginBean loginBean;
    private RadioGroup rg_selectPay;
    /**
     * Starts as WECHAT, so confirming without touching the radio group sends that mode.
     */
    private String payMode = "WECHAT";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected int setView() {
        return R.layout.fragment_setcashkeys;
    }

    @Override
    protected void initView() {
        tv_inputCash = view.findViewById(R.id.tv_inputCash);
        tv_num1 = view.findViewById(R.id.tv_num1);
        tv_num2 = view.findViewById(R.id.tv_num2);
        tv_num3 = view.findViewById(R.id.tv_num3);
        tv_num4 = view.findViewById(R.id.tv_num4);
        tv_num5 = view.findViewById(R.id.tv_num5);
        tv_num6 = view.findViewById(R.id.tv_num6);
        tv_num7 = view.findViewById(R.id.tv_num7);
        tv_num8 = view.findViewById(R.id.tv_num8);
        tv_num9 = view.findViewById(R.id.tv_num9);
        tv_num0 = view.findViewById(R.id.tv_num0);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_delete = view.findViewById(R.id.tv_delete);
        tv_setCoinType = view.findViewById(R.id.tv_setCoinType);
        rg_selectPay = view.findViewById(R.id.rg_selectPay);
    }

    @Override
    protected void setListener() {
        tv_num1.setOnClickListener(this);
        tv_num2.setOnClickListener(this);
        tv_num3.setOnClickListener(this);
        tv_num4.setOnClickListener(this);
        tv_num5.setOnClickListener(this);
        tv_num6.setOnClickListener(this);
        tv_num7.setOnClickListener(this);
        tv_num8.setOnClickListener(this);
        tv_num9.setOnClickListener(this);
        tv_num0.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        rg_selectPay.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        tv_inputCash.setInputType(InputType.TYPE_NULL);
        // The currency label comes from the logged-in user held by the application, via
        // getCurrentCoin applied to the user's supported currency.
        MyApplication app = (MyApplication) getActivity().getApplication();
        loginBean = app.getUserInfo();
        tv_setCoinType.setText(getCurrentCoin(loginBean.getSupportCurrency()));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        leftShow();
        rightHide();
        center.setText(CommonUtil.getString(R.string.set_cash));
        left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                scanQRCode();
                break;

            case R.id.tv_num1:
                cash += "1";
                tv_inputCash.setText(cash);
                break;

            case R.id.tv_num2:
                cash += "2";
                tv_inputCash.setText(cash);
                break;
            case R.id.tv_num3:
                cash += "3";
                tv_inputCash.setText(cash);
                break;
            case R.id.tv_delete:
                if (cash.length() != 0) {
                    // Removes the last digit, for example "120" becomes "12"; on an empty string
                    // the tap does nothing.
                    cash = cash.substring(0, cash.length() - 1);
                    tv_inputCash.setText(cash);
                }
                break;
            case R.id.tv_num4:
                cash += "4";
                tv_inputCash.setText(cash);
                break;
            case R.id.tv_num5:
                cash += "5";
                tv_inputCash.setText(cash);
                break;
            case R.id.tv_num6:
                cash += "6";
                tv_inputCash.setText(cash);
                break;
            case R.id.tv_num7:
                cash += "7";
                tv_inputCash.setText(cash);
                break;
            case R.id.tv_num8:
                cash += "8";
                tv_inputCash.setText(cash);
                break;
            case R.id.tv_num9:
                cash += "9";
                tv_inputCash.setText(cash);
                break;
            case R.id.tv_num0:
                // Leading zeros are blocked, while a zero after any other digit is accepted.
                if (cash.length() != 0) {
                    cash += "0";
                    tv_inputCash.setText(cash);
                }
                break;


            case R.id.tv_left:
                // Back returns to a new MainFragment on its home tab rather than popping this
                // page.
                convertFragment(R.id.fl_globalcontainer, new MainFragment(), Constant.HOME);
                break;
        }

    }


    /**
     * 校验金额后跳转到收款二维码或扫码页面
     */
    private void scanQRCode() {
        if (cash.isEmpty()) {
            ToastUtil.showToast(CommonUtil.isEnglish() ? "Please Input Amount" : "请输入金额");
        } else {
            // cash holds only the digits appended above, so the parse gets a plain digit string.
            double amount = Double.parseDouble(cash);
            if (amount <= 0) {
                ToastUtil.showToast(CommonUtil.isEnglish() ? "The transaction amount must be greater than zero " : "交易金额必须大于0");
            } else if (type == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("cash", cash);
                // No conversion is done on this path; the same string is passed as both the amount
                // and the yuan amount.
                bundle.putString("rmbCash", cash);
                bundle.putString("payMode", payMode);
                GatherRQCodeFragment fragment = new GatherRQCodeFragment();
                convertFragment(R.id.fl_globalcontainer, fragment, bundle, false);
            } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The answer comes back to this fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_SCAN);
            } else {
                // This point is reached only when the camera is already allowed.
                convertSetQr();

            }
        }
    }

    /**
     * 跳转到扫码页面
     */
    private void convertSetQr() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // The scan screen receives the raw digit string and the current pay mode; payMode changes
        // made after this are not passed.
        intent.putExtra("cash", cash);
        intent.putExtra("payMode",payMode);//支付方式
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_SCAN) {
            // After a grant, the permission is checked again. If it is still missing, it is
            // requested through the activity; otherwise the scan opens.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    //申请相机权限
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_SCAN);
                } else {
                    convertSetQr();
                }
            } else {
                // On denial the page stays open, and the entered amount is kept for another try.
                Toast.makeText(mActivity, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 选择支付方式之后的回调接口
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any other checked id leaves payMode unchanged.
        switch (checkedId) {
            case R.id.rb_weichatPay:
                payMode = "WECHAT";
                break;
            case R.id.rb_alipay:
                payMode = "ALIPAY";
                break;
        }
    }
}

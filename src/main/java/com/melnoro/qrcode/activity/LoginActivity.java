/*
 * Signs a merchant into the app and routes to MainActivity. If the application already holds a
 * user, or a cached login has a non-empty token, the form is skipped. Otherwise the merchant
 * number, user name and password are checked, packed into a key-sorted map with a timestamp nonce
 * and version, signed through SignUtils.signMD5 and posted to Api.Login. A successful reply goes
 * to three places other screens read back: token and secret key in preferences, the bean in the
 * LoginProtocol cache, and the user in MyApplication.
 */
package com.melnoro.qrcode.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.base.BaseActivity;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.protocol.LoginProtocol;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_merchantno;
    private EditText et_password;
    private EditText et_username;
    private TextView login;

    @Override
    protected int setView() {
        return R.layout.activity_login;
    }

    @Override
    protected void setData() {
    }

    @Override
    protected void initView() {
        // When the application already holds a user, MainActivity opens and this screen finishes
        // without binding any views, so the field references stay null in that case.
        MyApplication application = (MyApplication) getApplication();
        LoginBean userInfo = application.getUserInfo();
        if (userInfo != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            et_password = findViewById(R.id.et_password);
            et_username = findViewById(R.id.et_username);
            login = findViewById(R.id.login);
            et_merchantno = findViewById(R.id.et_merchantname);
            login.setOnClickListener(this);

            LoginProtocol loginProtocol = new LoginProtocol();

            // The cache is read under the same Api.Login key that a successful login writes in
            // onResponse.
            LoginBean cacheBean = loginProtocol.getCacheBean(Api.Login);
            // A non-empty cached token counts as a live session: MainActivity is started and the
            // cached bean becomes the application user, so later screens see it through
            // getUserInfo.
            if (cacheBean != null && cacheBean.getToken() != null && !cacheBean.getToken().isEmpty()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                application.setUserInfo(cacheBean);
            } else if (cacheBean != null && !cacheBean.getMerNo().isEmpty()) {
                et_merchantno.setText(cacheBean.getMerNo());
                et_merchantno.setFocusable(false);
                et_merchantno.requestFocus();
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                final String password = et_password.getText().toString().trim();
                String username = et_username.getText().toString().trim();
                String merNo = et_merchantno.getText().toString().trim();
                // Checks run merchant number, then user name, then password; the first empty one
                // shows its toast and no request is sent, and trimmed input of only spaces counts
                // as empty.
                if (TextUtils.isEmpty(merNo)) {
                    ToastUtil.showToast(CommonUtil.getString(R.string.no_merchantNo));
                } else if (TextUtils.isEmpty(username)) {
                    ToastUtil.showToast(CommonUtil.getString(R.string.no_username));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(CommonUtil.getString(R.string.no_password));
                } else {
                    //进度对话框
                    dialog_loading.show();
                    // The nonce is the current local time to the millisecond, a 17-digit string
                    // from the pattern yyyyMMddHHmmssSSS.
                    String nonce_str = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
                    String version = "V1.0";
                    // TreeMap keeps keys in sorted order for signMD5; the signature is computed
                    // before its own key is added, so it covers only the five request fields.
                    TreeMap<String, String> params = new TreeMap<>();
                    params.put("nonce_str", nonce_str);
                    params.put("version", version);
                    params.put("merNo", merNo);
                    params.put("userName", username);
                    params.put("password", password);
                    String signature = SignUtils.signMD5(params);
                    params.put("signature", signature);
                    //请求网络
                    OkHttpUtils.post().url(Api.Login).params(params).build().execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Both callbacks dismiss the loading dialog first, so it closes
                            // however the request ends.
                            dialog_loading.dismiss();
                            ToastUtil.showToast(CommonUtil.isEnglish() ? "Network Error!" : "网络请求失败。。。");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dialog_loading.dismiss();
                            // An empty body stops here with a toast, before any parsing.
                            if (TextUtils.isEmpty(response)) {
                                ToastUtil.showToast(CommonUtil.isEnglish() ? "Request Faild" : "请求数据失败");
                                return;
                            } else {
                                // Only the length of the body is logged, not its content.
                                LogUtil.e("LoginActivity请求到的数据", response.length() + " chars");
                            }


                            LoginBean bean = JsonUtil.parseJsonToBean(response, LoginBean.class);
                            // Success needs a parsed bean whose respCode is exactly "0000";
                            // TextUtils.equals also accepts a null code, which then falls to the
                            // failure toast.
                            if (bean != null && TextUtils.equals(bean.getRespCode(), "0000")) {
                                // PaySuccessActivity reads this "token" preference back and sends
                                // no request while it is empty.
                                PrefUtils.putString(LoginActivity.this, "token", bean.getToken());
                                LogUtil.e("LoginActivity_token", "token received");
                                // The secret key is stored before the null check, so that check
                                // only chooses which log line is written.
                                PrefUtils.putString(LoginActivity.this, "privateKey", bean.getSecretKey());
                                if (bean.getSecretKey() != null) {
                                    LogUtil.e("LoginActivity_privateKey", "privateKey received");
                                } else {
                                    LogUtil.e("LoginActivity_privateKey", "LoginActivity_privateKey是空的");
                                }
                                ToastUtil.showToast(CommonUtil.isEnglish() ? "Login Success" : "登录成功！");
                                // Caching under Api.Login is what lets initView skip the form on
                                // the next start.
                                LoginProtocol protocol = new LoginProtocol();
                                protocol.setCacheBean(Api.Login, bean);

                                MyApplication application = (MyApplication) getApplication();
                                // PaySuccessActivity takes the merchant number and supported
                                // currency from this user.
                                application.setUserInfo(bean);

                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            } else {
                                // Any other respCode, or a body that does not parse to a bean,
                                // ends here.
                                ToastUtil.showToast(CommonUtil.isEnglish() ? "Login Faild" : "登入失败");
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }


}

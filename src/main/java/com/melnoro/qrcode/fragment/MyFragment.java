/*
 * A profile page with two rows: one opens AppInfoFragment, the other asks for confirmation and
 * then logs the user out. Tapping exit calls logout(), which shows a confirmation dialog and
 * points its cancel and confirm buttons back to this fragment's onClick. Confirm runs doLogout(),
 * which posts a signed request and, on any non-empty reply, clears the session and opens
 * LoginActivity. The dialog field links these steps: logout() sets it, and every later step
 * dismisses it.
 */
package com.melnoro.qrcode.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.activity.LoginActivity;
import com.melnoro.qrcode.base.BasicFragment;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.bean.LogoutBean;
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

public class MyFragment extends BasicFragment implements View.OnClickListener {
    private LinearLayout ll_about;
    private LinearLayout ll_exit;
    /**
     * Set only by logout(); the dialog-button cases and both request callbacks dismiss it, so they
     * depend on logout() having run first.
     */
    private Dialog dialog;

    @Override
    protected int setView() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        ll_about = view.findViewById(R.id.ll_about);
        ll_exit = view.findViewById(R.id.ll_exit);
    }

    @Override
    protected void setListener() {
        ll_about.setOnClickListener(this);
        ll_exit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {
        // One listener serves both the page rows and the dialog buttons, because logout()
        // registers this fragment on the dialog's two TextViews as well.
        switch (v.getId()) {
            case R.id.ll_about:
                convertFragment(R.id.fl_globalcontainer, new AppInfoFragment());
                break;

            case R.id.ll_exit:
                logout();
                break;

            case R.id.vlogout_cancel:
                dialog.dismiss();
                break;

            case R.id.vlogout_confirm:
                doLogout();
                break;
        }
    }


    /**
     * 发起退出登录
     */
    private void doLogout() {
        // A TreeMap iterates in key order, so the parameters reach the signer in a fixed order
        // however they were inserted.
        TreeMap<String, String> params = new TreeMap<>();
        String token = PrefUtils.getString(mActivity, "token", "");
        String privateKey = PrefUtils.getString(mActivity, "privateKey", "");
        // The nonce is the current time down to milliseconds, 17 digits in all, so two taps in the
        // same millisecond produce the same value.
        params.put("nonce_str", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        params.put("version", "V1.0");
        params.put("token", token);
        // The signature is computed before its own key is added, so it covers only nonce_str,
        // version and token, using the stored private key.
        String signature = SignUtils.signData(params, privateKey);
        params.put("signature", signature);
        OkHttpUtils.post().url(Api.Logout).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure only the dialog closes; the token, keys and cached user
                // stay as they were, so the user remains logged in.
                dialog.dismiss();
                ToastUtil.showToast(CommonUtil.isEnglish() ? "Network Error!" : "网络请求失败。。。");
            }

            @Override
            public void onResponse(String response, int id) {
                // A null or empty response leaves the user logged in.
                if (response != null && !response.isEmpty()){
                    LogUtil.e("退出登入,hahahha",response);
                    LogoutBean logoutBean = JsonUtil.parseJsonToBean(response,LogoutBean.class);
                    // LoginActivity is started before the session is cleared; everything below
                    // still runs in this callback even after the new screen is on top.
                    Intent intent = new Intent(mActivity,LoginActivity.class);
                    startActivity(intent);

                    MyApplication app = (MyApplication) (mActivity.getApplication());
                    LoginBean bean = app.getUserInfo();
                    // The in-memory user is dropped, but the same bean with its token set to null
                    // is written back through LoginProtocol under Api.Login, so other cached login
                    // fields survive while the token does not.
                    app.setUserInfo(null);
                    bean.setToken(null);
                    LoginProtocol loginProtocol = new LoginProtocol();
                    loginProtocol.setCacheBean(Api.Login,bean);
                    dialog.dismiss();
                    // Finishing the host activity removes it from the back stack, so Back from the
                    // login screen cannot return here.
                    mActivity.finish();
                    // After these writes, a later read of token or privateKey gets the empty
                    // default, which other screens treat as "no token".
                    PrefUtils.putString(mActivity,"token","");
                    PrefUtils.putString(mActivity,"privateKey","");
                }
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Each call inflates a new view and replaces the dialog field, so the cancel and confirm
        // cases always act on the most recent dialog.
        View view = View.inflate(mActivity, R.layout.view_logout, null);
        dialog = createDialog(view);
        dialog.show();

        TextView view_confirm = view.findViewById(R.id.vlogout_confirm);
        view_confirm.setOnClickListener(this);
        TextView view_cancel = view.findViewById(R.id.vlogout_cancel);
        view_cancel.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // The title shows only the centre text; both side buttons are hidden, so this page has no
        // back action of its own.
        center.setText(CommonUtil.getString(R.string.mine));
        leftHide();
        rightHide();
    }
}

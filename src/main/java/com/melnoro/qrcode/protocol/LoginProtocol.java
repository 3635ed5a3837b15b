/*
 * Supplies the login request to BaseProtocol. It uses the same token-signed parameters as the home
 * request, caches under the bare URL, and parses the reply straight into a LoginBean.
 */
package com.melnoro.qrcode.protocol;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.utils.JsonUtil;
import com.melnoro.qrcode.utils.PrefUtils;
import com.melnoro.qrcode.utils.SignUtils;
import com.melnoro.qrcode.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class LoginProtocol extends BaseProtocol<LoginBean> {


    @Override
    protected String generateKey(String url) {
        return url;
    }

    @Nullable
    @Override
    protected TreeMap<String, String> getParamMap() {
        TreeMap<String, String> params = new TreeMap<>();
        String token = PrefUtils.getString(MyApplication.context, "token", "");
        String privateKey = PrefUtils.getString(MyApplication.context, "privateKey", "");

        // An empty stored token shows a toast, and null is returned instead of a parameter map.
        if (TextUtils.equals(token, "")) {
            ToastUtil.showToast("没有获取到Token");
            return null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String nonce_str = sdf.format(new Date());
            params.put("nonce_str", nonce_str); //时间戳
            params.put("version", "V1.0"); //版本号
            params.put("token",token); // token
            params.put("startPos", "1"); // 开始的数量
            // The TreeMap hands the four entries to signData in sorted key order: nonce_str,
            // startPos, token, version. The result is then stored under signature, outside the
            // signed data.
            String signature = SignUtils.signData(params,privateKey);
            params.put("signature", signature);
        }
        return params;
    }

    @Override
    protected LoginBean parseJson(String response) {

        // Parsing is handed whole to JsonUtil, and no field of the bean is checked here.
        return JsonUtil.parseJsonToBean(response, LoginBean.class);
    }

}

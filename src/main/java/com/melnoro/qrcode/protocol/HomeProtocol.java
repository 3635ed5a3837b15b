/*
 * Fetches trade records. It builds a signed POST parameter map from the stored token and private
 * key, and it parses the reply into a TradeRecodesBean. BaseProtocol caches the result under the
 * bare URL.
 */
package com.melnoro.qrcode.protocol;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.TradeDetail;
import com.melnoro.qrcode.bean.TradeRecodesBean;
import com.melnoro.qrcode.utils.JsonUtil;
import com.melnoro.qrcode.utils.PrefUtils;
import com.melnoro.qrcode.utils.SignUtils;
import com.melnoro.qrcode.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class HomeProtocol extends BaseProtocol<TradeRecodesBean> {
    @Override
    protected TradeRecodesBean parseJson(String response) {
        TradeRecodesBean tradeRecodesBean = JsonUtil.parseJsonToBean(response, TradeRecodesBean.class);
        String data = tradeRecodesBean.getData();
        JSONArray.parseArray(data, TradeDetail.class);
        return tradeRecodesBean;
    }

    @Override
    protected String generateKey(String url) {

        // The key is the URL alone, so all requests to one URL share one cache entry whatever
        // their parameters.
        return url;
    }

    @Nullable
    @Override
    protected  TreeMap<String, String> getParamMap() {
        TreeMap<String, String> params = new TreeMap<>();
        String token = PrefUtils.getString(MyApplication.context, "token", "");
        String privateKey = PrefUtils.getString(MyApplication.context, "privateKey", "");

        // With no stored token, the user sees a toast and null is returned instead of a parameter
        // map.
        if (TextUtils.equals(token, "")) {
            ToastUtil.showToast("没有获取到Token");
            return null;
        } else {
            // The nonce is the current local time down to the millisecond, 17 digits in this
            // pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String nonce_str = sdf.format(new Date());
            params.put("nonce_str", nonce_str); //时间戳
            params.put("version", "V1.0"); //版本号
            params.put("token",token); // token
            params.put("startPos", "1"); // 开始的数量
            // TreeMap keeps its keys sorted, so signData receives nonce_str, startPos, token and
            // version in that order. The signature entry is added only afterwards.
            String signature = SignUtils.signData(params,privateKey);
            params.put("signature", signature);
        }
        return params;
    }

}

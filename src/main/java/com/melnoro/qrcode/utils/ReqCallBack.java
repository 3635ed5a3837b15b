/*
 * Callback contract reporting either a typed result or an error message.
 */
package com.melnoro.qrcode.utils;

/**
 * Http返回请求接口
 */
public interface ReqCallBack<T> {

    public void onReqSuccess(T result);

    public void onReqFailed(String errorMsg);
}

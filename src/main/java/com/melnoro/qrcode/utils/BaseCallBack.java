/*
 * Abstract callback for HTTP requests with four hooks: start, success with the raw text and a
 * parsed bean, error with a response and code, and connection failure. The constructor reads the
 * type argument from the subclass's generic superclass and keeps it in type.
 */
package com.melnoro.qrcode.utils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseCallBack<T> {
    public Type type = null;

    @SuppressWarnings("unchecked")
    public BaseCallBack() {
        // 取子类声明的泛型参数类型
        Class clazz = this.getClass();
        Type[] params = null;
        if (clazz!=null) {
            Type type = clazz.getGenericSuperclass();
            // A subclass declared without a type argument has no ParameterizedType superclass, so
            // type stays null.
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                params = pt.getActualTypeArguments();
            }
        }
        if (params != null && params.length>0) {
            // Only the first type argument is kept.
            this.type = params[0];
        }
    }

    //请求开始
    public abstract void onStart(Request request);

    //成功
    public abstract void onSuccess(String response, T bean);

    //失败
    public abstract void onError(Response response, int errorCode, Exception e);

    //链接失败
    public abstract void onFailure(Call call, IOException e);
}

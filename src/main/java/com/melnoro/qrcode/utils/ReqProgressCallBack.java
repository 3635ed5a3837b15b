/*
 * Extends the result callback with progress updates as total and current counts.
 */
package com.melnoro.qrcode.utils;

/**
 * 文件上传接口(有进度)
 */
public interface ReqProgressCallBack<T> extends ReqCallBack<T> {

    public void onProgress(long total, long current);

}

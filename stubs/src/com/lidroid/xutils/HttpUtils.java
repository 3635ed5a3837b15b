/*
 * Stand-in for the xUtils library's HttpUtils (not served by any registry): downloads a file with
 * okhttp3 in the background, resuming a partial file with a Range request, and reports to the
 * callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This stub returns nothing, unlike xUtils, whose download returns an HttpHandler that the
     * caller can use to cancel the transfer.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final RequestCallBack<File> callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    long existing = autoResume && file.exists() ? file.length() : 0;
                    Request.Builder request = new Request.Builder().url(url);
                    if (existing > 0) {
                        request.header("Range", "bytes=" + existing + "-");
                    }
                    Response response = client.newCall(request.build()).execute();
                    try {
                        if (!response.isSuccessful()) {
                            fail(new HttpException(response.code(), response.message()), response.message());
                            return;
                        }
                        boolean append = response.code() == 206;
                        long done = append ? existing : 0;
                        long length = response.body().contentLength();
                        final long total = length < 0 ? -1 : done + length;
                        file.getParentFile().mkdirs();
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(file, append);
                        try {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                done += read;
                                final long current = done;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onLoading(total < 0 ? current : total, current, false);
                                    }
                                });
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        response.close();
                    }
                    final ResponseInfo<File> info = new ResponseInfo<>(file);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    fail(new HttpException(0, e.toString()), e.toString());
                }
            }

            private void fail(final HttpException exception, final String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(exception, message);
                    }
                });
            }
        }).start();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

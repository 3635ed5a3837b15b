/*
 * Wraps one shared OkHttp client for the app's GET, POST, PUT and DELETE calls to server
 * endpoints. The four requestInterface methods turn a RequestModel into a Request through
 * buildRequest and hand it to doRequest, which sends it asynchronously and reports the outcome to
 * a BaseCallBack. The client, the Gson parser and the main-thread Handler are static and are set
 * only by the constructor, so getInstance must have run before any request is sent. Success, error
 * and failure callbacks are posted to the main thread, while onStart runs on the caller's thread.
 */
package com.melnoro.qrcode.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.RequestModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * OkHttp封装类
 */
public class OkHttpHelper {

    /**
     * Shared by every request; null until the first getInstance call runs the constructor.
     */
    private static OkHttpClient okHttpClient = null;
    private static OkHttpHelper okHttpHelper = null;
    private static Gson gson;
    /**
     * Bound to the main looper so that results arriving on OkHttp's background threads reach the
     * UI thread.
     */
    private static  Handler mHandler;

    public static enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Builds the client with 15 s connect, 30 s read and 60 s write timeouts and trusts the
     * certificate in the raw ssl resource. Each construction replaces the static client, parser
     * and handler for all callers.
     */
    public OkHttpHelper(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);
        // Delegates to OkHttp's default hostname check, so the host must still match the name in
        // the server certificate.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                return OkHostnameVerifier.INSTANCE.verify(hostname, sslSession);
            }
        });
        builder.sslSocketFactory(getSSLSocketFactory(MyApplication.context.getResources().openRawResource(R.raw.ssl)));
        okHttpClient = builder.build();
        gson = new Gson();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the instance lazily on the first call; later calls return that same instance.
     */
    public static OkHttpHelper getInstance(Context context) {
        if (okHttpHelper == null) {
            okHttpHelper = new OkHttpHelper(context);
        }
        return okHttpHelper;
    }

    /**
     * Loads each stream as an X.509 certificate into an empty in-memory key store under the
     * aliases "0", "1" and so on, then builds a TLS context whose trust manager accepts servers
     * chaining to those certificates. Any exception is printed and null is returned.
     */
    public static SSLSocketFactory getSSLSocketFactory(InputStream... certificates) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty store; entries cannot be added to a key store before
            // it is loaded.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, cf.generateCertificate(certificate));

                // Each stream is closed once its certificate is read; errors while closing are
                // ignored.
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // No key managers are given, so the client presents no certificate of its own.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    /**
     * 执行请求
     *
     * @param request
     * @param callBack
     */
    public static void doRequest(final Request request, final BaseCallBack callBack) {
        // onStart fires synchronously before the network check, so it is called even when the
        // request is never sent.
        callBack.onStart(request);//开始请求回调
        if (TANetWorkUtil.isNetworkAvailable(MyApplication.context)) {
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    callbackFailure(callBack, call, e);
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        // string() reads the whole body and closes it, so it is read once here and
                        // reused for logging and parsing.
                        String body = response.body().string();
                        Log.e("url:", response.request().url().uri().toURL().toString());
                        Log.e("result:", body);

                        // String targets receive the raw body unparsed; any other type is parsed
                        // with Gson, and a JsonParseException is reported as an error with code
                        // -100 instead of a success.
                        if (callBack.type == String.class) {
                            callbackSuccess(callBack, body, request);
                        } else {
                            try {
                                Object object = gson.fromJson(body, callBack.type);
                                callbackSuccess(callBack, body, object);
                            } catch (JsonParseException e) {//Json解析的错误
                                callbackError(callBack, response, -100, e);
                            }
                        }
                    } else {
                        // Non-2xx responses report the HTTP status as the error code, for example
                        // 404.
                        callbackError(callBack, response, response.code(), null);
                    }
                }
            });
        } else {
            // When offline, both onError with code -200 and onFailure with a null call and
            // exception are posted, and a toast is shown.
            callbackError(callBack, null, -200, null);
            callbackFailure(callBack, null, null);
            ToastUtil.showToast("网络不可用");
        }
    }

    /**
     * get 请求
     *
     * @param serverApi
     * @param model
     * @param callBack
     */
    public static void requestInterface_GET(String serverApi, RequestModel model, BaseCallBack callBack) {
        // The four entry points differ only in the HttpMethod passed to buildRequest.
        Request request = buildRequest(serverApi, model, HttpMethod.GET);
        doRequest(request, callBack);
    }

    /**
     * post请求
     *
     * @param serverApi
     * @param model
     * @param callBack
     */
    public static void requestInterface_POST(String serverApi, RequestModel model, BaseCallBack callBack) {
        Request request = buildRequest(serverApi, model, HttpMethod.POST);
        doRequest(request, callBack);
    }

    /**
     * put请求
     *
     * @param serverApi
     * @param model
     * @param callBack
     */
    public static void requestInterface_PUT(String serverApi, RequestModel model, BaseCallBack callBack) {
        Request request = buildRequest(serverApi, model, HttpMethod.PUT);
        doRequest(request, callBack);
    }

    /**
     * delete请求
     *
     * @param serverApi
     * @param model
     * @param callBack
     */
    public static void requestInterface_DELETE(String serverApi, RequestModel model, BaseCallBack callBack) {
        Request request = buildRequest(serverApi, model, HttpMethod.DELETE);
        doRequest(request, callBack);
    }

    /**
     * 构建请求
     *
     * @param serverApi
     * @param model
     * @param httpMethod
     * @return
     */
    private static Request buildRequest(String serverApi, RequestModel model, HttpMethod httpMethod) {
        Request.Builder builder = new Request.Builder();
        if (httpMethod == HttpMethod.GET) {
            // setGetUrlParams prefixes every pair with "&", so for {id=5} the URL becomes the base
            // URL plus "?&id=5".
            String params = setGetUrlParams(model.getmData());
            String url;
            if (StringUtils.isEmpty(params)) {
                url = ApkConstant.getServerApiUrl(serverApi);
            } else {
                url = ApkConstant.getServerApiUrl(serverApi) + "?" + params;
            }
            builder.url(url);
            builder.get();
        } else if (httpMethod == HttpMethod.POST) {
            // POST sends a multipart form, the only body here that can carry files.
            builder.url(ApkConstant.getServerApiUrl(serverApi));
            RequestBody requestBody = getRequestParams(model);
            builder.post(requestBody);
        } else if (httpMethod == HttpMethod.PUT) {
            // PUT and DELETE append "?" to the base URL and send the data as a URL-encoded form
            // body.
            builder.url(ApkConstant.getServerApiUrl(serverApi) + "?");
            RequestBody requestBody = putRequestParams(model);
            builder.put(requestBody);
        } else if (httpMethod == HttpMethod.DELETE) {
            builder.url(ApkConstant.getServerApiUrl(serverApi) + "?");
            RequestBody requestBody = putRequestParams(model);
            builder.delete(requestBody);
        }
        return builder.build();
    }

    private void printRequestUrl(String url) {
    }

    /**
     * Values go through String.valueOf, so a null value becomes "null", and are URI-encoded while
     * keys are not. Pair order follows the map's iteration order; a null or empty map yields "".
     */
    public static String setGetUrlParams(Map<String, Object> mapParams) {
        String strParams = "";
        if (mapParams != null) {
            for (Map.Entry<String, Object> entry : mapParams.entrySet()) {
                strParams += "&" + entry.getKey() + "=" + Uri.encode(String.valueOf(entry.getValue()));
            }
        }
        return strParams;
    }

    /**
     * put/delete请求时的参数设置
     */
    public static RequestBody putRequestParams(RequestModel model) {
        // FormBody encodes names and values itself, so no manual encoding is done here; files in
        // the model are not sent.
        FormBody.Builder builder = new FormBody.Builder();
        // model must not be null; only its data map is read.
        Map<String, Object> mapParams = model.getmData();
        if (mapParams != null) {
            for (Map.Entry<String, Object> entry : mapParams.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));//putrequest的请求不用加上mimeType(img).
            }
        }
        return builder.build();
    }

    /**
     * post请求时的参数设置
     *
     * @param model
     * @return
     */
    public static RequestBody getRequestParams(RequestModel model) {
        // Text fields are added first, then each file as a part named by its map key, with the
        // file's name as filename.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        Map<String, Object> mapParams = model.getmData();
        Map<String, File> fileMap = model.getmDataFile();
        if (mapParams != null) {
            for (Map.Entry<String, Object> entry : mapParams.entrySet()) {
                multipartBodyBuilder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (fileMap != null) {
            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                // Every file is labelled image/png whatever its real type; the body reads from
                // disk when the request is written, so the file must still exist then.
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), entry.getValue());
                multipartBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue().getName(), fileBody);
            }
        }
        return multipartBodyBuilder.build();
    }

    /**
     * 请求成功的回调
     *
     * @param callBack
     */

    private static void callbackSuccess(final BaseCallBack callBack, final String response, final Object object) {
        // Posting to the main-looper handler moves the user callback off OkHttp's dispatcher
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(response, object);
            }
        });
    }

    /**
     * 请求出错的回调（响应码错误、Json解析错误或网络不可用）
     */
    private static void callbackError(final BaseCallBack callBack, final Response response, final int responseCode, final Exception e) {
        // response is null in the offline case, and e is null for HTTP status errors.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(response, responseCode, e);
            }
        });
    }

    /**
     * 请求失败的回调
     */
    private static void callbackFailure(final BaseCallBack callBack, final Call call, final IOException e) {
        // call and e are both null when the network check failed before sending.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(call, e);
            }
        });
    }

}

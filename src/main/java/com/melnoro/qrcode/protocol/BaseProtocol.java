/*
 * Loads a RESTYPE result for a URL by checking three levels in order: an in-memory string map on
 * the application object, a file on disk, then an HTTP POST. All three use one key from the
 * subclass's generateKey, which serves as the map key and as the file name under the "json"
 * directory. A network success fills both caches, and a fresh disk hit fills the memory map, so
 * later calls stop earlier. Subclasses supply the key, the POST parameters and parseJson.
 */
package com.melnoro.qrcode.protocol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.config.Constant;
import com.melnoro.qrcode.utils.FileUtils;
import com.melnoro.qrcode.utils.IOUtils;
import com.melnoro.qrcode.utils.LogUtil;
import com.melnoro.qrcode.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;

/**
 * 基类
 */

public abstract class BaseProtocol<RESTYPE> {

    /**
     * Returns the first non-null result of memory, disk and network. An IOException from the
     * network call reaches the caller, while a non-success HTTP status yields null.
     */
    public RESTYPE loadData(String url) throws IOException {

        //从内存中加载数据
        RESTYPE result = loadDataFromMem(url);
        if (result != null) {
            LogUtil.e("从内存加载了数据-->", generateKey(url));
            return result;
        }

        //从本地加载数据
        result = loadDataFromLocal(url);
        if (result != null) {
            LogUtil.e("从本地加载了数据-->", getCacheFile(url).getAbsolutePath());
            LogUtil.e("result不是空的呀。。。。。。。。。。","result不是空的呀。。。。。。。。。。");
            return result;
        } else {
            LogUtil.e("result是空的呀。。。。。。。。。。","result是空的呀。。。。。。。。。。");
            //从网络加载数据
            return loadDataFromNet(url);
        }

    }


    private RESTYPE loadDataFromMem(String url) {
        MyApplication application = (MyApplication) UIUtils.getContext();
        Map<String, String> cache = application.getMemProtocolCacheMap();
        String key = generateKey(url);
        // Memory entries carry no timestamp, so once stored they are returned with no age check.
        if (cache.containsKey(key)) {
            String json = cache.get(key);
            return parseJson(json);
        }
        return null;
    }
    private RESTYPE loadDataFromLocal(String url) {
        LogUtil.e("loadDataFromLocal","我准备开始读取文件数据了");
        BufferedReader bufferedReader = null;
        try {
            File cacheFile = getCacheFile(url);
            Log.e("Local—cacheFile",cacheFile.getAbsolutePath());
            if (cacheFile.exists()) {
                LogUtil.e("本地的缓存存在","本地的缓存存在");
                bufferedReader = new BufferedReader(new FileReader(cacheFile));

                // 获取时间
                String timeString = bufferedReader.readLine();
                LogUtil.e("缓存生成的时间",timeString);
                // A missing or non-numeric first line throws here. The catch below swallows it and
                // returns null, which sends loadData on to the network.
                Long time = Long.parseLong(timeString);

                //判断存活时间 (缓存不要超过五分钟)
                if ((System.currentTimeMillis() - time) < Constant.PROTOCOLTIMEOUT) {
                    String jsonResponse = bufferedReader.readLine();

                    //包存这份缓存到内存里面 每存入一次都是一次新的
                    MyApplication application = (MyApplication) UIUtils.getContext();
                    Map<String, String> cache = application.getMemProtocolCacheMap();
                    // Copying the JSON into memory makes the next loadData for this key stop at
                    // the first level.
                    cache.put(generateKey(url), jsonResponse);
                    LogUtil.e("保存磁盘数据到内存-->", generateKey(url));
                    Log.e("我读取了缓存数据",jsonResponse);
                    return parseJson(jsonResponse);
                }

            } else {
                LogUtil.e("本地的文件不存在啊","本地的文件不存在啊");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(bufferedReader);
        }
        return null;
    }

    private RESTYPE loadDataFromNet(String url) throws IOException {
            TreeMap<String, String> paramMap = getParamMap();
            // This call is synchronous and blocks the calling thread until the response arrives.
            Response response = OkHttpUtils.post().url(url).params(paramMap).build().execute();
            if (response.isSuccessful()) {
                // A response body can be read only once, so the text is kept here and reused for
                // both caches and for parsing.
                String resJsonString = response.body().string();
                LogUtil.e("从网络上请求到的数据", resJsonString);
                //缓存一份到内存
                MyApplication application = (MyApplication) UIUtils.getContext();
                Map<String, String> cache = application.getMemProtocolCacheMap();
                cache.put(generateKey(url), resJsonString);
                LogUtil.e("保存网络数据到内存-->", generateKey(url));
                LogUtil.e("保存数据到本地-->", getCacheFile(url).getAbsolutePath());
                BufferedWriter bw = null;
                try {

                    File cacheFile = getCacheFile(url);
                    Log.e("Net—cacheFile",cacheFile.getAbsolutePath());
                    bw = new BufferedWriter(new FileWriter(cacheFile));
                    // The time is written first so that loadDataFromLocal reads it as the first
                    // line and can judge the file's age.
                    bw.write("" + System.currentTimeMillis());
                    bw.newLine();
                    bw.write(resJsonString);
                    LogUtil.e("成功写进本地了",resJsonString);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e("写入失败",resJsonString);
                } finally {
                    IOUtils.close(bw);
                }
                return parseJson(resJsonString);

            } else {
                response.close();
                return null;
            }

    }

    /**
     * 解析json获得需要的数据 子类实现
     *
     * @param response
     * @return
     */
    protected abstract RESTYPE parseJson(String response);

    @NonNull
    private File getCacheFile(String url) {
        String cacheDir = FileUtils.getDir("json");
        String cacheName = generateKey(url);
        return new File(cacheDir, cacheName);
    }

    @Nullable
    protected abstract TreeMap<String, String> getParamMap();

    protected abstract String generateKey(String url);


    /**
     * 存入缓存
     * @param mUrl 请求地址
     * @param obj  bean对象
     * @param <T>
     */
    public <T> void setCacheBean(String mUrl, T obj) {
        String cacheDir = FileUtils.getDir("json");
        String cacheName = generateKey(mUrl);
        File cacheFile = new File(cacheDir, cacheName);
        FileUtils.writeCachBean(cacheFile.getPath(), obj);

    }

    /**
     * 获取缓存对象
     * @param mUrl 请求地址
     * @param <T>
     * @return
     */
    public <T> T getCacheBean(String mUrl) {
        String cacheDir = FileUtils.getDir("json");
        String cacheName = generateKey(mUrl);
        File cacheFile = new File(cacheDir, cacheName);

        return FileUtils.getCachBean(cacheFile.getPath());
    }

}

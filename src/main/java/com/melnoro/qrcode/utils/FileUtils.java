/*
 * Finds folders under the app's files directory and saves or loads one Java-serialized object per
 * file; failures are printed, never thrown.
 */
package com.melnoro.qrcode.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件工具: 应用目录和序列化对象的缓存
 */
public class FileUtils {

    /**
     * 应用文件目录下名为name的文件夹, 不存在时创建
     */
    public static String getDir(String name) {
        File dir = new File(UIUtils.getContext().getFilesDir(), name);
        // Returns the path whether the folder was just created or already existed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 把对象序列化到path, 缺少的上级目录会被创建
     */
    public static void writeCachBean(String path, Object obj) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            // The object must be Serializable; any exception is printed and swallowed, so callers
            // are not told that the write failed.
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on success and failure alike.
            IOUtils.close(out);
        }
    }

    /**
     * 读取path中序列化的对象, 没有或读取失败返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCachBean(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
            // caller assigns the result, not here.
            return (T) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.close(in);
        }
    }
}

/*
 * Closes a stream that may be null, printing an IOException instead of throwing it, so finally
 * blocks can call it without their own try.
 */
package com.melnoro.qrcode.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public class IOUtils {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

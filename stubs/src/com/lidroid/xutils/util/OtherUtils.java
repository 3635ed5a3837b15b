/*
 * Stand-in for the xUtils library's OtherUtils (not served by any registry): the app's cache
 * folder for a name, as a path ending in a separator.
 */
package com.lidroid.xutils.util;

import android.content.Context;

import java.io.File;

public class OtherUtils {
    public static String getDiskCacheDir(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), dirName);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}

/*
 * Stand-in for the autolayout library's AutoUtils (not served by any registry): scales a view's
 * pixel sizes (layout size, margins, padding, text size) by the screen width over the design width
 * that the manifest's meta-data "design_width" gives, once per view.
 */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {
    private static final Set<View> scaled = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static void auto(View view) {
        if (view == null || !scaled.add(view)) {
            return;
        }
        float factor = factor(view.getContext());
        if (factor == 1f) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = scale(params.width, factor);
            params.height = scale(params.height, factor);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
                m.setMargins(scale(m.leftMargin, factor), scale(m.topMargin, factor),
                        scale(m.rightMargin, factor), scale(m.bottomMargin, factor));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(scale(view.getPaddingLeft(), factor), scale(view.getPaddingTop(), factor),
                scale(view.getPaddingRight(), factor), scale(view.getPaddingBottom(), factor));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * factor);
        }
    }

    /** Sizes below zero are MATCH_PARENT or WRAP_CONTENT and stay as they are. */
    private static int scale(int px, float factor) {
        return px > 0 ? Math.round(px * factor) : px;
    }

    private static float factor(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int designWidth = info.metaData == null ? 0 : info.metaData.getInt("design_width");
            if (designWidth <= 0) {
                return 1f;
            }
            return context.getResources().getDisplayMetrics().widthPixels / (float) designWidth;
        } catch (PackageManager.NameNotFoundException e) {
            return 1f;
        }
    }
}

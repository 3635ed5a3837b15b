/*
 * A FrameLayout that holds a progress bar, a tap-to-retry text and the subclass's success view,
 * with show() keeping exactly one of them visible. Each load runs loadData on a new thread, then
 * switches views on the UI thread. The result decides the view: null means failure, anything else
 * means success.
 */
package com.melnoro.qrcode.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnoro.qrcode.utils.CommonUtil;

/**
 * 加载页面: 先显示加载中, 在子线程里执行loadData(), 回到主线程后结果不为空显示成功界面,
 * 为空显示可重试的错误界面. 创建时就开始加载, 成功界面在第一次loadData()之前已经创建好.
 */
public abstract class LoadingPage extends FrameLayout {

    private final View loadingView;
    private final View errorView;
    private final View successView;

    public LoadingPage(Context context) {
        super(context);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView retry = new TextView(context);
        // The language of this text is fixed by CommonUtil.isEnglish when the page is built.
        retry.setText(CommonUtil.isEnglish() ? "Load failed, tap to retry" : "加载失败, 点击重试");
        retry.setGravity(Gravity.CENTER);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataAndRefreshPage();
            }
        });
        errorView = retry;
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Called from the LoadingPage constructor, so createSuccessView and the first loadData run
        // before the subclass's own field initializers and constructor body, and cannot use
        // anything set there.
        successView = createSuccessView();
        addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadDataAndRefreshPage();
    }

    /**
     * 重新加载数据并刷新界面
     */
    public void loadDataAndRefreshPage() {
        show(loadingView);
        // Each call starts its own thread; overlapping calls are not merged, and whichever
        // finishes last decides the view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = loadData();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    result = null;
                }
                // Only this flag reaches the UI thread; the result object is dropped, so a
                // subclass must keep what it loaded itself.
                final boolean success = result != null;
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        show(success ? successView : errorView);
                    }
                });
            }
        }).start();
    }

    private void show(View shown) {
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
        successView.setVisibility(shown == successView ? VISIBLE : GONE);
    }

    /**
     * 在子线程中加载数据, 返回null表示失败
     */
    public abstract Object loadData();

    /**
     * 成功时显示的View
     */
    public abstract View createSuccessView();
}

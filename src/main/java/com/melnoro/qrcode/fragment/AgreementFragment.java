/*
 * Shows the page whose address arrives under the "url" argument in a WebView with JavaScript
 * enabled, and hides the progress bar once loading finishes. The left title button goes back to
 * AppInfoFragment.
 */
package com.melnoro.qrcode.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.BasicFragment;
import com.melnoro.qrcode.utils.CommonUtil;

/**
 * 协议页面
 */
public class AgreementFragment extends BasicFragment implements View.OnClickListener {
	private WebView mWebView;

	private ProgressBar mProgress;

	@Override
	protected int setView() {
		return R.layout.fragment_agreement;
	}

	@Override
	protected void initView() {
		mWebView = view.findViewById(R.id.wv_webview);
		mProgress = view.findViewById(R.id.pb_agreement_detail);
	}

	@Override
	protected void initData() {
		Bundle arguments = getArguments();
		String url = (String) arguments.get("url");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser. Its onPageFinished hides the spinner.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				mProgress.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		rightHide();
		leftShow();
		// The back listener is set here because setListener is left empty.
		left.setOnClickListener(this);
		center.setText(CommonUtil.getString(R.string.travelpay_agreement));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			convertFragment(R.id.fl_globalcontainer, new AppInfoFragment());
			break;
		}
	}
}

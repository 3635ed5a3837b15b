/*
 * About screen with three actions routed through one onClick. The update row starts
 * AppUpgradeService, the agreement text opens AgreementFragment with a fixed address in its
 * arguments, and the left title button returns to MainFragment with the MINE index.
 */
package com.melnoro.qrcode.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.BasicFragment;
import com.melnoro.qrcode.config.Constant;
import com.melnoro.qrcode.utils.AppUpgradeService;
import com.melnoro.qrcode.utils.CommonUtil;

/**
 * 关于Fragment
 */
public class AppInfoFragment extends BasicFragment implements View.OnClickListener {

	private LinearLayout ll_updateVersion;
	private TextView tv_agreement;

    private Dialog dialog;

	@Override
	protected int setView() {
		return R.layout.fragment_appinfo;
	}

	@Override
	protected void initView() {
		ll_updateVersion = view.findViewById(R.id.ll_updateVersion);
		tv_agreement = view.findViewById (R.id.tv_agreement);
	}


	@Override
	protected void setListener() {
		ll_updateVersion.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_updateVersion:
			updateVersion();
			break;
		case R.id.tv_agreement:
			checkAgreement();
			break;
		case R.id.tv_left:
			convertFragment(R.id.fl_globalcontainer, new MainFragment(), Constant.MINE);
			break;
		case R.id.tv_cancel:
			dialog.dismiss();
			break;
		}
	}

	private void checkAgreement() {
		Bundle bundle = new Bundle();
		// The "url" key must match the key AgreementFragment.initData reads from its arguments.
		bundle.putString("url", "https://www.merchant-gateway.example/agreement.htm");
		convertFragment(R.id.fl_globalcontainer, new AgreementFragment(), bundle);
	}

	private void updateVersion() {
		// The update check itself runs in the service. Tapping again calls startService again,
		// which Android delivers to an already running service rather than creating a second
		// instance.
		mActivity.startService(new Intent(mActivity, AppUpgradeService.class));
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		rightHide();
		leftShow();
		// This listener is registered here, after super.initTitle, rather than in setListener.
		left.setOnClickListener(this);
		center.setText(CommonUtil.getString(R.string.about_travelpay));
	}


}

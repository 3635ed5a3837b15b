/*
 * Detail screen for one trade. initData takes the TradeDetail stored under the "account" argument
 * and fills the four text views that initView looks up, so it relies on initView having run first.
 * The left title button returns to MainFragment with the RECORDS index.
 */
package com.melnoro.qrcode.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.BasicFragment;
import com.melnoro.qrcode.bean.TradeDetail;
import com.melnoro.qrcode.config.Constant;
import com.melnoro.qrcode.utils.CommonUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 账户，具体到某个交易,详情界面
 */
public class AccountDetailFragment extends BasicFragment implements View.OnClickListener {

	private TextView tv_cash;
	private TextView tv_orderNum;
	private TextView tv_createTime;
	private TextView tv_tradeStatus;

	@Override
	protected int setView() {
		return R.layout.fragment_accountdetail;
	}

	@Override
	protected void initView() {
		tv_cash = view.findViewById(R.id.tv_cash);
		tv_orderNum = view.findViewById(R.id.tv_orderNum);
		tv_createTime = view.findViewById(R.id.tv_createTime);
		tv_tradeStatus = view.findViewById(R.id.tv_tradeStatus);
	}

	@Override
	protected void initData() {
		Bundle arguments = getArguments();
		// Requires arguments that carry a TradeDetail under "account"; if there are no arguments,
		// this line throws.
		TradeDetail tradeDetail = (TradeDetail) arguments.get("account");
		// fkAmount counts hundredths, and null is shown as zero: 12345 becomes "123.45". The
		// currency code follows directly in English, or the currency name otherwise.
		tv_cash.setText(new DecimalFormat("0.00").format((tradeDetail.getFkAmount() == null ? 0 : tradeDetail.getFkAmount()) / 100.0)+(CommonUtil.isEnglish() ?tradeDetail.getFkCurrency() : tradeDetail.getFkCurrencyName()));
		tv_orderNum.setText(tradeDetail.getOrderNo());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// orderTime must be set, because the formatter receives it directly.
		tv_createTime.setText(sdf.format(tradeDetail.getOrderTime()));
		// The getter also overwrites the bean's stored state with this localized text.
		tv_tradeStatus.setText(tradeDetail.getOrderState());


	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		leftShow();
		rightHide();
		center.setText(CommonUtil.getString(R.string.trade_detail));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			convertFragment(R.id.fl_globalcontainer, new MainFragment(), Constant.RECORDS);
			break;
		}
	}
}

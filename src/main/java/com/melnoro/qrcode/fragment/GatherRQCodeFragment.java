/*
 * Shows a payment QR code. initData, run from onAttach, reads the "cash", "rmbCash" and "payMode"
 * arguments and the logged-in user. initView then calls getTransformExRate, which posts a signed
 * conversion request and, only on respCode "0000", calls getData. getData posts a signed order
 * built from the converted amounts and, when the reply carries a code URL, draws it as a bitmap
 * and shows the amount with its currency symbol. The two requests must run in that order, because
 * getData reads the rateBean that the conversion reply fills.
 */
package com.melnoro.qrcode.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.BasicFragment;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.bean.QRcodeBean;
import com.melnoro.qrcode.bean.RateBean;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.config.Constant;
import com.melnoro.qrcode.utils.CommonUtil;
import com.melnoro.qrcode.utils.GenerateRQCodeUtils;
import com.melnoro.qrcode.utils.JsonUtil;
import com.melnoro.qrcode.utils.LogUtil;
import com.melnoro.qrcode.utils.PrefUtils;
import com.melnoro.qrcode.utils.SignUtils;
import com.melnoro.qrcode.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 展示支付二维码的fragment
 */
public class GatherRQCodeFragment extends BasicFragment implements View.OnClickListener {

	private ImageView rqcode;
	private QRcodeBean rqcodeBean;
	private String RQCodeInfo;
	private String payMode;

	private TextView tv_setCash;


	private String cash;

	private LoginBean loginBean;
	private RateBean rateBean;

	private String rmbMoney;

	/**
	 * Reading the arguments here fills cash, rmbMoney and payMode before the view exists, so they
	 * are ready when initView starts the conversion request.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		initData();
	}

	@Override
	protected void initView() {
		rqcode = view.findViewById(R.id.iv_rqcode);
		tv_setCash = view.findViewById(R.id.tv_setCash);

		getTransformExRate();//涉及到两条接口，一条换算后的金额、一条生成二维码

	}

	@Override
	protected int setView() {
		return R.layout.fragment_rqcode;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		leftShow();
		center.setText(CommonUtil.getString(R.string.pay_to_merchant));
		rightHide();
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			cash = (String) bundle.get("cash");
			rmbMoney = (String) bundle.get("rmbCash");
			payMode = (String) bundle.get("payMode");
		} else {
			LogUtil.e(TAG, "传过来的bundle是空");
		}

		MyApplication app = (MyApplication) getActivity().getApplication();
		// Both requests read the supported currency from this bean, so it must be non-null before
		// initView runs.
		loginBean = app.getUserInfo();      //登录返回的用户信息
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		rqcode.setOnClickListener(this);
		tv_setCash.setOnClickListener(this);
	}

	/**
	 * Maps a currency code to its display symbol, such as "USD" to "$". Codes not in the table,
	 * like "SGD", come back unchanged, and null comes back as null. The table is rebuilt on every
	 * call.
	 */
	@Override
	public String getCurrentCoin(String coinType) {
		Map<String, String> dicCoinFlag = new HashMap<String, String>();
		dicCoinFlag.put("USD", "$");
		dicCoinFlag.put("CNY", "¥");
		dicCoinFlag.put("JPY", "J￥");
		dicCoinFlag.put("EUR", "€");
		dicCoinFlag.put("GBP", "￡");
		dicCoinFlag.put("DEM", "DM");
		dicCoinFlag.put("CHF", "SF");
		dicCoinFlag.put("FRF", "FF");
		dicCoinFlag.put("CAD", "CAN$");
		dicCoinFlag.put("AUD", "A$");
		dicCoinFlag.put("HKD", "HK$");
		dicCoinFlag.put("ATS", "ASCH");
		dicCoinFlag.put("FIM", "FMK");
		dicCoinFlag.put("BEF", "BF");
		dicCoinFlag.put("LIT", "ITL");
		dicCoinFlag.put("KRW", "₩");
		return (dicCoinFlag.containsKey(coinType)) ? dicCoinFlag.get(coinType) : coinType;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_setCash:
				SetCashKeysFragment cashKeysFragment = new SetCashKeysFragment();
				cashKeysFragment.setType(1);
				convertFragment(R.id.fl_globalcontainer, cashKeysFragment);
				break;
			case R.id.tv_left:
				convertFragment(R.id.fl_globalcontainer, new MainFragment(), Constant.HOME);
				break;
		}
	}

	/**
	 * Needs rateBean from a successful conversion, so only the success branch of
	 * getTransformExRate calls it. An empty token ends the method silently, with no request and no
	 * message.
	 */
	private void getData() {
		// A TreeMap holds the keys in sorted order, and that is the order any iteration inside
		// SignUtils.signMD5 will see.
		TreeMap<String, String> params = new TreeMap<String, String>();
		String token = PrefUtils.getString(mActivity, "token", "");
		LogUtil.e("PaySuccessActivitytoken", TextUtils.isEmpty(token) ? "empty" : "present");
		if (TextUtils.equals(token, "")) {
			return;
		}

		// nonce_str and orderNo are both 17-digit millisecond timestamps taken from separate new
		// Date() calls, so they usually match but can differ by a millisecond.
		params.put("nonce_str", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		params.put("version", "V1.0");
		params.put("token", token);
		params.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		params.put("payType", payMode);
		// cnyAmount is the converted amount and fkAmount the source amount, both as the conversion
		// reply returned them.
		params.put("cnyAmount", rateBean.getToAmount());
		params.put("fkAmount", rateBean.getAmount());
		params.put("fkCurrency", loginBean.getSupportCurrency());
		params.put("commodityName", loginBean.getMerNo());

		// The signature is computed before it is added, so it covers every other parameter but not
		// itself.
		String signature = SignUtils.signMD5(params);
		LogUtil.e("GatherRQCodeFragmentsignature", signature);
		params.put("signature", signature);

		OkHttpUtils.post()
				.url(Api.Unifiedorder)
				.params(params)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtil.showToast("网络请求失败。。。");
					}

					@Override
					public void onResponse(String response, int id) {

						if (response != null && !response.equals("")) {
							LogUtil.e("GatherRQCodeFragment请求到的数据", response);

							rqcodeBean = JsonUtil.parseJsonToBean(response, QRcodeBean.class);
							String respCode = rqcodeBean.getRespCode();
							LogUtil.e("respCode", respCode);

							RQCodeInfo = rqcodeBean.getCodeUrl();

							// A missing or empty code URL is treated as failure, and the server's
							// message is shown instead.
							if (RQCodeInfo == null || RQCodeInfo.isEmpty()) {
								ToastUtil.showToast(rqcodeBean.getRespDesc());

							} else {
								CommonUtil.runOnUIThread(new Runnable() {
									@Override
									public void run() {
										// The layout's width and height are used as pixel sizes
										// for the bitmap, so the image view needs fixed dimensions
										// in its layout rather than match_parent or wrap_content.
										ViewGroup.LayoutParams layoutParams = rqcode.getLayoutParams();
										int qrcodeWidth = layoutParams.width;
										int qrcodeHeight = layoutParams.height;
										Bitmap bitmap = GenerateRQCodeUtils.generateBitmap(RQCodeInfo, qrcodeWidth, qrcodeHeight);
										rqcode.setImageBitmap(bitmap);
										LogUtil.e("MyRQCodeFragment", RQCodeInfo);
										//金额以分为单位，这里转换为两位小数的格式
										Long total = Long.parseLong(cash);
										DecimalFormat df = new DecimalFormat("0.00");
										// cash must be a whole-number string: "12345" gives
										// "123.45", shown as "$123.45" for USD. The amount
										// displayed is cash, not the converted amount.
										String first = df.format((double) total / 100);
										tv_setCash.setText(getCurrentCoin(loginBean.getSupportCurrency()) + first);
									}
								});
							}
						} else {
							ToastUtil.showToast("我没有请求到数据");
						}
					}
				});
	}

	/**
	 * Requires both cash and rmbMoney from the arguments and shows a toast otherwise; an empty
	 * token returns silently. rmbMoney is sent as the amount to convert from the user's supported
	 * currency into CNY.
	 */
	private void getTransformExRate() {
		if (cash != null && rmbMoney != null) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			String token = PrefUtils.getString(mActivity, "token", "");
			LogUtil.e("PaySuccessActivitytoken", TextUtils.isEmpty(token) ? "empty" : "present");

			if (TextUtils.equals(token, "")) {
				return;
			}

			params.put("nonce_str", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
			params.put("version", "V1.0");
			params.put("token", token);
			params.put("amount", rmbMoney);
			params.put("fromCurrency", loginBean.getSupportCurrency());
			params.put("toCurrency", "CNY");

			String signature = SignUtils.signMD5(params);
			LogUtil.e("GatherRQCodeFragmentsignature", signature);
			params.put("signature", signature);

			OkHttpUtils.post()
					.url(Api.TransformExRate)
					.params(params)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							ToastUtil.showToast("网络请求失败。。。");
						}

						@Override
						public void onResponse(String response, int id) {

							if (response != null && !response.equals("")) {
								LogUtil.e("GatherRQCodeFragment请求到的数据", response);

								rateBean = JsonUtil.parseJsonToBean(response, RateBean.class);
								String respCode = rateBean.getRespCode();
								LogUtil.e("respCode", respCode);
								// rateBean is stored whatever the code, but only "0000" continues
								// to getData; any other code shows respDesc.
								if (respCode != null && respCode.equals("0000")) {
									//汇率换算成功，继续请求生成二维码
									getData();

								} else {
									ToastUtil.showToast(rateBean.getRespDesc());
								}

							} else {
								ToastUtil.showToast("我没有请求到数据");
							}
						}
					});
		} else {
			ToastUtil.showToast("cash是空的呀。");
		}
	}
}

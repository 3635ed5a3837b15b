/*
 * Shows the two most recent trade records from the home endpoint, and sends taps to the cash
 * keypad or to the records tab. getSuccessView inflates the layout, then finds the views and
 * attaches listeners, in that order. requestData loads and parses the records, keeps the first two
 * in fields, and posts a Runnable to the UI thread that formats them into the two fixed rows. It
 * returns the loaded bean, or null when loading threw IOException.
 */
package com.melnoro.qrcode.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melnoro.qrcode.R;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.config.Constant;
import com.melnoro.qrcode.activity.CaptureActivity;
import com.melnoro.qrcode.base.BaseFragment;
import com.melnoro.qrcode.bean.TradeDetail;
import com.melnoro.qrcode.bean.TradeRecodesBean;
import com.melnoro.qrcode.protocol.HomeProtocol;
import com.melnoro.qrcode.utils.CommonUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    private View homePageView;
    private TextView findmore;

    private ImageView scan;
    private TextView tv_firstMoney, tv_firstNum, tv_firstTime, tv_firstStatus;
    private TextView tv_secondMoney, tv_secondNum, tv_secondTime, tv_secondStatus;
    /**
     * The first two records, written in requestData and read later by the Runnable it posts to the
     * UI thread.
     */
    private TradeDetail firstTradeDetail, secondTradeDetail;

    @Override
    protected View getSuccessView() {
        // The layout is inflated with no parent. initView must run before setClickListener, which
        // uses the scan and findmore views that initView looks up.
        homePageView = View.inflate(mActivity, R.layout.fragment_homepage, null);
        initView();
        setClickListener();
        return homePageView;

    }

    private void setClickListener() {
        scan.setOnClickListener(this);
        // right is the title-bar button that initTitle makes visible and labels with getCash.
        // Tapping it opens the keypad with type 1.
        right.setOnClickListener(this);
        findmore.setOnClickListener(this);
    }

    private void initView() {
        scan = homePageView.findViewById(R.id.iv_scan);
        findmore = homePageView.findViewById(R.id.tv_findmore);
        tv_firstMoney = homePageView.findViewById(R.id.tv_firstMoney);
        tv_firstNum = homePageView.findViewById(R.id.tv_firstNum);
        tv_firstTime = homePageView.findViewById(R.id.tv_firstTime);
        tv_firstStatus = homePageView.findViewById(R.id.tv_firstStatus);
        tv_secondMoney = homePageView.findViewById(R.id.tv_secondMoney);
        tv_secondNum = homePageView.findViewById(R.id.tv_secondNum);
        tv_secondTime = homePageView.findViewById(R.id.tv_secondTime);
        tv_secondStatus = homePageView.findViewById(R.id.tv_secondStatus);
    }

    @Override
    protected Object requestData() {
        HomeProtocol protocol = new HomeProtocol();
        TradeRecodesBean bean = null;
        try {
            // If loadData throws IOException, the catch leaves bean null and the record fields
            // unchanged, so no rows are filled.
            bean = protocol.loadData(Api.Homepage);
            String data = bean.getData();
            // The data string is parsed as a JSON array of TradeDetail. A null result skips the UI
            // update entirely.
            List<TradeDetail> tradeDetails = JSONArray.parseArray(data, TradeDetail.class);
            if (tradeDetails != null) {
                // Entries 0 and 1 are read here, before the thread switch; the Runnable reads
                // these fields, not the list. A missing entry is null and its row stays empty.
                firstTradeDetail = tradeDetails.size() > 0 ? tradeDetails.get(0) : null;
                secondTradeDetail = tradeDetails.size() > 1 ? tradeDetails.get(1) : null;
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstTradeDetail == null) return;
                        Long total = firstTradeDetail.getFkAmount();
                        DecimalFormat df = new DecimalFormat("0.00");
                        // The amount is stored in hundredths: an fkAmount of 12345 shows as
                        // "123.45", and a null amount shows as "0.00".
                        String first = df.format((total == null ? 0 : total) / 100.0);
                        // The suffix is the currency code when the UI language is English, and the
                        // currency name otherwise.
                        tv_firstMoney.setText(first + (CommonUtil.isEnglish() ? firstTradeDetail.getFkCurrency() : firstTradeDetail.getFkCurrencyName()));
                        tv_firstNum.setText(firstTradeDetail.getOrderNo());
                        // The order time is shown with a 24-hour pattern through a new formatter
                        // built on the UI thread.
                        tv_firstTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(firstTradeDetail.getOrderTime()));
                        tv_firstStatus.setText(firstTradeDetail.getOrderState());
                        // With only one record, the second row keeps whatever the layout shows.
                        if (secondTradeDetail == null) return;
                        total = secondTradeDetail.getFkAmount();
                        String second = df.format((total == null ? 0 : total) / 100.0);
                        tv_secondMoney.setText(second + (CommonUtil.isEnglish() ? secondTradeDetail.getFkCurrency() : secondTradeDetail.getFkCurrencyName()));
                        tv_secondNum.setText(secondTradeDetail.getOrderNo());
                        tv_secondTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(secondTradeDetail.getOrderTime()));
                        tv_secondStatus.setText(secondTradeDetail.getOrderState());
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        leftHide();
        rightShow();
        right.setText(CommonUtil.getString(R.string.getCash));
        center.setText(CommonUtil.getString(R.string.travelpay));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                // The scan icon opens the keypad with type 0, which is collect payment according
                // to convertSetCash's doc. It does not open the QR scanner.
                convertSetCash(0);
                break;
            case R.id.tv_findmore:
                // Replaces the whole global container with a new MainFragment, passing
                // Constant.RECORDS to convertFragment.
                checkMore();
                break;
            case R.id.tv_right:
                //取现
                convertSetCash(1);
                break;

            default:
                break;
        }
    }

    /**
     * 跳到二维码扫描
     */
    private void convertSetQr() {
        // Starts CaptureActivity with two string extras whose values equal their keys.
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("cash", "cash");
        intent.putExtra("payMode", "payMode");
        startActivity(intent);
    }

    /**
     * 跳到数字键盘
     *
     * @param type 0是收款 1是取现
     */
    private void convertSetCash(int type) {
        // A new keypad fragment is created on every tap, and its type is set before
        // convertFragment shows it.
        SetCashKeysFragment cashKeysFragment = new SetCashKeysFragment();
        cashKeysFragment.setType(type);
        convertFragment(R.id.fl_globalcontainer, cashKeysFragment);
    }

    /**
     * 查看更多收款信息
     */
    private void checkMore() {
        convertFragment(R.id.fl_globalcontainer, new MainFragment(), Constant.RECORDS);
    }

    /**
     * 取现
     */
    private void toSetCash() {
        convertFragment(R.id.fl_globalcontainer, new SetCashFragment());
    }

}

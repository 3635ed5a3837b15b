/*
 * Lists trade records page by page under a header that holds start and end date fields, a search
 * button and a total amount. getDataFromNet builds a sorted, signed parameter map from stored
 * prefs and the header dates, then POSTs it to Api.Homepage. It posts the new page into the shared
 * list on the UI thread and sends the formatted total to MyApplication.mainHandler. Search clears
 * the list, resets paging and reloads through loadingPage. The date pickers write into the header
 * fields, and getDataFromNet later reads those fields as the query range.
 */
package com.melnoro.qrcode.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bigkoo.pickerview.TimePickerView;
import com.melnoro.qrcode.R;
import com.melnoro.qrcode.config.Api;
import com.melnoro.qrcode.adapter.AccountListAdapter;
import com.melnoro.qrcode.adapter.BasicAdapter;
import com.melnoro.qrcode.base.BaseListFragment;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.LoginBean;
import com.melnoro.qrcode.bean.TradeDetail;
import com.melnoro.qrcode.bean.TradeRecodesBean;
import com.melnoro.qrcode.utils.CommonUtil;
import com.melnoro.qrcode.utils.JsonUtil;
import com.melnoro.qrcode.utils.LogUtil;
import com.melnoro.qrcode.utils.PrefUtils;
import com.melnoro.qrcode.utils.SignUtils;
import com.melnoro.qrcode.utils.ToastUtil;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 记录
 */
public class MyAccountsFragment extends BaseListFragment<TradeDetail> {
    /**
     * These header fields also hold the query range: their text is parsed as yyyy-MM-dd in
     * checkTime and getDataFromNet.
     */
    private TextView tv_date, tv_entime;
    private TextView search;
    private TextView accumulativeCash;
    private View headView;

    /**
     * Rebuilt on every date tap by initTimePicker, whose id decides which field the picked date
     * fills.
     */
    private TimePickerView pvTime;
    /**
     * Formatted total plus currency, rebuilt on each successful non-empty page.
     */
    public String totalStr = "";

    // 获取listview的adapter
    @Override
    protected BasicAdapter<TradeDetail> getAdapter() {
        // The adapter is built over this fragment's list, so every change to list needs
        // notifyDataSetChanged.
        return new AccountListAdapter(list);
    }

    @Override
    protected void addHeader() {
        headView = View.inflate(mActivity, R.layout.view_header, null);
        AutoUtils.auto(headView);
        // The header is added only when listView exists. initHeadView still runs either way,
        // because it searches headView.
        if (listView != null) {
            listView.addHeaderView(headView);
        }
        initHeadView();
        setHeadData();
        setHeadViewClickListener();
    }

    /**
     * 初始化head数据
     */
    private void setHeadData() {
    }

    private void initHeadView() {
        search = headView.findViewById(R.id.tv_search);
        tv_date = headView.findViewById(R.id.tv_date);
        tv_entime = headView.findViewById(R.id.tv_end_time);
        accumulativeCash = headView.findViewById(R.id.tv_accumulativeCash);
    }

    /**
     * 设置监听
     */
    private void setHeadViewClickListener() {
        search.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        tv_entime.setOnClickListener(this);
    }

    @Override
    protected Object getDataFromNet() {
        // TreeMap keeps the keys in sorted order for SignUtils. The signature is put in only after
        // signing, so it is not part of the signed data.
        TreeMap<String, String> postParaMap = new TreeMap<>();
        String token = PrefUtils.getString(mActivity, "token", "");
        String privateKey = PrefUtils.getString(mActivity, "privateKey", "");
        String orderDateStart = tv_date.getText().toString().trim();
        // Either placeholder label means no start date. The empty string then fails parsing below.
        if (orderDateStart.equals("开始时间") || orderDateStart.equals("Start Time")) {
            orderDateStart = "";
        }
        String orderDateEnd = tv_entime.getText().toString().trim();
        // Without a token, the method shows a toast and returns null before any request is made.
        if (TextUtils.equals(token, "")) {
            ToastUtil.showToast("没有获取到Token");
            return null;
        }
        // The nonce is the current time down to the millisecond.
        postParaMap.put("nonce_str", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        postParaMap.put("version", "V1.0");
        postParaMap.put("token", token);
        // startPos is the page number. It advances only after a non-empty page.
        postParaMap.put("startPos", String.valueOf(startPos));
        try {
            // Parsing and then formatting normalizes each date. If the start fails to parse, the
            // exception skips the end too, so both dates are omitted. The end date gets 86,400,000
            // ms added, so the chosen end day is included.
            postParaMap.put("orderDateStart", new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(orderDateStart)));
            // 结束日期向后加一天
            postParaMap.put("orderDateEnd", new SimpleDateFormat("yyyy-MM-dd").format(new Date(new SimpleDateFormat("yyyy-MM-dd").parse(orderDateEnd).getTime() + 24 * 3600 * 1000)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String signature = SignUtils.signData(postParaMap, privateKey);
        LogUtil.e(TAG + "token", signature);
        postParaMap.put("signature", signature);
        try {
            String response = OkHttpUtils.post().url(Api.Homepage)
                    .params(postParaMap).build().execute().body().string();
            LogUtil.e(MyAccountsFragment.class.getSimpleName() + "请求到的数据response", response);
            TradeRecodesBean tradeRecodesBean = JsonUtil.parseJsonToBean(response, TradeRecodesBean.class);
            // Only respCode "0000" counts as success. A null bean or any other code falls through
            // and returns the list unchanged.
            if (tradeRecodesBean != null && tradeRecodesBean.getRespCode().equals("0000")) {
                // Stores the server's order count in the inherited total field.
                total = Integer.parseInt(tradeRecodesBean.getOrderCount());
                String data = tradeRecodesBean.getData();
                List<TradeDetail> tradeDetails = JSONArray.parseArray(data, TradeDetail.class);
                // An empty page only stops the refresh indicator. The list and startPos stay as
                // they were.
                if (tradeDetails == null || tradeDetails.size() < 1) {
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    });
                    return list;
                }
                // This local total shadows the field. The amount is in hundredths, so a
                // totalAmount of 12345 becomes "123.45" before the currency is appended.
                Integer total = Integer.parseInt(tradeRecodesBean.getTotalAmount());
                DecimalFormat df = new DecimalFormat("0.00");
                totalStr = df.format(total / 100.0);
                LoginBean loginBean = ((MyApplication) mActivity.getApplication()).getUserInfo();
                // English UI appends the raw currency code; otherwise CommonUtil.getCurrency
                // converts it first.
                if (CommonUtil.isEnglish()) {
                    totalStr += loginBean.getSupportCurrency();
                } else {
                    totalStr += CommonUtil.getCurrency(loginBean.getSupportCurrency());
                }
                startPos++;
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's list changes only here, on the UI thread, with its notify.
                        list.addAll(tradeDetails);
                        // The try keeps an exception from notify or onRefreshComplete from
                        // skipping the total message below.
                        try {
                            adapter.notifyDataSetChanged();
                            refreshListView.onRefreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The message carries tv_accumulativeCash as its what and totalStr as its
                        // obj, and goes to the application's main handler.
                        Message msg = Message.obtain(MyApplication.mainHandler, R.id.tv_accumulativeCash, totalStr);
                        MyApplication.mainHandler.sendMessage(msg);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // list.addAll runs later in the posted Runnable, so the list returned here may not yet
        // include the new page.
        return list;

    }

    @Override
    protected void setListView() {
        listView.setDividerHeight(1);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        leftHide();
        rightHide();
        center.setText(CommonUtil.getString(R.string.records));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Positions 0 and 1 are skipped, and position p maps to list item p - 2. For example,
        // tapping position 2 opens the first record.
        if (position > 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", list.get(position - 2));
            convertFragment(R.id.fl_globalcontainer, new AccountDetailFragment(), bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date://开始
                // id "0" targets the start field and "1" the end field. These are the same ids
                // checkTime and the select listener switch on.
                initTimePicker("0");
                pvTime.show();
                break;
            case R.id.tv_end_time://结束
                initTimePicker("1");
                pvTime.show();
                break;
            case R.id.tv_search:
                // Search empties the list and tells the adapter, then resets startPos to 1 and
                // total to 21. The reload therefore starts again from the first page.
                list.clear();
                adapter.notifyDataSetChanged();
                startPos = 1;
                total = 21;
                loadingPage.loadDataAndRefreshPage();
                break;
        }
    }

    private void initTimePicker(final String id) {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January and 11 in endDate is December.
        startDate.set(2017, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2100, 11, 31);
        pvTime = new TimePickerView.Builder(mActivity,
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // On acceptance, checkTime has already set this text; the switch below
                        // sets the same text again.
                        boolean rejected = checkTime(id, date);
                        if (!rejected) {
                            switch (id) {
                                case "0":
                                    tv_date.setText(getTime(date));
                                    break;
                                case "1":
                                    tv_entime.setText(getTime(date));
                                    break;
                            }
                        }
                    }
                })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setLabel("", "", "", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * Returns true only when a new start is after the current end, or a new end is before the
     * current start. If the other field does not parse, for example a placeholder, the
     * ParseException leaves rejected false.
     */
    private boolean checkTime(String id, Date date) {
        boolean rejected = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            switch (id) {
                case "0":
                    Date end = sdf.parse(tv_entime.getText().toString().trim());
                    if (date.getTime() > end.getTime()) {
                        ToastUtil.showToast(CommonUtil.isEnglish() ? "The start time can not be later than the end time" : "开始时间不能大于结束时间");
                        rejected = true;
                        break;
                    }
                    tv_date.setText(getTime(date));
                    break;
                case "1":
                    Date start = sdf.parse(tv_date.getText().toString().trim());
                    if (date.getTime() < start.getTime()) {
                        ToastUtil.showToast(CommonUtil.isEnglish() ? "The end time can not be earlier than the start time" : "结束时间不能小于开始时间");
                        rejected = true;
                        break;
                    }
                    tv_entime.setText(getTime(date));
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rejected;
    }

    //给时间设置格式
    private String getTime(Date date) {
        // Uses the same yyyy-MM-dd pattern that checkTime and getDataFromNet parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}

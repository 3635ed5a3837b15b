/*
 * Builds and fills one row of a trade list. initHolderView, run by the BaseHolder constructor,
 * inflates the item layout and keeps its three text views. bindData then writes one TradeDetail
 * into those views. A row whose order number is "0000" only gets a no-more-data message in the
 * time view.
 */
package com.melnoro.qrcode.holder;

import android.view.View;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.MyApplication;
import com.melnoro.qrcode.bean.TradeDetail;
import com.melnoro.qrcode.utils.CommonUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class AccountListHolder extends BaseHolder<TradeDetail> {

    private TextView tv_status;
    private TextView tv_money;
    private TextView tv_time;

    @Override
    public View initHolderView() {
        View view = View.inflate(MyApplication.context, R.layout.item_account, null);
        AutoUtils.auto(view);
        tv_status = view.findViewById(R.id.tv_status);
        tv_money = view.findViewById(R.id.tv_money);
        tv_time = view.findViewById(R.id.tv_time);
        return view;
    }


    @Override
    public void bindData(TradeDetail data) {
        try {
            if (data.getOrderNo()!=null&&data.getOrderNo().equals("0000")){
                tv_time.setText(CommonUtil.isEnglish() ? "None" : "无更多交易数据");
            }else {
                Long fkAmount = data.getFkAmount();
                DecimalFormat df = new DecimalFormat("0.00");
                // A null amount counts as 0, and the value is divided by 100 and shown with two
                // decimals, so 12345 becomes "123.45".
                String amount = df.format((fkAmount == null ? 0 : fkAmount) / 100.0);
                // The amount is followed by the currency field in English and by the currency name
                // field otherwise.
                tv_money.setText(amount + (CommonUtil.isEnglish() ?  data.getFkCurrency():data.getFkCurrencyName()));
                tv_status.setText(data.getOrderState());
                tv_time.setText(data.getOrderTime()==null? "":new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data.getOrderTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

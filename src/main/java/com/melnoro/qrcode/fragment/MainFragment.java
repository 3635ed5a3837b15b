/*
 * Hosts a three-tab bottom bar (home, records, mine) and swaps the matching child fragment into
 * fl_partcontainer. initView finds the tab layouts, labels and icons, and setListener attaches
 * clicks to the layouts. initData picks the first tab from the "status" argument, or HOME when
 * there are no arguments. Clicks and initData both go through setSelectChildFragment. That method
 * is the one place that restyles the tabs and replaces the child.
 */
package com.melnoro.qrcode.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.BasicFragment;
import com.melnoro.qrcode.config.Constant;
import com.melnoro.qrcode.utils.CommonUtil;

public class MainFragment extends BasicFragment implements View.OnClickListener {

    private LinearLayout ll_home, ll_recodes, ll_mine;
    private TextView tv_home, tv_recodes, tv_mine;
    private ImageView iv_home, iv_recodes, iv_mine;

    @Override
    protected int setView() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView() {
        ll_home = view.findViewById(R.id.ll_home);
        ll_recodes = view.findViewById(R.id.ll_recodes);
        ll_mine = view.findViewById(R.id.ll_mine);

        tv_home = view.findViewById(R.id.tv_home);
        tv_recodes = view.findViewById(R.id.tv_recodes);
        tv_mine = view.findViewById(R.id.tv_mine);

        iv_home = view.findViewById(R.id.iv_home);
        iv_recodes = view.findViewById(R.id.iv_recodes);
        iv_mine = view.findViewById(R.id.iv_mine);

    }

    /**
     * 设置默认页面
     */
    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            setSelectChildFragment(Constant.HOME);
        } else {
            // If the bundle lacks "status", getInt yields 0. A value that matches none of HOME,
            // RECORDS or MINE reaches the default case, which restyles nothing and loads no child.
            int status = bundle.getInt("status");
            setSelectChildFragment(status);
        }

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // The left view is made INVISIBLE, so it keeps its space. The right view becomes VISIBLE
        // only when it was INVISIBLE, so a GONE right view stays GONE.
        if (left.getVisibility() != View.INVISIBLE) {
            left.setVisibility(View.INVISIBLE);
        }
        center.setText(CommonUtil.getString(R.string.homepage));
        if (right.getVisibility() == View.INVISIBLE) {
            right.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        ll_home.setOnClickListener(this);
        ll_recodes.setOnClickListener(this);
        ll_mine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home:
                setSelectChildFragment(Constant.HOME);
                break;
            case R.id.ll_recodes:
                setSelectChildFragment(Constant.RECORDS);
                break;
            case R.id.ll_mine:
                setSelectChildFragment(Constant.MINE);
                break;
            default:
                break;
        }
    }

    /**
     * Each case colors the chosen tab blue, shows its "2" icon and disables its layout. It then
     * grays the other two tabs, restores their "1" icons and enables them, and finally replaces
     * fl_partcontainer with a new child fragment.
     */
    public void setSelectChildFragment(int status) {
        switch (status) {
            case Constant.HOME:
                // 主页
                tv_home.setTextColor(Color.parseColor("#4285f4"));
                // A disabled view does not deliver clicks, so tapping the current tab again does
                // not rebuild its fragment.
                ll_home.setEnabled(false);
                iv_home.setImageResource(R.mipmap.home2);
                tv_recodes.setTextColor(Color.parseColor("#bcbcbc"));
                ll_recodes.setEnabled(true);
                iv_recodes.setImageResource(R.mipmap.record1);
                tv_mine.setTextColor(Color.parseColor("#bcbcbc"));
                ll_mine.setEnabled(true);
                iv_mine.setImageResource(R.mipmap.mine1);

                // A fresh HomePageFragment is created on each switch, so nothing carries over from
                // an earlier visit.
                convertFragment(R.id.fl_partcontainer, new HomePageFragment());
                break;
            case Constant.RECORDS:
                // 记录
                tv_home.setTextColor(Color.parseColor("#bcbcbc"));
                ll_home.setEnabled(true);
                iv_home.setImageResource(R.mipmap.home1);
                tv_recodes.setTextColor(Color.parseColor("#4285f4"));
                ll_recodes.setEnabled(false);
                iv_recodes.setImageResource(R.mipmap.record2);
                tv_mine.setTextColor(Color.parseColor("#bcbcbc"));
                ll_mine.setEnabled(true);
                iv_mine.setImageResource(R.mipmap.mine1);
                convertFragment(R.id.fl_partcontainer, new MyAccountsFragment());
                break;
            case Constant.MINE:
                // 我的
                tv_home.setTextColor(Color.parseColor("#bcbcbc"));
                ll_home.setEnabled(true);
                iv_home.setImageResource(R.mipmap.home1);
                tv_recodes.setTextColor(Color.parseColor("#bcbcbc"));
                ll_recodes.setEnabled(true);
                iv_recodes.setImageResource(R.mipmap.record1);
                tv_mine.setTextColor(Color.parseColor("#4285f4"));
                ll_mine.setEnabled(false);
                iv_mine.setImageResource(R.mipmap.mine2);

                convertFragment(R.id.fl_partcontainer, new MyFragment());
                break;

            default:
                // An unknown status leaves both the bar and the container unchanged.
                break;
        }


    }
}

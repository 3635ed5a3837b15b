/*
 * Main screen: once the layout is set, a new MainFragment is placed into fl_globalcontainer
 * through the base class's convertFragment, and setData has nothing to load.
 */
package com.melnoro.qrcode.activity;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.BaseActivity;
import com.melnoro.qrcode.fragment.MainFragment;

/**
 * 主界面: 标题栏和放Fragment的容器, 创建时显示MainFragment
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int setView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        convertFragment(R.id.fl_globalcontainer, new MainFragment());
    }

    @Override
    protected void setData() {
    }
}

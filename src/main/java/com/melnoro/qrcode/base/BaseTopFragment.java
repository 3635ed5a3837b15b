/*
 * Root fragment base. onCreateView checks login, takes the title bar's left, center and right
 * TextViews and its layout from the host activity, and records this fragment's class name as
 * current in MyApplication. It then asks the subclass for its content through onGenerateView. The
 * host must be a MainActivity, as the casts assume. Helpers show or hide the title side views,
 * replace fragments in a container with optional arguments and a back stack entry, pass a Bundle
 * straight to another fragment's onActivityResult, and wrap a view in a dialog.
 */
package com.melnoro.qrcode.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.activity.LoginActivity;
import com.melnoro.qrcode.activity.MainActivity;
import com.melnoro.qrcode.bean.LoginBean;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 基类 Fragment
 */

public abstract class BaseTopFragment extends Fragment {

    /**
     * Title bar views looked up in the host on each onCreateView; each is null if the host layout
     * has no view with that id.
     */
    protected TextView left;
    protected TextView center;
    protected TextView right;
    protected RelativeLayout ll_title;

    protected Activity mActivity = null;
    /**
     * Simple class name of the runtime subclass, so a subclass named MineFragment gives
     * "MineFragment"; initTitle stores it as the current-fragment marker.
     */
    protected String TAG = this.getClass().getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View result = null;
        // When login is redirected, null is returned and the fragment shows no view.
        if (checkUserInfo()) {
            if (mActivity == null) {
                throw new NullPointerException("mActivity是空的哦");
            }
            left = ((MainActivity) getActivity()).findViewById(R.id.tv_left);
            center = ((MainActivity) getActivity()).findViewById(R.id.tv_center);
            right = ((MainActivity) getActivity()).findViewById(R.id.tv_right);
            ll_title = ((MainActivity) getActivity()).findViewById(R.id.ll_title);
            // initTitle runs before onGenerateView, so by the time the subclass builds its content
            // the title views are already set.
            this.initTitle();
            result = onGenerateView();
        }
        return result;
    }

    /**
     * Returns false only when no user info exists and the top activity's class name does not
     * contain "LoginActivity"; it then starts LoginActivity from the host.
     */
    private boolean checkUserInfo() {
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        boolean isLogin = true;
        LoginBean userCommonInfo = myApplication.getUserInfo();
        if (userCommonInfo == null) {
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String className = cn.getClassName();
            if (!className.contains("LoginActivity")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                isLogin = false;
            }
        }
        return isLogin;
    }

    /**
     * 带参数的发数据
     */
    protected void sendData(Bundle bundle, Fragment targetFragment, int requestCode) {
        // Sets the target and delivers the bundle at once with RESULT_OK by calling the target's
        // onActivityResult directly, so no activity result round trip takes place.
        setTargetFragment(targetFragment, requestCode);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getTargetFragment().onActivityResult(requestCode, Activity.RESULT_OK, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载布局和初始化View
     */
    protected abstract View onGenerateView();

    protected void initTitle() {
        if (left != null && center != null && right != null) {
            // The marker is updated only when all three title views were found.
            MyApplication.currentFragment = TAG;
        }
    }

    protected void leftShow() {
        if (left.getVisibility() != View.VISIBLE) {
            left.setVisibility(View.VISIBLE);
        }
    }

    protected void leftHide() {
        // Visibility changes only when it differs. Hiding uses INVISIBLE, so the view keeps its
        // space in the title bar.
        if (left.getVisibility() != View.INVISIBLE) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    protected void rightShow() {
        if (right.getVisibility() != View.VISIBLE) {
            right.setVisibility(View.VISIBLE);
        }
    }

    protected void rightHide() {
        if (right.getVisibility() != View.INVISIBLE) {
            right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更改Fragment的方法
     */
    protected void convertFragment(int container, Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // No back stack entry is added, so back does not restore the replaced fragment.
        ft.replace(container, fragment).commit();
    }

    /**
     * 带参数的转跳方法
     */
    protected void convertFragment(int container, Fragment fragment, Bundle bundle) {
        // Arguments are attached before the transaction is committed.
        fragment.setArguments(bundle);
        convertFragment(container, fragment);
    }

    /**
     * 带参数的转跳方法
     */
    protected void convertFragment(int container, Fragment fragment, int status) {
        // Wraps a single int under the key "status", so status 2 gives arguments {status=2}.
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        convertFragment(container, fragment, bundle);
    }

    /**
     * 带入栈选择
     */
    protected void convertFragment(int container, Fragment fragment, boolean flag) {
        // true adds the replace to the back stack with no name so that back reverses it; false
        // behaves the same as the plain overload.
        if (flag) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(container, fragment).addToBackStack(null).commit();
        } else {
            convertFragment(container, fragment);
        }
    }

    /**
     * 带参数并带入栈选择
     */
    protected void convertFragment(int container, Fragment fragment, Bundle bundle, boolean flag) {
        fragment.setArguments(bundle);
        if (flag) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(container, fragment).addToBackStack(null).commit();
        } else {
            convertFragment(container, fragment);
        }
    }

    /**
     * 将View放入到dialog中
     */
    protected Dialog createDialog(View view) {
        AutoUtils.auto(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Unlike BaseActivity's version, this dialog stays cancelable and is built on the activity
        // captured in onCreateView.
        return builder.setView(view).create();
    }
}

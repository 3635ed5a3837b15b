/*
 * Base for list-row holders: the constructor builds the row view through the subclass's
 * initHolderView and tags that view with the holder itself.
 */
package com.melnoro.qrcode.holder;

import android.view.View;

/**
 * Holder的基类
 */

public abstract class BaseHolder<T> {
    //声明一个布局VIEW对象
    public View holderView;

    public BaseHolder() {
        holderView = initHolderView();
        holderView.setTag(this);
    }

    public View getHolderView() {
        return holderView;
    }

    public abstract View initHolderView();


    public abstract void bindData(T data);

}

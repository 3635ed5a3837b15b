/*
 * Generic base for list adapters that keep each row in a BaseHolder and reuse it through the row
 * view's tag.
 */
package com.melnoro.qrcode.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnoro.qrcode.holder.BaseHolder;

import java.util.ArrayList;

/**
 * 列表适配器的基类: 每行由getHolder给出的BaseHolder生成, 通过行View的tag复用
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

    /**
     * Held by reference, so changes to the caller's list show in getCount and getItem once
     * notifyDataSetChanged is called.
     */
    protected ArrayList<T> list;

    public BasicAdapter(ArrayList<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row must carry its holder as its view tag; in both cases bindData refills the
        // row with the item at this position.
        BaseHolder<T> holder = convertView == null ? getHolder(position) : (BaseHolder<T>) convertView.getTag();
        holder.bindData(getItem(position));
        return holder.getHolderView();
    }

    protected abstract BaseHolder getHolder(int position);
}

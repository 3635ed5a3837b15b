/*
 * Binds a list to BasicAdapter and makes a new AccountListHolder for every position, whatever the
 * position is.
 */
package com.melnoro.qrcode.adapter;

import com.melnoro.qrcode.holder.AccountListHolder;
import com.melnoro.qrcode.holder.BaseHolder;

import java.util.ArrayList;

public class AccountListAdapter extends BasicAdapter {
    public AccountListAdapter(ArrayList list) {
        super(list);
    }

    @Override
    protected BaseHolder getHolder(int position) {
        return new AccountListHolder();
    }
}

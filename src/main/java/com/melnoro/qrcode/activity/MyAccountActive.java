/*
 * Shows a ListView of two fixed rows, "Test" and "Test2", through a SimpleAdapter that maps each
 * row's "image" and "name" entries onto imageView1 and textView1 of the activity_main_item layout.
 * The list view is bound in initView and filled in setData, so setData depends on initView having
 * run first.
 */
package com.melnoro.qrcode.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.melnoro.qrcode.R;
import com.melnoro.qrcode.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAccountActive extends BaseActivity {

    /**
     * ListView列表控件
     */
    private ListView listView;

    @Override
    protected void initView() {
        // listView1 lives in activity_maintest, the layout setView returns.
        listView = findViewById(R.id.listView1);

    }
    @Override
    protected int setView() {
        return R.layout.activity_maintest;

    }

    protected void onClick(ListView l, View v, int position, long id) {
        Intent intent=null;
        boolean isStart = true;
        switch (position){

            default:
                isStart = false;
                break;
        }
        if(isStart)
            startActivity(intent);
    }

    @Override
    protected void setData() {
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("image", "");
        map.put("name", "Test");

        Map<String, Object> map2 = new HashMap<String,Object>();
        map2.put("image", "");
        map2.put("name", "Test2");
        List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
        list.add(map);
        list.add(map2);

        // The from and to arrays pair by position: "image" feeds imageView1 and "name" feeds
        // textView1.
        final SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.activity_main_item, new String[]{"image","name"}, new int[]{R.id.imageView1,R.id.textView1});


        listView.setAdapter(simpleAdapter);
    }

}

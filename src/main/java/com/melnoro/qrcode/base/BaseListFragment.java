package com.melnoro.qrcode.base;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnoro.qrcode.R;
import com.melnoro.qrcode.adapter.BasicAdapter;

import java.util.ArrayList;

/**
 * 列表的fragment
 */
public abstract class BaseListFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The paging cursor belongs to each list fragment, so a new one starts at page 1; the total
     * is shared by every list fragment. A pull from the start resets startPos to 1.
     */
    public int startPos = 1;
    public static int total = 21;

    protected BasicAdapter<T> adapter;
    protected ListView listView;
    protected ArrayList<T> list = new ArrayList<>();
    protected PullToRefreshListView refreshListView;

    /**
     * 返回成功View
     */
    @Override
    protected View getSuccessView() {

        refreshListView = (PullToRefreshListView) View.inflate(getActivity(), R.layout.ptr_listview, null);

        //模式(上拉下拉)
        setRefreshMode();

        //监听
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions reload through the LoadingPage. checkPullFromStart tells
                // which direction it was.
                loadingPage.loadDataAndRefreshPage();
            }
        });
        refreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                Log.i("test", "This is a test message");
                // Paging is reset and rows are dropped when a pull from the start is let go to
                // refresh, just before onRefresh fires; a pull dragged back keeps them.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    if (state == PullToRefreshBase.State.REFRESHING) {
                        startPos = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        listView = refreshListView.getRefreshableView();

        //空间的一些属性设置
        setListView();

        //添加头部
        addHeader();

        //数据的设置
        adapter = getAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return refreshListView;
    }

    /**
     * Hook for subclasses. It runs after setListView and before the adapter is set.
     */
    protected void addHeader() {

    }

    /**
     * By default both directions can refresh; override to allow only one.
     */
    protected void setRefreshMode() {
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 设置listView
     */
    protected void setListView() {
        listView.setDividerHeight(0);//分割线的高度
        listView.setSelector(android.R.color.transparent);//按下时的颜色
    }


    //item的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 下拉刷新时清空数据
     */
    public void checkPullFromStart() {
        // Clears rows only for a pull from the start; a pull from the end keeps the rows already
        // loaded.
        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            list.clear();
        }
    }

    @Override
    protected Object requestData() {
        return getDataFromNet();
    }

    /**
     * 返回数据适配器
     */
    protected abstract BasicAdapter<T> getAdapter();

    /**
     * 返回从服务器获取的数据对象
     */
    protected abstract Object getDataFromNet();
}

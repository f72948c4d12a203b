/*
 * Does the same job as the TabContent02 listener, but for NanoTimeList. A pull down or pull up
 * stores a new static mHandler tied to the given layout, then posts REFRESH (120) or LOAD_MORE
 * (121) to NanoTimeList.myHandler. Replies of 119 or 122 end a refresh, and 118 or 123 end a
 * load-more, as success or failure. Since every call replaces mHandler, replies reach only the
 * handler from the latest request.
 */
package com.dorrivik.MOLN;

import android.os.Handler;
import android.os.Message;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

class MyListener2 implements PullToRefreshLayout.OnRefreshListener {
    private static final int REFRESH = 120;
    private static final int LOAD_MORE = 121;
    /**
     * Static and overwritten on each request; whoever replies must post to its current value.
     */
    static Handler mHandler;
    public static final int LOAD_MORE_SUCCESS = 118;
    private static final int REFRESH_SUCCESS = 119;
    protected static final int REFRESH_FAIL = 122;
    protected static final int LOAD_MORE_FAIL = 123;

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_SUCCESS:
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        break;
                    case REFRESH_FAIL:
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        break;
                }
            }
        };

        // 发送刷新请求消息
        NanoTimeList.myHandler.sendEmptyMessage(REFRESH);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 上拉加载操作
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_MORE_SUCCESS:
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                    case LOAD_MORE_FAIL:
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        break;
                }
            }
        };

        NanoTimeList.myHandler.sendEmptyMessage(LOAD_MORE);
    }
}

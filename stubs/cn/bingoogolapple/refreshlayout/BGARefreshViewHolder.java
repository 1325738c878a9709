package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for BGARefreshLayout's refresh view holder (cn.bingoogolapple.refreshlayout.BGARefreshViewHolder):
 * the part a subclass supplies to BGARefreshLayout. It tells whether load-more is on, and gives the header view shown
 * above the content while it is pulled down or refreshing; a holder whose header view is null has no pull-down refresh.
 */
public abstract class BGARefreshViewHolder {
    protected Context mContext;
    protected boolean mIsLoadingMoreEnabled;

    /**
     * The library's holder also gets pull-state callbacks such as changeToRefreshing; this one
     * gets none.
     */
    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    public boolean isLoadingMoreEnabled() {
        return mIsLoadingMoreEnabled;
    }

    /** 下拉刷新时显示在内容上方的头部视图；null 表示不可下拉刷新 */
    public abstract View getRefreshHeaderView();
}

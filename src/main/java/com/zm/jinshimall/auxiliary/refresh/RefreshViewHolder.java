/*
 * Supplies BGARefreshLayout's pull-down header as a plain centred text view, or none at all when
 * pull-down refresh is off. The load-more flag is passed straight to the base class.
 */
package com.zm.jinshimall.auxiliary.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

/**
 * The app's refresh view holder for BGARefreshLayout: load-more and pull-down refresh are each
 * turned on or off; with pull-down refresh a "刷新中..." header shows above the content.
 */
public class RefreshViewHolder extends BGARefreshViewHolder {
    private boolean pullDownRefreshEnabled;
    private TextView headerView;

    public RefreshViewHolder(Context context, boolean isLoadingMoreEnabled, boolean pullDownRefreshEnabled) {
        super(context, isLoadingMoreEnabled);
        this.pullDownRefreshEnabled = pullDownRefreshEnabled;
    }

    @Override
    public View getRefreshHeaderView() {
        if (!pullDownRefreshEnabled) {
            return null;
        }
        // Built lazily on the first request and reused after that. The padding is 15dp converted
        // to px, e.g. 30 px top and bottom at density 2; the cast truncates.
        if (headerView == null) {
            headerView = new TextView(mContext);
            headerView.setGravity(Gravity.CENTER);
            int padding = (int) (15 * mContext.getResources().getDisplayMetrics().density);
            headerView.setPadding(0, padding, 0, padding);
            headerView.setText("刷新中...");
        }
        return headerView;
    }
}

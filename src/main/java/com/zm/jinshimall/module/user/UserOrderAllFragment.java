/*
 * Displays one status-filtered, paged list of orders in an expandable list. The host sets the
 * status string before the fragment's activity is created; onActivityCreated then builds the views
 * and fetches page 1. pageIndex is the state shared by the listener callbacks, the price-change
 * event and loadOrders. Callers set or bump it first, and the response callback either appends the
 * page or steps it back. After every reply, updateEmptyState switches between the list and an
 * empty layout.
 */
package com.zm.jinshimall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.d;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.api.OrderRequests;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.home.entity.CurrentPriceChangeEntity;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.user.adapter.OrderExpandableAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserOrderAllFragment extends BaseFragment {

    private View rootView;
    private ExpandableListView orderListView;
    private List<Order> orderList;
    private OrderExpandableAdapter orderAdapter;
    private View emptyLayout;

    /**
     * 1-based number of the page last requested; stepped back when a later page comes back empty
     * or fails.
     */
    private int pageIndex = 1;
    /**
     * Null until setOrderStatus is called; passed unchanged to the order request.
     */
    private String orderStatus;
    private TextView tradeDetailsText;
    private SmartRefreshLayout refreshLayout;
    /**
     * Extra layout shown only for status "1" when orders exist.
     */
    private View yesLayout;
    private TextView orderNumberText;

    /**
     * Shared by the empty-state text and the adapter; it opens the native home scheme with index=1
     * and then finishes the host activity.
     */
    private View.OnClickListener detailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 交易明细
                case R.id.ll_user_order_tradeDetails_layout_tv:
                    SchemeRouter.openScheme(rootView.getContext(), SchemeConfig.scheme + "://" +
                            SchemeConfig.host + "/native?name=home&index=1");
                    getActivity().finish();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once; the EventBus registration sits inside this check so it happens once per
        // instance, matched by onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_order_all, null);
            //注册EventBus
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because the load callback uses the list, adapter and refresh
        // layout it creates.
        initViews();
        loadOrders();
    }

    /**
     * 0 所有 1 待提货  2 已退订  3 已取货
     */
    public void setOrderStatus(String status) {
        orderStatus = status;
    }

    //所有订单请求
    private void loadOrders() {
        OrderRequests.getOrderList(pageIndex, orderStatus, rootView.getContext(),
                getActivity(), new OrderRequests.OrderListCallback() {
                    @Override
                    public void onSuccess(List<Order> orderList) {
                        // A null or empty page 1 empties the list; a later empty page reports the
                        // end with a toast and takes pageIndex back, so the next load-more asks for
                        // that page again.
                        if (orderList != null && orderList.size() > 0) {
                            if (pageIndex == 1) {
                                UserOrderAllFragment.this.orderList.clear();
                            }
                            UserOrderAllFragment.this.orderList.addAll(orderList);
                            orderAdapter.notifyDataSetChanged();
                        } else if (pageIndex != 1) {
                            ToastUtils.show("您已加载至最后");
                            pageIndex--;
                        } else {
                            UserOrderAllFragment.this.orderList.clear();
                            orderAdapter.notifyDataSetChanged();
                        }
                        // Runs after every successful reply, including an empty later page, so
                        // visibility always matches the accumulated list.
                        updateEmptyState();
                        refreshLayout.h();
                        refreshLayout.g();
                    }

                    @Override
                    public void onFailure(String code, String errorMessage) {
                        // A failed page is given back: if page 3 fails, pageIndex returns to 2, so
                        // the next delayed load asks for page 3 again; page 1 stays 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        refreshLayout.g();
                        refreshLayout.h();
                        updateEmptyState();
                    }
                });
    }

    private void initViews() {
        yesLayout = rootView.findViewById(R.id.ll_trade_allOrder_yesLayout);
        orderNumberText = (TextView) rootView.findViewById(R.id.tv_trade_allOrder_number);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_order_all);
        refreshLayout.a(createRefreshListener());

        tradeDetailsText = (TextView) rootView.findViewById(R.id.ll_user_order_tradeDetails_layout_tv);
        tradeDetailsText.setOnClickListener(detailsClickListener);

        emptyLayout = rootView.findViewById(R.id.ll_user_order_tradeDetails_layout);
        orderListView = (ExpandableListView) rootView.findViewById(R.id.elv_user_order);
        // Each call creates a fresh list and adapter; loadOrders writes into this same list
        // through the field.
        orderList = new ArrayList<Order>();
        orderAdapter = new OrderExpandableAdapter(rootView.getContext(), orderList, detailsClickListener);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Toggles the group without animation (false) and returns true so the list's
                // default click handling is skipped.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                }
                return true;
            }
        });
    }

    /**
     * 没有订单时显示空布局，有订单时显示列表
     */
    private void updateEmptyState() {
        // An empty list hides the refresh layout and the extra layout and shows the empty view
        // instead.
        if (orderList.size() <= 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            yesLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // A non-empty list shows the extra layout only for status "1"; other statuses leave it
            // as it was.
            if ("1".equals(orderStatus)) {
                yesLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    //更新各个订单的状态
    public void onEventMainThread(CurrentPriceChangeEntity currentPriceChangeEntity){
        // Only the status "1" list reacts to price changes, reloading from page 1 so the result
        // replaces the list.
        if ("1".equals(orderStatus)){
            pageIndex = 1;
            loadOrders();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the one-time registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 下拉刷新上拉加载监听
     */
    public d createRefreshListener() {
        // Returns a listener whose a_ restarts from page 1 and whose a bumps the page after a
        // delay posted on the refresh layout; both end in loadOrders.
        return new d() {

            @Override
            public void a_(j refreshLayout) {
                pageIndex = 1;
                loadOrders();
            }

            @Override
            public void a(j refreshLayout) {
                // pageIndex is only incremented when the runnable runs, so the page number changes
                // after the 1000 ms delay, not at once.
                UserOrderAllFragment.this.refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        loadOrders();
                    }
                }, 1000);
            }
        };
    }

}

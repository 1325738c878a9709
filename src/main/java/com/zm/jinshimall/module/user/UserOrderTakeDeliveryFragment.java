/*
 * Shows the signed-in user's order list, a profit total for the latest fetched page, and per-row
 * buttons that change an order's limits or close it. onCreateView builds everything once, and
 * initViews binds OrderAdapter to the shared orders list and calls loadOrders, which replaces the
 * list on page 1 or appends to it, then passes the new page to computeTotalProfit. The limit
 * dialog sends updateLimit, which resets page to 1 and reloads. The close flow stores
 * pendingAmount, calls refreshForDelivery to install a socket listener and then confirmOrder, and
 * when the socket reports the close it shows a result dialog and reloads. Each
 * CurrentPriceChangeEntity posted on EventBus also triggers loadOrders.
 */
package com.zm.jinshimall.module.user;

import network.RequestParams;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.OrderRequests;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.widget.dialog.AllDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.CloseOutDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.ProfitPdamageDialog2;
import com.zm.jinshimall.auxiliary.widget.dialog.TuiOrderDescDialog;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.entity.CurrentPriceChangeEntity;
import com.zm.jinshimall.module.trade.OrderDetails;
import com.zm.jinshimall.module.trade.adapter.OrderAdapter;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserOrderTakeDeliveryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so inflating, EventBus registration and the first load
     * happen only once per fragment instance.
     */
    private View rootView;
    private View contentLayout;
    private TextView totalText;
    private ListView orderListView;
    private View emptyLayout;
    private TextView addOrderButton;
    /**
     * Sum for the page passed to computeTotalProfit, not for the whole accumulated list; it is
     * written on a worker thread and read on the UI thread.
     */
    private double totalProfit = 0.0D;
    /**
     * 1-based page for OrderRequests.getOrderList; every reload path sets it back to 1, and a
     * failed load steps it back by one when above 1.
     */
    private int page = 1;
    private OrderAdapter orderAdapter;
    private List<Order> orders;
    private CloseOutDialog closeOutDialog;
    /**
     * Set from the chosen order's plamount when a close is confirmed, then read by the socket
     * listener in refreshForDelivery to choose which dialog to show.
     */
    private boolean hasPendingAmount = false;
    private double pendingAmount;
    private AllDialog allDialog;
    /**
     * Given to OrderAdapter for the buttons inside each row; each button's tag must hold its row
     * index into orders.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            final Order order = UserOrderTakeDeliveryFragment.this.orders.get(position);
            switch (view.getId()) {
                case R.id.tv_trade_order_fullDamage:
                    // Only orders with is58 false get the limit dialog; for the others this button
                    // does nothing.
                    if (!order.is58) {
                        final ProfitPdamageDialog2 dialog = new ProfitPdamageDialog2(UserOrderTakeDeliveryFragment.this.getActivity());
                        dialog.setMListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The row index is read again from the confirm button's tag, which
                                // comes from the position handed to setData.
                                int position = (Integer) view.getTag();
                                Order order = UserOrderTakeDeliveryFragment.this.orders.get(position);
                                // Limits are stored as fractions and the dialog works in percent,
                                // so 0.5 is compared with a progress of 50. Only a changed side is
                                // sent, and changing both sides sends two requests, each followed
                                // by its own reload.
                                if (order.bottomlimit * 100.0D != dialog.getLoseProgress()) {
                                    UserOrderTakeDeliveryFragment.this.updateLimit(order, dialog.getLoseProgress(), "bottomLimit", ApiUrls.positionBottomLimitUrl);
                                }

                                if (order.toplimit * 100.0D != dialog.getWinProgress()) {
                                    UserOrderTakeDeliveryFragment.this.updateLimit(order, dialog.getWinProgress(), "topLimit", ApiUrls.positionTopLimitUrl);
                                }

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.setData(order.buymoney, order.buydirection, order.toplimit, order.bottomlimit, position);
                    }
                    break;
                case R.id.tv_trade_order_tuiOrder:
                    // An is58 order with no profit (plamount <= 0) goes through the description
                    // dialog and closes when that dialog is dismissed; every other order goes
                    // through the OK button.
                    if (order.is58 && UserOrderTakeDeliveryFragment.this.orders.get(position).plamount <= 0.0D) {
                        UserOrderTakeDeliveryFragment.this.closeOutDialog.showDetailsWithDesc(order.name, order.productPrice, order.goodsPrice, order.plamount, position, new TuiOrderDescDialog.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                // The order is looked up again by the index the dialog stored,
                                // because a reload may have replaced the list entries while the
                                // dialog was open.
                                int position = UserOrderTakeDeliveryFragment.this.closeOutDialog.orderIndex;
                                if (UserOrderTakeDeliveryFragment.this.orders.get(position).plamount > 0.0D) {
                                    UserOrderTakeDeliveryFragment.this.hasPendingAmount = true;
                                    UserOrderTakeDeliveryFragment.this.pendingAmount = UserOrderTakeDeliveryFragment.this.orders.get(position).plamount;
                                } else {
                                    UserOrderTakeDeliveryFragment.this.hasPendingAmount = false;
                                    UserOrderTakeDeliveryFragment.this.pendingAmount = 0.0D;
                                }

                                // The socket listener is installed before the close request is
                                // sent, so it is already in place when the close notice comes
                                // back.
                                UserOrderTakeDeliveryFragment.this.refreshForDelivery(UserOrderTakeDeliveryFragment.this.orders.get(position).is58);
                                UserOrderTakeDeliveryFragment.this.confirmOrder(UserOrderTakeDeliveryFragment.this.orders.get(position));
                            }
                        });
                    } else {
                        // The OK listener is replaced on every tap, so it always acts on the row
                        // that opened the dialog; the button's tag carries that row index.
                        UserOrderTakeDeliveryFragment.this.closeOutDialog.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final int position = (Integer) view.getTag();
                                UserOrderTakeDeliveryFragment.this.closeOutDialog.dismiss();
                                if (UserOrderTakeDeliveryFragment.this.orders.get(position).plamount > 0.0D) {
                                    UserOrderTakeDeliveryFragment.this.hasPendingAmount = true;
                                    UserOrderTakeDeliveryFragment.this.pendingAmount = UserOrderTakeDeliveryFragment.this.orders.get(position).plamount;
                                } else {
                                    UserOrderTakeDeliveryFragment.this.hasPendingAmount = false;
                                    UserOrderTakeDeliveryFragment.this.pendingAmount = 0.0D;
                                }

                                UserOrderTakeDeliveryFragment.this.refreshForDelivery(UserOrderTakeDeliveryFragment.this.orders.get(position).is58);
                                UserOrderTakeDeliveryFragment.this.confirmOrder(UserOrderTakeDeliveryFragment.this.orders.get(position));
                            }
                        });
                        UserOrderTakeDeliveryFragment.this.closeOutDialog.show();
                        UserOrderTakeDeliveryFragment.this.closeOutDialog.showDetails(order.name, order.productPrice, order.goodsPrice, order.plamount, position);
                    }
            }

        }
    };

    /**
     * Returns the cached view on later calls, so the lists and dialogs keep their state when the
     * view is recreated.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_order_take_delivery, null);
            // Paired with unregister in onDestroy rather than onDestroyView, so price events keep
            // reloading while the view is detached.
            EventBus.getDefault().register(this);
            this.initViews();
            // Created after initViews because only the item buttons use it, and they cannot be
            // tapped before this method returns.
            this.closeOutDialog = new CloseOutDialog(this.getActivity());
        }

        return this.rootView;
    }

    private void initViews() {
        this.allDialog = new AllDialog(this.getActivity());
        this.contentLayout = this.rootView.findViewById(R.id.ll_trade_order_yesLayout);
        this.totalText = (TextView) this.rootView.findViewById(R.id.tv_trade_order_number);
        this.orderListView = (ListView) this.rootView.findViewById(R.id.lv_trade_order);
        this.emptyLayout = this.rootView.findViewById(R.id.fl_trade_order_noLayout);
        this.addOrderButton = (TextView) this.rootView.findViewById(R.id.tv_trade_order_addOrder);
        this.addOrderButton.setOnClickListener(this);
        this.orders = new ArrayList<>();
        // The adapter holds the same orders list, so clear/addAll followed by notifyDataSetChanged
        // updates the rows in place.
        this.orderAdapter = new OrderAdapter(this.getActivity(), this.orders, R.layout.activity_trade_order_item, this.itemClickListener);
        this.orderListView.setAdapter(this.orderAdapter);
        this.orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(UserOrderTakeDeliveryFragment.this.getActivity(), OrderDetails.class);
                // putExtra takes the Order directly, which the Intent API allows only for a
                // Serializable or Parcelable value.
                intent.putExtra("order", UserOrderTakeDeliveryFragment.this.orders.get(position));
                UserOrderTakeDeliveryFragment.this.startActivity(intent);
            }
        });
        this.loadOrders();
    }

    private void updateEmptyState() {
        if (this.orders.size() == 0) {
            this.contentLayout.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * On page 1 the fetched page replaces the list; on any other page it is appended.
     */
    private void loadOrders() {
        OrderRequests.getOrderList(this.page, "1", this.getActivity(), this.getActivity(), new OrderRequests.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> orderList) {
                // An empty page skips the recount, so the total text keeps its previous value.
                if (orderList.size() > 0) {
                    UserOrderTakeDeliveryFragment.this.computeTotalProfit(orderList);
                }

                if (UserOrderTakeDeliveryFragment.this.page == 1) {
                    UserOrderTakeDeliveryFragment.this.orders.clear();
                }

                UserOrderTakeDeliveryFragment.this.orders.addAll(orderList);
                UserOrderTakeDeliveryFragment.this.orderAdapter.notifyDataSetChanged();
                UserOrderTakeDeliveryFragment.this.updateEmptyState();
            }

            @Override
            public void onFailure(String code, String msg) {
                // Undoes the page step so the next load asks for the same page again; page 1 is
                // left as it is.
                if (UserOrderTakeDeliveryFragment.this.page > 1) {
                    UserOrderTakeDeliveryFragment.this.page = UserOrderTakeDeliveryFragment.this.page - 1;
                }

                UserOrderTakeDeliveryFragment.this.updateEmptyState();
            }
        });
    }

    /**
     * Adds up plamount on a new thread and posts the result to the UI thread. Orders with is58
     * false count in full, losses included; for example, plamounts -5 (is58 false), -3 (is58 true)
     * and 10 (is58 true) give 5. Positive, negative and zero totals each get their own text color.
     */
    private void computeTotalProfit(final List<Order> orders) {
        (new Thread() {
            @Override
            public void run() {
                // Reset on each run, so the total covers only the list passed in.
                UserOrderTakeDeliveryFragment.this.totalProfit = 0.0D;

                for (int i = 0; i < orders.size(); ++i) {
                    Order order = orders.get(i);
                    if (order.is58) {
                        // is58 orders with a loss are left out of the total
                        if (order.plamount < 0.0D) {
                            continue;
                        }
                        UserOrderTakeDeliveryFragment.this.totalProfit = UserOrderTakeDeliveryFragment.this.totalProfit + order.plamount;
                    } else {
                        UserOrderTakeDeliveryFragment.this.totalProfit = UserOrderTakeDeliveryFragment.this.totalProfit + order.plamount;
                    }
                }

                // getActivity returns null once the fragment is detached, so the UI update is
                // skipped in that case and when the activity is finishing.
                if (UserOrderTakeDeliveryFragment.this.getActivity() != null && !UserOrderTakeDeliveryFragment.this.getActivity().isFinishing()) {
                    UserOrderTakeDeliveryFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserOrderTakeDeliveryFragment.this.totalText.setText(UserOrderTakeDeliveryFragment.this.formatNumber(UserOrderTakeDeliveryFragment.this.totalProfit) + "");
                            if (UserOrderTakeDeliveryFragment.this.totalProfit > 0.0D) {
                                UserOrderTakeDeliveryFragment.this.totalText.setTextColor(UserOrderTakeDeliveryFragment.this.getResources().getColor(R.color.color_E6423F));
                            } else if (UserOrderTakeDeliveryFragment.this.totalProfit < 0.0D) {
                                UserOrderTakeDeliveryFragment.this.totalText.setTextColor(UserOrderTakeDeliveryFragment.this.getResources().getColor(R.color.color_19AC18));
                            } else {
                                UserOrderTakeDeliveryFragment.this.totalText.setTextColor(UserOrderTakeDeliveryFragment.this.getResources().getColor(R.color.color_b2b2b2));
                            }

                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Sends the order's id, area and the user's mobile number, plus the limit under the key given
     * in type; for example, type "topLimit" with progress 50 adds topLimit=50. On success the list
     * reloads from page 1; on failure the server message is shown as a toast.
     */
    private void updateLimit(Order order, int progress, String type, String url) {
        RequestParams params = (new RequestParams.Builder()).add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance())).add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance())).add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance())).add("orderId", "" + order.orderid).add("area", "" + order.area).add("mobileNum", UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum).add(type, "" + progress).build();
        HttpClientManager.getInstance().sendRequest(url, params, this.getActivity(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                UserOrderTakeDeliveryFragment.this.page = 1;
                UserOrderTakeDeliveryFragment.this.loadOrders();
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Sends the close request; its success handler does nothing because the list refresh and the
     * result dialog come from the socket listener installed by refreshForDelivery.
     */
    private void confirmOrder(Order order) {
        RequestParams params = (new RequestParams.Builder()).add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance())).add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance())).add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance())).add("orderId", "" + order.orderid).add("area", "" + order.area).add("mobileNum", UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.positionCloseUrl, params, this.getActivity(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread for each posted
     * CurrentPriceChangeEntity; the reload uses the current page value.
     */
    public void onEventMainThread(CurrentPriceChangeEntity entity) {
        this.loadOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The add-order button opens the home scheme at index 1 and finishes the host activity when
     * the user's exchangeLogin flag is set, and otherwise opens LoginActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_trade_order_addOrder:
                if (UserPreferences.getUser(v.getContext()).exchangeLogin) {
                    if (this.getActivity() != null) {
                        SchemeRouter.openScheme(this.getActivity(), SchemeConfig.scheme + "://" + SchemeConfig.host + "/native?name=home&index=1");
                    }

                    this.getActivity().finish();
                } else {
                    this.startActivity(new Intent(v.getContext(), LoginActivity.class));
                }
            default:
        }
    }

    /**
     * Installs a listener on OrderSocketClient that only reacts to closed orders; is58 is captured
     * when the listener is installed, not when the close arrives.
     */
    public void refreshForDelivery(final boolean is58) {
        OrderSocketClient.setListener(new OrderSocketClient.OrderSocketListener() {
            @Override
            public void onOrderCreated(String orderId) {
            }

            @Override
            public void onOrderClosed(String orderId) {
                // post moves the dialog and reload work onto the main thread, whatever thread the
                // socket calls back on.
                UserOrderTakeDeliveryFragment.this.orderListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a positive amount is pending, both kinds show the profit-share
                        // dialog. Otherwise is58 orders run the eligibility check, and other
                        // orders show result 4 when the user's isRecharge is above 0 and result 1
                        // when it is not.
                        if (is58) {
                            if (UserOrderTakeDeliveryFragment.this.hasPendingAmount) {
                                UserOrderTakeDeliveryFragment.this.allDialog.showProfitShare(UserOrderTakeDeliveryFragment.this.pendingAmount);
                            } else {
                                UserOrderTakeDeliveryFragment.this.allDialog.checkEligibility();
                            }
                        } else {
                            UserEntity user = UserPreferences.getUser(ApplicationEntrance.getInstance());
                            if (UserOrderTakeDeliveryFragment.this.hasPendingAmount) {
                                UserOrderTakeDeliveryFragment.this.allDialog.showProfitShare(UserOrderTakeDeliveryFragment.this.pendingAmount);
                            } else if (user.isRecharge > 0) {
                                UserOrderTakeDeliveryFragment.this.allDialog.showOrderResult(4, 0.0D);
                            } else {
                                UserOrderTakeDeliveryFragment.this.allDialog.showOrderResult(1, 0.0D);
                            }
                        }

                        // After any close, the list is rebuilt from page 1 so the closed order
                        // drops out.
                        UserOrderTakeDeliveryFragment.this.page = 1;
                        UserOrderTakeDeliveryFragment.this.loadOrders();
                    }
                });
            }
        });
    }
}

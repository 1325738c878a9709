/*
 * Lists the user's open positions, with the total floating profit or loss, and lets each one get
 * new stop limits or be closed. loadOrders fetches a page through OrderRequests. Page 1 replaces
 * the shared orders list, and a later page appends to it. The list is reloaded on start, on every
 * price-change event from EventBus, after a limit update succeeds and when the order socket
 * reports a closed order. Closing stores the pending profit and installs the socket listener
 * through showOrderDialog, then sends the close request. The result dialog is shown when the
 * socket callback arrives, not when the HTTP request returns. The activity registers with EventBus
 * in onCreate, and onDestroy unregisters it and cancels requests tagged with it.
 */
package com.zm.jinshimall.module.trade;

import okhttp3.FormBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.OrderRequests;
import com.zm.jinshimall.auxiliary.util.GuideOverlay;
import com.zm.jinshimall.auxiliary.widget.dialog.AllDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.CloseOutDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.ProfitPdamageDialog2;
import com.zm.jinshimall.auxiliary.widget.dialog.TuiOrderDescDialog;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.home.entity.CurrentPriceChangeEntity;
import com.zm.jinshimall.module.trade.adapter.OrderAdapter;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

// 持仓列表
public class PresentOrder extends BaseActivity implements View.OnClickListener {

    /**
     * Written by updateTotal's worker thread, then read by the runnable it posts to the view.
     */
    private double totalAmount = 0;  // 浮动盈亏总计

    private ListView orderList;
    private View orderLayout, noOrderLayout;
    private TextView addOrderText;
    private TextView totalText;

    private List<Order> orders;
    private OrderAdapter adapter;
    /**
     * Only reset to 1 here. loadOrders clears the list just for page 1, and a failed load steps
     * back one page when above 1.
     */
    private int page = 1;

    /**
     * Profit of the order being closed. It is set together with hasPendingAmount before the close
     * request and read when the socket reports the close.
     */
    private double pendingAmount;
    CloseOutDialog closeOutDialog;
    private boolean hasPendingAmount = false;
    private AllDialog allDialog;

    /**
     * Makes the list guide show at most once per activity instance, and only after a load that
     * returned orders.
     */
    private boolean firstLoad = true;

    /**
     * Only step four does anything: it dismisses the overlay.
     */
    private GuideOverlay.GuideListener guideListener = new GuideOverlay.GuideListener() {
        @Override public void onStepOne() { }

        @Override public void onStepTwo() { }

        @Override public void onStepThree() { }

        @Override public void onStepFour() {
            GuideOverlay.dismiss();
        }
    };

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_order);
        closeOutDialog = new CloseOutDialog(PresentOrder.this);
        // Registration lets onEventMainThread receive price-change events. It is undone in
        // onDestroy.
        EventBus.getDefault().register(PresentOrder.this);
        allDialog = new AllDialog(PresentOrder.this);
        orderLayout = findViewById(R.id.ll_trade_order_yesLayout);
        totalText = (TextView) findViewById(R.id.tv_trade_order_number);
        orderList = (ListView) findViewById(R.id.lv_trade_order);
        noOrderLayout = findViewById(R.id.fl_trade_order_noLayout);
        addOrderText = (TextView) findViewById(R.id.tv_trade_order_addOrder);
        addOrderText.setOnClickListener(this);
        orders = new ArrayList<>();
        // The adapter gets itemClickListener, which expects each clicked view's tag to hold its
        // row position as an Integer.
        adapter = new OrderAdapter(PresentOrder.this, orders,
            R.layout.activity_trade_order_item, itemClickListener);
        orderList.setAdapter(adapter);
        // A row tap opens OrderDetails with the Order as the "order" extra, which OrderDetails
        // reads back as a Serializable.
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent intent = new Intent(getApplicationContext(), OrderDetails.class);
                intent.putExtra("order", orders.get(pos));
                startActivity(intent);
            }
        });
        loadOrders();
    }

    private void updateEmptyState() {
        if (orders.size() == 0) {
            orderLayout.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.VISIBLE);
        } else {
            orderLayout.setVisibility(View.VISIBLE);
            noOrderLayout.setVisibility(View.GONE);
        }
    }

    // 请求服务器，取得订单列表
    private void loadOrders() {
        // Requests the current page with "1" as the second argument and this activity as a request
        // tag.
        OrderRequests.getOrderList(page, "1", PresentOrder.this, PresentOrder.this, new OrderRequests.OrderListCallback() {
            @Override public void onSuccess(List<Order> newOrders) {
                // The total is computed from the page just returned, not from the list built so
                // far.
                updateTotal(newOrders);
                if (page == 1) orders.clear();
                orders.addAll(newOrders);
                // The guide needs the stored guide flag, a first load and a non-empty list. The
                // flag is then cleared so later sessions skip it.
                if (UserPreferences.isGuideDetail(PresentOrder.this) && firstLoad) {
                    if (orders == null || (!(orders != null && orders.size() > 0))) {
                    } else {
                        firstLoad = false;
                        GuideOverlay.showListGuide(PresentOrder.this, orderList, orders.size());
                        GuideOverlay.setListener(guideListener);
                        UserPreferences.setGuideDetail(PresentOrder.this, false);
                    }
                }
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }

            @Override public void onFailure(String code, String msg) {
                // Steps back the page that failed so the next load asks for it again.
                if (page > 1) page--;
                updateEmptyState();
            }
        });
    }

    // 更新总浮动盈亏
    private void updateTotal(final List<Order> newOrders) {
        // Sums off the main thread, then posts the text and color update back through totalText.
        // Losses on is58 orders are skipped, so plamount values 10, -4 (is58) and -3 give 7.
        new Thread() {
            @Override public void run() {
                double sum = 0;
                for (int i = 0; i < newOrders.size(); i++) {
                    Order order = newOrders.get(i);
                    if (order.is58 && order.plamount < 0) {
                    } else {
                        sum += order.plamount;
                    }
                }
                totalAmount = sum;
                totalText.post(new Runnable() {
                    @Override public void run() {
                        totalText.setText(formatNumber(totalAmount) + "");
                        if (totalAmount > 0) {
                            totalText.setTextColor(getResources().getColor(R.color.color_E6423F));
                        } else if (totalAmount < 0) {
                            totalText.setTextColor(getResources().getColor(R.color.color_19AC18));
                        } else {
                            totalText.setTextColor(getResources().getColor(R.color.color_b2b2b2));
                        }
                    }
                });
            }
        }.start();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Position comes from the tag the adapter sets on the clicked view.
            int pos = (Integer) view.getTag();
            final Order order = orders.get(pos);
            switch (view.getId()) {
                case R.id.tv_trade_order_fullDamage:  // 止盈止损
                    // The limit dialog is offered only for orders that are not is58.
                    if (!order.is58) {
                        final ProfitPdamageDialog2 dialog = new ProfitPdamageDialog2(PresentOrder.this);
                        dialog.setMListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                // The dialog's confirm view carries the row position in its tag,
                                // so the order is looked up again here.
                                int dialogPos = (Integer) view.getTag();
                                Order dialogOrder = orders.get(dialogPos);
                                // 止损
                                if (dialogOrder.bottomlimit * 100 != dialog.getLoseProgress()) {
                                    updateOrderField(dialogOrder, dialog.getLoseProgress(), "bottomLimit", ApiUrls.positionBottomLimitUrl);
                                }
                                // 止盈
                                if (dialogOrder.toplimit * 100 != dialog.getWinProgress()) {
                                    updateOrderField(dialogOrder, dialog.getWinProgress(), "topLimit", ApiUrls.positionTopLimitUrl);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.setData(order.buymoney, order.buydirection, order.toplimit, order.bottomlimit, pos);
                    }
                    break;
                case R.id.tv_trade_order_tuiOrder:  // 平仓
                    // An is58 order with no profit gets the descriptive dialog and acts when that
                    // dialog is dismissed. Every other order gets the plain confirm dialog.
                    if (order.is58 && orders.get(pos).plamount <= 0) {
                        closeOutDialog.showDetailsWithDesc(order.name, order.productPrice, order.goodsPrice, order.plamount,
                            pos, new TuiOrderDescDialog.DismissCallback() {
                            @Override public void onDismiss() {
                                // The position is read from the dialog's orderIndex rather than
                                // captured from this click.
                                final int closePos = closeOutDialog.orderIndex;
                                if (orders.get(closePos).plamount > 0) {
                                    hasPendingAmount = true;
                                    pendingAmount = orders.get(closePos).plamount;
                                } else {
                                    hasPendingAmount = false;
                                    pendingAmount = 0;
                                }
                                // The socket listener is set before the close request goes out, so
                                // the close notification has a handler.
                                showOrderDialog(orders.get(closePos).is58);
                                closeOrder(orders.get(closePos));
                            }
                        });
                    } else {
                        closeOutDialog.setOkListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                int closePos = (Integer) view.getTag();
                                closeOutDialog.dismiss();
                                if (orders.get(closePos).plamount > 0) {
                                    hasPendingAmount = true;
                                    pendingAmount = orders.get(closePos).plamount;
                                } else {
                                    hasPendingAmount = false;
                                    pendingAmount = 0;
                                }
                                showOrderDialog(orders.get(closePos).is58);
                                closeOrder(orders.get(closePos));
                            }
                        });
                        closeOutDialog.show();
                        closeOutDialog.showDetails(order.name, order.productPrice, order.goodsPrice, order.plamount, pos);
                    }
                    break;
            }
        }
    };

    // 更新持仓
    private void updateOrderField(Order order, int number, String name, String url) {
        FormBody params = new FormBody.Builder()
            .add("key", AppDataStore.getChannelId(getApplicationContext()))
            .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
            .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
            .add("orderId", order.orderid + "")
            .add("area", order.area + "")
            .add("mobileNum", UserPreferences.getUser(getApplicationContext()).mobileNum)
            .add(name, number + "")
            .build();
        HttpClientManager.getInstance().sendRequest(url, params, PresentOrder.this, new HttpClientManager.ResultCallback() {
            @Override public void onSuccess(String response) {
                page = 1;
                loadOrders();
            }

            @Override public void onFailure2(String errorCode, String errorMessage) {
                ToastUtils.show(errorMessage);
            }
        });
    }

    private void closeOrder(Order order) {
        FormBody params = new FormBody.Builder()
            .add("key", AppDataStore.getChannelId(getApplicationContext()))
            .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
            .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
            .add("orderId", order.orderid + "")
            .add("area", order.area + "")
            .add("mobileNum", UserPreferences.getUser(getApplicationContext()).mobileNum)
            .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.positionCloseUrl, params, PresentOrder.this, new HttpClientManager.ResultCallback() {
            // Nothing to do on success: the list refresh and the result dialog come from the
            // socket listener set in showOrderDialog.
            @Override public void onSuccess(String response) {}

            @Override public void onFailure2(String errorCode, String errorMessage) {
                ToastUtils.show(errorMessage);
            }
        });
    }

    /**
     * EventBus calls this on the main thread. Every price change reloads the current page, which
     * recomputes the total.
     */
    public void onEventMainThread(CurrentPriceChangeEntity event) {
        loadOrders();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(PresentOrder.this);
        // Cancels requests tagged with this activity so no callback touches its views after it is
        // gone.
        HttpClientManager.cancelRequests(PresentOrder.this);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_trade_order_addOrder:
                // A user already logged in to the exchange returns to the previous screen to place
                // an order; anyone else is sent to login.
                if (UserPreferences.getUser(view.getContext()).exchangeLogin) {
                    finish();
                } else {
                    startActivity(new Intent(view.getContext(), LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Sets the listener on OrderSocketClient; order-created messages are ignored. On a close, work
     * moves to the UI thread. is58 orders show the profit share if there was a pending amount, or
     * else the eligibility check. Other orders show the profit share, or result 4 for users with
     * isRecharge above 0, or result 1. The list then reloads from page 1.
     */
    public void showOrderDialog(final boolean is58) {
        OrderSocketClient.setListener(new OrderSocketClient.OrderSocketListener() {
            @Override public void onOrderCreated(String msg) {
            }

            @Override public void onOrderClosed(String msg) {
                orderList.post(new Runnable() {
                    @Override public void run() {
                        if (is58) {
                            if (hasPendingAmount) {
                                allDialog.showProfitShare(pendingAmount);
                            } else {
                                allDialog.checkEligibility();
                            }
                        } else {
                            UserEntity userEntity = UserPreferences.getUser(PresentOrder.this);
                            if (hasPendingAmount) {
                                allDialog.showProfitShare(pendingAmount);
                            } else if (userEntity.isRecharge > 0) {
                                allDialog.showOrderResult(4, 0);
                                allDialog.setActivity(PresentOrder.this);
                            } else {
                                allDialog.showOrderResult(1, 0);
                            }
                        }
                        page = 1;
                        loadOrders();
                    }
                });
            }
        });
    }
}

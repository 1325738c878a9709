/*
 * Shows the user's resting orders in a list and lets each one be cancelled. onCreate builds the
 * views and an inline adapter over the shared orders list, then loadHangOrders posts the channel
 * key, token and mobile number to the resting-order query endpoint. The response is parsed into
 * HangOrder rows, and each row takes its latest price from the cached price entities. The rows
 * then replace the list contents, and updateEmptyState switches between the list and the empty
 * layout. A row's cancel button opens the results dialog. Confirming it disables the button and
 * calls changeOrderStatus, which reloads the list on success.
 */
package com.zm.jinshimall.module.trade;

import okhttp3.FormBody;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.dialog.MallResultsDialog;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.register.RegisterService;
import com.zm.jinshimall.module.trade.entity.HangOrder;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HangOrderDetailsActivity extends BaseActivity {

    ListView listView;
    /**
     * Backing list handed to the adapter. It is only changed in place (clear and addAll), so the
     * adapter always reads the same instance.
     */
    List<HangOrder> orders;
    BaseAdapter2<HangOrder> adapter;
    View emptyLayout;
    /**
     * Created once and reused as the cancel confirmation for every row.
     */
    MallResultsDialog resultsDialog;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_order_details);
        // Shown instead of the list when there are no orders; its text button just closes the
        // screen.
        emptyLayout = findViewById(R.id.ll_creat_order_details_noMassge);
        findViewById(R.id.tv_creat_order_details_noMassge).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        resultsDialog = new MallResultsDialog(HangOrderDetailsActivity.this);
        listView = (ListView) findViewById(R.id.lv_creat_order_details);
        orders = new ArrayList<>();
        // Row binder: fills each item view from one HangOrder, and wires that row's cancel button
        // to the order it shows.
        adapter = new BaseAdapter2<HangOrder>(HangOrderDetailsActivity.this, orders, R.layout.activity_creat_order_details_item) {
            @Override
            public void convert(ViewHolder holder, final HangOrder order, int pos) {
                TextView ticketTextView = (TextView) holder.getView(R.id.tv_creat_order_details_ticket);
                TextView nameTextView = (TextView) holder.getView(R.id.tv_creat_order_details_name);
                ImageView upImageView = (ImageView) holder.getView(R.id.tv_creat_order_details_upPhoto);
                TextView priceTextView = (TextView) holder.getView(R.id.tv_creat_order_details_price);
                final TextView cancelTextView = (TextView) holder.getView(R.id.tv_creat_order_details_cancel);
                TextView typeTextView = (TextView) holder.getView(R.id.tv_creat_order_details_lValue1);
                TextView numberTextView = (TextView) holder.getView(R.id.tv_creat_order_details_lValue2);
                TextView topLimitTextView = (TextView) holder.getView(R.id.tv_creat_order_details_lValue3);
                TextView newPriceTextView = (TextView) holder.getView(R.id.tv_creat_order_details_rValue1);
                TextView errorNumberTextView = (TextView) holder.getView(R.id.tv_creat_order_details_rValue2);
                TextView bottomLimitTextView = (TextView) holder.getView(R.id.tv_creat_order_details_rValue3);
                // An isJuan of exactly 1 shows the ticket badge. INVISIBLE rather than GONE keeps
                // the badge's space in the row layout.
                if (order.isJuan == 1) {
                    ticketTextView.setVisibility(View.VISIBLE);
                } else {
                    ticketTextView.setVisibility(View.INVISIBLE);
                }
                nameTextView.setText(order.name);
                // A buyDirection of 1 picks the down icon, the first label and green price text.
                // Any other value, including 0, takes the up icon, the other label and red text.
                if (order.buyDirection == 1) {
                    upImageView.setImageResource(R.mipmap.order_down);
                    typeTextView.setText("结算价订货");
                    priceTextView.setTextColor(getResources().getColor(R.color.color_19AC18));
                } else {
                    upImageView.setImageResource(R.mipmap.order_up);
                    typeTextView.setText("现价订货");
                    priceTextView.setTextColor(getResources().getColor(R.color.color_E6423F));
                }
                // Appending "" turns the number into text. Passing an int straight to setText
                // would be read as a string resource id.
                priceTextView.setText(order.price + "");
                numberTextView.setText(order.number + "件");
                topLimitTextView.setText(order.topLimit + "%");
                newPriceTextView.setText(order.newPrice + "");
                // Shows the gap between topPrice and price, run through the inherited
                // formatNumber. For example, topPrice 105.5 and price 100 give 5.5 before
                // formatting.
                errorNumberTextView.setText(formatNumber(order.topPrice - order.price) + "");
                bottomLimitTextView.setText(order.bottomLimit + "%");

                // Set on every bind, so the button cancels the order captured for this bind.
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        resultsDialog.cancelOrder(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                // Disabled before the request so a second tap can't send a
                                // duplicate cancel. Both response paths in changeOrderStatus
                                // enable it again.
                                cancelTextView.setEnabled(false);
                                // Sends status code 3 with this order's id.
                                changeOrderStatus(3, order.id, cancelTextView);
                                resultsDialog.dismiss();
                            }
                        });
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // First fetch; until it returns, the list and the empty layout keep their layout defaults.
        loadHangOrders();
    }

    /**
     * Called after every load result, success or failure, so visibility always follows the current
     * size of orders.
     */
    private void updateEmptyState() {
        if (orders.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same key/token pair as changeOrderStatus, plus the stored user's mobile number.
     */
    private void loadHangOrders() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("mobileNum", UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum + "")
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.restingQueryUrl, params, new HttpClientManager.ResultCallback() {
            @Override public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getJSONArray throws JSONException when "data" is missing or is not an array,
                    // which lands in the catch below.
                    JSONArray array = object.getJSONArray("data");
                    // Rows are collected in a separate list, so the shown orders are replaced only
                    // after the whole array parses. An error partway through leaves the old rows
                    // on screen.
                    List<HangOrder> newOrders = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            HangOrder order = new HangOrder();
                            order.id = getJsonInt(json, "restingOrderId");
                            order.bottomLimit = getJsonInt(json, "bottomLimit");
                            order.buyDirection = getJsonInt(json, "buyDirection");
                            order.isJuan = getJsonInt(json, "isJuan");
                            order.name = getJsonString(json, "name");
                            order.number = getJsonInt(json, "number");
                            order.price = getJsonDouble(json, "price");
                            order.topLimit = getJsonInt(json, "topLimit");
                            order.topPrice = getJsonDouble(json, "topPrice");
                            // Scans the cached price entities for one whose productId equals this
                            // row's goodsId. The last match wins, and with no match newPrice is
                            // left unset.
                            for (int j = 0; j < AppDataStore.newPriceEntities.size(); j++) {
                                NewPriceEntity entity = AppDataStore.newPriceEntities.get(j);
                                if (getJsonInt(json, "goodsId") == entity.productId) order.newPrice = entity.productPrice;
                            }
                            newOrders.add(order);
                        }
                    }
                    // Replaced in place so the adapter keeps its reference to the same list.
                    orders.clear();
                    orders.addAll(newOrders);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                } catch (JSONException e) {
                    // Sends a parse error through the same failure path, so the user gets a
                    // message and the empty state is recomputed.
                    onFailure2("", "解析挂单列表失败");
                    e.printStackTrace();
                }
            }

            // On failure the current rows stay; only the message and the visibility update happen.
            @Override public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
                updateEmptyState();
            }
        });
    }

    /**
     * Posts a status change for one resting order. The passed view is the cancel button, which is
     * enabled again when the request ends.
     */
    private void changeOrderStatus(int status, int id, final View cancelTextView) {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("restingOrderId", id + "")
                .add("status", status + "")
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.restingStatusUrl, params, new HttpClientManager.ResultCallback() {
            @Override public void onSuccess(String response) {
                // On success the list is fetched again from the server rather than a row being
                // removed locally, and RegisterService is told to refresh its resting orders.
                loadHangOrders();
                RegisterService.refreshRestingOrders();
                cancelTextView.setEnabled(true);
            }

            @Override public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
                cancelTextView.setEnabled(true);
            }
        });
    }
}

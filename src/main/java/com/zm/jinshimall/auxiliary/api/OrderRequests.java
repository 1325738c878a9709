/*
 * Fetches one page of the user's orders from the position query endpoint and turns the JSON reply
 * into Order objects for an OrderListCallback. getOrderList builds the form body from stored
 * channel values and the saved user's mobile number, then parses the reply inside the
 * HttpClientManager result callback. truncateTo2 recomputes plamount there for orders with status
 * 1. Parse errors and transport failures both end in OrderListCallback.onFailure, the former with
 * code "000".
 */
package com.zm.jinshimall.auxiliary.api;

import okhttp3.FormBody;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequests {

    /**
     * Receives the parsed page, or a code and message when the request or the parsing fails.
     */
    public interface OrderListCallback {
        void onSuccess(List<Order> orderList);
        void onFailure(String code, String message);
    }

    public static void getOrderList(int pageIndex, String type, Context context, Activity activity, final OrderListCallback callback) {
        FormBody requestParams = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("mobileNum", UserPreferences.getUser(context).mobileNum)
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("pageIndex", "" + pageIndex)
                .add("pageSize", "" + 20)
                .add("type", type)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.positionQueryUrl, requestParams, activity, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject resultJson = new JSONObject(json);
                    // getJSONArray throws JSONException when "data" is missing or not an array,
                    // which lands in the catch and reports code "000".
                    JSONArray dataJson = resultJson.getJSONArray("data");
                    if (dataJson != null) {
                        List<Order> orderList = new ArrayList<>();
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject orderJson = dataJson.getJSONObject(i);

                            // Each element is turned back into a string, and Gson maps its JSON
                            // keys by name onto Order's fields.
                            Order order = new Gson().fromJson(orderJson.toString(), new TypeToken<Order>() {
                            }.getType());

                            // status 为 1 时按买卖方向重新计算 plamount: 价差 * 手数, 保留两位小数
                            if (order.status == 1) {
                                // Example: buydirection 2, buyprice 10.00, last 12.49 and count 10
                                // give (12.49 - 10.00) * 10 = 24.9. Any other buydirection flips
                                // the sign, so the same numbers give -24.9. Orders with another
                                // status keep the server's plamount.
                                order.plamount = truncateTo2((order.buydirection == 2 ? order.last - order.buyprice : order.buyprice - order.last) * order.count);
                            }

                            orderList.add(order);

                        }
                        if (callback != null) {
                            callback.onSuccess(orderList);
                        }
                        // Returning here keeps the failure callback below from also firing after a
                        // successful parse.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    // Reached after a JSONException; "000" marks a local parse error rather than a
                    // code from the server.
                    callback.onFailure("000", "解析订单列表出错");
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }


    /**
     * Truncates toward zero instead of rounding: 2.219 gives 2.21 and -1.239 gives -1.23. Past
     * about 21474836.47 in either direction, the int cast saturates and the result is clamped
     * there. The value is first rounded to six places, so binary noise such as 24.8999999999 for a
     * product of 24.90 is not truncated to 24.89.
     */
    public static double truncateTo2(double src) {
        // Trace for 24.8999999999: times 1e6 rounds to 24900000, divided by 10000.0 gives 2490.0,
        // the int cast keeps 2490, and dividing by 100.0 gives 24.9.
        return (int) (Math.round(src * 1000000) / 10000.0) / 100.0;
    }
}

/*
 * Watches live prices to fill the user's resting orders, each a buy order for one product that
 * waits for the price to come within a low to high range. A start command, or
 * refreshRestingOrders, loads the orders from the server and starts priceTask, which calls
 * matchPrices about once a second. matchPrices keeps the previous quote, fetches the current one,
 * and for each order either requests a purchase, reports status 2, or leaves it waiting; handled
 * orders leave the list. All state is static, and a failed or unparsable quote reloads the orders,
 * which pauses polling until a reload succeeds.
 */
package com.zm.jinshimall.module.register;

import network.RequestParams;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.register.entity.RegisterOrderEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static lists are shared by every instance and by refreshRestingOrders: newPrices is the
 * latest quote, cachedPrices the one before it, and restingOrders the orders still waiting to be
 * bought or marked.
 */
public class RegisterService extends Service {

    // 当前报价
    private static List<NewPriceEntity> newPrices = new ArrayList<>();

    // 上一次报价
    private static List<NewPriceEntity> cachedPrices = new ArrayList<>();

    // 挂单
    private static List<RegisterOrderEntity> restingOrders = new ArrayList<>();

    /**
     * Both tasks are posted to this one static Handler, so removeCallbacks on it is what stops the
     * polling loop and any pending reload retry.
     */
    private static Handler handler = new Handler();

    private static Runnable priceTask = new Runnable() {
        @Override
        public void run() {
            matchPrices();
            // The next tick is queued as soon as the price request is sent, not when its response
            // arrives; loadRestingOrders removes this queued tick to pause the loop.
            handler.postDelayed(this, 1000); // 这里还可以控制时间间隔
        }
    };

    // A failed reload is tried again after the same interval.
    private static Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            loadRestingOrders();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command loads the orders afresh, and the price loop starts again only once
        // that load succeeds.
        loadRestingOrders();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends a new status for one resting order; the response and any failure are ignored, and the
     * caller drops the order locally straight after, so a failed report is not retried.
     */
    private static void updateRestingOrderStatus(int status, int restingOrderId) {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("restingOrderId", restingOrderId + "")
                .add("status", status + "")
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.restingStatusUrl, params,
                new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailure2(String errorCode, String errorMsg) {

                    }
                });
    }

    public static void refreshRestingOrders() {
        loadRestingOrders();
    }

    /**
     * Stopping the loop first keeps ticks from matching against a list that is about to be
     * replaced; only the success path below starts it again.
     */
    private static void loadRestingOrders() {

        handler.removeCallbacks(priceTask);

        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("mobileNum", "" + UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.restingQueryUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {

                    // getJSONArray throws when data is missing or not an array, which skips both
                    // the list update and the restart of polling.
                    JSONArray data = new JSONObject(response).getJSONArray("data");

                    // The old orders are dropped only once data has parsed as an array; an error
                    // inside the loop leaves the list partly rebuilt.
                    restingOrders.clear();

                    if (data != null && data.length() > 0) {

                        for (int i = 0; i < data.length(); i++) {

                            JSONObject object = data.getJSONObject(i);

                            RegisterOrderEntity entity = new RegisterOrderEntity();

                            // bottomPrice and topPrice become the inclusive bounds that
                            // matchPrices tests, and goodsId becomes the productId that quotes are
                            // matched on.
                            entity.lowPrice = object.getDouble("bottomPrice");
                            entity.highPrice = object.getDouble("topPrice");
                            entity.productId = object.getInt("goodsId");
                            entity.restingOrderId = object.getInt("restingOrderId");

                            restingOrders.add(entity);

                        }

                    }

                    // Not reached if parsing throws, so polling stays stopped until the next
                    // reload. A tick still pending from an overlapping reload is dropped first, so
                    // only one polling loop runs.
                    handler.removeCallbacks(priceTask);
                    handler.post(priceTask);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String errorCode, String errorMsg) {
                // Retries a second later for as long as the request keeps failing.
                handler.postDelayed(reloadTask, 1000);
            }
        });
    }

    /**
     * Requests the purchase of one resting order; the result is ignored and the caller removes the
     * order locally at once, so a failed request is not retried from here.
     */
    private static void buyRestingOrder(int restingOrderId) {

        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("restingOrderId", restingOrderId + "")
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.restingBuyUrl, params,
                new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailure2(String errorCode, String errorMsg) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both tasks ends the polling loop and any pending reload retry.
        handler.removeCallbacks(priceTask);
        handler.removeCallbacks(reloadTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each product's new price is compared with its own cached price, found by productId.
     */
    private static void matchPrices() {

        // The snapshot is taken when the next request starts, so the comparison is always between
        // two consecutive responses; an empty newPrices, on the first tick or after an empty
        // response, keeps the older snapshot.
        if (newPrices.size() > 0) {  //记录下一次报价之前的报价 一秒更新一次

            cachedPrices.clear();

            // addAll shares the entity objects, which works because the response handler fills
            // newPrices with new entities instead of changing the old ones.
            cachedPrices.addAll(newPrices);
        }


        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.currPriceUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {

                try {

                    JSONArray data = new JSONObject(response).getJSONArray("data");

                    newPrices.clear();

                    if (data != null && data.length() > 0) {

                        for (int i = 0; i < data.length(); i++) {

                            JSONObject object = data.getJSONObject(i);

                            NewPriceEntity entity = new NewPriceEntity();

                            entity.productId = object.getInt("productId");
                            entity.productPrice = object.getString("productPrice");

                            newPrices.add(entity);
                        }

                    }

                    if (restingOrders.size() > 0) {

                        // With no earlier quote there is no direction to judge, so any order whose
                        // price is already within its inclusive range is bought at once. Example:
                        // range 10 to 12, quote 11 buys; quote 12.5 waits.
                        if(cachedPrices.size() == 0 && newPrices.size() > 0){

                            for (int i = 0; i < newPrices.size(); i++) {

                                for (int j = 0; j < restingOrders.size(); j++) {
                                    if (newPrices.get(i).productId == restingOrders.get(j).productId && (
                                            Double.parseDouble(newPrices.get(i).productPrice) <= restingOrders.get(j).highPrice
                                                    && Double.parseDouble(newPrices.get(i).productPrice) >= restingOrders.get(j).lowPrice
                                    )) {
                                        buyRestingOrder(restingOrders.get(j).restingOrderId);
                                        // remove takes the object at j and j-- steps back, so the
                                        // order that shifts into slot j is still checked after the
                                        // loop's j++.
                                        restingOrders.remove(restingOrders.get(j--)); // 下单，删除挂单记录。
                                    }
                                }

                            }


                        }else if (cachedPrices.size() > 0 && newPrices.size() > 0) {

                            // With both quotes present, each order is judged on how its product's
                            // price moved between them, bounds inclusive.
                            for (int i = 0; i < newPrices.size(); i++) {

                                NewPriceEntity cached = null; // 该产品上一次的报价
                                for (NewPriceEntity price : cachedPrices) {
                                    // With no break, a product listed twice in the earlier quote
                                    // uses its last entry; a product missing from it gets no
                                    // action this tick.
                                    if (price.productId == newPrices.get(i).productId) cached = price;
                                }
                                if (cached != null && restingOrders.size() > 0) {

                                    for (int j = 0; j < restingOrders.size(); j++) {

                                        // For range 10 to 12: from 13 to 11, or from 9 to 11, the
                                        // order is bought; from 13 to 9 or 9 to 13 the price
                                        // crossed the whole range in one tick and the order gets
                                        // status 2; from 11 to 11.5 it is bought; from 11 to 13,
                                        // or 9 to 9.5, nothing happens and it keeps waiting.
                                        if (newPrices.get(i).productId == restingOrders.get(j).productId) {

                                            //原来价格 > 最高 && 现在价格在范围 || 原来价格 < 最低 && 现在价格在范围
                                            if (
                                                    (
                                                            Double.parseDouble(cached.productPrice) > restingOrders.get(j).highPrice
                                                                    && Double.parseDouble(newPrices.get(i).productPrice) <= restingOrders.get(j).highPrice
                                                                    && Double.parseDouble(newPrices.get(i).productPrice) >= restingOrders.get(j).lowPrice)
                                                            || (
                                                            Double.parseDouble(cached.productPrice) < restingOrders.get(j).lowPrice
                                                                    && Double.parseDouble(newPrices.get(i).productPrice) <= restingOrders.get(j).highPrice
                                                                    && Double.parseDouble(newPrices.get(i).productPrice) >= restingOrders.get(j).lowPrice)
                                                    ) {

                                                buyRestingOrder(restingOrders.get(j).restingOrderId);
                                                restingOrders.remove(restingOrders.get(j--)); // 下单，删除挂单记录。

                                            } else if(
                                                    (
                                                            Double.parseDouble(cached.productPrice) > restingOrders.get(j).highPrice
                                                                    && Double.parseDouble(newPrices.get(i).productPrice) < restingOrders.get(j).lowPrice)
                                                            || (
                                                            Double.parseDouble(cached.productPrice) < restingOrders.get(j).lowPrice
                                                                    && Double.parseDouble(newPrices.get(i).productPrice) > restingOrders.get(j).highPrice)
                                                    ) {

                                                // 挂单失败、更新数据库。
                                                updateRestingOrderStatus(2, restingOrders.get(j).restingOrderId);
                                                restingOrders.remove(restingOrders.get(j--));

                                            } else if (Double.parseDouble(cached.productPrice) <= restingOrders.get(j).highPrice
                                                    && Double.parseDouble(cached.productPrice) >= restingOrders.get(j).lowPrice
                                                    && Double.parseDouble(newPrices.get(i).productPrice) <= restingOrders.get(j).highPrice
                                                    && Double.parseDouble(newPrices.get(i).productPrice) >= restingOrders.get(j).lowPrice) {

                                                // Once any quote has been seen cachedPrices never
                                                // empties again, so this case is what buys orders
                                                // loaded while the price already sits inside their
                                                // range.
                                                buyRestingOrder(restingOrders.get(j).restingOrderId);
                                                restingOrders.remove(restingOrders.get(j--)); // 下单，删除挂单记录。
                                            }
                                        }

                                    }

                                }

                            }


                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSONException, from the quote or one malformed item, reloads the orders;
                    // that drops the queued tick, and polling resumes once the reload succeeds.
                    loadRestingOrders();
                }
            }

            @Override
            public void onFailure2(String errorCode, String errorMsg) {
                // A failed price request likewise pauses polling and reloads the orders instead of
                // waiting for the next tick.
                loadRestingOrders();
            }
        });
    }



}

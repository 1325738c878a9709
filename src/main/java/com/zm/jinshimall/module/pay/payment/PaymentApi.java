/*
 * Wraps the payment server calls used during top-up: requesting an order number, submitting bank
 * card details so an SMS code is sent, confirming that code, and querying card binding state. Each
 * method builds a RequestParams with the same key, token and deviceId fields from AppDataStore and
 * hands it to the shared HttpClientManager. Only requestOrderNum parses the response itself. The
 * other calls either show toasts or pass the raw result to the caller's callback.
 */
package com.zm.jinshimall.module.pay.payment;

import network.RequestParams;

import android.content.Context;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi {

    /**
     * 请求用户的下单编号
     *
     * @param context
     * @param type
     * @param callback
     * @return void
     */
    public static void requestOrderNum(Context context, String type, final OrderNumCallback callback) {

        // deviceId repeats the channel id sent as key. mobileNum is passed as stored, without the
        // "" + conversion used in the other payment calls.
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("mobileNum", UserPreferences.getUser(context).mobileNum)
                .add("type", type)
                .add("userIp", "" + ScreenUtils.getUserIp(context))
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.payOrderNumUrl, params, new HttpClientManager.ResultCallback() {

            @Override
            public void onSuccess(String content) {

                // The order number is read from data.orderNum. A response without it throws
                // JSONException, which is only printed, so neither callback method runs in that
                // case.
                try {
                    JSONObject object = new JSONObject(content);
                    JSONObject objData = object.getJSONObject("data");
                    String orderNum = objData.getString("orderNum");
                    if (callback != null) {
                        callback.onOrderNumReceived(orderNum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String msg) {

                // The server's code and message are forwarded as onError's title and info.
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 提交银行卡信息，发送验证短信
     *
     * @param context
     * @param orderNum
     * @param amount
     * @param bankCode
     * @param bankCard
     * @param name
     * @param phoneNum
     * @param mobileNum
     * @param certNumber
     * @return void
     */
    public static void submitBankCard(Context context, String orderNum, String amount, final String bankCode, String bankCard,
                                      final String name, String phoneNum, String mobileNum, final String certNumber) {
        // Every card field is sent exactly as passed; nothing is checked or trimmed here.
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("orderNum", orderNum)
                .add("amount", amount)
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("bankCode", bankCode)
                .add("bankCard", bankCard)
                .add("name", name)
                .add("phone", phoneNum)
                .add("mobileNum", mobileNum)
                .add("certNo", certNumber)
                .build();

        // The failure toast shows the second message, msg.
        HttpClientManager.getInstance().sendRequest(ApiUrls.unionPayUrl, params, null, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // Success only means the server accepted the details and sent the SMS; this method
                // gives its caller no callback.
                ToastUtils.show("短信发送成功");
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Sends the verification code with the same orderNum used for submitBankCard, and hands the
     * response to resultCallback without parsing it.
     */
    public static void confirmVerifyCode(Context context, final String verifyCode, String mobileNum, String orderNum, HttpClientManager.ResultCallback resultCallback) {

        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("orderNum", orderNum)
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("mobileNum", mobileNum)
                .add("verifyCode", verifyCode)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.payInfoConfirmUrl, params, null, resultCallback);
    }

    /**
     * 查询绑卡状态
     */
    public static void queryPayStatus(Context context, HttpClientManager.ResultCallback resultCallback) {

        // The payCode is a fixed value, the same one that every WithdrawApi request sends.
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("mobileNum", UserPreferences.getUser(context).mobileNum)
                .add("payCode", "UNSDEFRAY")
                .build();

        // The raw response goes unparsed to resultCallback, which has to read the binding state
        // itself.
        HttpClientManager.getInstance().sendRequest(ApiUrls.unbindCardUrl, params, resultCallback);
    }

    /**
     * 充值时请求下单编号的接口
     */
    public interface OrderNumCallback {
        /**
         * Called on success with the value of data.orderNum.
         */
        void onOrderNumReceived(String orderNum);
        /**
         * Receives the server's failure code as title and its message as info.
         */
        void onError(String title, String info);
    }
}

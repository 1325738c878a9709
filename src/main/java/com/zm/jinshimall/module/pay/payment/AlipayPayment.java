/*
 * Runs a two-step top-up through a web payment form. It first asks PaymentApi for an order number
 * with type "in", then posts the amount and that number to the form endpoint. The returned HTML
 * form is saved by HtmlFormWriter, ZhiFuBaoWebActivity is started to show it, and the calling
 * activity is finished. AlipayCallback hears only about the second step; an error while getting
 * the order number just shows a toast.
 */
package com.zm.jinshimall.module.pay.payment;

import network.RequestParams;

import android.app.Activity;
import android.content.Intent;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.pay.ZhiFuBaoWebActivity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayPayment {

    /**
     * Returns at once; all of the work happens later in the network callbacks.
     */
    public static void payByAlipay(final double amount, final Activity activity, final AlipayCallback callback) {


        PaymentApi.requestOrderNum(activity, "in", new PaymentApi.OrderNumCallback() {
            @Override
            public void onOrderNumReceived(String orderNum) {

                createAlipayForm(amount, orderNum, activity, callback);
            }

            @Override
            public void onError(String title, String info) {

                ToastUtils.show(info);
            }
        });
    }

    /**
     * The amount is sent in the double's string form, so 12.5 becomes "12.5" and 100 becomes
     * "100.0", unlike the whole-cent value that RechargePayment sends. The user's mobile number is
     * read from UserPreferences at call time.
     */
    private static void createAlipayForm(double amount, String orderNum, final Activity activity, final AlipayCallback callback) {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("mobileNum", "" + UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum)
                .add("amount", "" + amount)
                .add("orderNum", orderNum)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.zmAlipayUrl, params, new HttpClientManager.ResultCallback() {

            @Override
            public void onSuccess(String content) {

                try {
                    JSONObject object = new JSONObject(content);
                    JSONObject objData = object.getJSONObject("data");
                    String htmlForm = objData.getString("form");
                    // Removes every backslash from the form string before it is written, so
                    // escaped characters in the response reach the page without their backslash.
                    htmlForm = htmlForm.replaceAll("\\\\", "");
                    // The file must be written before the activity starts, because that activity
                    // shows the saved page.
                    HtmlFormWriter.writeAutoSubmitHtml(htmlForm, activity);
                    Intent intent = new Intent(activity, ZhiFuBaoWebActivity.class);
                    activity.startActivity(intent);
                    // finish closes the calling screen, so back navigation from the web screen
                    // does not return to it.
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onPayFailure();
                    }
                    // Returning here keeps onPaySuccess from also running after a parse failure.
                    return;
                }


                // Success here means the form was written and the web screen opened, not that the
                // payment has gone through.
                if (callback != null) {
                    callback.onPaySuccess();
                }
            }

            @Override
            public void onFailure2(String code, String msg) {

                ToastUtils.show(msg);
                if (callback != null) {
                    callback.onPayFailure();
                }
            }
        });

    }

    public interface AlipayCallback {
        public void onPaySuccess();

        public void onPayFailure();
    }
}

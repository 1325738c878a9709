/*
 * Handles withdrawals: loading the list of supported banks, asking for the user's bound card
 * information, and submitting a withdrawal. loadBankCodes fills the shared static bankCodeMap from
 * the server, and findBankNameByValue reads it to turn a bank code back into a display name, so
 * names are found only after a load has succeeded. Every request carries key, token, deviceId,
 * mobileNum and the fixed payCode. Only the bank list response is parsed here; the other two
 * responses go straight to the caller's callback.
 */
package com.zm.jinshimall.module.pay.payment;

import network.RequestParams;

import android.content.Context;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawApi {

    /**
     * 可用的银行的银行代码，name：银行名，value：银行代码
     */
    public static Map<String, String> bankCodeMap = new HashMap<>();

    /**
     * 提交提现请求
     *
     * @param context
     * @param orderNum
     * @param amount
     * @param bankAccount
     * @param bank
     * @param name
     * @param fundPassword
     * @param verifyCode
     * @param certNumber
     * @param phoneNum
     * @param responseCallback
     * @return void
     */
    public static void submitWithdraw(Context context, String orderNum, String amount, String bankAccount, String bank,
                                      String name, String fundPassword, String verifyCode, String certNumber, String phoneNum,
                                      HttpClientManager.ResultCallback responseCallback) {

        // certNumber and phoneNum are not added to the request.
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("mobileNum", "" + UserPreferences.getUser(context).mobileNum)
                .add("payCode", "UNSDEFRAY")
                .add("orderNum", orderNum)
                .add("amount", amount)
                .add("bankAccount", bankAccount)
                .add("bank", bank)
                .add("name", name)
                .add("fundPassword", fundPassword)
                .add("verifyCode", verifyCode)
                .build();

        // Unlike the other calls, this one goes through sendRequestShowingErrors with true as its
        // last argument, and the response is passed to responseCallback unparsed.
        HttpClientManager.getInstance().sendRequestShowingErrors(ApiUrls.outfundUrl, params, null, responseCallback, true);
    }

    /**
     * 加载银行的银行代码
     *
     * @param context
     * @return void
     */
    public static void loadBankCodes(Context context) {


        // These are the same five fields that requestWithdrawCode sends, in a different order.
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("payCode", "UNSDEFRAY")
                .add("mobileNum", "" + UserPreferences.getUser(context).mobileNum)
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.bankListUrl, params, new HttpClientManager.ResultCallback() {

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null) {
                        // The map is cleared only after the array has been read, so a response
                        // without a data array leaves the previous list in place. If parsing stops
                        // inside the loop, the map keeps only the entries read so far.
                        bankCodeMap.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Entries are keyed by bank name, and a name repeated in the response
                            // keeps its last value. getString throws if either field is missing,
                            // which ends the loop.
                            bankCodeMap.put(obj.getString("name"), obj.getString("value"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so bankCodeMap stays as it was.
            @Override
            public void onFailure2(String code, String msg) {
            }
        });

    }

    /**
     * 发送获取提现银行卡绑定信息
     *
     * @param context
     * @param responseCallback
     * @return void
     */
    public static void requestWithdrawCode(Context context, HttpClientManager.ResultCallback responseCallback) {


        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("mobileNum", "" + UserPreferences.getUser(context).mobileNum)
                .add("payCode", "UNSDEFRAY")
                .build();

        // The card details are left for responseCallback to read from the raw response.
        HttpClientManager.getInstance().sendRequest(ApiUrls.personCardQueryUrl, params, responseCallback);
    }

    /**
     * Reverse lookup over the whole map that compares codes without regard to case, so "abc"
     * matches a stored "ABC". It returns the first matching name in HashMap order, which is
     * unspecified when two names share a code. It returns the code itself when nothing matches or
     * the map has not been loaded yet.
     */
    public static String findBankNameByValue(String value) {

        Set<String> keys = bankCodeMap.keySet();
        for (String key : keys) {
            if (value.equalsIgnoreCase(bankCodeMap.get(key))) {
                return key;
            }
        }
        return value;
    }
}

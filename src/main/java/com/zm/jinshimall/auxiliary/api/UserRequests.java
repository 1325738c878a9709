/*
 * Wraps user-account requests for profile updates, invite rewards, balance and coupon lists. Each
 * one posts a form with the stored channel values and either the saved user's id or mobile number
 * to an ApiUrls endpoint through HttpClientManager. Replies are parsed here with org.json and
 * handed to the small callback interfaces declared at the top, except in updateProfile, which
 * passes the caller's ResultCallback straight through. getCoupons also writes ticket flags and
 * ticket product ids back into the saved UserEntity, so code reading UserPreferences sees that
 * coupon state only after it has run. Most handlers print a JSONException and skip the callback,
 * so callers should not assume a reply always arrives.
 */
package com.zm.jinshimall.auxiliary.api;

import okhttp3.FormBody;

import android.app.Activity;
import android.content.Context;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.user.entity.Coupon;
import com.zm.jinshimall.module.user.entity.Product;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRequests {

    /**
     * Used by both getInviteReward and getBalance; it has only a success path, and getInviteReward
     * reuses it with 0 on failure.
     */
    public interface BalanceCallback {
        void onSuccess(double balance);
    }

    /**
     * The delivered map holds exactly two keys, "valid" and "invalid", each mapped to a list that
     * may be empty.
     */
    public interface CouponListCallback {
        void onSuccess(Map<String, List<Coupon>> couponsMap);
        void onFailure();
    }

    /**
     * onFailure covers a failed request, a JSON error and a reply with no matching coupon alike.
     */
    public interface CouponCallback {
        void onSuccess(Coupon coupon);
        void onFailure();
    }

    /**
     * An empty or whitespace nickname or avatar is left out of the request. A non-blank value is
     * sent untrimmed, so " Tom " goes out with its spaces.
     */
    public static void updateProfile(Context context, String nickname, String avatar, Activity activity, HttpClientManager.ResultCallback callback) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("userId", "" + UserPreferences.getUser(context).userId);

        if (nickname != null && !"".equals(nickname.trim())) {
            builder.add("userName", nickname);
        }

        if (avatar != null && !"".equals(avatar.trim())) {
            builder.add("avatarPic", avatar);
        }

        // The caller's callback receives the raw response; no parsing happens here.
        HttpClientManager.getInstance().sendRequest(ApiUrls.updateUserUrl, builder.build(), activity, callback);
    }

    /**
     * inviteType 大于 0 时才作为参数提交
     */
    public static void getInviteReward(int inviteType, BalanceCallback callback) {
        // The context comes from the application instance rather than a caller, so no Activity is
        // needed, and the request uses the sendRequest overload that takes no activity.
        FormBody.Builder builder = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("userId", "" + UserPreferences.getUser(ApplicationEntrance.getInstance()).userId);
        if (inviteType > 0) {
            builder.add("inviteType", "" + inviteType);
        }

        HttpClientManager.getInstance().sendRequest(ApiUrls.doShareUrl, builder.build(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject resultJson = new JSONObject(json);

                    if (callback != null) {
                        // "data" is read as a number. If it is missing or not numeric, the
                        // JSONException is only printed and the callback is never called.
                        callback.onSuccess(resultJson.getDouble("data"));
                    }

                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                if (callback != null) {
                    // On failure the callback still gets onSuccess with a reward of 0, and the
                    // server's message is shown as a toast.
                    callback.onSuccess(0);
                }
                ToastUtils.show(message);
            }
        });
    }


    /**
     * Sends the saved user's mobile number and reports data.balance. It never reports failure to
     * the callback.
     */
    public static void getBalance(Context context, Activity activity, final BalanceCallback callback) {
        FormBody requestParams = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("mobileNum", UserPreferences.getUser(context).mobileNum)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.balanceUrl, requestParams, activity, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject resultJson = new JSONObject(json);
                    JSONObject dataJson = resultJson.getJSONObject("data");

                    if (callback != null) {
                        // The balance sits inside the data object, so {"data":{"balance":12.5}}
                        // yields 12.5.
                        callback.onSuccess(dataJson.getDouble("balance"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored: the callback is not invoked and nothing is shown.
            @Override
            public void onFailure2(String code, String message) {

            }
        });
    }

    /**
     * Splits the coupon reply into valid and invalid lists and, as a side effect, records on the
     * saved user which goods categories the user holds tickets for.
     */
    public static void getCoupons(final Context context, Activity activity, final CouponListCallback callback) {
        FormBody requestParams = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("mobileNum", UserPreferences.getUser(context).mobileNum)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.couponUrl, requestParams, activity, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    // ProductCatalog maps a productId to the goods category used for the ticket
                    // flags below.
                    ProductCatalog productCatalog = new ProductCatalog();

                    Map<String, List<Coupon>> couponsMap = new HashMap<>();
                    JSONObject resultJson = new JSONObject(json);
                    JSONObject dataJson = resultJson.getJSONObject("data");

                    JSONArray validJson = dataJson.getJSONArray("valid");
                    List<Coupon> validCoupons = new ArrayList<>();

                    // The flags start false and are only ever set to true, so an empty valid list
                    // clears all three flags and the ticket set on the saved user.
                    boolean hasGoldTicket = false;
                    boolean hasSilverTicket = false;
                    boolean hasCopperTicket = false;
                    Set<String> ticketProductIds = new HashSet<>();

                    if (validJson != null) {
                        for (int i = 0; i < validJson.length(); i++) {
                            JSONObject couponJson = validJson.getJSONObject(i);

                            Coupon coupon = new Coupon();
                            // Every field is required: getString, getInt and getJSONObject throw
                            // on a missing key, so one incomplete coupon aborts the whole reply.
                            coupon.couponId = couponJson.getString("couponId");
                            coupon.couponType = couponJson.getInt("couponType");
                            coupon.couponName = couponJson.getString("couponName");
                            coupon.faceValue = couponJson.getInt("faceValue");
                            coupon.effectiveTime = couponJson.getString("effectiveTime");
                            coupon.expireTime = couponJson.getString("expireTime");
                            coupon.status = couponJson.getString("status");
                            coupon.value = couponJson.getString("value");

                            Product product = new Product();
                            JSONObject productJson = couponJson.getJSONObject("product");
                            product.productId = productJson.getInt("productId");
                            product.name = productJson.getString("name");
                            product.area = productJson.getString("area");

                            coupon.product = product;

                            // 0 金, 1 银, 2 铜
                            int goodsCategory = productCatalog.goodsCategory(product.productId);
                            // Categories other than 0, 1 and 2 set no flag, but the product id
                            // still goes into ticketProductIds below.
                            if (goodsCategory == 0) {
                                hasGoldTicket = true;
                            } else if (goodsCategory == 1) {
                                hasSilverTicket = true;
                            } else if (goodsCategory == 2) {
                                hasCopperTicket = true;
                            }
                            // Ids are stored as strings in a set, so two coupons for product 5
                            // leave a single "5".
                            ticketProductIds.add("" + product.productId);

                            validCoupons.add(coupon);
                        }
                    }
                    // The user is saved before the invalid list is parsed. A JSON error in
                    // "invalid" therefore still leaves the updated ticket data stored, while the
                    // callback is never called.
                    UserEntity user = UserPreferences.getUser(context);
                    user.goldTicket = hasGoldTicket;
                    user.silverTicket = hasSilverTicket;
                    user.copperTicket = hasCopperTicket;
                    user.ticket = ticketProductIds;
                    UserPreferences.saveUser(context, user);

                    couponsMap.put("valid", validCoupons);


                    // getJSONArray throws when "invalid" is absent, which ends the whole handler
                    // without a callback.
                    JSONArray invalidJson = dataJson.getJSONArray("invalid");
                    List<Coupon> invalidCoupons = new ArrayList<>();
                    if (invalidJson != null) {
                        // Invalid coupons are parsed the same way as valid ones but do not affect
                        // the ticket flags.
                        for (int i = 0; i < invalidJson.length(); i++) {
                            JSONObject couponJson = invalidJson.getJSONObject(i);

                            Coupon coupon = new Coupon();
                            coupon.couponId = couponJson.getString("couponId");
                            coupon.couponType = couponJson.getInt("couponType");
                            coupon.couponName = couponJson.getString("couponName");
                            coupon.faceValue = couponJson.getInt("faceValue");
                            coupon.effectiveTime = couponJson.getString("effectiveTime");
                            coupon.expireTime = couponJson.getString("expireTime");
                            coupon.status = couponJson.getString("status");
                            coupon.value = couponJson.getString("value");

                            Product product = new Product();
                            JSONObject productJson = couponJson.getJSONObject("product");
                            product.productId = productJson.getInt("productId");
                            product.name = productJson.getString("name");
                            product.area = productJson.getString("area");

                            coupon.product = product;

                            invalidCoupons.add(coupon);
                        }
                    }
                    couponsMap.put("invalid", invalidCoupons);

                    if (callback != null) {
                        callback.onSuccess(couponsMap);
                    }

                } catch (JSONException e) {
                    // JSON errors are only printed; onFailure is called only for request failures.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 找出排序后首张已赠送的券
     */
    public static void getFirstGivedCoupon(Context context, Activity activity, final CouponCallback callback) {
        FormBody requestParams = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("mobileNum", UserPreferences.getUser(context).mobileNum)
                .build();

        // Uses the same endpoint and request body as getCoupons, but does not update the saved
        // user.
        HttpClientManager.getInstance().sendRequest(ApiUrls.couponUrl, requestParams, activity, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject resultJson = new JSONObject(json);
                    JSONObject dataJson = resultJson.getJSONObject("data");

                    JSONArray validJson = dataJson.getJSONArray("valid");

                    // An empty valid array skips straight to onFailure.
                    if (validJson != null && validJson.length() > 0) {
                        List<Coupon> validCoupons = new ArrayList<>();

                        for (int i = 0; i < validJson.length(); i++) {
                            JSONObject couponJson = validJson.getJSONObject(i);

                            Coupon coupon = new Coupon();
                            coupon.couponId = couponJson.getString("couponId");
                            coupon.couponType = couponJson.getInt("couponType");
                            coupon.couponName = couponJson.getString("couponName");
                            coupon.faceValue = couponJson.getInt("faceValue");
                            coupon.effectiveTime = couponJson.getString("effectiveTime");
                            coupon.expireTime = couponJson.getString("expireTime");
                            coupon.status = couponJson.getString("status");
                            coupon.value = couponJson.getString("value");

                            Product product = new Product();
                            JSONObject productJson = couponJson.getJSONObject("product");
                            product.productId = productJson.getInt("productId");
                            product.name = productJson.getString("name");
                            product.area = productJson.getString("area");

                            coupon.product = product;

                            // A coupon is a candidate only if ProductCatalog.hasCoupon accepts its
                            // type and its status is exactly "GIVED"; the comparison is
                            // case-sensitive.
                            if (ProductCatalog.hasCoupon(coupon.couponType) && "GIVED".equals(coupon.status)) {
                                validCoupons.add(coupon);
                            }
                        }

                        // The order comes from Coupon's own compareTo, so that method decides
                        // which coupon counts as first.
                        Collections.sort(validCoupons);
                        if (validCoupons.size() > 0) {
                            if (callback != null) {
                                callback.onSuccess(validCoupons.get(0));
                            }
                            // Returning prevents the onFailure call after the try.
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when the array was empty, no coupon matched or parsing threw.
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

}

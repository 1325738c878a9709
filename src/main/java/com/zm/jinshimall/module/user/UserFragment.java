/*
 * Builds the account screen: the fragment inflates its layout once, looks up its views and binds
 * every tappable row to one click handler. Each resume refreshes the login header, balance, coupon
 * count, pay-password flag and order badge through asynchronous requests whose callbacks write
 * straight into the views. The pay-password flag is kept in a field and later decides where a
 * withdrawal tap goes. An EventBus subscription, registered with the view and dropped in
 * onDestroy, reveals the service-message marker. The badge pulse is stopped on pause or hide and
 * restarted by the next badge refresh.
 */
package com.zm.jinshimall.module.user;

import okhttp3.FormBody;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.OrderRequests;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.home.CommentReplyMyActivity;
import com.zm.jinshimall.module.home.entity.ServiceReceiverEventEntity;
import com.zm.jinshimall.module.pay.RechargeActivity;
import com.zm.jinshimall.module.pay.WithdrawDepositActivity;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.user.entity.Coupon;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.ServiceHelper;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so one onClick switch handles every row registered in
 * initViews.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached across view recreation: onCreateView returns this same view, so initViews and the
     * EventBus registration run only for the first inflation.
     */
    private View rootView;
    // 登录
    private ImageView avatarImage;
    private TextView loginRegisterText;
    // 余额、优惠券、提现、充值
    private TextView balanceText;
    private TextView couponText;
    private TextView withdrawalText;
    private TextView rechargeText;
    /**
     * Hidden in initViews, shown by onEventMainThread when a service event arrives, and hidden
     * again when the online-service row is tapped.
     */
    private TextView serviceMessageText;
    // 所有订单、待提货、退货单、已取货
    private View allOrderLayout;
    private View pendingDeliveryLayout;
    private View refundOrderLayout;
    private View receivedOrderLayout;
    // 好友邀请、积分商城、我的消息、体验券
    private View friendsLayout;
    private View integralMallLayout;
    private View messageLayout;
    private View experienceVoucherLayout;
    // 在线客服、我的帮助、
    private View onlineCustomerLayout;
    private View helpLayout;
    private View settingLayout;
    // 设置
    private View mySettingText;
    /**
     * Snapshot read from UserPreferences on each refreshLoginInfo; onClick and checkPayPassword
     * read the preferences afresh instead of using this copy.
     */
    private UserEntity userEntity;
    /**
     * Badge showing how many orders the page-1, status "1" query returned; it pulses while
     * visible.
     */
    private TextView orderNumberText;
    /**
     * Pulses from initViews onward; unlike the badge, its animation is never cancelled in this
     * class.
     */
    private ImageView mallPhotoImage;

    /**
     * Starts true, so a withdrawal tap made before checkPayPassword answers opens the withdrawal
     * screen; it is later set from the server's "data" boolean.
     */
    private boolean hasPayPassword = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates; later calls return the cached view, so views are not
        // looked up again and the EventBus registration in initViews is not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my, null);
            initViews();
            // The host must be a MainActivity or this cast throws; onTabChanged(0) is sent again
            // whenever the fragment is unhidden.
            MainActivity activity = (MainActivity) getActivity();
            activity.onTabChanged(0);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another activity shows a fresh balance, coupon
        // count, pay-password state and badge.
        refreshLoginInfo();
        checkPayPassword();
        refreshOrderBadge();
    }

    /**
     * Posts the stored channel id as key and deviceId, the encoded channel id as token, and the
     * saved user's mobile number. The reply lands in hasPayPassword asynchronously, so a tap made
     * before it arrives uses the previous value.
     */
    private void checkPayPassword() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext()))
                .add("deviceId", AppDataStore.getChannelId(rootView.getContext()))
                .add("mobileNum", UserPreferences.getUser(rootView.getContext()).mobileNum).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.ifSetFundPasswordUrl,
                params, getActivity(), new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws when "data" is missing or not a boolean; the catch
                            // then leaves hasPayPassword at its previous value.
                            hasPayPassword = jsonObject.getBoolean("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure2(String errorCode, String errorMsg) {
                        // A failed lookup treats the user as having a pay password, so withdrawal
                        // opens directly rather than the password setup screen.
                        hasPayPassword = true;
                    }
                });
    }

    //余额 格式化
    public void showBalance(double balance) {

        // Double concatenation keeps Java's default formatting: 12.5 becomes "12.5元" and 100
        // becomes "100.0元". For "12.5元" (length 5) the span covers index 4 to 5, so only the unit
        // character is drawn at the 13sp dimension.
        String balanceTemp = balance + "元";
        SpannableString costText = new SpannableString(balanceTemp);
        float textSize = getResources().getDimension(R.dimen.dimen_13sp);
        costText.setSpan(new AbsoluteSizeSpan((int) textSize), balanceTemp.length() - 1, balanceTemp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceText.setText(costText);

    }

    private void refreshLoginInfo() {
        // Reads the saved user each time; its login flag decides between live data and placeholder
        // text.
        userEntity = UserPreferences.getUser(rootView.getContext());
        if (userEntity.login) {
            ImageLoader.loadCircleAvatar(UserPreferences.getUser(rootView.getContext()).avatarPic, avatarImage, -1);
            loginRegisterText.setText(userEntity.userName);
            // 获取个人余额
            UserRequests.getBalance(rootView.getContext(), getActivity(), new UserRequests.BalanceCallback() {
                @Override
                public void onSuccess(double balance) {
                    showBalance(balance);
                }
            });
            //优惠券数量
            UserRequests.getCoupons(rootView.getContext(), getActivity(), new UserRequests.CouponListCallback() {
                @Override
                public void onSuccess(Map<String, List<Coupon>> couponList) {
                    // Only the "valid" list is counted: three valid coupons yield "3张", and the
                    // span shrinks just the final "张".
                    List<Coupon> validCoupons = couponList.get("valid");
                    String couponTemp = validCoupons.size() + "张";
                    SpannableString couponText = new SpannableString(couponTemp);
                    float couponTextSize = getResources().getDimension(R.dimen.dimen_13sp);
                    couponText.setSpan(new AbsoluteSizeSpan((int) couponTextSize), couponTemp.length() - 1, couponTemp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    UserFragment.this.couponText.setText(couponText);
                }

                @Override
                public void onFailure() {
                    // Failure shows the same dash placeholder used for logged-out users.
                    UserFragment.this.couponText.setText("-- --");
                }
            });
        } else {
            // Logged out: no requests are made and every header field resets to placeholders, so
            // values from an earlier login are cleared.
            avatarImage.setImageResource(R.mipmap.my_user_photo);
            loginRegisterText.setText("登录 I 注册");
            balanceText.setText("-- --");
            couponText.setText("-- --");
        }
    }

    private void refreshOrderBadge() {
        // Asks for page 1 of orders with status "1"; the badge shows the size of that single page.
        OrderRequests.getOrderList(1, "1", rootView.getContext(), getActivity(), new OrderRequests.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> orderList) {
                // Zero orders hide the badge instead of showing "0".
                if (orderList.size() <= 0) {
                    orderNumberText.setVisibility(View.GONE);
                } else {
                    orderNumberText.setVisibility(View.VISIBLE);
                    orderNumberText.setText("" + orderList.size());
                    // Starts the pulse only when none is attached, so repeated refreshes don't
                    // restart it; onPause and onHiddenChanged clear the animation so the next
                    // refresh starts a new one.
                    if (orderNumberText.getAnimation() == null) {
                        // Scales about its own centre from full size down to 70%, 450 ms each way,
                        // reversing and repeating forever.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(450);
                        scaleAnimation.setRepeatCount(ObjectAnimator.INFINITE);
                        scaleAnimation.setInterpolator(new LinearInterpolator());
                        scaleAnimation.setRepeatMode(ObjectAnimator.REVERSE);
                        orderNumberText.startAnimation(scaleAnimation);
                    }
                }
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                // A failed request hides the badge rather than keeping an old count.
                orderNumberText.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        //注册EventBus
        EventBus.getDefault().register(this);
        mallPhotoImage = (ImageView) rootView.findViewById(R.id.iv_my_mall_photo);
        // Same pulse as the badge, started once and left running.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(450);
        scaleAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        mallPhotoImage.startAnimation(scaleAnimation);

        orderNumberText = (TextView) rootView.findViewById(R.id.tv_order_number);
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_my_user_photo);
        loginRegisterText = (TextView) rootView.findViewById(R.id.tv_my_login_register);
        balanceText = (TextView) rootView.findViewById(R.id.tv_my_user_balance);
        couponText = (TextView) rootView.findViewById(R.id.tv_my_user_coupon);
        withdrawalText = (TextView) rootView.findViewById(R.id.tv_my_user_withdrawal);
        rechargeText = (TextView) rootView.findViewById(R.id.tv_my_user_recharge);
        serviceMessageText = (TextView) rootView.findViewById(R.id.user_service_message);
        // Stays hidden until a ServiceReceiverEventEntity arrives.
        serviceMessageText.setVisibility(View.GONE);
        // 所有订单、待提货、退货单、已取货
        allOrderLayout = rootView.findViewById(R.id.ll_my_allOrder);
        pendingDeliveryLayout = rootView.findViewById(R.id.ll_my_daiTiHuo);
        refundOrderLayout = rootView.findViewById(R.id.ll_my_tuiOrder);
        receivedOrderLayout = rootView.findViewById(R.id.ll_my_yiQuHuo);
        // 好友邀请、积分商城、我的消息、体验券
        friendsLayout = rootView.findViewById(R.id.ll_my_friends);
        integralMallLayout = rootView.findViewById(R.id.ll_my_integral_mall);
        messageLayout = rootView.findViewById(R.id.ll_my_message);
        experienceVoucherLayout = rootView.findViewById(R.id.ll_my_tiYan_vouchers);
        // 在线客服、我的帮助、设置
        onlineCustomerLayout = rootView.findViewById(R.id.ll_my_online_customer);
        helpLayout = rootView.findViewById(R.id.ll_my_help);
        settingLayout = rootView.findViewById(R.id.ll_my_setting);

        mySettingText = rootView.findViewById(R.id.tv_setting_my);
        // tv_setting_my and ll_my_setting are separate targets: the first opens the about page,
        // the second opens SettingActivity.
        mySettingText.setOnClickListener(this);
        // 资金流水
        rootView.findViewById(R.id.ll_my_userMoney).setOnClickListener(this);
        // 我的优惠券
        rootView.findViewById(R.id.ll_my_userTicket).setOnClickListener(this);


        loginRegisterText.setOnClickListener(this);
        withdrawalText.setOnClickListener(this);
        rechargeText.setOnClickListener(this);

        allOrderLayout.setOnClickListener(this);
        pendingDeliveryLayout.setOnClickListener(this);
        refundOrderLayout.setOnClickListener(this);
        receivedOrderLayout.setOnClickListener(this);

        friendsLayout.setOnClickListener(this);
        integralMallLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        experienceVoucherLayout.setOnClickListener(this);

        onlineCustomerLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Cancels the badge pulse on both hide and show; when showing, refreshOrderBadge below
        // finds no animation and starts a fresh one if orders remain.
        if (orderNumberText.getAnimation() != null) {
            orderNumberText.getAnimation().cancel();
            orderNumberText.setAnimation(null);
        }
        if (!hidden) {
            // Showing again refreshes the header and badge but not the pay-password flag, which
            // only onResume rechecks.
            refreshLoginInfo();
            refreshOrderBadge();
            MainActivity activity = (MainActivity) getActivity();
            activity.onTabChanged(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the animation here lets refreshOrderBadge restart it on the next onResume.
        if (orderNumberText.getAnimation() != null) {
            orderNumberText.getAnimation().cancel();
            orderNumberText.setAnimation(null);
        }
    }

    @Override
    public void onClick(View v) {
        //登录注册
        Intent intent;
        // Unless the saved user's exchangeLogin flag is set, every tap except help goes to
        // LoginActivity and the switch is skipped; only help works without it.
        if (!UserPreferences.getUser(rootView.getContext()).exchangeLogin && v.getId() != R.id.ll_my_help) {
            intent = new Intent(rootView.getContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            switch (v.getId()) {
                //我的界面->登录注册
                case R.id.tv_my_login_register:
                    // With exchangeLogin set, the header text still opens login only when the
                    // login flag is false; otherwise the tap does nothing.
                    if (!UserPreferences.getUser(rootView.getContext()).login) {
                        intent = new Intent(rootView.getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                //跳转到资金流水
                case R.id.ll_my_userMoney:
                    intent = new Intent(rootView.getContext(), ActivityTradeTurnover.class);
                    startActivity(intent);
                    break;
                //我的界面->提现
                case R.id.tv_my_user_withdrawal:
                    // hasPayPassword comes from the last checkPayPassword result; false sends the
                    // user to SettingPawActivity first.
                    if (hasPayPassword) {
                        intent = new Intent(rootView.getContext(), WithdrawDepositActivity.class);
                        startActivity(intent);
                    } else {
                        Intent passwordIntent = new Intent(rootView.getContext(), SettingPawActivity.class);
                        startActivity(passwordIntent);
                    }
                    break;
                //我的界面->我的优惠券
                case R.id.ll_my_userTicket:
                    // The coupon row and the experience-voucher row both open
                    // ExperienceVoucherActivity.
                    intent = new Intent(rootView.getContext(), ExperienceVoucherActivity.class);
                    startActivity(intent);
                    break;
                //我的界面->充值
                case R.id.tv_my_user_recharge:
                    intent = new Intent(rootView.getContext(), RechargeActivity.class);
                    startActivity(intent);
                    break;
                //我的界面->全部订单
                case R.id.ll_my_allOrder:
                    intent = new Intent(rootView.getContext(), UserOrderActivity.class);
                    // position picks the starting tab in UserOrderActivity: 0 all, 1 pending
                    // pickup, 2 refunded, 3 picked up, matching the order of its four tabs.
                    intent.putExtra("position", 0);
                    rootView.getContext().startActivity(intent);
                    break;
                //我的界面->待提货
                case R.id.ll_my_daiTiHuo:
                    intent = new Intent(rootView.getContext(), UserOrderActivity.class);
                    intent.putExtra("position", 1);
                    rootView.getContext().startActivity(intent);
                    break;
                //我的界面->退货单
                case R.id.ll_my_tuiOrder:
                    intent = new Intent(rootView.getContext(), UserOrderActivity.class);
                    intent.putExtra("position", 2);
                    rootView.getContext().startActivity(intent);
                    break;
                //我的界面->已提货
                case R.id.ll_my_yiQuHuo:
                    intent = new Intent(rootView.getContext(), UserOrderActivity.class);
                    intent.putExtra("position", 3);
                    rootView.getContext().startActivity(intent);
                    break;

                //我的界面->积分商城
                case R.id.ll_my_integral_mall:
                    startActivity(new Intent(rootView.getContext(), ActivityIntegralMall.class));
                    break;

                //我的界面->朋友邀请
                case R.id.ll_my_friends:
                    SchemeRouter.openScheme(rootView.getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host +
                            "/jump?url=" + ApiUrls.inviteHtmlUrl);
                    break;
                //消息页面
                case R.id.ll_my_message:
                    startActivity(new Intent(getActivity(), CommentReplyMyActivity.class));
                    break;

                //我的界面->体验券
                case R.id.ll_my_tiYan_vouchers:
                    intent = new Intent(rootView.getContext(), ExperienceVoucherActivity.class);
                    startActivity(intent);
                    break;
                //我的界面 ->在线客服

                case R.id.ll_my_online_customer:
                    // Tapping the service row clears the unread marker before opening the chat.
                    serviceMessageText.setVisibility(View.GONE);
                    ServiceHelper.startChat(rootView.getContext());
                    break;

                //我的界面->我的帮助
                case R.id.ll_my_help:
                    SchemeRouter.openScheme(rootView.getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host +
                            "/jump?url=" + ApiUrls.helpCenterUrl);
                    break;

                //设置和关于我们
                case R.id.tv_setting_my:
                    SchemeRouter.openScheme(getActivity(), SchemeConfig.scheme + "://" + SchemeConfig.host +
                            "/jump?url=" + ApiUrls.aboutHtmlUrl);
                    break;

                //我的->设置
                case R.id.ll_my_setting:
                    startActivity(new Intent(rootView.getContext(), SettingActivity.class));
                    break;
            }
        }
    }


    /**
     * EventBus 2 delivers onEventMainThread methods on the main thread, so the view can be touched
     * directly; the event's contents are ignored and any ServiceReceiverEventEntity just reveals
     * the marker.
     */
    public void onEventMainThread(ServiceReceiverEventEntity serviceReceiverEventEntity){
        serviceMessageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews; stopChat is called whether or not the
        // online-service row was ever tapped.
        EventBus.getDefault().unregister(this);
        ServiceHelper.stopChat(rootView.getContext());
    }

}

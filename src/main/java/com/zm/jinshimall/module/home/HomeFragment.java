/*
 * Drives the home screen. It builds the view tree once, routes taps through one shared click
 * listener, and fills each section from form requests that all send the same key and token pair.
 * Main-thread Handler loops keep the data live: prices every second, the ticker and open prices
 * every minute, buy percentages every half hour, and a two-second product rotation that runs only
 * during the guide overlay. onResume restarts the loops and reloads counts, popups and coupons;
 * onPause stops the loops only in the background; onDestroy removes every pending callback.
 * selectedGoodsIndex is the shared selection that the tabs, buttons, order popup and percent bar
 * all read.
 */
package com.zm.jinshimall.module.home;

import okhttp3.FormBody;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.base.RecyclerItemClickListener;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.OrderRequests;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.util.GuideOverlay;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.util.JsonUtils;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.util.SharedPrefs;
import com.zm.jinshimall.auxiliary.widget.banner.Banner;
import com.zm.jinshimall.auxiliary.widget.dialog.AllDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.HomeNovice58TicketDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.SignDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.UpdateDialog;
import com.zm.jinshimall.auxiliary.widget.others.StateButton;
import com.zm.jinshimall.auxiliary.widget.progressbar.FlickerProgressBar;
import com.zm.jinshimall.auxiliary.widget.sticky.StickyScrollView;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;
import com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.OnTabSelectListener;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabEntity2;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabItem;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.auxiliary.widget.ui.MoveView;
import com.zm.jinshimall.auxiliary.widget.ui.VerticalTextview;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.HomeUtils.HomeDataHelper;
import com.zm.jinshimall.module.home.adapter.AutoFlingBannerAdapter;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsAdapter;
import com.zm.jinshimall.module.home.entity.BuyPercentEntity;
import com.zm.jinshimall.module.home.entity.CouponTypeEntity;
import com.zm.jinshimall.module.home.entity.CurrentPriceChangeEntity;
import com.zm.jinshimall.module.home.entity.DialogCloseEventEntity;
import com.zm.jinshimall.module.home.entity.FirstRegisterEventEntity;
import com.zm.jinshimall.module.home.entity.HappyNewspaperEntity;
import com.zm.jinshimall.module.home.entity.HomeMinuteClickEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.home.entity.OpenPriceEntity;
import com.zm.jinshimall.module.home.entity.Popup;
import com.zm.jinshimall.module.home.popupwindow.OrderPopup;
import com.zm.jinshimall.module.home.widget.HomeActivityView;
import com.zm.jinshimall.module.live.LiveDetailsActivity;
import com.zm.jinshimall.module.live.entity.LiveEntity;
import com.zm.jinshimall.module.live.util.LiveTimeUtils;
import com.zm.jinshimall.module.pay.RechargeActivity;
import com.zm.jinshimall.module.trade.HangOrderActivity;
import com.zm.jinshimall.module.trade.PresentOrder;
import com.zm.jinshimall.module.trade.TradeDetailsActivity;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.user.ExperienceVoucherActivity;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.ChannelReporter;
import com.zm.jinshimall.module.user.utils.ServiceHelper;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页模块
 */
public class HomeFragment extends BaseFragment {
    private RecyclerView goodsRecyclerView;
    private FrameLayout minuteLineLayout;
    private FragmentHostTabGroup regionTabGroup;
    private TextView maxHighestText;
    private TextView minimumText;
    private TextView todayOpenText;
    private TextView yesterdayClosedText;
    private TextView holdGranaryNumberText;
    private TextView userGuideDescText;
    private StateButton userGuideActionButton;
    private ImageView registerGuideImage;
    private LinearLayout bottomLayout;
    private LinearLayout closeLayout;
    private LinearLayout hintViewLayout;
    private LinearLayout minuteOpenLayout;
    private FrameLayout holdGranaryLayout;
    private FrameLayout registerLayout;
    private FrameLayout buyDownLayout;
    private FrameLayout buyUpLayout;
    private FrameLayout closedLayout;
    /**
     * 下单弹窗
     */
    private OrderPopup orderPopup;
    /**
     * Filled by checkVersion's reply and read later by showUpdateDialog and updateDialogListener,
     * so the dialog and the download always use the values from the most recent successful version
     * check.
     */
    private String updateUrl;
    private int updateState;
    private String updateRemark;
    private View liveLayout;
    private TextView liveStateText;
    private TextView liveMoreText;
    private ImageView livePhotoImage;
    /**
     * Holds the entry parsed last by loadLive. The live-row tap opens the detail screen only when
     * this is non-null, so nothing happens before the first successful reply.
     */
    private LiveEntity liveEntity;
    private VerticalTextview homeVerticalTextView;
    /**
     * Backing list of the vertical ticker. loadNewspaper clears and refills this same list instead
     * of replacing the reference, then hands it to the ticker again.
     */
    private ArrayList<HappyNewspaperEntity> newspaperList;
    private MoveView signView;
    private ImageView signImage;
    private ImageView signCloseImage;
    private FlickerProgressBar flickerProgressBar;
    private TextView buyUpRadioText;
    private TextView buyDownRadioText;
    public StickyScrollView scrollView;
    private View rootView;
    private View userGuideLayout;
    private SmartRefreshLayout refreshLayout;
    private Banner banner;
    private AutoFlingBannerAdapter bannerAdapter;
    private RHomeGoodsAdapter goodsAdapter;
    /**
     * Length of the data array from the last loadHangOrderCount reply, reset to 0 on failure. It
     * is passed to HangOrderActivity as the "hangOrderNumber" extra.
     */
    private int hangOrderCount;
    private TextView registerNumberText;
    private HomeActivityView activityView;
    private CommonTabLayout commonTabLayout;
    private NewMessageFragment newMessageFragment;
    private HomeFlashFragment homeFlashFragment;
    private CalendarFragment calendarFragment;
    /**
     * The same list instance is given to goodsAdapter and HomeDataHelper, so whatever the helper
     * puts here is what the product row shows. Code that reads it with selectedGoodsIndex checks
     * its size first.
     */
    private List<NewPriceEntity> newPriceList = new ArrayList<>();
    /**
     * Guards against opening the trade-details screen twice. The minute-chart event clears it when
     * it navigates, and onResume and onHiddenChanged(false) set it again.
     */
    private boolean canNavigate = true;
    private Handler priceHandler = new Handler();
    /**
     * Self-repeating one-second tick. It refreshes prices through HomeDataHelper, schedules its
     * own next run, then re-evaluates which trade buttons the selected product allows. Because the
     * repost happens inside run, only removeCallbacks stops the loop.
     */
    private Runnable priceRunnable = new Runnable() {
        @Override
        public void run() {
            HomeDataHelper.loadNewPrices(rootView.getContext(), goodsAdapter, newPriceList);
            priceHandler.postDelayed(this, 1000);
            updateTradeButtons();
        }
    };
    private Handler messageHandler = new Handler();
    /**
     * One-minute tick. The open, high, low and previous-close figures are reloaded only once the
     * shared price list has entries, but the next tick is scheduled in both branches, so an empty
     * list only delays those figures and never ends the loop.
     */
    private Runnable messageRunnable = new Runnable() {
        @Override
        public void run() {
            loadNewspaper();
            if (AppDataStore.newPriceEntities.size() > 0) {
                //开盘价、昨收价、最高价、最低价
                HomeDataHelper.loadOpenPrices(rootView.getContext());
                HomeDataHelper.updateTabPrices(regionTabGroup, selectedGoodsIndex, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
                messageHandler.postDelayed(this, 60 * 1000);
            } else {
                messageHandler.postDelayed(this, 60 * 1000);
            }
        }
    };
    /**
     * 累计购买比例
     */
    private Handler percentHandler = new Handler();
    /**
     * Polls the buy percentages and reposts itself after 1800 × 1000 ms, which is 30 minutes. The
     * first run happens immediately when onResume posts it.
     */
    private Runnable percentRunnable = new Runnable() {
        @Override
        public void run() {
            loadBuyPercent();
            percentHandler.postDelayed(this, 1800 * 1000);//半个小时
        }
    };
    /**
     * 优惠券类型加载失败后的重试
     */
    private Runnable couponRetryRunnable = new Runnable() {
        @Override
        public void run() {
            loadCouponTypes();
        }
    };
    /**
     * 首页的自动轮换栏目
     */
    private int cycleIndex = 2;
    private Handler cycleHandler = new Handler();
    /**
     * Every two seconds it selects product cycleIndex modulo the product count. With maskFlag 1,
     * remainders 0 to 2 are handled; otherwise only 0 and 1, and any other remainder leaves the
     * selection unchanged. Example: with 3 products the first tick makes cycleIndex 3, and 3 % 3 =
     * 0 selects product 0; the next ticks select 1, then 2. Only showGuide posts it.
     */
    private Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            cycleIndex += 1;
            if (AppDataStore.maskFlag == 1) {
                if (cycleIndex % AppDataStore.newPriceEntities.size() == 0) {
                    selectedGoodsIndex = 0;
                    goodsAdapter.setSelectedPosition(selectedGoodsIndex);
                    goodsAdapter.notifyDataSetChanged();
                    HomeDataHelper.updateTabPrices(regionTabGroup, selectedGoodsIndex, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
                } else if (cycleIndex % AppDataStore.newPriceEntities.size() == 1) {
                    selectedGoodsIndex = 1;
                    goodsAdapter.setSelectedPosition(selectedGoodsIndex);
                    goodsAdapter.notifyDataSetChanged();
                    HomeDataHelper.updateTabPrices(regionTabGroup, selectedGoodsIndex, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
                } else if (cycleIndex % AppDataStore.newPriceEntities.size() == 2) {
                    selectedGoodsIndex = 2;
                    goodsAdapter.setSelectedPosition(selectedGoodsIndex);
                    goodsAdapter.notifyDataSetChanged();
                    HomeDataHelper.updateTabPrices(regionTabGroup, selectedGoodsIndex, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
                }
            } else {
                if (cycleIndex % AppDataStore.newPriceEntities.size() == 0) {
                    selectedGoodsIndex = 0;
                    goodsAdapter.setSelectedPosition(selectedGoodsIndex);
                    goodsAdapter.notifyDataSetChanged();
                    HomeDataHelper.updateTabPrices(regionTabGroup, selectedGoodsIndex, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
                } else if (cycleIndex % AppDataStore.newPriceEntities.size() == 1) {
                    selectedGoodsIndex = 1;
                    goodsAdapter.setSelectedPosition(selectedGoodsIndex);
                    goodsAdapter.notifyDataSetChanged();
                    HomeDataHelper.updateTabPrices(regionTabGroup, selectedGoodsIndex, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
                }
            }
            cycleHandler.postDelayed(this, 1000 * 2);
        }
    };
    /**
     * Position of the news tab selected last. The load-more branch of the refresh listener reads
     * it to pick which news fragment loads its next page.
     */
    private int selectedTabIndex = 0;
    /**
     * Index shared by newPriceList and AppDataStore.newPriceEntities for the highlighted product.
     * It is written by item taps, by the rotation and by guide step three.
     */
    private int selectedGoodsIndex = 0;
    /**
     * -1 until a version reply arrives. checkVersion then compares against 0, so the update flow
     * is never offered without server data.
     */
    private int versionId = -1;
    /**
     * 更新提示框
     */
    private UpdateDialog.OnConfirmListener updateDialogListener = new UpdateDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            downloadApk(updateUrl, "" + versionId);
        }
    };

    /**
     * Drives the multi-step guide overlay. Each step dismisses the current overlay before showing
     * the next one, so two highlights are never on screen together.
     */
    private GuideOverlay.GuideListener guideListener = new GuideOverlay.GuideListener() {
        @Override
        public void onStepOne() {
            GuideOverlay.dismiss();
            // Stops the rotation and puts cycleIndex back to 2, so a later showGuide starts the
            // rotation from the same point.
            cycleHandler.removeCallbacks(cycleRunnable);
            cycleIndex = 2;
            GuideOverlay.showStepGuide(getActivity(), minuteLineLayout, minuteOpenLayout);
        }

        @Override
        public void onStepTwo() {
            GuideOverlay.dismiss();
            // Scrolls down 400 px so that bottomLayout is on screen before the overlay highlights
            // it.
            scrollView.scrollTo(0, 400);
            GuideOverlay.showViewGuide(getActivity(), bottomLayout);
        }

        @Override
        public void onStepThree() {
            GuideOverlay.dismiss();
            scrollView.scrollTo(0, 0);
            // Selects the last product (size − 1) so that the second chart guide refers to it. The
            // adapter, the price tabs and the figures are all updated to match.
            selectedGoodsIndex = AppDataStore.newPriceEntities.size() - 1;
            goodsAdapter.setSelectedPosition(selectedGoodsIndex);
            goodsAdapter.notifyDataSetChanged();
            HomeDataHelper.updateTabPrices(regionTabGroup, selectedGoodsIndex, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
            GuideOverlay.showAltStepGuide(getActivity(), minuteLineLayout, minuteOpenLayout);
            // The ticket dialog sits at the top with no dimming and cannot be closed by tapping
            // outside. Closing it runs ticketDialogListener, which ends the guide.
            HomeNovice58TicketDialog dialog = new HomeNovice58TicketDialog(rootView.getContext());
            Window window = dialog.getWindow();
            window.setGravity(Gravity.TOP);
            window.setDimAmount(0.0F);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCloseListener(ticketDialogListener);
            dialog.show();
        }

        @Override
        public void onStepFour() {
            GuideOverlay.dismiss();
            // The rotation is removed again here in case it was restarted. The guide then hands
            // over to the popup request, just as the ticket dialog's close path does.
            cycleHandler.removeCallbacks(cycleRunnable);
            loadPopup();
        }
    };

    /**
     * Ends the guide: dismisses the overlay, brings back the sign button that showGuide hid, and
     * requests the popup banner.
     */
    private HomeNovice58TicketDialog.OnCloseListener ticketDialogListener = new HomeNovice58TicketDialog.OnCloseListener() {
        @Override
        public void onClosed() {
            GuideOverlay.dismiss();
            signView.setVisibility(View.VISIBLE);
            loadPopup();
        }
    };

    /**
     * Single listener for every tappable view, chosen by view id. Trade actions require both login
     * and exchangeLogin on the stored user; otherwise the login screen opens. The sign button
     * checks login only.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.zm.jinshimall.R.id.home_service_iv:
                    startActivity(new Intent(getActivity(), CommentReplyMyActivity.class));
                    break;
                case com.zm.jinshimall.R.id.home_minute_line:
                    // The tap is posted as an event instead of being handled here. This fragment's
                    // HomeMinuteClickEntity handler receives it and applies the canNavigate guard.
                    EventBus.getDefault().post(new HomeMinuteClickEntity("1"));
                    break;
                case com.zm.jinshimall.R.id.home_hint_view_iv:
                    // The hint view and the closed button toggle closeLayout between them: the
                    // closed button shows it, and a tap on the hint or a product selection hides
                    // it.
                    if (closeLayout.getVisibility() == View.VISIBLE) {
                        closeLayout.setVisibility(View.GONE);
                    }
                    break;
                case com.zm.jinshimall.R.id.fl_home_holdGranary:
                    if (UserPreferences.getUser(getActivity()).login
                            && UserPreferences.getUser(getActivity()).exchangeLogin) {
                        startActivity(new Intent(rootView.getContext(), PresentOrder.class));
                        break;
                    }
                    startActivity(new Intent(rootView.getContext(), LoginActivity.class));
                    break;
                case com.zm.jinshimall.R.id.fl_home_register:
                    // When the selected index is out of range nothing happens at all, not even the
                    // login redirect for users who are not logged in.
                    if (newPriceList != null && newPriceList.size() > selectedGoodsIndex) {
                        if (UserPreferences.getUser(getActivity()).login
                                && UserPreferences.getUser(getActivity()).exchangeLogin) {
                            Intent intent = new Intent(ApplicationEntrance.getInstance(), HangOrderActivity.class);
                            intent.putExtra("goods", newPriceList.get(selectedGoodsIndex));
                            intent.putExtra("hangOrderNumber", hangOrderCount);
                            startActivity(intent);
                            break;
                        }
                        startActivity(new Intent(rootView.getContext(), LoginActivity.class));
                    }
                    break;
                case com.zm.jinshimall.R.id.fl_home_buyUp:
                    if (UserPreferences.getUser(getActivity()).login
                            && UserPreferences.getUser(getActivity()).exchangeLogin) {
                        if (newPriceList != null && newPriceList.size() > 0) {
                            // A new popup is built on every tap and kept in orderPopup, so that
                            // CurrentPriceChangeEntity events refresh the one currently showing.
                            // Nothing opens while the price list is empty.
                            orderPopup = new OrderPopup(rootView.getContext());
                            orderPopup.applyDirection("\u4e70\u6da8", selectedGoodsIndex);
                            orderPopup.showPopup(buyUpLayout);
                        }
                        break;
                    }
                    startActivity(new Intent(rootView.getContext(), LoginActivity.class));
                    break;
                case com.zm.jinshimall.R.id.fl_home_buyDown:
                    if (UserPreferences.getUser(getActivity()).login
                            && UserPreferences.getUser(getActivity()).exchangeLogin) {
                        if (newPriceList != null && newPriceList.size() > 0) {
                            orderPopup = new OrderPopup(rootView.getContext());
                            orderPopup.applyDirection("\u4e70\u8dcc", selectedGoodsIndex);
                            orderPopup.showPopup(buyDownLayout);
                        }
                        break;
                    }
                    startActivity(new Intent(rootView.getContext(), LoginActivity.class));
                    break;
                case com.zm.jinshimall.R.id.fl_home_closed:
                    if (closeLayout.getVisibility() == View.GONE) {
                        closeLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case com.zm.jinshimall.R.id.home_live_ll:
                    if (liveEntity != null) {
                        Intent intent = new Intent(rootView.getContext(), LiveDetailsActivity.class);
                        intent.putExtra("LiveEntity", liveEntity);
                        startActivity(intent);
                    }
                    break;
                case com.zm.jinshimall.R.id.tv_live_home_more:
                    // Routes through the app's own scheme URL to the native home page with index
                    // 2, instead of starting an activity directly.
                    SchemeRouter.openScheme(rootView.getContext(),
                            SchemeConfig.scheme + "://" + SchemeConfig.host + "/native?name=home&index=2");
                    break;
                case com.zm.jinshimall.R.id.home_bottom_guide_register_iv:
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    // After opening login, the channel event "52" is reported through
                    // ChannelReporter.
                    ChannelReporter.reportEvent("52");
                    break;
                case com.zm.jinshimall.R.id.home_bottom_sign:
                    // Signing in only requires the basic login flag, unlike the trade buttons,
                    // which also need exchangeLogin.
                    if (UserPreferences.getUser(ApplicationEntrance.getInstance()).login) {
                        new SignDialog(getActivity()).show();
                        break;
                    }
                    startActivity(new Intent(ApplicationEntrance.getInstance(), LoginActivity.class));
                    break;
                case com.zm.jinshimall.R.id.home_bottom_sign_close:
                    if (signView.getVisibility() == View.VISIBLE) {
                        signView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The inflated view is cached in rootView, so initView, and with it the EventBus registration,
     * runs only once per fragment instance even when the view is requested again. The layout is
     * inflated without a parent.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(com.zm.jinshimall.R.layout.fragment_home, null);
            initView();
        }
        return rootView;
    }

    private void initView() {
        // Registration has to come before any onEventMainThread handler can run, and onDestroy is
        // the only place that undoes it.
        EventBus.getDefault().register(this);
        signView = (MoveView) rootView.findViewById(com.zm.jinshimall.R.id.home_bottom_sign_view);
        //签到悬浮按钮放在屏幕右下方
        signView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) signView.getLayoutParams();
                layoutParams.setMargins(ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - signView.getWidth(),
                        ScreenUtils.getScreenHeight(ApplicationEntrance.getInstance())
                        - ScreenUtils.dp2px(ApplicationEntrance.getInstance(), 150.0F)
                        - signView.getHeight(), 0, 0);
                signView.setLayoutParams(layoutParams);
            }
        });
        signImage = (ImageView) rootView.findViewById(com.zm.jinshimall.R.id.home_bottom_sign);
        signCloseImage = (ImageView) rootView.findViewById(com.zm.jinshimall.R.id.home_bottom_sign_close);
        signImage.setOnClickListener(clickListener);
        signCloseImage.setOnClickListener(clickListener);
        registerNumberText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_register_number);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(com.zm.jinshimall.R.id.smart_refresh_ly);
        refreshLayout.a(createRefreshListener());
        banner = (Banner) rootView.findViewById(com.zm.jinshimall.R.id.home_banner);
        bannerAdapter = new AutoFlingBannerAdapter();
        HomeDataHelper.setupBanner(rootView, bannerAdapter);
        HomeDataHelper.loadBannerData(banner, bannerAdapter);
        // The adapter is built on newPriceList, so later changes HomeDataHelper makes to that list
        // appear after a notify.
        goodsAdapter = new RHomeGoodsAdapter(rootView.getContext(), newPriceList, com.zm.jinshimall.R.layout.fragment_home_goods_item);
        goodsRecyclerView = (RecyclerView) rootView.findViewById(com.zm.jinshimall.R.id.rlv_home_goods);
        HomeDataHelper.setupNewPriceList(rootView, goodsRecyclerView, goodsAdapter, newPriceList);
        //商品切换
        goodsAdapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedGoodsIndex = position;
                goodsAdapter.setSelectedPosition(selectedGoodsIndex);
                goodsAdapter.notifyDataSetChanged();
                HomeDataHelper.updateTabPrices(regionTabGroup, selectedGoodsIndex, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
                if (closeLayout.getVisibility() == View.VISIBLE) {
                    closeLayout.setVisibility(View.GONE);
                }
                updateBuyPercent();
            }
        });
        minuteLineLayout = (FrameLayout) rootView.findViewById(com.zm.jinshimall.R.id.home_minute_line);
        minuteLineLayout.setOnClickListener(clickListener);
        minuteOpenLayout = (LinearLayout) rootView.findViewById(com.zm.jinshimall.R.id.minute_open_ll);
        regionTabGroup = (FragmentHostTabGroup) rootView.findViewById(com.zm.jinshimall.R.id.k_home_region_tab_group);
        maxHighestText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_goods_maxHighest);
        minimumText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_goods_minimum);
        todayOpenText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_goods_todayOpen);
        yesterdayClosedText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_goods_yesterdayClosed);
        // The price tabs need both shared price lists. If either is empty, open prices are
        // requested and the tabs are built 500 ms later; initRegionTabs itself falls back to
        // loadOpenPriceData if the data is still missing then.
        if (AppDataStore.newPriceEntities.size() > 0 && AppDataStore.openPriceEntities.size() > 0) {
            initRegionTabs();
        } else {
            HomeDataHelper.loadOpenPrices(rootView.getContext());
            banner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initRegionTabs();
                }
            }, 500L);
        }
        flickerProgressBar = (FlickerProgressBar) rootView.findViewById(com.zm.jinshimall.R.id.progress);
        buyUpRadioText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.buy_up_radio_tv);
        buyDownRadioText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.buy_down_radio_tv);
        activityView = (HomeActivityView) rootView.findViewById(com.zm.jinshimall.R.id.home_activity_view);
        // Height is 400/750 of the screen width; the multiplication comes before the integer
        // division so the ratio is not truncated to zero. Example: 1080 px wide gives 1080 × 400 /
        // 750 = 576 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth(rootView.getContext()) * 400 / 750);
        activityView.setLayoutParams(params);
        activityView.getActiveBlock();
        initNewspaper();
        initLive();
        loadLive();
        loadTabs();
        bottomLayout = (LinearLayout) rootView.findViewById(com.zm.jinshimall.R.id.ll_home_bottom_layout);
        closeLayout = (LinearLayout) rootView.findViewById(com.zm.jinshimall.R.id.layout_home_close);
        holdGranaryNumberText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_holdGranary_number);
        holdGranaryLayout = (FrameLayout) rootView.findViewById(com.zm.jinshimall.R.id.fl_home_holdGranary);
        registerLayout = (FrameLayout) rootView.findViewById(com.zm.jinshimall.R.id.fl_home_register);
        buyDownLayout = (FrameLayout) rootView.findViewById(com.zm.jinshimall.R.id.fl_home_buyDown);
        buyUpLayout = (FrameLayout) rootView.findViewById(com.zm.jinshimall.R.id.fl_home_buyUp);
        closedLayout = (FrameLayout) rootView.findViewById(com.zm.jinshimall.R.id.fl_home_closed);
        hintViewLayout = (LinearLayout) rootView.findViewById(com.zm.jinshimall.R.id.home_hint_view_iv);
        RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        registerGuideImage = (ImageView) rootView.findViewById(com.zm.jinshimall.R.id.home_bottom_guide_register_iv);
        // Pins the register banner to the bottom of its RelativeLayout parent and makes it full
        // width.
        guideParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        registerGuideImage.setLayoutParams(guideParams);
        scrollView = (StickyScrollView) rootView.findViewById(com.zm.jinshimall.R.id.home_scrollview);
        userGuideLayout = rootView.findViewById(com.zm.jinshimall.R.id.bottom_user_guide_ly);
        userGuideActionButton = (StateButton) rootView.findViewById(com.zm.jinshimall.R.id.user_guide_action_sb);
        userGuideDescText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.user_guide_desc_tv);
        // These bindings come after every findViewById above; showPopup may later replace the
        // listeners on userGuideActionButton and registerGuideImage.
        userGuideActionButton.setOnClickListener(clickListener);
        rootView.findViewById(com.zm.jinshimall.R.id.home_service_iv).setOnClickListener(clickListener);
        holdGranaryLayout.setOnClickListener(clickListener);
        registerLayout.setOnClickListener(clickListener);
        buyDownLayout.setOnClickListener(clickListener);
        buyUpLayout.setOnClickListener(clickListener);
        closedLayout.setOnClickListener(clickListener);
        hintViewLayout.setOnClickListener(clickListener);
        registerGuideImage.setOnClickListener(clickListener);
        // The version check runs only here, so it happens once per fragment instance and not on
        // every resume.
        checkVersion();
    }

    /**
     * The ticker keeps each line for 3000 ms and animates over 400 ms. Its text arrives later from
     * loadNewspaper, and the message tick refreshes it once a minute.
     */
    private void initNewspaper() {
        homeVerticalTextView = (VerticalTextview) rootView.findViewById(com.zm.jinshimall.R.id.vtv_home);
        newspaperList = new ArrayList<>();
        loadNewspaper();
        homeVerticalTextView.setTextStillTime(3000L);
        homeVerticalTextView.setAnimTime(400L);
    }

    private void initLive() {
        liveLayout = rootView.findViewById(com.zm.jinshimall.R.id.home_live_ll);
        liveStateText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_live_home_state);
        liveMoreText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_live_home_more);
        livePhotoImage = (ImageView) rootView.findViewById(com.zm.jinshimall.R.id.iv_live_home_photo);
        liveLayout.setOnClickListener(clickListener);
        liveMoreText.setOnClickListener(clickListener);
    }

    /**
     * Fetches the ticker entries. The list is replaced only when the data array has at least one
     * entry, so an empty reply keeps the old lines. getString throws for a missing name, mobileNum
     * or userName field; that aborts the whole batch, the exception is only logged, and the
     * previous lines stay. Failures are ignored.
     */
    private void loadNewspaper() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.xibaoUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    List<HappyNewspaperEntity> list = new ArrayList<>();
                    JSONArray jsonArray = object.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            HappyNewspaperEntity entity = new HappyNewspaperEntity();
                            entity.buyMoney = getJsonDouble(jsonObject, "buyMoney");
                            entity.sellPrice = getJsonDouble(jsonObject, "sellPrice");
                            entity.buyPrice = getJsonDouble(jsonObject, "buyPrice");
                            entity.name = jsonObject.getString("name");
                            entity.plAmount = getJsonDouble(jsonObject, "plAmount");
                            entity.buyDirection = optJsonInt(jsonObject, "buyDirection");
                            entity.mobileNum = jsonObject.getString("mobileNum");
                            entity.userName = jsonObject.getString("userName");
                            list.add(entity);
                        }
                        newspaperList.clear();
                        newspaperList.addAll(list);
                        homeVerticalTextView.setTextList(newspaperList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {}
        });
    }

    /**
     * Requests the live list with type "3". Every array entry overwrites liveEntity and the status
     * line, so the last entry is the one that is shown and opened. An empty array, a parse error
     * or a request failure hides the live row.
     */
    public void loadLive() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).add("type", "3").build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.chatRoomListUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            liveEntity = new LiveEntity();
                            liveEntity.liveId = optJsonInt(jsonObject, "liveId");
                            liveEntity.userName = jsonObject.getString("userName");
                            liveEntity.startTime = LiveTimeUtils.formatMonthDay(jsonObject.getString("startTime"));
                            liveEntity.endTime = LiveTimeUtils.formatHourMinute(jsonObject.getString("endTime"));
                            liveEntity.picture = jsonObject.getString("picture");
                            liveEntity.state = optJsonInt(jsonObject, "state");
                            // State 1 gets the red color and its own label. State 2 shows the
                            // formatted start and end times in grey. Any other value, including -1
                            // from optJsonInt when state is missing, falls to the last label.
                            if (liveEntity.state == 1) {
                                liveStateText.setText("\u8fdb\u884c\u4e2d");
                                liveStateText.setTextColor(ApplicationEntrance.getInstance().getResources()
                                        .getColor(com.zm.jinshimall.R.color.color_B4282D));
                            } else if (liveEntity.state == 2) {
                                liveStateText.setText("\u5f00\u64ad: " + liveEntity.startTime + " - "
                                        + liveEntity.endTime);
                                liveStateText.setTextColor(ApplicationEntrance.getInstance().getResources()
                                        .getColor(com.zm.jinshimall.R.color.color_7F7F7F));
                            } else {
                                liveStateText.setText("\u5df2\u7ed3\u675f");
                                liveStateText.setTextColor(ApplicationEntrance.getInstance().getResources()
                                        .getColor(com.zm.jinshimall.R.color.color_7F7F7F));
                            }
                            liveLayout.setVisibility(View.VISIBLE);
                            Glide.with(ApplicationEntrance.getInstance()).load(liveEntity.picture).into(livePhotoImage);
                        }
                    } else {
                        liveLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    liveLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                liveLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The count shown is simply the length of the data array. A parse error is sent to onFailure2
     * with empty arguments, so it also shows zero and resets hangOrderCount.
     */
    private void loadHangOrderCount() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("mobileNum", "" + UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.restingQueryUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    if (jsonArray != null) {
                        hangOrderCount = jsonArray.length();
                        registerNumberText.setText("(" + jsonArray.length() + "\u7b14)");
                    }
                } catch (JSONException e) {
                    onFailure2("", "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                hangOrderCount = 0;
                registerNumberText.setText("(0\u7b14)");
            }
        });
    }

    /**
     * Loads coupon types into ProductCatalog.coupons, which is replaced only for a non-empty
     * array. A null couponType becomes 0; otherwise its text is parsed. Each entry with state 1
     * sets ProductCatalog.version to its price as text and calls applyVersion, so when several
     * entries qualify, the last one wins.
     */
    private void loadCouponTypes() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.registCouponUrl, params, getActivity(),
                new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<CouponTypeEntity> list = new ArrayList<>();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(index);
                                CouponTypeEntity entity = new CouponTypeEntity();
                                entity.couponType = jsonObject.isNull("couponType") ? 0
                                        : Integer.parseInt(jsonObject.getString("couponType"));
                                entity.price = getJsonDouble(jsonObject, "price");
                                entity.state = optJsonInt(jsonObject, "state");
                                if (getJsonInt(jsonObject, "state") == 1) {
                                    ProductCatalog.version = "" + getJsonDouble(jsonObject, "price");
                                    ProductCatalog.applyVersion();
                                }
                                list.add(entity);
                            }
                            ProductCatalog.coupons.clear();
                            ProductCatalog.coupons.addAll(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                //失败后一秒重试，只留一个待重试
                banner.removeCallbacks(couponRetryRunnable);
                banner.postDelayed(couponRetryRunnable, 1000L);
            }
        });
    }

    /**
     * Builds the K-line tabs only when open prices are present; otherwise loadOpenPriceData
     * fetches them and builds the tabs from its reply.
     */
    private void initRegionTabs() {
        if (AppDataStore.openPriceEntities != null && AppDataStore.openPriceEntities.size() > 0) {
            HomeDataHelper.setupKLineTabs(rootView, regionTabGroup, this, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
        } else {
            loadOpenPriceData();
        }
    }

    /**
     * Creates the three news fragments on each reply and links each one's load-finished callback
     * to the refresh layout. Only entries with state 1 whose tabName matches one of three fixed
     * titles become tabs, in reply order; other names are skipped. The fragments exist even when
     * parsing fails after they are made.
     */
    public void loadTabs() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(getActivity()))
                .add("token", AppDataStore.getEncodedChannelId(getActivity()))
                .add("deviceId", AppDataStore.getChannelId(getActivity())).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.cfgHomeNewsTabUrl, params, getActivity(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    newMessageFragment = new NewMessageFragment();
                    newMessageFragment.setLoadListener(new NewMessageFragment.LoadListener() {
                        @Override
                        public void onLoadFinished() {
                            refreshLayout.h();
                        }
                    });
                    homeFlashFragment = new HomeFlashFragment();
                    homeFlashFragment.setLoadMoreListener(new HomeFlashFragment.OnPageLoadedListener() {
                        @Override
                        public void onPageLoaded() {
                            refreshLayout.h();
                        }
                    });
                    calendarFragment = new CalendarFragment();
                    calendarFragment.setLoadListener(new CalendarFragment.OnLoadFinishedListener() {
                        @Override
                        public void onLoadFinished() {
                            refreshLayout.h();
                        }
                    });
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    if (jsonArray != null) {
                        ArrayList<TabEntity2> tabList = new ArrayList<>();
                        ArrayList fragmentList = new ArrayList<>();
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            if (jsonObject.getInt("state") == 1) {
                                String tabName = jsonObject.getString("tabName");
                                if ("\u6700\u65b0\u6d88\u606f".equals(tabName)) {
                                    tabList.add(new TabEntity2(tabName));
                                    fragmentList.add(newMessageFragment);
                                } else if ("24H\u5feb\u8baf".equals(tabName)) {
                                    tabList.add(new TabEntity2(tabName));
                                    fragmentList.add(homeFlashFragment);
                                } else if ("\u8d22\u7ecf\u65e5\u5386".equals(tabName)) {
                                    tabList.add(new TabEntity2(tabName));
                                    fragmentList.add(calendarFragment);
                                }
                            }
                        }
                        commonTabLayout = (CommonTabLayout) rootView.findViewById(com.zm.jinshimall.R.id.home_common_tab_layout);
                        // The indicator is 0.267 of the screen width measured in dp, truncated.
                        // Example: a 360 dp wide screen gives (int) 96.12 = 96.
                        int indicatorWidth = (int) (ScreenUtils.px2dip(ApplicationEntrance.getInstance(),
                                ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance())) * 0.267F);
                        commonTabLayout.setIndicatorWidth(indicatorWidth);
                        commonTabLayout.setTabData(tabList, getActivity(),
                                com.zm.jinshimall.R.id.fragment_home_trade_container_id, fragmentList);
                        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                            @Override
                            public void onTabSelect(int position) {
                                // Only the chosen position is recorded; the load-more branch of
                                // the refresh listener uses it to index getTabData.
                                selectedTabIndex = position;
                            }

                            @Override
                            public void onTabReselect(int position) {}

                            @Override
                            public void onTabUnselect(int position) {}
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {}
        });
    }

    /**
     * Requests version data with versionType "2". The update flow starts only if the installed
     * version code is lower than versionId. Example: installed 12, server 15, so the permission
     * check runs. If no data arrived, versionId is still -1, it compares against 0, and nothing is
     * offered. A failure shows the server message as a toast.
     */
    private void checkVersion() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).add("versionType", "2").build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.appVersionUrl, params, getActivity(),
                new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    if (jsonObject != null) {
                        versionId = jsonObject.getInt("versionId");
                        updateState = jsonObject.getInt("isUpdate");
                        updateUrl = jsonObject.getString("url");
                        updateRemark = jsonObject.getString("remark");
                    }
                    if (ScreenUtils.getVersionCode(rootView.getContext())
                            < (versionId > -1 ? versionId : 0)) {
                        checkInstallPermission();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * From Android 8.0 (API 26), installing an APK needs the per-app unknown-sources permission.
     * Without it, the settings page for this package opens with request code 1, and
     * onActivityResult shows the dialog once the permission is granted.
     */
    private void checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getActivity().getPackageManager().canRequestPackageInstalls()) {
                showUpdateDialog();
            } else {
                Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri), 1);
            }
        } else {
            showUpdateDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user comes back from settings without granting the permission, nothing is shown
        // and the flow ends until the next check.
        if (requestCode == 1 && getActivity().getPackageManager().canRequestPackageInstalls()) {
            showUpdateDialog();
        }
    }

    /**
     * The dialog cannot be closed by an outside tap; it gets the update state and remark from the
     * last version check.
     */
    private void showUpdateDialog() {
        UpdateDialog dialog = new UpdateDialog(rootView.getContext(), updateState, updateRemark);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setUpdateListener(updateDialogListener);
        dialog.showSafely();
    }

    /**
     * url and version come from updateDialogListener, that is, from the last successful
     * checkVersion reply.
     */
    private void downloadApk(String url, String version) {
        String appName = "2".equals("2") ? "示例商城" : "示例理财";
        androidkun.com.versionupdatelibrary.b.d.a().a(rootView.getContext()).b(url).c(version)
                .a(com.zm.jinshimall.R.mipmap.ic_launcher_share).b(com.zm.jinshimall.R.mipmap.ic_launcher_share).a(appName)
                .b();
    }

    /**
     * Requests the order list with the arguments 1 and "1" and shows the number of orders returned
     * as the holding count; a failure shows zero.
     */
    private void loadHoldOrderCount() {
        OrderRequests.getOrderList(1, "1", rootView.getContext(), getActivity(),
                new OrderRequests.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> list) {
                holdGranaryNumberText.setText("(" + list.size() + "\u7b14)");
            }

            @Override
            public void onFailure(String code, String message) {
                holdGranaryNumberText.setText("(0\u7b14)");
            }
        });
    }

    /**
     * Runs only while the stored guide flag is set and clears the flag straight away, so the guide
     * appears once per flag. It hides the bottom widgets, starts the product rotation, highlights
     * the product list, and leaves the remaining steps to guideListener.
     */
    private void showGuide(Context context) {
        if (UserPreferences.isGuide(context)) {
            signView.setVisibility(View.GONE);
            userGuideLayout.setVisibility(View.GONE);
            registerGuideImage.setVisibility(View.GONE);
            cycleHandler.post(cycleRunnable);
            GuideOverlay.showRecyclerGuide(getActivity(), goodsRecyclerView);
            GuideOverlay.setListener(guideListener);
            UserPreferences.setGuide(rootView.getContext(), false);
        }
    }

    /**
     * Sends empty text as userId when the stored id is -1, and the id otherwise, with columnType
     * "3". A non-empty data object goes to showPopup; empty data, a parse error or a failure hides
     * the user-guide layout.
     */
    private void loadPopup() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext()))
                .add("userId",
                new StringBuilder().append("")
                .append(UserPreferences.getUser(rootView.getContext()).userId == -1 ? "" : Integer.valueOf(UserPreferences.getUser(rootView.getContext()).userId))
                .toString()).add("columnType", "3").build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.popAndFloatUrl, params, getActivity(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    if (jsonObject != null && jsonObject.length() > 0) {
                        Popup popup = new Popup();
                        popup.userGroup = jsonObject.getInt("usergroup");
                        popup.photoUrl = getJsonString(jsonObject, "picture");
                        popup.url = jsonObject.getString("remark");
                        showPopup(popup);
                    } else {
                        userGuideLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userGuideLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure2(String code, String message) {
                userGuideLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 定时重复获取平台累计购买比例
     */
    private void loadBuyPercent() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.buyDirectionPercentUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    AppDataStore.buyPercentEntities.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            BuyPercentEntity entity = new BuyPercentEntity();
                            entity.goodId = jsonObject.getInt("goodId");
                            entity.up = jsonObject.getInt("up");
                            entity.down = jsonObject.getInt("down");
                            AppDataStore.buyPercentEntities.add(entity);
                        }
                    }
                    updateBuyPercent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {}
        });
    }

    /**
     * Looks up the entry whose goodId equals the selected product's productId. A match shows up as
     * the buy-up share and down as-is; if both are 0, the split becomes 50/50. Example: up 62 and
     * down 38 give texts of 62% and 38% with the bar at 62 of 100. Each non-matching entry first
     * resets the bar to 50. If newPriceEntities is empty, nothing changes.
     */
    private void updateBuyPercent() {
        int upPercent = 50;
        if (AppDataStore.newPriceEntities != null && AppDataStore.newPriceEntities.size() > 0) {
            if (AppDataStore.buyPercentEntities != null && AppDataStore.buyPercentEntities.size() > 0
                    && newPriceList != null && newPriceList.size() > selectedGoodsIndex) {
                for (int index = 0; index < AppDataStore.buyPercentEntities.size(); index++) {
                    if (AppDataStore.buyPercentEntities.get(index).goodId
                            == AppDataStore.newPriceEntities.get(selectedGoodsIndex).productId) {
                        int up = AppDataStore.buyPercentEntities.get(index).up;
                        int down = AppDataStore.buyPercentEntities.get(index).down;
                        //没有数据时各占一半
                        if (up == 0 && down == 0) {
                            down = 50;
                        } else {
                            upPercent = up;
                        }
                        String upText = upPercent + "%\u7528\u6237\u73b0\u4ef7\u8ba2\u8d27";
                        String downText = down + "%\u7528\u6237\u7ed3\u7b97\u4ef7\u8ba2\u8d27";
                        buyUpRadioText.setText(upText);
                        buyDownRadioText.setText(downText);
                        flickerProgressBar.setMax(100);
                        flickerProgressBar.setProgress(upPercent);
                        flickerProgressBar.startFlicker();
                        return;
                    }
                    String upText = "50%\u7528\u6237\u73b0\u4ef7\u8ba2\u8d27";
                    String downText = "50%\u7528\u6237\u7ed3\u7b97\u4ef7\u8ba2\u8d27";
                    buyUpRadioText.setText(upText);
                    buyDownRadioText.setText(downText);
                    flickerProgressBar.setMax(100);
                    flickerProgressBar.setProgress(50);
                    flickerProgressBar.startFlicker();
                }
                return;
            }
            // Reached when there are no percentage entries yet or the selected index is past
            // newPriceList; it shows the even split.
            String upText = "50%\u7528\u6237\u73b0\u4ef7\u8ba2\u8d27";
            String downText = "50%\u7528\u6237\u7ed3\u7b97\u4ef7\u8ba2\u8d27";
            buyUpRadioText.setText(upText);
            buyDownRadioText.setText(downText);
            flickerProgressBar.setMax(100);
            flickerProgressBar.setProgress(50);
            flickerProgressBar.startFlicker();
        }
    }

    /**
     * Saves userGroup as the user type and sets it as the button tag. Group 1 shows the image
     * banner leading to login, group 2 shows the text banner using the popup's remark with a
     * button to the voucher screen, and group 3 shows the image leading to recharge. Any other
     * value sets isRecharge to 4 and hides both. The listeners set here replace the shared
     * clickListener on these views.
     */
    private void showPopup(Popup popup) {
        userGuideActionButton.setTag(popup.userGroup);
        UserPreferences.saveUserType(ApplicationEntrance.getInstance(), "" + popup.userGroup);
        if (popup.userGroup == 1) {
            ImageLoader.loadFitWidth(ApplicationEntrance.getInstance(), popup.photoUrl, registerGuideImage);
            registerGuideImage.setVisibility(View.VISIBLE);
            registerGuideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ApplicationEntrance.getInstance(), LoginActivity.class));
                }
            });
            userGuideLayout.setVisibility(View.GONE);
        } else if (popup.userGroup == 2) {
            registerGuideImage.setVisibility(View.GONE);
            userGuideLayout.setVisibility(View.VISIBLE);
            userGuideDescText.setText(popup.url);
            userGuideActionButton.setText("\u7acb\u5373\u4f7f\u7528");
            userGuideActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(rootView.getContext(), ExperienceVoucherActivity.class));
                }
            });
        } else if (popup.userGroup == 3) {
            ImageLoader.loadFitWidth(ApplicationEntrance.getInstance(), popup.photoUrl, registerGuideImage);
            registerGuideImage.setVisibility(View.VISIBLE);
            registerGuideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ApplicationEntrance.getInstance(), RechargeActivity.class));
                }
            });
            userGuideLayout.setVisibility(View.GONE);
        } else {
            UserEntity entity = UserPreferences.getUser(ApplicationEntrance.getInstance());
            entity.isRecharge = 4;
            UserPreferences.saveUser(ApplicationEntrance.getInstance(), entity);
            userGuideLayout.setVisibility(View.GONE);
            registerGuideImage.setVisibility(View.GONE);
        }
    }

    /**
     * Installs a new socket listener each time it is called: on every resume and when the matching
     * string event arrives. The order-created work is posted to commonTabLayout, so the dialog and
     * the count reloads run on the main thread. isRecharge above 0 picks the prize dialog;
     * otherwise the order result is shown with 0 and 0.0.
     */
    private void listenOrderBuild() {
        OrderSocketClient.setListener(new OrderSocketClient.OrderSocketListener() {
            @Override
            public void onOrderCreated(String message) {
                commonTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (UserPreferences.getUser(getActivity()).isRecharge > 0) {
                            new AllDialog(getActivity()).showRandomPrize();
                        } else {
                            new AllDialog(getActivity()).showOrderResult(0, 0.0);
                        }
                        loadHoldOrderCount();
                        loadHangOrderCount();
                    }
                });
            }

            @Override
            public void onOrderClosed(String message) {}
        });
    }

    /**
     * Acts only while the register guide is enabled: the banner is shown to users who are not
     * logged in and hidden otherwise.
     */
    public void updateRegisterGuide() {
        if (UserPreferences.isRegisterGuideEnabled(rootView.getContext())) {
            registerGuideImage.setVisibility(UserPreferences.isLoggedIn(rootView.getContext()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * isOpen "0" on the selected product hides both buy buttons and shows the closed button; any
     * other value does the reverse. The holding and pending buttons are always visible, and
     * nothing changes while the list is empty.
     */
    public void updateTradeButtons() {
        if (newPriceList.size() > 0) {
            if ("0".equals(newPriceList.get(selectedGoodsIndex).isOpen)) {
                holdGranaryLayout.setVisibility(View.VISIBLE);
                registerLayout.setVisibility(View.VISIBLE);
                buyUpLayout.setVisibility(View.GONE);
                buyDownLayout.setVisibility(View.GONE);
                closedLayout.setVisibility(View.VISIBLE);
            } else {
                holdGranaryLayout.setVisibility(View.VISIBLE);
                registerLayout.setVisibility(View.VISIBLE);
                buyUpLayout.setVisibility(View.VISIBLE);
                buyDownLayout.setVisibility(View.VISIBLE);
                closedLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first override reloads every section, including any news fragments that already exist,
     * and schedules a call back into the refresh layout 1500 ms later. The second waits 1500 ms
     * and then loads the next page of whichever news tab is selected, matching it by title.
     */
    public com.scwang.smartrefresh.layout.d.d createRefreshListener() {
        return new com.scwang.smartrefresh.layout.d.d() {
            @Override
            public void a_(j layout) {
                HomeDataHelper.loadGoodsList(rootView.getContext());
                HomeDataHelper.loadBannerData(banner, bannerAdapter);
                HomeDataHelper.loadOpenPrices(rootView.getContext());
                loadHoldOrderCount();
                loadNewspaper();
                loadHangOrderCount();
                loadLive();
                if (newMessageFragment != null) {
                    newMessageFragment.loadMessages(true);
                }
                if (homeFlashFragment != null) {
                    homeFlashFragment.reloadFirstPage();
                }
                if (calendarFragment != null) {
                    calendarFragment.refresh();
                }
                activityView.getActiveBlock();
                banner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.g();
                    }
                }, 1500L);
            }

            @Override
            public void a(j layout) {
                //按当前选中的栏目加载更多
                banner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (commonTabLayout != null && commonTabLayout.getTabData() != null
                                && commonTabLayout.getTabData().size() != 0) {
                            // selectedTabIndex comes only from the tab listener, so it refers to a
                            // position in the current tab data; the title, not the position,
                            // decides which fragment loads.
                            TabEntity2 tab = (TabEntity2) commonTabLayout.getTabData().get(selectedTabIndex);
                            if ("\u6700\u65b0\u6d88\u606f".equals(tab.getTitle())) {
                                newMessageFragment.loadMessages(false);
                            } else if ("24H\u5feb\u8baf".equals(tab.getTitle())) {
                                homeFlashFragment.loadNextPage();
                            } else if ("\u8d22\u7ecf\u65e5\u5386".equals(tab.getTitle())) {
                                calendarFragment.loadMore();
                            }
                        }
                    }
                }, 1500L);
            }
        };
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, navigation is re-enabled and the live row is reloaded;
        // hiding it changes nothing.
        if (!hidden) {
            canNavigate = true;
            loadLive();
        }
    }

    /**
     * On every resume the socket listener is re-registered, the ticker restarts and the first news
     * page reloads. The price views are looked up and rebuilt only if regionTabGroup is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        canNavigate = true;
        listenOrderBuild();
        homeVerticalTextView.start();
        if (newMessageFragment != null) {
            newMessageFragment.loadMessages(true);
        }
        if (regionTabGroup == null) {
            regionTabGroup = (FragmentHostTabGroup) rootView.findViewById(com.zm.jinshimall.R.id.k_home_region_tab_group);
            maxHighestText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_goods_maxHighest);
            minimumText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_goods_minimum);
            todayOpenText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_goods_todayOpen);
            yesterdayClosedText = (TextView) rootView.findViewById(com.zm.jinshimall.R.id.tv_home_goods_yesterdayClosed);
            HomeDataHelper.setupKLineTabs(rootView, regionTabGroup, this, maxHighestText, minimumText, todayOpenText, yesterdayClosedText);
        }
        if (!ScreenUtils.isBackground(rootView.getContext())) {
            // Each loop is removed before it is posted, so repeated resumes never leave two copies
            // of the same loop running. The loops restart only when ScreenUtils.isBackground
            // reports false.
            priceHandler.removeCallbacks(priceRunnable);
            messageHandler.removeCallbacks(messageRunnable);
            percentHandler.removeCallbacks(percentRunnable);
            priceHandler.post(priceRunnable);
            messageHandler.post(messageRunnable);
            percentHandler.post(percentRunnable);
        }
        // The holding count is requested only with exchangeLogin; otherwise it shows zero without
        // a request.
        if (UserPreferences.getUser(rootView.getContext()).exchangeLogin) {
            loadHoldOrderCount();
        } else {
            holdGranaryNumberText.setText("(0\u7b14)");
        }
        HomeDataHelper.loadGoodsList(rootView.getContext());
        HomeDataHelper.startBanner(rootView);
        activityView.getActiveBlock();
        updateTradeButtons();
        // The guide layout stays hidden until the loadPopup reply below decides whether it should
        // be shown.
        userGuideLayout.setVisibility(View.GONE);
        loadHangOrderCount();
        loadPopup();
        new ProductCatalog();
        loadCouponTypes();
    }

    /**
     * The banner and the ticker always stop. The polling loops stop only when
     * ScreenUtils.isBackground reports true, so otherwise they keep running while this fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        HomeDataHelper.stopBanner(rootView);
        homeVerticalTextView.stop();
        if (ScreenUtils.isBackground(rootView.getContext())) {
            priceHandler.removeCallbacks(priceRunnable);
            messageHandler.removeCallbacks(messageRunnable);
            percentHandler.removeCallbacks(percentRunnable);
        }
    }

    /**
     * Cancels every pending callback, including the guide rotation and the coupon retry on banner,
     * unregisters from EventBus, and stops the chat service through ServiceHelper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        priceHandler.removeCallbacks(priceRunnable);
        messageHandler.removeCallbacks(messageRunnable);
        percentHandler.removeCallbacks(percentRunnable);
        cycleHandler.removeCallbacks(cycleRunnable);
        banner.removeCallbacks(couponRetryRunnable);
        EventBus.getDefault().unregister(this);
        ServiceHelper.stopChat(rootView.getContext());
    }

    public void onEventMainThread(String event) {
        // Only one exact event string re-installs the socket listener; any other String event is
        // ignored.
        if ("\u5efa\u4ed3\u76d1\u542c".equals(event)) {
            listenOrderBuild();
        }
    }

    /**
     * Re-evaluates the register banner when a dialog reports that it has closed.
     */
    public void onEventMainThread(DialogCloseEventEntity entity) {
        updateRegisterGuide();
    }

    /**
     * After a first registration by a logged-in user, the screen scrolls to the top and the guide
     * starts 50 ms later, after the scroll has been applied.
     */
    public void onEventMainThread(FirstRegisterEventEntity entity) {
        if (UserPreferences.isLoggedIn(rootView.getContext())) {
            scrollView.scrollTo(0, 0);
            buyDownLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide(rootView.getContext());
                }
            }, 50L);
        }
    }

    public void onEventMainThread(HomeMinuteClickEntity entity) {
        // Both the canNavigate flag and a bounds check on newPriceList must pass; the flag is
        // cleared before startActivity so a second event cannot open another copy.
        if (canNavigate && selectedGoodsIndex < newPriceList.size()) {
            canNavigate = false;
            Intent intent = new Intent(rootView.getContext(), TradeDetailsActivity.class);
            intent.putExtra("newPriceEntity", newPriceList.get(selectedGoodsIndex));
            startActivity(intent);
        }
    }

    /**
     * 字段缺失或解析失败时返回-1
     */
    private int optJsonInt(JSONObject object, String key) {
        int value = -1;
        try {
            if (!object.isNull(key)) {
                value = object.getInt(key);
            }
        } catch (Exception e) {}
        return value;
    }

    /**
     * Only a popup that exists and is showing has its price text refreshed; otherwise the event is
     * ignored.
     */
    public void onEventMainThread(CurrentPriceChangeEntity entity) {
        if (orderPopup != null && orderPopup.isShowing()) {
            orderPopup.refreshPriceText();
        }
    }

    /**
     * Each key of the data object is a product id as text and becomes one entity. The previous
     * close is stored under the id plus "close" (product 7 gives "7close"), with 0 when it is
     * missing. With maskFlag 0, an entity is kept only if a goods entry has the same productId and
     * a name without one fixed character; with other flag values every entity is kept. The tabs
     * are then rebuilt.
     */
    private void loadOpenPriceData() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance())).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.openPriceUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    AppDataStore.openPriceEntities.clear();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String productKey = iterator.next();
                        JSONObject priceObject = jsonObject.getJSONObject(productKey);
                        OpenPriceEntity entity = new OpenPriceEntity();
                        entity.productId = Integer.parseInt(productKey);
                        entity.high = JsonUtils.getString(priceObject, "high");
                        entity.low = JsonUtils.getString(priceObject, "low");
                        entity.open = JsonUtils.getString(priceObject, "open");
                        entity.close = JsonUtils.getString(priceObject, "close");
                        entity.last = JsonUtils.getString(priceObject, "last");
                        //保存昨收价
                        if (entity.close != null && !entity.close.isEmpty()) {
                            SharedPrefs.saveFloat(ApplicationEntrance.getInstance(), entity.productId + "close",
                                    Float.parseFloat(JsonUtils.getString(priceObject, "close")));
                        } else {
                            SharedPrefs.saveFloat(ApplicationEntrance.getInstance(), entity.productId + "close", 0.0F);
                        }
                        if (AppDataStore.maskFlag == 0) {
                            for (int index = 0; index < AppDataStore.goodsListEntities.size(); index++) {
                                if (entity.productId == AppDataStore.goodsListEntities.get(index).productId
                                        && !AppDataStore.goodsListEntities.get(index).name.contains("\u91d1")) {
                                    AppDataStore.openPriceEntities.add(entity);
                                    break;
                                }
                            }
                            continue;
                        }
                        AppDataStore.openPriceEntities.add(entity);
                    }
                    HomeDataHelper.setupKLineTabs(rootView, regionTabGroup, HomeFragment.this, maxHighestText,
                            minimumText, todayOpenText, yesterdayClosedText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {}
        });
    }
}

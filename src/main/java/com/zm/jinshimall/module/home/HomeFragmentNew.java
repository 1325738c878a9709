/*
 * Shows the mall home screen: a banner, a live price strip, one goods list per metal, a draggable
 * sign-in button, shortcut icons and a bottom guide bar whose content comes from the server. All
 * views are built once in initViews, which also starts the opening-price, latest-price, version
 * and coupon requests. Parsed results go into shared static lists in AppDataStore and
 * ProductCatalog, which HomeViewUtils and the detail adapters read. Price movement arrives two
 * ways: PriceChangeEntity events through EventBus, and priceRunnable, which polls every second
 * between onResume and onPause/onDestroy. AppDataStore.maskFlag decides whether gold rows and gold
 * products are shown or filtered out.
 */
package com.zm.jinshimall.module.home;

import okhttp3.FormBody;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.RecyclerItemClickListener;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.util.SharedPrefs;
import com.zm.jinshimall.auxiliary.util.TopActivityChecker;
import com.zm.jinshimall.auxiliary.widget.banner.Banner;
import com.zm.jinshimall.auxiliary.widget.dialog.SignDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.UpdateDialog;
import com.zm.jinshimall.auxiliary.widget.others.StateButton;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.auxiliary.widget.ui.MoveView;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.HomeUtils.HomeViewUtils;
import com.zm.jinshimall.module.home.adapter.AutoFlingBannerAdapter;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsAdapterNew;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsDetailAdapterNew;
import com.zm.jinshimall.module.home.entity.CouponTypeEntity;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.home.entity.OpenPriceEntity;
import com.zm.jinshimall.module.home.entity.Popup;
import com.zm.jinshimall.module.home.entity.PriceChangeEntity;
import com.zm.jinshimall.module.pay.RechargeActivity;
import com.zm.jinshimall.module.trade.TradeDetailsActivity;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.user.ExperienceVoucherActivity;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.ChannelReporter;
import com.zm.jinshimall.module.user.utils.ServiceHelper;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentNew extends BaseFragment {

    /**
     * Starts at -1, meaning no version has been received yet; checkVersion compares against 0 in
     * that case. It is read again later by updateListener, so it must still hold the server's
     * value when the dialog is confirmed.
     */
    private int versionId = -1;
    /**
     * isUpdate, updateUrl and remark are filled together by checkVersion and used only later, by
     * showUpdateDialog and updateListener.
     */
    private int isUpdate;
    private String updateUrl;
    private String remark;
    /**
     * Index of the selected row in goodsAdapter; it is written only by that adapter's item click
     * listener.
     */
    private int goodsIndex = 0;
    private MoveView signView;
    private ImageView signIv, signCloseIv;

    /**
     * Backs goodsAdapter and is refreshed by HomeViewUtils.loadNewPrices on every priceRunnable
     * tick. It is a separate list from AppDataStore.newPriceEntities, which loadNewPrices in this
     * class fills.
     */
    private List<NewPriceEntity> newPrices = new ArrayList<>();

    private View rootView;
    private Banner banner;
    private AutoFlingBannerAdapter bannerAdapter;
    private SmartRefreshLayout refreshLayout;

    private RecyclerView goodsRecycler;
    private RecyclerView copperRecycler, silverRecycler, goldRecycler;
    private ImageView copperArrow, silverArrow, goldArrow;
    private TextView copperPrice, silverPrice, goldPrice;
    private TextView copperChange, silverChange, goldChange;
    private TextView copperChangeRate, silverChangeRate, goldChangeRate;
    private RHomeGoodsDetailAdapterNew goldDetailAdapter, silverDetailAdapter, copperDetailAdapter;
    private RHomeGoodsAdapterNew goodsAdapter;

    private ImageView registerIv;
    private View userGuideLayout;
    private TextView guideDescTv;
    private StateButton guideActionButton;

    private LinearLayout firstLayout, secondLayout;
    private int redColor, greenColor;
    /**
     * Replaced by a new instance on every goods-row tap, so nothing kept in it carries over
     * between taps.
     */
    private TopActivityChecker activityChecker;

    /**
     * Per-metal copies of AppDataStore.goodsListEntities, each backing its own detail adapter.
     * goldGoods stays empty unless maskFlag is 1.
     */
    private List<GoodsListEntity> goldGoods = new ArrayList<>();
    private List<GoodsListEntity> silverGoods = new ArrayList<>();
    private List<GoodsListEntity> copperGoods = new ArrayList<>();

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment. priceRunnable reschedules itself on this handler.
     */
    private Handler handler = new Handler();

    /**
     * Inflates the layout and runs initViews only on the first call for this instance. Later calls
     * return the cached rootView, so listeners, EventBus registration and the network requests are
     * not repeated when the view is recreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_new, null);
            initViews();
        }
        return rootView;
    }

    /**
     * Order matters here: the views must be looked up before the listeners and adapters that use
     * them are wired. maskFlag is checked at several points because gold content exists only when
     * it is 1.
     */
    private void initViews() {
        // Registered once per instance, because initViews runs once; onDestroy unregisters. Events
        // then reach onEventMainThread.
        EventBus.getDefault().register(this);
        // Both price loads need only rootView's context, so they can start before any view is
        // looked up. Their results go to AppDataStore, not to this fragment's views.
        loadOpenPrices();
        loadNewPrices();

        // redColor marks a rise or no change and greenColor marks a fall in onEventMainThread.
        redColor = getResources().getColor(R.color.color_E6423F);
        greenColor = getResources().getColor(R.color.color_19AC18);

        signView = (MoveView) rootView.findViewById(R.id.home_bottom_sign_view_new);
        // Posted so the margins are computed after layout, when getWidth and getHeight return
        // measured sizes. For example, a 1080-wide screen and a 200-wide view give a left margin
        // of 880, pinning the view to the right edge; the top margin leaves 150dp plus the view
        // height above the bottom.
        signView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams)
                                signView.getLayoutParams();
                // 设置上下左右的距离
                lp.setMargins(ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - signView.getWidth(),
                        ScreenUtils.getScreenHeight(ApplicationEntrance.getInstance())
                                - ScreenUtils.dp2px(ApplicationEntrance.getInstance(), 150)
                                - signView.getHeight(), 0, 0);
                // 设置图片的新位置
                signView.setLayoutParams(lp);
            }
        });

        signIv = (ImageView) rootView.findViewById(R.id.home_bottom_sign_new);
        signCloseIv = (ImageView) rootView.findViewById(R.id.home_bottom_sign_close_new);
        signIv.setOnClickListener(clickListener);
        signCloseIv.setOnClickListener(clickListener);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_ly_new);
        // The listener from createRefreshListener is handed to the refresh layout here.
        refreshLayout.a(createRefreshListener());


        banner = (Banner) rootView.findViewById(R.id.home_banner_new);
        bannerAdapter = new AutoFlingBannerAdapter();
        // The banner is set up and then loaded again on each callback from createRefreshListener.
        HomeViewUtils.setupBanner(rootView, bannerAdapter);
        HomeViewUtils.loadBannerData(banner, bannerAdapter);

        // goodsAdapter keeps a reference to newPrices, so in-place updates to that list show up
        // after a notify.
        goodsAdapter = new RHomeGoodsAdapterNew(rootView.getContext(), newPrices, R.layout.fragment_home_goods_item_new);
        goodsRecycler = (RecyclerView) rootView.findViewById(R.id.rlv_home_goods_new);
        HomeViewUtils.setupNewPriceList(rootView, goodsRecycler, goodsAdapter, newPrices);
        // The tap only moves the highlight; the whole list is redrawn so the previous selection
        // clears too.
        goodsAdapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                goodsIndex = position;
                goodsAdapter.setSelectedPosition(goodsIndex);
                goodsAdapter.notifyDataSetChanged();

            }
        });

        // All three detail adapters use the same row layout and differ only in their backing list.
        goldDetailAdapter = new RHomeGoodsDetailAdapterNew(rootView.getContext(), goldGoods, R.layout.fragment_home_goods_detail_item_new);
        silverDetailAdapter = new RHomeGoodsDetailAdapterNew(rootView.getContext(), silverGoods, R.layout.fragment_home_goods_detail_item_new);
        copperDetailAdapter = new RHomeGoodsDetailAdapterNew(rootView.getContext(), copperGoods, R.layout.fragment_home_goods_detail_item_new);
        copperRecycler = (RecyclerView) rootView.findViewById(R.id.rlv_home_goods_detail_tong);
        silverRecycler = (RecyclerView) rootView.findViewById(R.id.rlv_home_goods_detail_yin);
        goldRecycler = (RecyclerView) rootView.findViewById(R.id.rlv_home_goods_detail_jin);

        // Silver and copper always copy the shared goods list, but gold only does so when maskFlag
        // is 1. With maskFlag 0, goldGoods stays empty, so the size check below always sends that
        // case to the else branch.
        if (goldGoods != null && silverGoods != null && copperGoods != null && AppDataStore.goodsListEntities.size() > 0) {
            silverGoods.clear();
            copperGoods.clear();
            silverGoods.addAll(AppDataStore.goodsListEntities);
            copperGoods.addAll(AppDataStore.goodsListEntities);
            if (AppDataStore.maskFlag == 1) {
                goldGoods.clear();
                goldGoods.addAll(AppDataStore.goodsListEntities);
            }
        }

        // Lists are bound at once only when all three already hold data, meaning the goods list
        // was loaded before this fragment. Otherwise they are bound after the load below.
        if (goldGoods.size() > 0 && silverGoods.size() > 0 && copperGoods.size() > 0) {
            if (AppDataStore.maskFlag == 1) {
                HomeViewUtils.setupGoodsList(rootView, goldRecycler, goldDetailAdapter, goldGoods);
            }
            HomeViewUtils.setupGoodsList(rootView, silverRecycler, silverDetailAdapter, silverGoods);
            HomeViewUtils.setupGoodsList(rootView, copperRecycler, copperDetailAdapter, copperGoods);
        } else {
            // loadGoodsList is started, and the lists are filled from AppDataStore 500 ms later.
            // If the shared list is still empty at that moment, the three lists keep their current
            // contents and are bound anyway.
            HomeViewUtils.loadGoodsList(rootView.getContext());
            banner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (goldGoods != null && silverGoods != null && copperGoods != null && AppDataStore.goodsListEntities.size() > 0) {
                        silverGoods.clear();
                        copperGoods.clear();
                        silverGoods.addAll(AppDataStore.goodsListEntities);
                        copperGoods.addAll(AppDataStore.goodsListEntities);
                        if (AppDataStore.maskFlag == 1) {
                            goldGoods.clear();
                            goldGoods.addAll(AppDataStore.goodsListEntities);
                        }
                    }
                    // Gold is only bound when maskFlag is 1, matching the gold views that are
                    // hidden below when it is 0.
                    if (AppDataStore.maskFlag == 1) {
                        HomeViewUtils.setupGoodsList(rootView, goldRecycler, goldDetailAdapter, goldGoods);
                    }
                    HomeViewUtils.setupGoodsList(rootView, silverRecycler, silverDetailAdapter, silverGoods);
                    HomeViewUtils.setupGoodsList(rootView, copperRecycler, copperDetailAdapter, copperGoods);
                    if (AppDataStore.maskFlag == 1) {
                        HomeViewUtils.updateGoodsOptions(rootView.getContext(), 2, goldDetailAdapter, goldGoods);
                        HomeViewUtils.updateGoodsOptions(rootView.getContext(), 1, silverDetailAdapter, silverGoods);
                        HomeViewUtils.updateGoodsOptions(rootView.getContext(), 0, copperDetailAdapter, copperGoods);
                    }
                    // These two calls run for every maskFlag. When maskFlag is 1, silver and
                    // copper pass through updateGoodsOptions twice, and the last call uses 0 for
                    // silver and 1 for copper. onResume repeats the same sequence.
                    HomeViewUtils.updateGoodsOptions(rootView.getContext(), 0, silverDetailAdapter, silverGoods);
                    HomeViewUtils.updateGoodsOptions(rootView.getContext(), 1, copperDetailAdapter, copperGoods);
                }
            }, 500L);
        }

        // position indexes the same list the adapter was built on, so it stays valid only while
        // that list is not changed between binding and tap.
        goldDetailAdapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The detail page opens only when isTopActivity reports MainActivity on top;
                // otherwise the tap does nothing.
                activityChecker = new TopActivityChecker();
                if (activityChecker.isTopActivity(rootView.getContext(), "com.zm.jinshimall.entrance.MainActivity")) {
                    Intent intent = new Intent(rootView.getContext(), TradeDetailsActivity.class);
                    // Attaches the latest price of the tapped product before launch, if one is
                    // found.
                    putPrice(intent, goldGoods.get(position));
                    startActivity(intent);
                }
            }
        });
        silverDetailAdapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                activityChecker = new TopActivityChecker();
                if (activityChecker.isTopActivity(rootView.getContext(), "com.zm.jinshimall.entrance.MainActivity")) {
                    Intent intent = new Intent(rootView.getContext(), TradeDetailsActivity.class);
                    putPrice(intent, silverGoods.get(position));
                    startActivity(intent);
                }
            }
        });
        copperDetailAdapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                activityChecker = new TopActivityChecker();
                if (activityChecker.isTopActivity(rootView.getContext(), "com.zm.jinshimall.entrance.MainActivity")) {
                    Intent intent = new Intent(rootView.getContext(), TradeDetailsActivity.class);
                    putPrice(intent, copperGoods.get(position));
                    startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.home_new_iv_1).setOnClickListener(clickListener);
        rootView.findViewById(R.id.home_new_iv_2).setOnClickListener(clickListener);
        rootView.findViewById(R.id.home_new_iv_3).setOnClickListener(clickListener);
        rootView.findViewById(R.id.home_new_iv_4).setOnClickListener(clickListener);


        registerIv = (ImageView) rootView.findViewById(R.id.home_bottom_guide_register_iv_new);
        userGuideLayout = rootView.findViewById(R.id.bottom_user_guide_ly_new);
        guideActionButton = (StateButton) rootView.findViewById(R.id.user_guide_action_sb_new);
        guideDescTv = (TextView) rootView.findViewById(R.id.user_guide_desc_tv_new);
        guideActionButton.setOnClickListener(clickListener);

        rootView.findViewById(R.id.home_service_iv_new).setOnClickListener(clickListener);
        registerIv.setOnClickListener(clickListener);

        copperPrice = (TextView) rootView.findViewById(R.id.home_new_price_tong);
        silverPrice = (TextView) rootView.findViewById(R.id.home_new_price_yin);
        goldPrice = (TextView) rootView.findViewById(R.id.home_new_price_jin);
        copperChange = (TextView) rootView.findViewById(R.id.home_new_changeprice_tong);
        silverChange = (TextView) rootView.findViewById(R.id.home_new_changeprice_yin);
        goldChange = (TextView) rootView.findViewById(R.id.home_new_changeprice_jin);
        copperChangeRate = (TextView) rootView.findViewById(R.id.home_new_change_tong);
        silverChangeRate = (TextView) rootView.findViewById(R.id.home_new_change_yin);
        goldChangeRate = (TextView) rootView.findViewById(R.id.home_new_change_jin);
        copperArrow = (ImageView) rootView.findViewById(R.id.home_new_change_tong_iv);
        silverArrow = (ImageView) rootView.findViewById(R.id.home_new_change_yin_iv);
        goldArrow = (ImageView) rootView.findViewById(R.id.home_new_change_jin_iv);
        firstLayout = (LinearLayout) rootView.findViewById(R.id.home_new_ll_1);
        secondLayout = (LinearLayout) rootView.findViewById(R.id.home_new_ll_2);

        // With maskFlag 0, both shortcut rows and the gold list are removed from layout, so
        // nothing gold appears on screen.
        if (AppDataStore.maskFlag == 0) {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            goldRecycler.setVisibility(View.GONE);
        }
        // Both requests run last, when every view their callbacks touch has been found.
        checkVersion();
        loadCoupons();
    }

    // 详情页读取商品所属产品的最新价 ("newPriceEntity")
    private void putPrice(Intent intent, GoodsListEntity goods) {
        // The goods productId is first mapped through ProductCatalog.productIdFor, and that result
        // is matched against AppDataStore.newPriceEntities.
        int productId = new ProductCatalog().productIdFor(goods.productId);
        // Every entry is scanned with no break, so when several share the product id the last one
        // wins. When none matches, no extra is added.
        for (NewPriceEntity newPrice : AppDataStore.newPriceEntities) {
            if (newPrice.productId == productId) {
                intent.putExtra("newPriceEntity", newPrice);
            }
        }
    }

    //加载优惠券类型
    private void loadCoupons() {
        // The same key/token pair from AppDataStore is sent with every request in this class.
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext())).add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.registCouponUrl,
                params,
                HomeFragmentNew.this.getActivity(),
                new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The coupon list is replaced only when the response has a non-empty data
                        // array. An empty array leaves the previous ProductCatalog.coupons
                        // untouched.
                        if (response != null) {
                            try {
                                JSONObject data = new JSONObject(response);
                                JSONArray array = data.getJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    List<CouponTypeEntity> couponTypes = new ArrayList<>();
                                    JSONObject temp;
                                    for (int i = 0; i < array.length(); i++) {
                                        temp = array.getJSONObject(i);
                                        CouponTypeEntity couponType = new CouponTypeEntity();
                                        // A null couponType becomes 0. Otherwise the value is read
                                        // as a string and parsed as an integer.
                                        couponType.couponType = temp.isNull("couponType") ? 0 : Integer.parseInt(temp.getString("couponType"));
                                        couponTypes.add(couponType);
                                        // Any entry with state 1 writes its price, as text, into
                                        // ProductCatalog.version and applies it at once. With
                                        // several such entries, each one applies in turn and the
                                        // last sets the final value.
                                        if (getJsonInt(temp, "state") == 1) {
                                            ProductCatalog.version = getJsonDouble(temp, "price") + "";
                                            ProductCatalog.applyVersion();
                                        }
                                    }
                                    // Cleared and refilled only after the whole array has parsed,
                                    // so a JSONException partway through leaves the old list in
                                    // place.
                                    ProductCatalog.coupons.clear();
                                    ProductCatalog.coupons.addAll(couponTypes);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure2(String errorCode, String msg) {
                        // On failure the request runs again after one second, posted on the banner
                        // view, and each further failure schedules another attempt.
                        banner.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCoupons();
                            }
                        }, 1000);
                    }
                });
    }

    //加载版本
    private void checkVersion() {
        // versionType 2 is sent with the same key/token pair used by the other requests.
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext())).add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).add("versionType", "2").build();
        HttpClientManager.getInstance()
                .sendRequest(ApiUrls.appVersionUrl,
                        params,
                        HomeFragmentNew.this.getActivity(),
                        new HttpClientManager.ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    JSONObject data = object.getJSONObject("data");
                                    if (data != null) {
                                        // All four fields are read before any comparison. A
                                        // missing key throws JSONException, which skips the
                                        // prompt.
                                        versionId = data.getInt("versionId");
                                        isUpdate = data.getInt("isUpdate");
                                        updateUrl = data.getString("url");
                                        remark = data.getString("remark");
                                    }
                                    // For example, an installed version code of 10 and a server
                                    // versionId of 12 give 10 < 12, so the install permission
                                    // check runs. If versionId is still -1, the comparison is
                                    // against 0.
                                    int currVersion = ScreenUtils.getVersionCode(rootView.getContext());
                                    if (currVersion < (versionId > -1 ? versionId : 0)) {
                                        checkInstallPermission();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure2(String errorCode, String msg) {
                                ToastUtils.show(msg);
                            }
                        });
    }

    //检测安装更新
    private void checkInstallPermission() {
        // From Android 8.0 (API 26) the user must allow this app to install packages. Older
        // versions go straight to the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getActivity().getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                showUpdateDialog();
            } else {
                // Opens the unknown-sources setting for this package only; request code 1 is
                // matched in onActivityResult.
                Uri packageUri = Uri.parse("package:" + getActivity().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResult(intent, 1);
            }
        } else {
            showUpdateDialog();
        }
    }

    /**
     * Checks the permission again instead of trusting resultCode. Request code 1 is the one used
     * in checkInstallPermission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && getActivity().getPackageManager().canRequestPackageInstalls()) {
            //授权成功则弹出更新对话框（设置页返回的总是取消）
            showUpdateDialog();
        }
    }

    /**
     * Reads updateUrl and versionId when the user confirms, not when the listener is built, so it
     * uses whatever checkVersion stored last.
     */
    private UpdateDialog.OnConfirmListener updateListener = new UpdateDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            startVersionUpdate(updateUrl, versionId + "");
        }
    };

    /**
     * isUpdate and remark go to UpdateDialog unchanged. A touch outside the dialog does not
     * dismiss it.
     */
    private void showUpdateDialog() {
        UpdateDialog dialog = new UpdateDialog(rootView.getContext(), isUpdate, remark);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setUpdateListener(updateListener);
        dialog.showSafely();
    }

    /**
     * url and versionId are passed in, along with the launcher share icon (used twice) and the
     * display name, to the version-update library's call chain.
     */
    private void startVersionUpdate(String url, String versionId) {
        // Both operands are the same literal, so name is always the first label.
        String name = "2".equals("2") ? "示例商城" : "示例理财";
        androidkun.com.versionupdatelibrary.b.d.a()
                .a(rootView.getContext())
                .b(url)
                .c(versionId)
                .a(R.mipmap.ic_launcher_share)
                .b(R.mipmap.ic_launcher_share)
                .a(name)
                .b();
    }

    /**
     * Sends the current user id, or an empty string when it is -1, with columnType 3. The response
     * decides what the bottom guide bar shows.
     */
    private void loadPopup() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext()))
                .add("userId", "" + (UserPreferences.getUser(rootView.getContext()).userId == -1 ? "" : UserPreferences.getUser(rootView.getContext()).userId))
                .add("columnType", "3").build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.popAndFloatUrl, params, HomeFragmentNew.this.getActivity(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.getJSONObject("data");
                    // A missing or empty data object hides the guide bar, and so do a parse
                    // failure and a request failure.
                    if (data != null && data.length() > 0) {
                        Popup popup = new Popup();
                        popup.userGroup = data.getInt("usergroup");
                        popup.url = data.getString("remark");
                        applyPopup(popup);
                    } else {
                        userGuideLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userGuideLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure2(String errorCode, String msg) {
                userGuideLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets up the guide bar for the user group and stores that group, as a string, through
     * UserPreferences.
     */
    private void applyPopup(Popup popup) {
        // Stored as a boxed Integer so the click handler can unbox it with an int cast.
        guideActionButton.setTag(popup.userGroup);
        UserPreferences.saveUserType(ApplicationEntrance.getInstance(), popup.userGroup + "");
        // Groups 2 and 3 show the bar with the server's remark text. Group 1 hides it. Any other
        // value hides it and sets the saved user's isRecharge to 4.
        if (popup.userGroup == 1) {
            userGuideLayout.setVisibility(View.GONE);
        } else if (popup.userGroup == 2) {
            userGuideLayout.setVisibility(View.VISIBLE);
            guideDescTv.setText(popup.url);
            guideActionButton.setText("立即使用");
        } else if (popup.userGroup == 3) {
            userGuideLayout.setVisibility(View.VISIBLE);
            guideDescTv.setText(popup.url);
            guideActionButton.setText("立即充值");
        } else {
            // The user is read, changed and written back here, so the new isRecharge value
            // persists beyond this screen.
            UserEntity user = UserPreferences.getUser(ApplicationEntrance.getInstance());
            user.isRecharge = 4;
            UserPreferences.saveUser(ApplicationEntrance.getInstance(), user);
            userGuideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves every clickable view here and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click, including the sign-in close button, first requires a logged-in user.
            // Otherwise LoginActivity opens and nothing else runs.
            if (!UserPreferences.getUser(view.getContext()).login) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }
            switch (view.getId()) {
                case R.id.home_service_iv_new:
                    startActivity(new Intent(getActivity(), CommentReplyMyActivity.class));
                    break;
                case R.id.home_new_iv_1:
                    // The three web shortcuts build a scheme link from SchemeConfig with the
                    // target page as the url parameter and can_go_back=1.
                    SchemeRouter.openScheme(view.getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + ApiUrls.beginnerHtmlUrl + "&can_go_back=1");
                    break;
                case R.id.home_new_iv_2:
                    SchemeRouter.openScheme(view.getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + ApiUrls.activityHtmlUrl + "&can_go_back=1");
                    break;
                case R.id.home_new_iv_3:
                    SchemeRouter.openScheme(view.getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + ApiUrls.helpCenterUrl + "&can_go_back=1");
                    break;
                case R.id.home_new_iv_4:
                    ServiceHelper.startChat(view.getContext());
                    break;
                case R.id.user_guide_action_sb_new:
                    // The tag comes from applyPopup. Before any popup response it is null, and the
                    // click does nothing.
                    if (view.getTag() != null) {
                        // Group 2 opens the experience voucher page. Group 3 opens recharge when
                        // exchangeLogin is set and login otherwise. Any other group does nothing.
                        int usertype = (int) view.getTag();
                        if (usertype == 2) {
                            startActivity(new Intent(rootView.getContext(), ExperienceVoucherActivity.class));
                            break;
                        } else if (usertype == 3) {
                            if (UserPreferences.getUser(rootView.getContext()).exchangeLogin) {
                                startActivity(new Intent(getActivity(), RechargeActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                            break;
                        }
                    }
                    break;
                case R.id.home_bottom_guide_register_iv_new://注册
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    // Reports channel event 52 after starting the login screen.
                    ChannelReporter.reportEvent("52");
                    break;
                case R.id.home_bottom_sign_new:
                    if (UserPreferences.getUser(ApplicationEntrance.getInstance()).login) {
                        new SignDialog(getActivity()).show();
                    } else {
                        startActivity(new Intent(ApplicationEntrance.getInstance(), LoginActivity.class));
                    }
                    break;
                // Hides the floating sign-in view. It is not shown again by any code in this
                // class.
                case R.id.home_bottom_sign_close_new:
                    if (signView.getVisibility() == View.VISIBLE)
                        signView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * The returned listener's a_ callback reloads the banner and calls g on the layout 1500 ms
     * later; its a callback only calls h after 1500 ms. The delays run on the banner view's queue.
     */
    public com.scwang.smartrefresh.layout.d.d createRefreshListener() {
        return new com.scwang.smartrefresh.layout.d.d() {
            @Override
            public void a_(j refreshLayout) {
                HomeViewUtils.loadBannerData(banner, bannerAdapter);
                banner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeFragmentNew.this.refreshLayout.g();
                    }
                }, 1500);
            }

            @Override
            public void a(j refreshLayout) {
                banner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeFragmentNew.this.refreshLayout.h();
                    }
                }, 1500);
            }
        };
    }

    /**
     * EventBus delivers events to this method name on the main thread, so views can be changed
     * directly. Nothing happens for a null event or a name without one of the three characters.
     */
    public void onEventMainThread(PriceChangeEntity priceChangeEntity) {
        if (priceChangeEntity != null) {
            // Matched by substring in the order gold, silver, copper, so a name holding more than
            // one of them takes the first matching branch.
            if (priceChangeEntity.name.contains("金")) {
                // Zero counts as a rise. For example, changePrice 1.5 with changeRate 0.3 shows
                // "+1.5" and "+0.3%" in red, while 0 shows "+0.0" in red.
                if (priceChangeEntity.changePrice >= 0) {
                    goldPrice.setTextColor(redColor);
                    goldChange.setTextColor(redColor);
                    goldChangeRate.setTextColor(redColor);
                    goldPrice.setText(priceChangeEntity.productPricel);
                    goldChange.setText("+" + priceChangeEntity.changePrice);
                    goldChangeRate.setText("+" + priceChangeEntity.changeRate + "%");
                    goldArrow.setImageResource(R.mipmap.home_new_right_red);
                } else {
                    goldPrice.setTextColor(greenColor);
                    goldChange.setTextColor(greenColor);
                    goldChangeRate.setTextColor(greenColor);
                    goldPrice.setText(priceChangeEntity.productPricel);
                    // No sign is added for a fall because the negative number already prints with
                    // its minus, e.g. -2.0 shows as "-2.0" in green.
                    goldChange.setText("" + priceChangeEntity.changePrice);
                    goldChangeRate.setText(priceChangeEntity.changeRate + "%");
                    goldArrow.setImageResource(R.mipmap.home_new_right_green);
                }
                // The detail adapter gets the same price text and redraws every row.
                goldDetailAdapter.setPrice(priceChangeEntity.productPricel);
                goldDetailAdapter.notifyDataSetChanged();
            } else if (priceChangeEntity.name.contains("银")) {
                if (priceChangeEntity.changePrice >= 0) {
                    silverPrice.setTextColor(redColor);
                    silverChange.setTextColor(redColor);
                    silverChangeRate.setTextColor(redColor);
                    silverPrice.setText(priceChangeEntity.productPricel);
                    silverChange.setText("+" + priceChangeEntity.changePrice);
                    silverChangeRate.setText("+" + priceChangeEntity.changeRate + "%");
                    silverArrow.setImageResource(R.mipmap.home_new_right_red);
                } else {
                    silverPrice.setTextColor(greenColor);
                    silverChange.setTextColor(greenColor);
                    silverChangeRate.setTextColor(greenColor);
                    silverPrice.setText(priceChangeEntity.productPricel);
                    silverChange.setText("" + priceChangeEntity.changePrice);
                    silverChangeRate.setText(priceChangeEntity.changeRate + "%");
                    silverArrow.setImageResource(R.mipmap.home_new_right_green);
                }
                silverDetailAdapter.setPrice(priceChangeEntity.productPricel);
                silverDetailAdapter.notifyDataSetChanged();
            } else if (priceChangeEntity.name.contains("铜")) {
                if (priceChangeEntity.changePrice >= 0) {
                    copperPrice.setTextColor(redColor);
                    copperChange.setTextColor(redColor);
                    copperChangeRate.setTextColor(redColor);
                    copperPrice.setText(priceChangeEntity.productPricel);
                    copperChange.setText("+" + priceChangeEntity.changePrice);
                    copperChangeRate.setText("+" + priceChangeEntity.changeRate + "%");
                    copperArrow.setImageResource(R.mipmap.home_new_right_red);
                } else {
                    copperPrice.setTextColor(greenColor);
                    copperChange.setTextColor(greenColor);
                    copperChangeRate.setTextColor(greenColor);
                    copperPrice.setText(priceChangeEntity.productPricel);
                    copperChange.setText("" + priceChangeEntity.changePrice);
                    copperChangeRate.setText(priceChangeEntity.changeRate + "%");
                    copperArrow.setImageResource(R.mipmap.home_new_right_green);
                }
                copperDetailAdapter.setPrice(priceChangeEntity.productPricel);
                copperDetailAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The goods option updates repeat the order used after the delayed load in initViews. The
     * guide bar is hidden first and shown again only if loadPopup returns group 2 or 3.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Gold options are refreshed only when the gold list exists, which is when maskFlag is 1.
        if (AppDataStore.maskFlag == 1) {
            HomeViewUtils.updateGoodsOptions(rootView.getContext(), 2, goldDetailAdapter, goldGoods);
            HomeViewUtils.updateGoodsOptions(rootView.getContext(), 1, silverDetailAdapter, silverGoods);
            HomeViewUtils.updateGoodsOptions(rootView.getContext(), 0, copperDetailAdapter, copperGoods);
        }
        HomeViewUtils.updateGoodsOptions(rootView.getContext(), 0, silverDetailAdapter, silverGoods);
        HomeViewUtils.updateGoodsOptions(rootView.getContext(), 1, copperDetailAdapter, copperGoods);
        // Removing before posting keeps exactly one polling loop, even across repeated onResume
        // calls.
        if (!ScreenUtils.isBackground(rootView.getContext())) {
            handler.removeCallbacks(priceRunnable);
            handler.post(priceRunnable);
        }
        HomeViewUtils.startBannerAutoFling(rootView);
        // Reset on each resume so an old guide does not stay up for a user who has logged out.
        userGuideLayout.setVisibility(View.GONE);
        if (UserPreferences.isLoggedIn(rootView.getContext())) {
            loadPopup();
        }
    }

    /**
     * Polling stops here only when the whole app is in the background. A plain pause with the app
     * in front keeps the price loop running.
     */
    @Override
    public void onPause() {
        super.onPause();
        HomeViewUtils.stopBannerAutoFling(rootView);
        if (ScreenUtils.isBackground(rootView.getContext())) {
            handler.removeCallbacks(priceRunnable);
        }
    }

    /**
     * Stops polling whatever the app state and ends the chat service. It also undoes the EventBus
     * registration made in initViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(priceRunnable);
        ServiceHelper.stopChat(rootView.getContext());
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches prices into newPrices and reschedules itself one second later, so it keeps running
     * until its callbacks are removed from handler.
     */
    private Runnable priceRunnable = new Runnable() {
        @Override
        public void run() {
            HomeViewUtils.loadNewPrices(rootView.getContext(), goodsAdapter, newPrices);
            handler.postDelayed(this, 1000L);//间隔1000ms
        }
    };

    /**
     * Rebuilds AppDataStore.newPriceEntities from the current-price response. Failures are ignored
     * and leave the list as it was.
     */
    private void loadNewPrices() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext())).add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.currPriceUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("data");
                    // Cleared before the loop, so a JSONException partway through leaves only the
                    // entries parsed before it.
                    AppDataStore.newPriceEntities.clear();
                    if (array != null && array.length() > 0) {
                        JSONObject temp;
                        for (int i = 0; i < array.length(); i++) {
                            temp = array.getJSONObject(i);
                            NewPriceEntity newPrice = new NewPriceEntity();
                            newPrice.high = temp.getString("high");
                            newPrice.low = temp.getString("low");
                            newPrice.productPrice = temp.getString("productPrice");
                            newPrice.productId = temp.getInt("productId");
                            newPrice.UpDown = temp.getInt("UpDown");
                            newPrice.time = temp.getLong("time");
                            newPrice.isOpen = temp.getString("isOpen");
                            // With maskFlag 0, a price is kept only if its productId matches a
                            // goods entry whose name lacks the gold character. The break adds it
                            // at most once even when several goods match.
                            if (AppDataStore.maskFlag == 0) {
                                for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                                    if (newPrice.productId == AppDataStore.goodsListEntities.get(j).productId && !AppDataStore.goodsListEntities.get(j).name.contains("金")) {
                                        AppDataStore.newPriceEntities.add(newPrice);
                                        break;
                                    }
                                }
                            } else {
                                AppDataStore.newPriceEntities.add(newPrice);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String errorCode, String msg) {

            }
        });
    }

    /**
     * data is an object keyed by product id, with one price record per key. Each record becomes an
     * OpenPriceEntity in AppDataStore.openPriceEntities.
     */
    private void loadOpenPrices() {
        FormBody params = new FormBody.Builder().add("key", AppDataStore.getChannelId(rootView.getContext())).add("token", AppDataStore.getEncodedChannelId(rootView.getContext())).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.openPriceUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.getJSONObject("data");
                    AppDataStore.openPriceEntities.clear();
                    JSONObject temp;
                    // JSONObject.keys gives no fixed order, so openPriceEntities follows whatever
                    // order the parser returns.
                    Iterator keys = data.keys();
                    while (keys.hasNext()) {
                        Object key = keys.next();
                        temp = data.getJSONObject(key.toString());
                        OpenPriceEntity openPrice = new OpenPriceEntity();
                        // A key that is not numeric makes parseInt throw NumberFormatException.
                        openPrice.productId = Integer.parseInt(key.toString());
                        openPrice.high = temp.getString("high");
                        openPrice.low = temp.getString("low");
                        openPrice.open = temp.getString("open");
                        openPrice.close = temp.getString("close");
                        openPrice.last = temp.getString("last");

                        // The close price is saved for every product before the mask filter runs,
                        // under the id plus "close", e.g. product 3 uses key "3close".
                        SharedPrefs.saveFloat(ApplicationEntrance.getInstance(), openPrice.productId + "close", Float.parseFloat(temp.getString("close")));
                        // The same gold filter as loadNewPrices, applied to the open-price list.
                        if (AppDataStore.maskFlag == 0) {
                            for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                                if (openPrice.productId == AppDataStore.goodsListEntities.get(j).productId && !AppDataStore.goodsListEntities.get(j).name.contains("金")) {
                                    AppDataStore.openPriceEntities.add(openPrice);
                                    break;
                                }
                            }
                        } else {
                            AppDataStore.openPriceEntities.add(openPrice);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String errorCode, String msg) {

            }
        });
    }
}

/*
 * Main screen of the app: it hosts the bottom tab bar and fills it from server tab settings in
 * AppDataStore, or with a fixed set of four tabs. It routes incoming intents to a tab or to
 * SchemeRouter. On start and on every resume it fires background network calls: the activation
 * upload, a one-time popup banner, an access-token refresh and a conditional restart of
 * RegisterService. The tab indicator views, the fragments and tabEntities are all filled in the
 * same order, so one index names the same tab in each of them. The back key steps back through an
 * H5 tab's web history first, then needs a second press within two seconds to leave.
 */
package com.zm.jinshimall.entrance;

import network.RequestParams;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.sdk.AnalyticsHelper;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.scheme.channel.ChannelProvider;
import com.zm.jinshimall.auxiliary.scheme.ui.H5TabFragment;
import com.zm.jinshimall.auxiliary.util.DeviceInfo;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.util.TextViewUtils;
import com.zm.jinshimall.auxiliary.widget.dialog.HomeActivityDialog;
import com.zm.jinshimall.auxiliary.widget.others.AdvancedWebView;
import com.zm.jinshimall.auxiliary.widget.tab.BaseTabGroup;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.home.HomeFragment;
import com.zm.jinshimall.module.home.HomeFragmentNew;
import com.zm.jinshimall.module.home.entity.BannerEntity;
import com.zm.jinshimall.module.home.entity.TabEntity;
import com.zm.jinshimall.module.home.entity.TabType;
import com.zm.jinshimall.module.live.FragmentLive;
import com.zm.jinshimall.module.pay.payment.WithdrawApi;
import com.zm.jinshimall.module.register.RegisterService;
import com.zm.jinshimall.module.register.ServiceChecker;
import com.zm.jinshimall.module.trade.TradeFragment;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.UserFragment;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passed to sendRequest is the same object that onDestroy hands to cancelRequests.
 */
public class MainActivity extends BaseActivity {
    /**
     * Points at AppDataStore.tabEntities. When it is null or empty, the default tabs are built and
     * updateTabStyle picks the status bar by index instead of by tab type.
     */
    private List<TabEntity> tabEntities;
    private List<BannerEntity> banners;
    /**
     * Created only when the banner position has not been shown yet; loadHomeBanner's success
     * callback shows it.
     */
    private HomeActivityDialog homeDialog;
    /**
     * True during the two-second window after a first back press; while it is true, the next back
     * press is passed on to super.
     */
    private boolean exitPending = false;
    /**
     * Any message clears exitPending; onKeyDown posts message 0 with a 2000 ms delay.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitPending = false;
        }
    };
    private FragmentHostTabGroup tabGroup;
    /**
     * tabIcons and tabTexts are parallel lists, filled once per addTab call in tab order, so entry
     * i belongs to tab i.
     */
    private List<ImageView> tabIcons = new ArrayList<>();
    private List<TextView> tabTexts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initTabs, which looks up main_tab and android.R.id.tabs.
        // initTabs must run before selectTabFromIntent, which uses tabGroup.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initTabs();

        // For these two channels, on the first launch only, the first-open flag is cleared and the
        // banner position is marked as shown, so the popup below is skipped. LoginActivity then
        // opens with select set to 1.
        if (("zhitou".equals(ChannelProvider.getChannel(this)) || "jubao".equals(ChannelProvider.getChannel(this)))
                && UserPreferences.isFirstOpen(this)) {
            UserPreferences.setFirstOpenDone(this);
            UserPreferences.setPositionShown(this);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("select", 1);
            startActivity(intent);
        }

        // loadHomeBanner marks the position as shown when a banner arrives, so the popup appears
        // at most once across launches.
        if (!UserPreferences.isPositionShown(this)) {
            homeDialog = new HomeActivityDialog(this);
            loadHomeBanner();
        }

        selectTabFromIntent(getIntent());
        // A link from outside (jinshimall://com.zm.jinshimall/...) comes as the intent's data.
        SchemeRouter.handleIntent(this, getIntent());

        uploadDeviceInfo();

        // The returned client is discarded; the call is made only for what getInstance does when
        // it runs.
        OrderSocketClient.getInstance();

        // A running RegisterService is stopped first. Both branches then call
        // startRegisterService, which starts the service again only for a logged-in user and only
        // after the server call succeeds.
        Intent registerService = new Intent(this, RegisterService.class);
        if (ServiceChecker.isServiceRunning(ApplicationEntrance.getInstance(), "com.zm.jinshimall.module.register.RegisterService")) {
            stopService(registerService);
            startRegisterService();
        } else {
            startRegisterService();
        }
    }

    public void onTabChanged(int i) {

    }

    /**
     * 统计激活数据
     */
    public void uploadDeviceInfo() {
        // Reports the channel key and encoded token with OS version, model and brand. Both
        // callbacks are empty, so the outcome changes nothing here.
        final RequestParams requestParams = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(this))
                .add("token", AppDataStore.getEncodedChannelId(this))
                .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("systemVersion", DeviceInfo.getOsVersion())
                .add("systemModel", DeviceInfo.getModel())
                .add("deviceBrand", DeviceInfo.getBrand())
                .build();
        HttpClientManager.getInstance().requestSimple(ApiUrls.addOpenUserUrl, requestParams, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure2(String code, String message) {
            }
        });
    }

    /**
     * Runs only when the stored user has both login and exchangeLogin set. It posts the mobile
     * number, and only a successful reply starts RegisterService. Failure, or a user who is not
     * logged in, leaves the service stopped.
     */
    private void startRegisterService() {
        if (UserPreferences.getUser(this).login && UserPreferences.getUser(this).exchangeLogin) {
            final RequestParams requestParams = new RequestParams.Builder()
                    .add("key", AppDataStore.getChannelId(this))
                    .add("token", AppDataStore.getEncodedChannelId(this))
                    .add("mobileNum", "" + UserPreferences.getUser(this).mobileNum)
                    .build();
            HttpClientManager.getInstance().sendRequest(ApiUrls.restingEmptyUrl, requestParams, this, new HttpClientManager.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    Intent registerService = new Intent(ApplicationEntrance.getInstance(), RegisterService.class);
                    startService(registerService);
                }

                @Override
                public void onFailure2(String code, String message) {
                }
            });
        }
    }

    private void loadHomeBanner() {
        // Asks for the popup item of column type 1 with an empty userId.
        final RequestParams requestParams = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(this))
                .add("token", AppDataStore.getEncodedChannelId(this))
                .add("userId", "")
                .add("columnType", "1")
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.popAndFloatUrl, requestParams, this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The reply is expected to look like {"data":{"picture":...,"url":...}}. A
                    // missing or non-object data, or a missing field, throws JSONException and
                    // lands in the catch, so no dialog shows. An empty data object fails the
                    // length test and also shows nothing.
                    JSONObject obj = new JSONObject(response);
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null && data.length() > 0) {
                        banners = new ArrayList<>();
                        BannerEntity banner = new BannerEntity();
                        banner.photoUrl = data.getString("picture");
                        banner.url = data.getString("url");
                        banners.add(banner);
                        // The position is marked as shown before the dialog opens, so a later
                        // launch does not request the banner again.
                        UserPreferences.setPositionShown(MainActivity.this);
                        homeDialog.show();
                        homeDialog.showBanner(true, banner);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume: analytics, the bank-code load, the token refresh, binding the user
        // on the order socket, and building a ProductCatalog.
        super.onResume();
        AnalyticsHelper.onResume(this);

        // Bank codes are fetched again on each resume until the map holds at least one entry.
        if (WithdrawApi.bankCodeMap == null || WithdrawApi.bankCodeMap.size() == 0) {
            WithdrawApi.loadBankCodes(ApplicationEntrance.getInstance());
        }

        // send request to update access token
        refreshAccessToken();

        OrderSocketClient.getInstance().sendBindingUser();

        // The new instance is not kept; only its constructor's work matters here.
        new ProductCatalog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent. The steps run in order
        // and share one catch, so an exception skips every step after it.
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            try {
                String url = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    // A url extra such as "a/b" is opened as scheme + "://" + host + "/a/b".
                    SchemeRouter.openScheme(this, SchemeConfig.scheme + "://" + SchemeConfig.host + "/" + url);
                }
                // selectTab is zero-based. The one-based index extra, handled next, can override
                // it: selectTab 2 with index "1" ends on tab 0.
                int selectTab = intent.getIntExtra("selectTab", -1);
                if (selectTab >= 0) {
                    tabGroup.setCurrentTab(selectTab);
                }
                selectTabFromIntent(intent);
                SchemeRouter.handleIntent(this, intent);
            } catch (Exception ignored) {
            }
        }
    }

    private void refreshAccessToken() {
        // Only a user with both login and exchangeLogin set gets a refresh. Otherwise the stored
        // token stays as it is.
        final UserEntity user = UserPreferences.getUser(ApplicationEntrance.getInstance());
        if (user.login && user.exchangeLogin) {
            final RequestParams requestParams = new RequestParams.Builder()
                    .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                    .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                    .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                    .add("mobileNum", user.mobileNum)
                    .build();

            HttpClientManager.getInstance().sendRequest(ApiUrls.accessTokenUrl, requestParams, this, new HttpClientManager.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject data = obj.getJSONObject("data");
                        if (data != null) {
                            // A missing accessToken throws JSONException, so the stored user is
                            // left unchanged.
                            String accessToken = data.getString("accessToken");
                            // The stored user is read again inside the callback and only its token
                            // is replaced before saving.
                            UserEntity userEntity = UserPreferences.getUser(ApplicationEntrance.getInstance());
                            userEntity.token = accessToken;
                            UserPreferences.saveUser(ApplicationEntrance.getInstance(), userEntity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure2(String code, String message) {
                }
            });
        }
    }

    /**
     * The "index" extra is a one-based string: "2" selects tab 1. Values outside 1 to 4 are
     * ignored, and a non-numeric or null string throws NumberFormatException, which the catch
     * swallows.
     */
    private void selectTabFromIntent(Intent intent) {
        try {
            if (intent != null && intent.hasExtra("index")) {
                int index = Integer.valueOf(intent.getStringExtra("index"));
                if (index > 0 && index <= 4) {
                    tabGroup.setCurrentTab(index - 1);
                }
            }
        } catch (Exception ignored) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests sent with this activity as their tag.
        HttpClientManager.cancelRequests(this);
    }

    /**
     * Builds the indicator views first, then calls setup(0) and adds one fragment per tab in the
     * same order. Position i in the tab bar, in the fragments and in tabEntities therefore all
     * refer to the same tab.
     */
    protected void initTabs() {
        this.tabEntities = AppDataStore.tabEntities;

        tabGroup = (FragmentHostTabGroup) this.findViewById(R.id.main_tab);
        LinearLayout tabs = (LinearLayout) this.findViewById(android.R.id.tabs);
        if (tabEntities != null && tabEntities.size() > 0) {
            // weightSum equals the tab count and addTab gives each view weight 1, so the tabs
            // share the width equally.
            tabs.setWeightSum(tabEntities.size());
            for (TabEntity tabEntity : tabEntities) {
                // tabType is turned into a string to look up TabType, whose resId is the fallback
                // icon for the unselected picture.
                addTab(tabs, tabEntity.tabName, tabEntity.unselectedPicture, TabType.getEnum(tabEntity.tabType + "").resId);
            }

            tabGroup.setup(0);
            for (int i = 0; i < tabEntities.size(); i++) {
                TabEntity tabEntity = tabEntities.get(i);
                Bundle bundle = new Bundle();
                // The fragment class is chosen from the string form of tabType.
                switch (tabEntity.tabType + "") {
                    case "1": // 1 => HomeFragment
                        if ("3".equals("2")) {
                            if (AppDataStore.maskFlag == 0) {
                                tabGroup.addTab(HomeFragmentNew.class, null);
                            } else {
                                tabGroup.addTab(HomeFragment.class, null);
                            }
                        } else if ("1".equals("2") || "2".equals("2")) {
                            tabGroup.addTab(HomeFragment.class, null);
                        }
                        break;
                    case "2": // 2 => TradeFragment
                        tabGroup.addTab(TradeFragment.class, null);
                        break;
                    case "3": // 3 => FragmentLive
                        tabGroup.addTab(FragmentLive.class, null);
                        break;
                    case "4": // 4 => H5TabFragment
                        // Type 4 treats jumpUrl as a path on baseUrl: jumpUrl "x.html" loads
                        // baseUrl + "x.html". Unknown types below use jumpUrl unchanged.
                        bundle.putString("url", ApiUrls.baseUrl + tabEntity.jumpUrl);
                        tabGroup.addTab(H5TabFragment.class, bundle);
                        break;
                    case "5": // 5 => UserFragment
                        tabGroup.addTab(UserFragment.class, null);
                        break;
                    default: // rest unknown tabs
                        bundle.putString("url", tabEntity.jumpUrl);
                        tabGroup.addTab(H5TabFragment.class, bundle);
                        break;
                }
            }
        } else {
            // init default tabs
            if ("3".equals("2")) {
                tabs.setWeightSum(4);
                addTab(tabs, getString(R.string.tab_home), "", TabType.getEnum("1").resId);
                addTab(tabs, getString(R.string.tab_trade), "", TabType.getEnum("2").resId);
                addTab(tabs, getString(R.string.tab_discovery), "", TabType.getEnum("4").resId);
                addTab(tabs, getString(R.string.tab_mine), "", TabType.getEnum("5").resId);

                tabGroup.setup(0);

                if (AppDataStore.maskFlag == 0) {
                    tabGroup.addTab(HomeFragmentNew.class, null);
                } else {
                    tabGroup.addTab(HomeFragment.class, null);
                }
                tabGroup.addTab(TradeFragment.class, null);
                Bundle bundle = new Bundle();
                bundle.putString("url", ApiUrls.discoveryHtmlUrl);
                tabGroup.addTab(H5TabFragment.class, bundle);
                tabGroup.addTab(UserFragment.class, null);
            } else if ("1".equals("2") || "2".equals("2")) {
                // As written, the default set is Home, Live, Discovery (loading discoveryHtmlUrl)
                // and Mine. Icons come from TabType and the image url is empty.
                tabs.setWeightSum(4);
                addTab(tabs, getString(R.string.tab_home), "", TabType.getEnum("1").resId);
                addTab(tabs, getString(R.string.tab_live), "", TabType.getEnum("3").resId);
                addTab(tabs, getString(R.string.tab_discovery), "", TabType.getEnum("4").resId);
                addTab(tabs, getString(R.string.tab_mine), "", TabType.getEnum("5").resId);

                tabGroup.setup(0);
                tabGroup.addTab(HomeFragment.class, null);
                tabGroup.addTab(FragmentLive.class, null);
                Bundle bundle = new Bundle();
                bundle.putString("url", ApiUrls.discoveryHtmlUrl);
                tabGroup.addTab(H5TabFragment.class, bundle);

                tabGroup.addTab(UserFragment.class, null);
            }

        }

        // The first tab is selected and styled directly here, because the change listener is
        // attached only afterwards.
        tabGroup.setCurrentTab(0);
        updateTabStyle(0);

        tabGroup.setOnTabChangeListener(new BaseTabGroup.OnTabChangeListener() {
            @Override
            public void onTabChanged(int index) {
                updateTabStyle(index);
            }
        });
    }

    /**
     * 添加Tab
     */
    private void addTab(LinearLayout tabs, String title, String url, int resId) {
        // Builds one indicator and records its icon and text in the parallel lists, which gives
        // the tab its index there. It then loads url into the icon with resId as the resource.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View v = LayoutInflater.from(this).inflate(R.layout.common_tab_item, null);
        TextView tabItemTv = (TextView) v.findViewById(R.id.tab_item_tv);
        ImageView tabItemIv = (ImageView) v.findViewById(R.id.tab_item_iv);
        tabIcons.add(tabItemIv);
        tabTexts.add(tabItemTv);
        TextViewUtils.setTextOrHide(tabItemTv, title, true);
        ImageLoader.loadImage(url, tabItemIv, resId);
        // Each view gets weight 1 with WRAP_CONTENT width; against weightSum equal to the tab
        // count, the spare width is split evenly.
        lp.weight = 1.0f;
        tabs.addView(v, lp);
    }

    /**
     * 更新tab的图标、文字颜色及状态栏样式
     */
    private void updateTabStyle(int checkIndex) {
        try {
            // With default tabs, tabEntities is null or empty, so icons and colours are not
            // updated and only the status bar changes. The loop reads tabEntities.get(i) for each
            // icon, which relies on both lists having the same length.
            if (tabIcons != null && tabIcons.size() > 0 && tabEntities != null && checkIndex <= tabEntities.size() - 1) {
                for (int i = 0; i < tabIcons.size(); i++) {
                    TabEntity entity = tabEntities.get(i);
                    if (i == checkIndex) {
                        ImageLoader.loadImage(entity.selectedPicture, tabIcons.get(i), TabType.getEnum("" + entity.tabType).resId);
                        try {
                            // Colours are stored without '#': "B4282D" becomes "#B4282D". A value
                            // that fails to parse keeps the previous colour.
                            tabTexts.get(i).setTextColor(Color.parseColor("#" + entity.selectedFontColor));
                        } catch (Exception ignored) {
                        }
                    } else {
                        ImageLoader.loadImage(entity.unselectedPicture, tabIcons.get(i), TabType.getEnum("" + entity.tabType).resId);
                        try {
                            tabTexts.get(i).setTextColor(Color.parseColor("#" + entity.unselectedFontColor));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // The status bar follows the selected tab's type. For example, type 5 makes it visible
            // with color_B4282D, and type 1 or an unknown type hides it and makes it transparent.
            if (tabEntities != null && checkIndex <= tabEntities.size() - 1) {
                TabEntity entity = tabEntities.get(checkIndex);
                switch (entity.tabType + "") {
                    case "1": // 1 => HomeFragment
                        setStatusBarViewVisibility(View.GONE);
                        setStatusBarColor(Color.TRANSPARENT);
                        break;
                    case "2": // 2 => TradeFragment
                        setStatusBarViewVisibility(View.VISIBLE);
                        setStatusBarColor(getResources().getColor(R.color.color_FFFFFF));
                        break;
                    case "3": // 3 => FragmentLive
                        setStatusBarViewVisibility(View.VISIBLE);
                        setStatusBarColor(getResources().getColor(R.color.color_FFFFFF));
                        break;
                    case "4": // 4 => H5TabFragment
                        // when tap on discovery
                        setStatusBarViewVisibility(View.VISIBLE);
                        setStatusBarColor(getResources().getColor(R.color.color_FFFFFF));
                        break;
                    case "5": // 5 => UserFragment
                        setStatusBarViewVisibility(View.VISIBLE);
                        setStatusBarColor(getResources().getColor(R.color.color_B4282D));
                        break;
                    default:
                        setStatusBarViewVisibility(View.GONE);
                        setStatusBarColor(Color.TRANSPARENT);
                        break;
                }
            } else {
                // The index fallback follows the default tab order. Index 0 hides the bar, indexes
                // 1 and 2 show it white, and index 3 shows it with color_B4282D. Any other index
                // changes nothing.
                switch (checkIndex) {
                    case 0:
                        setStatusBarViewVisibility(View.GONE);
                        setStatusBarColor(Color.TRANSPARENT);
                        break;
                    case 1:
                        setStatusBarViewVisibility(View.VISIBLE);
                        setStatusBarColor(getResources().getColor(R.color.color_FFFFFF));
                        break;
                    case 2:
                        // when tap on discovery
                        setStatusBarViewVisibility(View.VISIBLE);
                        setStatusBarColor(getResources().getColor(R.color.color_FFFFFF));
                        break;
                    case 3:
                        // when tap on user center
                        setStatusBarViewVisibility(View.VISIBLE);
                        setStatusBarColor(getResources().getColor(R.color.color_B4282D));
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back in the H5 tab's web history. Otherwise the first press shows a
        // toast and is consumed. A second press within two seconds of the last one goes to super:
        // pressing at 0 s and 1.5 s exits, while 0 s and 3 s shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = tabGroup.getCurrentFragment();
            if (fragment instanceof H5TabFragment) {
                AdvancedWebView webView = ((H5TabFragment) fragment).getWebView();
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
            // Each press cancels the pending reset and posts a new one, so the two-second window
            // counts from the latest press.
            exitHandler.removeMessages(0);
            exitHandler.sendEmptyMessageDelayed(0, 2000);
            if (!exitPending) {
                exitPending = true;
                ToastUtils.show(getString(R.string.back_confirm));
                return true;
            }
        }
        // Other keys, and the second back press inside the window, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}

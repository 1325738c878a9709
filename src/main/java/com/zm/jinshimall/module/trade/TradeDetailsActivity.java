/*
 * Shows the detail page for one quoted product passed in the intent as "newPriceEntity". It fills
 * the header and the high, low, open and last-close labels from the lists in AppDataStore, hosts a
 * K-line fragment, and loads a paged message list filtered by quotation type. Price lists and
 * other events come in through EventBus while the activity is registered, from initSecondaryViews
 * until onDestroy. onResume reloads the holding and pending-order counts and registers an
 * order-socket listener for users who are logged in to both the app and the exchange. The buttons
 * open the order popup, the order screens or the login screen depending on that login state.
 */
package com.zm.jinshimall.module.trade;

import okhttp3.FormBody;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.OrderRequests;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.dialog.AllDialog;
import com.zm.jinshimall.auxiliary.widget.progressbar.FlickerProgressBar;
import com.zm.jinshimall.auxiliary.widget.scrollable.ScrollableListView;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.adapter.MessageListAdapter;
import com.zm.jinshimall.module.home.entity.Comment;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.HomeMessage;
import com.zm.jinshimall.module.home.entity.MessageEventBus;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.home.popupwindow.OrderPopup;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.trade.kline.KLineRegionFragment;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields read across methods rely on setup order: initViews sets productId, quotationType and
 * lastClose before initSecondaryViews and initMessageList use them.
 */
public class TradeDetailsActivity extends BaseActivity {

    /**
     * Copied from newPrice in initViews and then matched against each incoming price list.
     */
    private int productId; //商品id
    /**
     * 1, 2 or 3 from the product name in initViews, or 0 when no name matched; it is sent as a
     * filter in loadMessages.
     */
    private int quotationType; //报价类型
    private ImageView backButton;
    private TextView titleText;
    private TextView titleDescText;
    private FrameLayout holdGranaryLayout;
    private FrameLayout registerLayout;
    private FrameLayout buyUpLayout;
    private FrameLayout buyDownLayout;
    private FrameLayout closedLayout;
    private TextView holdGranaryNumberText;
    private TextView registerNumberText;
    private TextView newPriceText;
    private TextView newPriceUpDownText;
    private TextView highestText;
    private TextView minimumText;
    private TextView priceTodayText;
    private TextView lastCloseText;
    /**
     * Stays null unless a matching entry exists in AppDataStore.openPriceEntities, and updatePrice
     * parses it as a double.
     */
    private String lastClose; //昨收
    private double changeValue; //涨跌
    private double changeRate; //涨跌幅
    private int colorDark;
    private int colorGray;
    private int colorWhite;
    private int borderDrawable; //“休”背景
    private int ticketBackground; //“券”背景
    /**
     * Set from the length of the data array returned by loadRegisterCount, or 0 on failure, and
     * passed to HangOrderActivity.
     */
    private int hangOrderNumber; //挂单数量
    /**
     * Position of this product in AppDataStore.newPriceEntities, passed to
     * OrderPopup.applyDirection.
     */
    private int goodsIndex; //商品下标

    private View bottomLayout;
    private FrameLayout minuteLineLayout; //分时线
    private LinearLayout closeLayout; //“闭市提醒”布局
    private LinearLayout hintView; //关闭图标
    private int marketState = -1; //市场状态：小于0--初始状态；0--闭市，1-开市。

    private int colorRed; //红色
    private int colorGreen;
    private FlickerProgressBar progressBar; //进度条
    private TextView buyUpRadioText;
    private TextView buyDownRadioText;
    private FragmentHostTabGroup tabGroup;
    private OrderPopup orderPopup;

    private View messageLayout; //消息列表布局
    /**
     * One-based page number that loadMessages resets or advances before each request.
     */
    private int pageIndex = 1;
    private MessageListAdapter messageAdapter;
    private NewPriceEntity newPrice;

    private SmartRefreshLayout refreshLayout; //刷新控件
    /**
     * Set only in onResume; the click handler reads its login flags.
     */
    private UserEntity userEntity; //用户信息
    private Context context;
    /**
     * Looks up the product's position in the shared price list, then builds the views in order.
     * initViews must run first because it sets productId and quotationType, which the K-line tab
     * and the message request read.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_details);
        this.context = TradeDetailsActivity.this;
        newPrice = (NewPriceEntity) getIntent().getSerializableExtra("newPriceEntity");
        // If several entries share the product id, the last one wins; if none matches, goodsIndex
        // stays 0.
        for (int i = 0;i<AppDataStore.newPriceEntities.size();i++){
            if(AppDataStore.newPriceEntities.get(i).productId==newPrice.productId ){
                goodsIndex= i;
            }
        }
        initViews();
        initSecondaryViews();
        initMessageList();
    }

    /**
     * Binds the header and price labels and resolves colours. It then uses the product id to fill
     * the title, the type code, the badge and the day's price figures from the lists in
     * AppDataStore; each lookup is a full linear scan.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_trade_detail_back);
        titleText = (TextView) findViewById(R.id.tv_trade_detail_title);
        titleDescText = (TextView) findViewById(R.id.tv_trade_detail_title_desc);
        colorDark = getResources().getColor(R.color.color_333333);
        colorGray = getResources().getColor(R.color.color_7F7F7F);
        colorWhite = getResources().getColor(R.color.color_FFFFFF);
        colorRed = getResources().getColor(R.color.color_E6423F);
        colorGreen = getResources().getColor(R.color.color_19AC18);
        borderDrawable = R.drawable.goods_item_boder_hugh;
        ticketBackground = R.drawable.home_tv_background_red_rounded_corners;
        newPriceText = (TextView) findViewById(R.id.tv_trade_details_new_price);
        newPriceUpDownText = (TextView) findViewById(R.id.tv_trade_details_new_price_up_down);
        highestText = (TextView) findViewById(R.id.tv_trade_details_highest);
        minimumText = (TextView) findViewById(R.id.tv_trade_details_minimum);
        priceTodayText = (TextView) findViewById(R.id.tv_trade_details_priceToday);
        lastCloseText = (TextView) findViewById(R.id.tv_trade_details_lastClose);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
        // Attaches the listener built by createRefreshListener to the refresh layout.
        refreshLayout.a(createRefreshListener());
        // Every product-specific field below is left at its default when the intent carries no
        // price entity.
        if (newPrice != null) {
            productId = newPrice.productId;
            if (AppDataStore.goodsListEntities != null && AppDataStore.goodsListEntities.size() > 0) {
                for (int i = 0; i < AppDataStore.goodsListEntities.size(); i ++) {
                    // The name checks run in a fixed order, so a name containing both "金" and "银"
                    // becomes type 1. A name with none of the three characters leaves
                    // quotationType at 0.
                    if (AppDataStore.goodsListEntities.get(i).productId == newPrice.productId) {
                        titleText.setText(AppDataStore.goodsListEntities.get(i).quoteName);
                        //判断quotationType是哪个种类
                        if (AppDataStore.goodsListEntities.get(i).quoteName.contains("金")) {
                            quotationType = 1; //金
                        } else if (AppDataStore.goodsListEntities.get(i).quoteName.contains("银")) {
                            quotationType = 2; //银
                        } else if (AppDataStore.goodsListEntities.get(i).quoteName.contains("铜")) {
                            quotationType = 3; //铜
                        }
                    }
                }
            }
            // A closed product gets the grey "休" badge; otherwise the badge depends on the user's
            // ticket flags.
            if ("0".equals(newPrice.isOpen)) {
                titleDescText.setVisibility(View.VISIBLE);
                titleDescText.setText("休");
                titleDescText.setTextColor(colorGray);
                titleDescText.setBackgroundResource(borderDrawable);
            } else {
                if (AppDataStore.goodsListEntities != null && AppDataStore.goodsListEntities.size() > 0) {
                    for (int i = 0; i < AppDataStore.goodsListEntities.size(); i ++) {
                        GoodsListEntity goodsListEntity = AppDataStore.goodsListEntities.get(i);
                        // The "券" badge appears only when the product's area contains one of three
                        // codes and the user's matching ticket flag is true; with no match the
                        // badge keeps its layout state.
                        if (newPrice.productId == goodsListEntity.productId) {
                            //判断是否有券
                            if (goodsListEntity.area.contains("XAU") && UserPreferences.getUser(this).goldTicket) {
                                titleDescText.setVisibility(View.VISIBLE);
                                titleDescText.setText("券");
                                titleDescText.setTextColor(colorWhite);
                                titleDescText.setBackgroundResource(ticketBackground);
                            } else if (goodsListEntity.area.contains("XAG") && UserPreferences.getUser(this).silverTicket) {
                                titleDescText.setVisibility(View.VISIBLE);
                                titleDescText.setText("券");
                                titleDescText.setTextColor(colorWhite);
                                titleDescText.setBackgroundResource(ticketBackground);
                            } else if (goodsListEntity.area.contains("LMCADS03") && UserPreferences.getUser(this).copperTicket) {
                                titleDescText.setVisibility(View.VISIBLE);
                                titleDescText.setText("券");
                                titleDescText.setTextColor(colorWhite);
                                titleDescText.setBackgroundResource(ticketBackground);
                            }
                        }
                    }
                }
            }

            // These four labels come from the day's open-price list, not from the live feed that
            // onEventMainThread(List) handles.
            if (AppDataStore.openPriceEntities != null && AppDataStore.openPriceEntities.size() > 0) {
                for (int i = 0; i < AppDataStore.openPriceEntities.size(); i ++) {
                    if (AppDataStore.openPriceEntities.get(i).productId == newPrice.productId) {
                        highestText.setText("最高: "+AppDataStore.openPriceEntities.get(i).high);
                        minimumText.setText("最低: "+AppDataStore.openPriceEntities.get(i).low);
                        priceTodayText.setText("今开: "+AppDataStore.openPriceEntities.get(i).open);
                        lastCloseText.setText("昨收: "+AppDataStore.openPriceEntities.get(i).close);
                        // Kept as a string so that updatePrice can work out the change from it on
                        // each price update.
                        lastClose = AppDataStore.openPriceEntities.get(i).close;
                    }
                }
            }
        }
    }

    /**
     * Registers for events, binds the bottom buttons and sizes the minute-line area. It also adds
     * the single K-line tab for productId and draws the buy-ratio bar, then routes every click to
     * buttonClickListener.
     */
    private void initSecondaryViews() {
        // From here until onDestroy unregisters, the onEventMainThread methods receive posted
        // events by their parameter type on the main thread.
        EventBus.getDefault().register(this);
        holdGranaryNumberText = (TextView) findViewById(R.id.tv_trade_holdGranary_number);
        registerNumberText = (TextView) findViewById(R.id.tv_trade_register_number);
        holdGranaryLayout = (FrameLayout) findViewById(R.id.fl_trade_holdGranary);
        registerLayout = (FrameLayout) findViewById(R.id.fl_trade_register);
        buyUpLayout = (FrameLayout) findViewById(R.id.fl_trade_buyUp);
        buyDownLayout = (FrameLayout) findViewById(R.id.fl_trade_buyDown);
        closedLayout = (FrameLayout) findViewById(R.id.fl_trade_closed);
        closeLayout = (LinearLayout) findViewById(R.id.layout_trade_close);
        hintView = (LinearLayout) findViewById(R.id.trade_hint_view_iv);
        bottomLayout = findViewById(R.id.ll_trade_bottom_layout);
        minuteLineLayout = (FrameLayout)findViewById(R.id.trade_minute_line); //分时线
        // The height keeps an 874:750 ratio to the screen width using integer maths; a
        // 1080-pixel-wide screen gives 1080 * 874 / 750 = 1258.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this.context), ScreenUtils.getScreenWidth(this.context)* 874/750);
        minuteLineLayout.setLayoutParams(params); //设置分时线布局样式
        tabGroup = (FragmentHostTabGroup) findViewById(R.id.k_region_tab_group);
        // The host is set up before the tab is added and selected.
        tabGroup.setup(1);
        Bundle bundle = new Bundle();
        // The fragment receives the product id as a string, so productId must already be set by
        // initViews.
        bundle.putString("extra_type_code", "" + productId);
        tabGroup.addTab(KLineRegionFragment.class, bundle);
        tabGroup.setCurrentTab(0);

        progressBar = (FlickerProgressBar) findViewById(R.id.progress);
        buyUpRadioText = (TextView) findViewById(R.id.buy_up_radio_tv);
        buyDownRadioText = (TextView) findViewById(R.id.buy_down_radio_tv);
        // Run once at setup, so the ratio bar shows the values present in AppDataStore at that
        // moment.
        updateProgress();

        // All seven clickable views share one listener that switches on the view id.
        holdGranaryLayout.setOnClickListener(buttonClickListener);
        registerLayout.setOnClickListener(buttonClickListener);
        buyUpLayout.setOnClickListener(buttonClickListener);
        buyDownLayout.setOnClickListener(buttonClickListener);
        closedLayout.setOnClickListener(buttonClickListener);
        hintView.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Builds the listener for the refresh layout. a_ reloads both order counts and calls
     * refreshLayout.g() after 1500 ms; a does no loading and only calls refreshLayout.h() after
     * the same delay.
     */
    public com.scwang.smartrefresh.layout.d.d createRefreshListener() {
        return new com.scwang.smartrefresh.layout.d.d() {
            @Override
            public void a_(j ref) {
                loadHoldCount();
                loadRegisterCount();
                // hintView is used here only as a handler to post the delayed call onto the UI
                // thread.
                hintView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.g();
                    }
                }, 1500);
            }

            @Override
            public void a(final j ref) {
                hintView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.h();
                    }
                }, 1500);
            }
        };
    }

    /**
     * Binds the message list, tags the adapter with this class name and loads the first page.
     */
    private void initMessageList() {
        messageLayout = findViewById(R.id.tv_trade_details_message_layout);
        ScrollableListView listView = (ScrollableListView) findViewById(R.id.lv_trade_details_message);
        messageAdapter = new MessageListAdapter();
        // Events posted for messages carry this same name back, and
        // onEventMainThread(MessageEventBus) ignores events with any other name.
        messageAdapter.className = "TradeDetailsActivity";
        listView.setAdapter(messageAdapter);

        // quotationType was set earlier in initViews, so the first page is already filtered by
        // product type.
        loadMessages(true);
    }

    /**
     * Requests one page of 10 messages for quotationType. When refresh is true it replaces the
     * list; otherwise it appends the next page.
     */
    public void loadMessages(final boolean refresh) {
        // The page number changes before the request is sent. On a failed load-more, onFailure2
        // steps it back, so the next attempt asks for the same page.
        if (refresh) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        // Every field is sent as a string, including the page number, page size and type.
        FormBody requestParams = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("pageIndex", pageIndex + "")
                .add("pageSize", "10")
                .add("quotationType", quotationType + "")
                .build();
        // Passing this as the tag lets onDestroy cancel the request through
        // HttpClientManager.cancelRequests.
        HttpClientManager.getInstance().sendRequest(ApiUrls.cfgLatestNews2Url, requestParams, this,
                new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            List<HomeMessage> homeMessages = new ArrayList<>();
                            // An empty or missing data array counts as a failure, so asking past
                            // the last page undoes the increment.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject itemObject = jsonArray.getJSONObject(i);
                                    HomeMessage homeMessage = new HomeMessage();
                                    homeMessage.id = itemObject.getInt("latestNewsId");
                                    homeMessage.userName = itemObject.getString("userName");
                                    homeMessage.userType = itemObject.getString("userTypeName");
                                    // createTime is read as a long and handed to DateUtils as its
                                    // decimal string.
                                    homeMessage.time = DateUtils.formatDateTime(itemObject.getLong("createTime") + "");
                                    homeMessage.valueType = itemObject.getString("quotationTypeName");
                                    homeMessage.desc = itemObject.getString("theme");
                                    // The content is run through StringUtils.toHalfWidth and then
                                    // StringUtils.normalizePunctuation before it is stored.
                                    homeMessage.value = StringUtils.normalizePunctuation(StringUtils.toHalfWidth(itemObject.getString("content")));
                                    homeMessage.photo = itemObject.getString("contentPicture");
                                    homeMessage.number = itemObject.getString("browse");
                                    homeMessage.userPhoto = itemObject.getString("userPicture");
                                    String url = itemObject.getString("url");
                                    // link is assigned only for a non-empty url, so messages
                                    // without one keep the default value of that field.
                                    if (null != url && url.length() > 0) {
                                        homeMessage.link = itemObject.getString("url");
                                    }
                                    ArrayList<Comment> comments = new ArrayList<>();
                                    // Each entry must carry a newComments array; a missing key or
                                    // field throws and sends the whole page to the failure path.
                                    JSONArray newComments = itemObject.getJSONArray("newComments");
                                    if (null != newComments) {
                                        for (int j = 0; j < newComments.length(); j++) {
                                            JSONObject comment = newComments.getJSONObject(j);
                                            Comment newComment = new Comment();
                                            newComment.latter = comment.getString("latter");
                                            newComment.latterAvatarPic = comment.getString("latterAvatarPic");
                                            newComment.latterId = comment.getInt("latterId");
                                            newComment.former = comment.getString("former");
                                            newComment.formerAvatarPic = comment.getString("formerAvatarPic");
                                            newComment.formerId = comment.getInt("formerId");
                                            newComment.time = comment.getString("createTime");
                                            newComment.floor = comment.getInt("commentTypeId");
                                            newComment.commentContent = comment.getString("commentContent");
                                            newComment.latestNewsId = comment.getInt("latestNewsId");
                                            newComment.id = comment.getInt("commentId");
                                            comments.add(newComment);
                                        }
                                    }
                                    homeMessage.comments = comments;
                                    homeMessages.add(homeMessage);
                                }
                                // Only a fully parsed page reaches the adapter, so one malformed
                                // item discards the whole page.
                                if (refresh) {
                                    messageAdapter.setData(homeMessages);
                                } else {
                                    messageAdapter.addData(homeMessages);
                                }
                            } else {
                                onFailure2("", "");
                            }
                        } catch (Exception e) {
                            // Any parse exception is handled like a server failure, which only
                            // matters when loading more pages.
                            onFailure2("", "");
                        }
                    }

                    // Only load-more requests roll the page number back; a failed refresh keeps
                    // page 1 and leaves the list unchanged.
                    @Override
                    public void onFailure2(String errorCode, String errorMsg) {
                        if (!refresh) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * Updates the browse count of one list item after another screen reports a change. Events for
     * other class names, or with an out-of-range position, are ignored.
     */
    public void onEventMainThread(MessageEventBus messageEventBus) {
        try {
            // The bounds check against the adapter's current data keeps a stale position, for
            // example one from before a refresh shortened the list, from indexing past the end.
            if (messageEventBus != null && messageEventBus.position != -1 && messageEventBus.position < messageAdapter.getData().size()) {
                if ("TradeDetailsActivity".equals(messageEventBus.className)) {
                    messageAdapter.getData().get(messageEventBus.position).number = messageEventBus.count;
                    messageAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Runs on every return to the screen, so the counts refresh after the user comes back from the
     * order screens. It also stores the current user for the click handler before any click can
     * occur.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadHoldCount();
        loadRegisterCount();
        userEntity = UserPreferences.getUser(this);
        // The socket listener is registered only when both the app login and the exchange login
        // flags are true.
        if (userEntity.login && userEntity.exchangeLogin) {
            requestTradeMonitor();
        }
    }

    /**
     * Sets the static listener on OrderSocketClient, so each call replaces any listener set
     * before, including one set by another screen.
     */
    private void requestTradeMonitor() {
        OrderSocketClient.setListener(new OrderSocketClient.OrderSocketListener() {
            @Override
            public void onOrderCreated(String msg) {
                // Posting onto a view moves the dialog and the count reloads onto the UI thread.
                lastCloseText.post(new Runnable() {
                    @Override
                    public void run() {
                        // The user is read again from preferences here, so the recharge flag
                        // reflects the state when the order arrives. A positive value shows the
                        // prize dialog; otherwise the order-result dialog is shown with 0 and 0.0.
                        if (UserPreferences.getUser(context).isRecharge>0) {
                            AllDialog allDialog = new AllDialog(context);
                            allDialog.showRandomPrize();
                        }else {
                            AllDialog allDialog = new AllDialog(context);
                            allDialog.showOrderResult(0,0.0);
                        }

                        // After a new order, both counts are reloaded so the bottom buttons show
                        // the new totals.
                        loadHoldCount();
                        loadRegisterCount();
                    }
                });
            }

            @Override
            public void onOrderClosed(String msg) {

            }
        });
    }

    /**
     * A posted string equal to "建仓监听" re-registers this screen's socket listener; any other string
     * does nothing.
     */
    public void onEventMainThread(String message){
        if("建仓监听".equals(message)){
            requestTradeMonitor();
        }
    }

    /**
     * Handles each posted price list by finding this product. An open product shows its new price;
     * a closed one shows "休市". The buy buttons are only switched when the open state differs from
     * marketState.
     */
    public void onEventMainThread(List<NewPriceEntity> list) {
        // Because marketState starts at -1, the first matching entry always differs from it and
        // sets the buttons, whether the market is open or closed.
        boolean isOpen = false;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i ++) {
                if (list.get(i).productId == productId) {
                    if ("1".equals(list.get(i).isOpen)) {
                        updatePrice(list.get(i).productPrice);
                        isOpen = true;
                    } else {
                        newPriceText.setText("休市");
                        isOpen = false;
                    }
                    // Comparing first avoids resetting visibility on every tick; for example, two
                    // open ticks in a row give 1 == 1 and skip the update.
                    if ((isOpen ? 1 : 0) != marketState) {
                        marketState = isOpen ? 1 : 0;
                        updateBuyButtons();
                    }
                }
            }
        }
    }

    /**
     * Shows either the single closed button or the two buy buttons. Any state other than 0,
     * including the initial -1, shows the buy buttons.
     */
    private void updateBuyButtons() {
        if (marketState == 0) {
            closedLayout.setVisibility(View.VISIBLE);
            buyDownLayout.setVisibility(View.GONE);
            buyUpLayout.setVisibility(View.GONE);
        } else {
            closedLayout.setVisibility(View.GONE);
            buyDownLayout.setVisibility(View.VISIBLE);
            buyUpLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregistering ends EventBus delivery to this activity, and every request tagged with this
     * activity is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        HttpClientManager.cancelRequests(this);
    }

    /**
     * Shows the latest price and its change against lastClose. Gains and zero changes are red with
     * explicit plus signs; losses are green and keep their own minus sign.
     */
    private void updatePrice(String price) {
        // For example, price "352.50" against lastClose "350.00" gives a difference of 2.5, which
        // is passed to StringUtils.round with scale 2 and ROUND_HALF_UP.
        changeValue = StringUtils.round((Double.parseDouble(price) - Double.parseDouble(lastClose)), 2, BigDecimal.ROUND_HALF_UP);
        // The rate is computed from the already-rounded change: 2.5 / 350 * 100 is about 0.714
        // before rounding, which gives the text "+2.5   +0.71%" for a price of 352.50.
        changeRate = StringUtils.round((changeValue / Double.parseDouble(lastClose) * 100), 2, BigDecimal.ROUND_HALF_UP);
        // A change of exactly 0.0 takes the red branch and is shown as "+0.0".
        if (changeValue >= 0.0) {
            newPriceText.setTextColor(colorRed);
            newPriceUpDownText.setTextColor(colorRed);
            newPriceText.setText(price);
            newPriceUpDownText.setText("+" + changeValue + "   " + "+" + changeRate + "%");
        } else {
            newPriceText.setTextColor(colorGreen);
            newPriceUpDownText.setTextColor(colorGreen);
            newPriceText.setText(price);
            newPriceUpDownText.setText(changeValue + "   " + changeRate + "%");
        }
    }

    /**
     * Dispatches all button clicks by view id. The order buttons check the login flags first and
     * open LoginActivity when either flag is false.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //返回
                case R.id.iv_trade_detail_back:
                    finish();
                    break;
                //收起“闭市提醒”
                case R.id.trade_hint_view_iv:
                    // The back and reminder buttons need no login. This one only hides the
                    // close-reminder layout, and the closed button below only shows it.
                    if (closeLayout.getVisibility() == View.VISIBLE)
                        closeLayout.setVisibility(View.GONE);
                    break;
                //持粮单
                case R.id.fl_trade_holdGranary:
                    // userEntity comes from the last onResume, so a login made on another screen
                    // counts once this activity has resumed again.
                    if (userEntity.login && userEntity.exchangeLogin) {//已经实名登录
                        Intent intent = new Intent(holdGranaryLayout.getContext(), PresentOrder.class);
                        startActivity(intent);
                    } else {//未登录或未实名登录
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                //挂单仓
                case R.id.fl_trade_register:
                    // Unlike the other order buttons, this one reads the user fresh from
                    // preferences through the application instance.
                    if (UserPreferences.getUser(ApplicationEntrance.getInstance()).login && UserPreferences.getUser(ApplicationEntrance.getInstance()).exchangeLogin) {//已经实名登录
                        Intent intent = new Intent(ApplicationEntrance.getInstance(), HangOrderActivity.class);
                        // The pending-order screen gets the product entity and the last count from
                        // loadRegisterCount.
                        intent.putExtra("goods", newPrice);
                        intent.putExtra("hangOrderNumber", hangOrderNumber);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ApplicationEntrance.getInstance(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                //买涨
                case R.id.fl_trade_buyUp:
                    if (userEntity.login && userEntity.exchangeLogin) {//已经实名登录
                        orderPopup = new OrderPopup(v.getContext());
                        // The popup gets a direction label and goodsIndex, the position found in
                        // onCreate.
                        orderPopup.applyDirection("买涨", goodsIndex);
                        orderPopup.showPopup(buyUpLayout);
                    } else {//未登录或未实名登录，则进行登录
                        Intent intent = new Intent(v.getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                //买跌
                case R.id.fl_trade_buyDown:
                    if (userEntity.login && userEntity.exchangeLogin) {//已经实名登录
                        orderPopup = new OrderPopup(v.getContext());
                        orderPopup.applyDirection("买跌", goodsIndex);
                        orderPopup.showPopup(buyUpLayout);
                    } else {//未登录或未实名登录，则进行登录
                        Intent intent = new Intent(v.getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                //休市时显示“闭市提醒”
                case R.id.fl_trade_closed:
                    if (closeLayout.getVisibility() == View.GONE)
                        closeLayout.setVisibility(View.VISIBLE);

                    break;
            }
        }
    };

    /**
     * Sets the buy-ratio labels and the flicker bar from AppDataStore.buyPercentEntities, falling
     * back to 50/50. Nothing is drawn when AppDataStore.newPriceEntities is null or empty.
     */
    private void updateProgress() {
        int upPercent = -1;
        int downPercent = -1;

        //在持仓比例表中找到该商品的买入比例
        if (AppDataStore.newPriceEntities!= null && AppDataStore.newPriceEntities.size() > 0) {
            // When the ratio list is empty, the else branch shows the 50/50 default.
            if (AppDataStore.buyPercentEntities != null && AppDataStore.buyPercentEntities.size() > 0) {
                for (int i = 0; i < AppDataStore.buyPercentEntities.size(); i ++) {
                    if(AppDataStore.buyPercentEntities.get(i).goodId == newPrice.productId) {
                        upPercent = AppDataStore.buyPercentEntities.get(i).up;
                        downPercent = AppDataStore.buyPercentEntities.get(i).down;
                        // A matching entry with both values at 0 also falls back to 50/50. For
                        // example, up 70 and down 30 give the labels "70%用户现价订货" and "30%用户结算价订货"
                        // and a bar at 70 of 100.
                        if (upPercent == 0 && downPercent == 0) {
                            upPercent = 50;
                            downPercent = 50;
                        }
                        String upLabel = upPercent + "%" + "用户现价订货";
                        String downLabel = downPercent + "%" + "用户结算价订货";
                        buyUpRadioText.setText(upLabel);
                        buyDownRadioText.setText(downLabel);
                        progressBar.setMax(100);
                        progressBar.setProgress(upPercent);
                        progressBar.startFlicker();
                        // The early return stops the scan at the first matching goods id, so its
                        // values are the ones left showing.
                        return;
                    }
                    // Each non-matching entry redraws the 50/50 default and the loop goes on. A
                    // later match replaces it, and no match at all leaves 50/50 on screen.
                    upPercent = 50;
                    downPercent = 50;
                    String upLabel = upPercent + "%" + "用户现价订货";
                    String downLabel = downPercent + "%" + "用户结算价订货";
                    buyUpRadioText.setText(upLabel);
                    buyDownRadioText.setText(downLabel);
                    progressBar.setMax(100);
                    progressBar.setProgress(upPercent);
                    progressBar.startFlicker();
                }
            } else { //不存在该比例表默认为50%
                upPercent = 50;
                downPercent = 50;
                String upLabel = upPercent + "%" + "用户现价订货";
                String downLabel = downPercent + "%" + "用户结算价订货";
                buyUpRadioText.setText(upLabel);
                buyDownRadioText.setText(downLabel);
                progressBar.setMax(100);
                progressBar.setProgress(upPercent);
                progressBar.startFlicker();

            }

        }
    }

    /**
     * Shows the number of orders returned by OrderRequests.getOrderList in the hold button as
     * "(n笔)", or "(0笔)" on failure.
     */
    private void loadHoldCount() {
        OrderRequests.getOrderList(1, "1", this, this, new OrderRequests.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> orders) {
                // Only the size of the list is used here, not the orders themselves.
                holdGranaryNumberText.setText("(" + orders.size() + "笔)");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                holdGranaryNumberText.setText("(0笔)");
            }
        });
    }

    /**
     * Asks for this user's pending orders by mobile number, stores their count in hangOrderNumber
     * and shows it in the register button.
     */
    private void loadRegisterCount() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("mobileNum", UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum + "")
                .build();
        // This request is sent without this activity as a tag, so the cancel in onDestroy does not
        // cover it.
        HttpClientManager.getInstance().sendRequest(ApiUrls.restingQueryUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    if (dataArray != null) {
                        // The count is kept so the register button can pass it to
                        // HangOrderActivity.
                        hangOrderNumber = dataArray.length();
                        registerNumberText.setText("(" + dataArray.length() + "笔)");
                    }
                } catch (JSONException e) {
                    onFailure2("", "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String errorCode, String errorMsg) {
                // A failure or a parse error resets both the stored count and the label to zero,
                // so a value from an earlier load is not kept.
                hangOrderNumber = 0;
                registerNumberText.setText("(0笔)");
            }
        });
    }
}

/*
 * Lets the user place a pending order for the product passed in the intent's "goods" extra, then
 * sends it to ApiUrls.restingOrderUrl. It takes the product's quote name and the list of related
 * goods from AppDataStore, and shows lot sizes, buy direction and stop limits. Coupons are fetched
 * once the views exist, narrowed to the goods highlighted in the recycler, and matched to a lot
 * size by face value. Together, selectedGoods, selectedIndex, selectedCoupon and ticketImage's
 * selected state decide the order amount, the fee shown and the coupon fields sent. Live prices
 * arrive through EventBus while the screen is alive.
 */
package com.zm.jinshimall.module.trade;

import network.RequestParams;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.base.RecyclerItemClickListener;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.dialog.HangOrderDescDialog;
import com.zm.jinshimall.auxiliary.widget.scrollable.ScrollableGridView;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.auxiliary.widget.ui.MyWinLose;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.adapter.BuyNubAdapter;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsDetailAdapter;
import com.zm.jinshimall.module.home.entity.CouponTypeEntity;
import com.zm.jinshimall.module.home.entity.CurrentPriceChangeEntity;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.HomeBuyNubEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.register.RegisterService;
import com.zm.jinshimall.module.trade.entity.GoodInfo;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.user.entity.Coupon;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 创建交易订单
 */
public class HangOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Badge showing the count from the "hangOrderNumber" extra. It is hidden when that count is
     * zero or absent.
     */
    private TextView hangOrderCountText;

    /**
     * 初始化界面
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_order);
        // The description dialog appears only while UserPreferences.isHangOrder() returns false.
        if (!UserPreferences.isHangOrder()) {
            HangOrderDescDialog hangOrderDescDialog = new HangOrderDescDialog(this);
            hangOrderDescDialog.showIfHidden();
        }

        // 当前价格变动需要实时变更
        EventBus.getDefault().register(this);
        // selectedProduct has to be set here, before initViews, because initViews reads its
        // productPrice and productId.
        selectedProduct = (NewPriceEntity) getIntent().getSerializableExtra("goods");
        initViews();
        // Looks up the quote name by product id. If several entries share the id, the last one
        // wins; with no match, quoteName keeps its empty default.
        if (AppDataStore.goodsListEntities != null && AppDataStore.goodsListEntities.size() > 0) {
            for (int i = 0; i < AppDataStore.goodsListEntities.size(); i++) {
                if (selectedProduct.productId == AppDataStore.goodsListEntities.get(i).productId) {
                    quoteName = AppDataStore.goodsListEntities.get(i).quoteName;
                }
            }
        }
        goodsTypeText.setText(quoteName);
        // Coupons are loaded last because the callback reads quoteName and the views that
        // initViews binds.
        loadCoupons();
    }

    /**
     * 当前价格变动回调方法
     *
     * @param currentPriceChangeEntity
     */
    public void onEventMainThread(CurrentPriceChangeEntity currentPriceChangeEntity) {
        // The event's own content is unused. The price is reread from
        // AppDataStore.newPriceEntities, and nothing changes while that list is null or has no
        // entry for selectedProduct.
        if (AppDataStore.newPriceEntities == null) {
            return;
        }
        for (int i = 0; i < AppDataStore.newPriceEntities.size(); i++) {
            NewPriceEntity newPriceEntity = AppDataStore.newPriceEntities.get(i);
            if (newPriceEntity.productId == selectedProduct.productId) {
                newPriceText.setText(newPriceEntity.productPrice);
                break;
            }
        }

    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销事件，防止回调
        EventBus.getDefault().unregister(this);
    }


    //所有的体验券
    private List<Coupon> allCoupons = new ArrayList<>();
    //当前商品的体验券
    private List<Coupon> validCoupons = new ArrayList<>();

    /**
     * 查询体验券列表
     */
    private void loadCoupons() {
        // The request completes asynchronously. On success allCoupons is rebuilt, then
        // selectCouponForProduct and refreshPrice run so the coupon and prices on screen follow
        // the new list.
        UserRequests.getCoupons(getApplicationContext(), null, new UserRequests.CouponListCallback() {
            @Override
            public void onSuccess(Map<String, List<Coupon>> couponsMap) {
                List<GoodInfo> goodInfos = null;
                // The catalog family is chosen by which character appears in quoteName, checked in
                // the order gold, silver, copper. A name containing none of them gives an empty
                // catalog list, so no coupon is kept.
                if (quoteName.contains("金")) {
                    goodInfos = ProductCatalog.goldGoods;
                } else if (quoteName.contains("银")) {
                    goodInfos = ProductCatalog.silverGoods;
                } else if (quoteName.contains("铜")) {
                    goodInfos = ProductCatalog.copperGoods;
                }
                if (goodInfos == null) {
                    goodInfos = new ArrayList<>();
                }
                // Only the list under the "valid" key is used. A coupon is kept when its product
                // id equals the goodsId of an entry in the chosen catalog list.
                List<Coupon> list = couponsMap.get("valid");
                allCoupons.clear();
                for (int i = 0; i < list.size(); i++) {
                    Coupon coupon = list.get(i);
                    for (int j = 0; j < goodInfos.size(); j++) {
                        GoodInfo goodInfo = goodInfos.get(j);
                        if (coupon.product.productId == goodInfo.goodsId) {
                            allCoupons.add(coupon);
                        }
                    }
                }

                selectCouponForProduct();
                refreshPrice();
            }

            @Override
            public void onFailure() {
                // After a failure allCoupons is null, which selectCouponForProduct treats the same
                // as an empty list.
                allCoupons = null;
            }

        });
    }


    /**
     * Prefix written before every fee value shown in feePriceText.
     */
    String serviceFeeLabel = "订货服务费:  ";

    View upLayout;
    View downLayout;
    TextView titleRightText;
    TextView goodsTypeText;
    TextView newPriceText;
    TextView upText;
    TextView downText;
    TextView ticketDescText;
    TextView orderPriceText;
    TextView feePriceText;
    TextView hangOrderButton;

    ImageView upPhoto;
    ImageView downPhoto;
    ImageView ticketImage;

    MyWinLose winLoseView;
    EditText priceEdit;
    EditText errorNumberEdit;
    ScrollableGridView numberGrid;
    RecyclerView goodsRecycler;

    private BuyNubAdapter buyNumAdapter;
    private List<HomeBuyNubEntity> buyNumList;
    private RHomeGoodsDetailAdapter goodsAdapter;
    private List<GoodsListEntity> goodsList = new ArrayList<>();

    private Coupon selectedCoupon;
    /**
     * This is an index into buyNumList, not a lot count. In the list built by fillBuyNums, index 7
     * holds 5 lots.
     */
    private final int defaultNum = 7;
    /**
     * Current position in buyNumList. getSelectedNum, refreshCouponView and selectCouponForProduct
     * read the lot count through it.
     */
    private int selectedIndex = defaultNum;
    /**
     * Stays empty until onCreate finds a matching goods entry. loadCoupons picks the coupon
     * catalog from it.
     */
    private String quoteName = "";
    private NewPriceEntity selectedProduct;
    /**
     * Goods whose price and fee drive refreshPrice. When it is null, refreshPrice leaves the
     * amounts untouched.
     */
    private GoodsListEntity selectedGoods;


    /**
     * 初始化界面
     */
    private void initViews() {
        findViewById(R.id.iv_creat_order_back).setOnClickListener(this);
        findViewById(R.id.tv_creat_order_titleLayout).setOnClickListener(this);
        hangOrderCountText = findViewById(R.id.tv_creat_order_titleRight_mes);
        if (getIntent().getIntExtra("hangOrderNumber", 0) > 0) {
            hangOrderCountText.setVisibility(View.VISIBLE);
            hangOrderCountText.setText(getIntent().getIntExtra("hangOrderNumber", 0) + "");
        } else {
            hangOrderCountText.setVisibility(View.GONE);
        }
        winLoseView = findViewById(R.id.MyWinLose_creat_order);
        titleRightText = findViewById(R.id.tv_creat_order_titleRight);
        goodsTypeText = findViewById(R.id.tv_creat_order_goodsType);
        newPriceText = findViewById(R.id.tv_creat_order_newPrice);
        upText = findViewById(R.id.tv_creat_order_upText);
        downText = findViewById(R.id.tv_creat_order_downText);
        ticketDescText = findViewById(R.id.tv_creat_order_ticketDesc);
        orderPriceText = findViewById(R.id.tv_creat_order_orderPrice);
        feePriceText = findViewById(R.id.tv_creat_order_feePrice);
        hangOrderButton = findViewById(R.id.tv_creat_order_hangOrder);

        upLayout = findViewById(R.id.ll_creat_order_upLayout);
        downLayout = findViewById(R.id.ll_creat_order_downLayout);
        upPhoto = findViewById(R.id.iv_creat_order_upPhoto);
        downPhoto = findViewById(R.id.iv_creat_order_downPhoto);
        ticketImage = findViewById(R.id.iv_creat_order_ticket);
        // The coupon toggle starts disabled and is enabled only when a coupon matches the chosen
        // lot size, so its clicks are ignored until then.
        ticketImage.setEnabled(false);
        priceEdit = findViewById(R.id.et_creat_order_price);
        errorNumberEdit = findViewById(R.id.et_creat_order_errorNumber);

        titleRightText.setOnClickListener(this);
        upLayout.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        ticketImage.setOnClickListener(this);
        hangOrderButton.setOnClickListener(this);

        newPriceText.setText(selectedProduct.productPrice + "");

        // 构建购买数量列表
        numberGrid = findViewById(R.id.hang_order_number_gv);
        buyNumList = new ArrayList<>();
        // fillBuyNums must run before the adapter is built and before setSelectedIndex, because
        // the default index 7 needs at least eight entries.
        fillBuyNums();
        buyNumAdapter = new BuyNubAdapter(getApplicationContext(), buyNumList, R.layout.trade_buy_detial_nub_gv_item);
        buyNumAdapter.setSelectedIndex(selectedIndex);
        numberGrid.setAdapter(buyNumAdapter);
        numberGrid.setOnItemClickListener(numberClickListener);
        // Direction starts as buying up. This call touches buyNumAdapter, so it has to stay after
        // the adapter is created.
        switchDirection(1);

        // 构建商品列表
        goodsRecycler = findViewById(R.id.rlv_creat_order_goods);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        goodsRecycler.setLayoutManager(layoutManager);
        goodsList = new ArrayList<>();
        // The selected entry's type decides the list. A type containing "XAU-P" collects every
        // entry whose type contains "XAU-C", and the same holds for "LMCADS03" and "XAG". Any
        // other type leaves goodsList empty.
        if (AppDataStore.newPriceEntities != null && AppDataStore.goodsListEntities != null && AppDataStore.goodsListEntities.size() > 0) {
            goodsList.clear();
            int selectProductId = selectedProduct.productId;
            for (int i = 0; i < AppDataStore.goodsListEntities.size(); i++) {
                if (selectProductId == AppDataStore.goodsListEntities.get(i).productId) {
                    String type = AppDataStore.goodsListEntities.get(i).type;
                    if (type.contains("XAU-P")) {
                        for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                            if (AppDataStore.goodsListEntities.get(j).type.contains("XAU-C")) {
                                goodsList.add(AppDataStore.goodsListEntities.get(j));
                            }
                        }
                    } else if (type.contains("LMCADS03-P")) {
                        for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                            if (AppDataStore.goodsListEntities.get(j).type.contains("LMCADS03-C")) {
                                goodsList.add(AppDataStore.goodsListEntities.get(j));
                            }
                        }
                    } else if (type.contains("XAG-P")) {
                        for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                            if (AppDataStore.goodsListEntities.get(j).type.contains("XAG-C")) {
                                goodsList.add(AppDataStore.goodsListEntities.get(j));
                            }
                        }
                    }
                }
            }
        }
        goodsAdapter = new RHomeGoodsDetailAdapter(getApplicationContext(), goodsList, R.layout.fragment_home_goods_detail_item);
        // Each goods card takes a third of the screen width, for example 360 px on a 1080 px
        // screen. With no goods the width stays 0.
        int itemWidth = 0;
        if (goodsList.size() > 0) {
            //px
            int screenWidth = ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance());
            if (goodsList.size() > 0) {
                itemWidth = screenWidth / 3;
            } else {
                itemWidth = screenWidth;
            }
        }
        goodsAdapter.setItemWidth(itemWidth);
        goodsAdapter.setSelectedPosition(0);
        // The first goods is selected by default. With no goods none is selected, and submitting
        // then finds no product.
        selectedGoods = goodsList.size() > 0 ? goodsList.get(0) : null;
        goodsRecycler.setAdapter(goodsAdapter);
        // Choosing other goods re-filters the coupons for them before prices are recomputed,
        // because refreshPrice depends on selectedCoupon.
        goodsAdapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedGoods = goodsList.get(position);
                goodsAdapter.setSelectedPosition(position);
                selectCouponForProduct();
                refreshPrice();
                goodsAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 购买手数点击处理
     */
    private AdapterView.OnItemClickListener numberClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            buyNumAdapter.setSelectedIndex(selectedIndex);
            buyNumAdapter.notifyDataSetChanged();
            // A new lot size rechecks which coupon matches that count before prices are
            // recomputed.
            refreshCouponView();
            refreshPrice();
        }
    };

    /**
     * 初始化手数
     */
    private void fillBuyNums() {
        // Produces 30, 20, 10, 9, ..., 1, which is twelve entries. After adding 30 the counter is
        // set to 21 and the loop decrement makes it 20. After adding 20 it is set to 11 and
        // becomes 10, then counts down by one.
        for (int i = 30; i > 0; i--) {
            HomeBuyNubEntity homeBuyNubEntity = new HomeBuyNubEntity();
            homeBuyNubEntity.num = i;
            if (i == 30) {
                i = 21;
            } else if (i == 20) {
                i = 11;
            }
            buyNumList.add(homeBuyNubEntity);
        }
    }

    /**
     * 刷新体验券
     */
    private void refreshCouponView() {
        // validCoupons holds only the coupons for the highlighted goods, as filled by
        // selectCouponForProduct.
        if (validCoupons == null || validCoupons.size() == 0) {
            ticketDescText.setText("(暂无体验券可用)");
            ticketDescText.setTextColor(getResources().getColor(R.color.color_7F7F7F));
            ticketImage.setSelected(false);
            ticketImage.setEnabled(false);
            selectedCoupon = null;
            return;
        }
        // The first coupon whose face value equals the chosen lot count wins. If the last coupon
        // is checked without a match, the toggle is cleared and disabled. For example, with face
        // values 1 and 5 and 5 lots chosen, the second coupon is picked.
        for (int i = 0; i < validCoupons.size(); i++) {
            Coupon coupon = validCoupons.get(i);
            if (buyNumList.get(selectedIndex).num == coupon.faceValue) {
                ticketDescText.setText("" + coupon.couponName);
                ticketDescText.setTextColor(getResources().getColor(R.color.color_B4282D));
                ticketImage.setSelected(true);
                ticketImage.setEnabled(true);
                selectedCoupon = coupon;
                feePriceText.setText(serviceFeeLabel + "0.0");
                break;
            }
            if (i == validCoupons.size() - 1) {
                ticketDescText.setText("(暂无体验券可用)");
                ticketDescText.setTextColor(getResources().getColor(R.color.color_7F7F7F));
                ticketImage.setSelected(false);
                ticketImage.setEnabled(false);
                selectedCoupon = null;
            }
        }
    }

    /**
     * 刷新订单金额和手续费
     */
    private void refreshPrice() {
        if (selectedGoods != null) {
            // The order amount is lot count times unit price: 5 lots at 8.0 gives 40.0 before
            // formatNumber.
            orderPriceText.setText("" + formatNumber(getSelectedNum() * selectedGoods.price));
            // Without an active coupon, the stop panel gets price 0 and the fee is lots times the
            // per-lot fee, for example 5 × 2.0 = 10.0. With an active coupon, the panel gets the
            // coupon type's price from ProductCatalog and the fee shows 0.0.
            if (!ticketImage.isSelected() || selectedCoupon == null) {
                setWinLosePrice(0);
                feePriceText.setText(serviceFeeLabel + formatNumber(getSelectedNum() * selectedGoods.fee));
            } else {
                CouponTypeEntity couponTypeEntity = ProductCatalog.findCoupon(selectedCoupon.couponType);
                if (selectedCoupon != null && couponTypeEntity != null) {
                    setWinLosePrice(couponTypeEntity.price);
                } else {
                    setWinLosePrice(0);
                }
                feePriceText.setText(serviceFeeLabel + "0.0");
            }
        }
    }

    /**
     * 设置止盈止损面板的价格
     *
     * @param price 价格
     */
    private void setWinLosePrice(double price) {
        winLoseView.setPrice(price);
    }

    /**
     * 获取手数
     *
     * @return num 手数
     */
    private int getSelectedNum() {
        // Reads through selectedIndex, which has to stay within buyNumList's twelve positions.
        return buyNumList.get(selectedIndex).num;
    }

    /**
     * 筛选当前商品可用的体验券
     */
    private void selectCouponForProduct() {
        if (allCoupons == null || allCoupons.size() == 0) {
            ticketDescText.setText("(暂无体验券可用)");
            ticketDescText.setTextColor(getResources().getColor(R.color.color_7F7F7F));
            ticketImage.setSelected(false);
            ticketImage.setEnabled(false);
            selectedCoupon = null;
            return;
        }
        List<Coupon> coupons = new ArrayList<>();
        for (int i = 0; i < allCoupons.size(); i++) {
            Coupon coupon = allCoupons.get(i);
            // This narrows allCoupons to the goods currently highlighted in the recycler. With no
            // goods the product id is -1 and no coupon matches.
            if (getSelectedProductId() == coupon.product.productId) {
                coupons.add(coupon);
            }
        }
        // validCoupons is cleared before it is refilled, so coupons for earlier goods do not
        // linger once this point is reached. The early return above leaves it as it was.
        validCoupons.clear();
        validCoupons.addAll(coupons);
        if (coupons == null || coupons.size() == 0) {
            ticketDescText.setText("(暂无体验券可用)");
            ticketDescText.setTextColor(getResources().getColor(R.color.color_7F7F7F));
            ticketImage.setSelected(false);
            ticketImage.setEnabled(false);
            selectedCoupon = null;
            return;
        }
        // Only the first coupon for the goods is considered. The lot selection jumps to the entry
        // whose count equals its face value; if no entry matches, the lot index and the ticket
        // state stay as they were.
        Coupon coupon = coupons.get(0);
        for (int i = 0; i < buyNumList.size(); i++) {
            HomeBuyNubEntity homeBuyNubEntity = buyNumList.get(i);
            if (coupon.faceValue == homeBuyNubEntity.num) {
                selectedIndex = i;
                buyNumAdapter.setSelectedIndex(selectedIndex);
                buyNumAdapter.notifyDataSetChanged();

                ticketDescText.setText("" + coupon.couponName);
                ticketDescText.setTextColor(getResources().getColor(R.color.color_B4282D));
                ticketImage.setSelected(true);
                ticketImage.setEnabled(true);
                selectedCoupon = coupon;
                feePriceText.setText(serviceFeeLabel + "0.0");
            }
        }
    }

    /**
     * 获取商品ID
     */
    private int getSelectedProductId() {
        // Reads the product id at the adapter's highlighted position, with -1 meaning there are no
        // goods.
        return goodsList.size() > 0 ? goodsList.get(goodsAdapter.getSelectedPosition()).productId : -1;
    }

    /**
     * 切换买涨还是买跌
     *
     * @param direction 0:买跌, 1:买涨
     */
    private void switchDirection(int direction) {
        // Direction 1 marks the up layout selected and any other value marks down. submitOrder
        // reads upLayout's selected state to fill buyDirection.
        if (direction == 1) {
            upLayout.setSelected(true);
            downLayout.setSelected(false);

            upText.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            upPhoto.setImageResource(R.mipmap.cancelled_up_y);
            downText.setTextColor(getResources().getColor(R.color.color_b2b2b2));
            downPhoto.setImageResource(R.mipmap.cancelled_down_n);
            buyNumAdapter.setTrend("买涨");
            buyNumAdapter.notifyDataSetChanged();
            hangOrderButton.setBackgroundResource(R.color.color_E6423F);
        } else {
            upLayout.setSelected(false);
            downLayout.setSelected(true);

            upText.setTextColor(getResources().getColor(R.color.color_b2b2b2));
            upPhoto.setImageResource(R.mipmap.cancelled_up_n);
            downText.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            downPhoto.setImageResource(R.mipmap.cancelled_down_y);
            buyNumAdapter.setTrend("买跌");
            buyNumAdapter.notifyDataSetChanged();
            hangOrderButton.setBackgroundResource(R.color.color_19AC18);
        }
    }

    /**
     * 提交订单请求
     */
    private void submitOrder() {
        // productIdFor returns -1 when the catalog has no mapping for the selected goods. In that
        // case the order is not sent, the button is enabled again, and the catalog is reloaded so
        // that a later attempt can find the mapping.
        int productId = new ProductCatalog().productIdFor(getSelectedProductId());
        if (productId == -1) {
            ToastUtils.show("下单失败，请稍后重试~");
            hangOrderButton.setEnabled(true);
            new ProductCatalog().reload();
            return;
        }
        // "productId" carries the goods' own id, while "goodsId" carries the catalog mapping of
        // that id. "key" and "deviceId" both carry the channel id, and "token" carries its encoded
        // form.
        RequestParams.Builder builder = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("productId", "" + getSelectedProductId())
                .add("name", "" + goodsList.get(goodsAdapter.getSelectedPosition()).name)
                .add("goodsId", "" + new ProductCatalog().productIdFor(getSelectedProductId()))
                .add("area", "" + goodsList.get(goodsAdapter.getSelectedPosition()).area)
                .add("number", "" + buyNumList.get(buyNumAdapter.getSelectedIndex()).num)
                .add("topLimit", "" + winLoseView.getWinPercent())
                .add("bottomLimit", "" + winLoseView.getLosePercent())
                .add("mobileNum", "" + UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum)
                .add("buyDirection", "" + (upLayout.isSelected() ? 2 : 1))
                .add("price", "" + parsePrice(priceEdit))
                .add("topPrice", "" + (parsePrice(priceEdit) + parsePrice(errorNumberEdit)))
                .add("bottomPrice", "" + (parsePrice(priceEdit) - parsePrice(errorNumberEdit)));

        // Coupon fields are sent only while the ticket control is toggled on. Otherwise the request
        // still carries all three coupon keys, with isJuan set to 0 and the other two empty.
        if (selectedCoupon != null && ticketImage.isSelected()) {
            builder.add("isJuan", "1").add("CouponId", "" + selectedCoupon.couponId)
                    .add("couponType", "" + selectedCoupon.couponType);
        } else {
            builder.add("isJuan", "0").add("CouponId", "").add("couponType", "");
        }
        HttpClientManager.getInstance().sendRequest(ApiUrls.restingOrderUrl, builder.build(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // On success the resting-order list is refreshed before the screen closes.
                RegisterService.refreshRestingOrders();
                ToastUtils.show("挂单成功");
                HangOrderActivity.this.finish();
            }

            @Override
            public void onFailure2(String errorCode, String message) {
                ToastUtils.show(message);
                // After the error message, the button comes back only two seconds later, so a
                // second submission cannot follow at once.
                hangOrderButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hangOrderButton.setEnabled(true);
                    }
                }, 2000);
            }
        });
    }

    /**
     * 价格处理
     */
    private double parsePrice(EditText editText) {
        // An empty or blank field reads as 0, and so does text that is no number, such as "."
        // alone.
        if (editText.getText().toString().trim().length() == 0) {
            return 0;
        }
        try {
            // Double.valueOf accepts forms such as "1e3" as well as plain decimals.
            return Double.valueOf(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 按钮点击实践
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_creat_order_back:
                finish();
                break;
            case R.id.tv_creat_order_titleLayout:
                // The title opens the instructions page through SchemeRouter, and the right-hand
                // title text opens HangOrderDetailsActivity.
                SchemeRouter.openScheme(v.getContext(), ApiUrls.instructionsHtmlUrl);
                break;
            case R.id.tv_creat_order_titleRight:
                startActivity(new Intent(getApplicationContext(), HangOrderDetailsActivity.class));
                break;
            case R.id.ll_creat_order_upLayout:
                switchDirection(1);
                break;
            case R.id.ll_creat_order_downLayout:
                switchDirection(0);
                break;
            case R.id.iv_creat_order_ticket:
                // Toggling the coupon recomputes the prices. The toggle only receives clicks while
                // it is enabled, that is, while a coupon matches the lot count.
                if (ticketImage.isSelected() == true) {
                    ticketImage.setSelected(false);
                } else {
                    ticketImage.setSelected(true);
                }
                refreshPrice();
                break;
            // 点击挂单
            case R.id.tv_creat_order_hangOrder:
                // A blank price stops here with a prompt, so on this path submitOrder never reads
                // an empty price field. The margin field may still be blank, and then it counts as
                // 0.
                if (priceEdit.getText().toString().trim().length() <= 0) {
                    ToastUtils.show("请输入挂单价");
                    return;
                }
                // The button is disabled before the request goes out to block duplicate
                // submissions. Only the failure paths in submitOrder turn it back on.
                hangOrderButton.setEnabled(false);
                submitOrder();
                break;
        }
    }
}

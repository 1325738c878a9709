/*
 * Drives a full-screen popup for opening a position. The user picks a goods entry, a quantity and,
 * optionally, a coupon; the popup prices the order and submits it to one of two endpoints chosen
 * by the direction. The constructor binds the bottom and top view groups. Callers then invoke
 * applyDirection and showPopup, which fetch the balance, open orders and coupons asynchronously.
 * Each callback writes shared fields (balance, orders, allCoupons) and re-runs the refresh methods
 * that read them. When the selected goods already has an open order, the order panel replaces the
 * entry panel and lets the user view details, edit limits or close the order; the close outcome
 * arrives through a socket listener.
 */
package com.zm.jinshimall.module.home.popupwindow;

import okhttp3.FormBody;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.RecyclerItemClickListener;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.OrderRequests;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.dialog.AllDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.CloseOutDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.ProfitPdamageDialog2;
import com.zm.jinshimall.auxiliary.widget.dialog.TuiOrderDescDialog;
import com.zm.jinshimall.auxiliary.widget.scrollable.ScrollableGridView;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.auxiliary.widget.ui.MyWinLose;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.HomeUtils.HomeDataHelper;
import com.zm.jinshimall.module.home.adapter.BuyNubAdapter;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsDetailAdapter;
import com.zm.jinshimall.module.home.entity.CouponTypeEntity;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.HomeBuyNubEntity;
import com.zm.jinshimall.module.pay.RechargeActivity;
import com.zm.jinshimall.module.trade.OrderDetails;
import com.zm.jinshimall.module.trade.entity.GoodInfo;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.user.entity.Coupon;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Explanation: 手动建仓弹窗
 */

public class OrderPopup extends PopupWindow implements View.OnClickListener {

    /**
     * orderLayout (the open-order panel) and bottomView (the entry panel) are toggled against each
     * other by refreshOrderInfo and showPopup.
     */
    private View orderLayout;
    private View bottomView;
    private ImageView ticketSwitch;
    private TextView ticketDescText;
    private TextView orderMoneyText;
    private TextView serveMoneyText;
    private TextView integralText;
    private View createLayout;
    private TextView createOrderText;
    private ImageView createPhoto;
    private TextView titleText;
    private View closeButton;
    private TextView goodsNameText;

    private RHomeGoodsDetailAdapter goodsDetailAdapter;
    private RecyclerView goodsRecycler;

    private List<HomeBuyNubEntity> numberList;
    private BuyNubAdapter numberAdapter;
    /**
     * This is an index into numberList, not a quantity. With the list built by initNumberList,
     * index 7 holds quantity 5.
     */
    private final int defaultNumIndex = 7;
    /**
     * Reset to the default by closePopup and initNumberList. It is moved by grid taps, or by
     * matchCoupon when a coupon's face value equals a quantity.
     */
    private int selectedNumIndex = defaultNumIndex;
    /**
     * Filled asynchronously by loadBalance. It stays 0 until the first response arrives, so
     * refreshPrice compares against 0 before then.
     */
    private double balance = 0;
    private List<GoodsListEntity> goodsList;
    private int selectedGoodsIndex = 0;
    /**
     * Valid coupons whose product belongs to the catalog group named by goodsNameText. Set to null
     * when the coupon request fails, which matchCoupon treats like an empty list.
     */
    private List<Coupon> allCoupons;
    /**
     * The subset of allCoupons for the goods selected in the adapter. Rebuilt by matchCoupon and
     * read by refreshCoupon.
     */
    private List<Coupon> matchedCoupons;
    /**
     * Compared against "买涨" in several places; any other value, including null, takes the
     * settlement-price branch.
     */
    private String direction;
    private GoodsListEntity selectedGoods;
    private Context context;
    private TextView orderFloatText;
    private TextView orderPriceText;
    private TextView newPriceDetailText;
    private TextView orderCountText;
    private TextView limitText;
    private TextView refundText;
    private TextView newPriceText;
    private View contentView;
    private int upColor, downColor;
    private int grayColor, redColor, greenColor;
    private int bigTextSize, smallTextSize;
    /**
     * Open orders from loadOrders. Cleared when that request fails and scanned by refreshOrderInfo
     * for the selected goods.
     */
    List<Order> orders;
    /**
     * refundFlag and refundAmount are set just before a close request and read later by the socket
     * callback in showResultDialog to pick the result dialog.
     */
    private boolean refundFlag = false;
    ProfitPdamageDialog2 profitDialog;
    /**
     * Index into AppDataStore.newPriceEntities. Set by applyDirection and reused by
     * refreshPriceText.
     */
    private int priceIndex = 0;
    private double refundAmount;
    MyWinLose winLoseView;
    private Coupon selectedCoupon;
    /**
     * The open order matching the selected goods, set by refreshOrderInfo and read by the
     * order-panel click handlers.
     */
    private Order selectedOrder;
    private AllDialog allDialog;
    CloseOutDialog closeOutDialog;


    /**
     * Order of steps matters. Both bind methods need contentView inflated first. bindBottomViews
     * must also run before bindTopViews, because bindTopViews calls refreshOrderInfo, which
     * toggles bottomView and orderLayout.
     */
    public OrderPopup(Context context) {
        super(context);
        allCoupons = new ArrayList<>();
        matchedCoupons = new ArrayList<>();
        goodsList = new ArrayList<>();
        this.context = context;
        upColor = context.getResources().getColor(R.color.color_E6423F);
        downColor = context.getResources().getColor(R.color.color_19AC18);
        contentView = LayoutInflater.from(context).inflate(R.layout.home_pop_view, null);
        orders = new ArrayList<>();
        profitDialog = new ProfitPdamageDialog2(context);
        closeOutDialog = new CloseOutDialog(context);
        bindBottomViews();
        bindTopViews();

        // Makes a full-screen, focusable window that outside touches dismiss. A background
        // drawable is set because PopupWindow relies on one for outside-touch and back-key
        // dismissal on older platform versions.
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.orderPopupAnimation);
        // Routing every dismissal through closePopup resets the quantity selection however the
        // window closes. The isShowing check inside closePopup keeps this from calling dismiss a
        // second time.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                closePopup();
            }
        });
        // Starts the first balance fetch; the callback caches the value in balance.
        loadBalance();
    }

    /**
     * Finds the open-order panel views and caches the colors and pixel text sizes used when
     * formatting the stop-profit and stop-loss label. The three clickable views here all route to
     * this class's onClick.
     */
    private void bindBottomViews() {
        orderLayout = contentView.findViewById(R.id.ll_trade_details_orderLayout);
        orderFloatText = (TextView) contentView.findViewById(R.id.tv_trade_details_orderFloat);
        orderPriceText = (TextView) contentView.findViewById(R.id.tv_trade_details_orderPrice);
        orderCountText = (TextView) contentView.findViewById(R.id.tv_trade_details_orderCount);
        newPriceDetailText = (TextView) contentView.findViewById(R.id.tv_trade_details_newPrice);
        limitText = (TextView) contentView.findViewById(R.id.tv_trade_details_limit);
        refundText = (TextView) contentView.findViewById(R.id.tv_trade_details_tuiOrder);
        bottomView = contentView.findViewById(R.id.ll_home_pop_view_bottom);

        orderLayout.setOnClickListener(this);
        limitText.setOnClickListener(this);
        refundText.setOnClickListener(this);

        grayColor = context.getResources().getColor(R.color.color_7F7F7F);
        redColor = context.getResources().getColor(R.color.color_E6423F);
        greenColor = context.getResources().getColor(R.color.color_19AC18);
        bigTextSize = (int) context.getResources().getDimension(R.dimen.dimen_12sp);
        smallTextSize = (int) context.getResources().getDimension(R.dimen.dimen_8sp);
        allDialog = new AllDialog(context);
    }

    /**
     * Wires the entry panel: coupon switch, goods list, create button and quantity grid. The
     * coupon switch starts disabled and is enabled by refreshCoupon or matchCoupon when a coupon
     * fits. Tapping it flips the selection and reprices.
     */
    private void bindTopViews() {
        winLoseView = (MyWinLose) contentView.findViewById(R.id.MyWinLose_home_pop_view);
        ticketSwitch = (ImageView) contentView.findViewById(R.id.iv_home_pop_ticketYN);
        ticketSwitch.setEnabled(false);
        ticketSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ticketSwitch.setSelected(!ticketSwitch.isSelected());
                refreshPrice();
            }
        });
        ticketDescText = (TextView) contentView.findViewById(R.id.tv_home_pop_ticketDesc);
        newPriceText = (TextView) contentView.findViewById(R.id.tv_home_pop_newPrice);
        orderMoneyText = (TextView) contentView.findViewById(R.id.tv_home_pop_orderMoney);
        serveMoneyText = (TextView) contentView.findViewById(R.id.tv_home_pop_serveMoney);
        integralText = (TextView) contentView.findViewById(R.id.tv_home_pop_integral);
        createLayout = contentView.findViewById(R.id.ll_home_pop_createLayout);
        createOrderText = (TextView) contentView.findViewById(R.id.tv_home_pop_createOrder);
        createPhoto = (ImageView) contentView.findViewById(R.id.tv_home_pop_createPhoto);
        titleText = (TextView) contentView.findViewById(R.id.tv_home_pop_title);
        closeButton = contentView.findViewById(R.id.iv_home_pop_close);
        goodsNameText = (TextView) contentView.findViewById(R.id.tv_home_pop_goodsName);
        goodsDetailAdapter = new RHomeGoodsDetailAdapter(contentView.getContext(), goodsList,
                R.layout.fragment_home_goods_detail_item);
        goodsRecycler = (RecyclerView) contentView.findViewById(R.id.rlv_pop_goods_detail);
        // goodsList is refilled from the shared store only when that store is non-empty. Otherwise
        // it stays empty and selectedGoods stays null, so refreshPrice does nothing.
        if (goodsList != null && AppDataStore.goodsListEntities.size() > 0) {
            goodsList.clear();
            goodsList.addAll(AppDataStore.goodsListEntities);
        }
        if (goodsList != null && goodsList.size() > selectedGoodsIndex) {
            selectedGoods = goodsList.get(selectedGoodsIndex);
        }
        // orders is still empty at this point, so this call shows the entry panel; it runs again
        // when loadOrders returns.
        refreshOrderInfo();
        HomeDataHelper.setupGoodsDetailList(contentView, goodsRecycler, goodsDetailAdapter, goodsList);
        HomeDataHelper.refreshGoodsDetail(contentView.getContext(), priceIndex, goodsDetailAdapter, goodsList);
        // A goods tap updates the index, the adapter highlight and selectedGoods together. It then
        // refreshes in a fixed order: the order panel, then the coupon match (which may move the
        // quantity), then prices using that quantity.
        goodsDetailAdapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectedGoodsIndex = position;
                goodsDetailAdapter.setSelectedPosition(selectedGoodsIndex);
                goodsDetailAdapter.notifyDataSetChanged();
                selectedGoods = goodsList.get(position);
                refreshOrderInfo();
                matchCoupon();
                refreshPrice();
            }

        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
        // The button text, set by refreshPrice, decides the action. "充值订货" means the order total
        // exceeded the cached balance, so the recharge screen opens instead of an order being
        // placed.
        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("充值订货".equals(createOrderText.getText().toString().trim())) {
                    context.startActivity(new Intent(context, RechargeActivity.class));
                    closePopup();
                } else {
                    placeOrder();
                }
            }
        });
        numberList = new ArrayList<>();
        ScrollableGridView numberGridView = (ScrollableGridView) contentView.findViewById(R.id.home_detail_number_gv);
        numberAdapter = new BuyNubAdapter(context, numberList, R.layout.trade_buy_detial_nub_gv_item);
        numberGridView.setAdapter(numberAdapter);
        numberGridView.setOnItemClickListener(numberClickListener);
        // initNumberList needs numberAdapter to exist because it notifies the adapter.
        // numberClickListener is a field initializer, so it is already assigned when the grid
        // receives it above.
        initNumberList();
        numberGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE stops the grid from scrolling, while down and up events
                // still reach it so item taps keep working.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true; // 禁止Gridview进行滑动
                }

                return false;
            }
        });
    }

    /**
     * A quantity tap refreshes the coupon first. This lets selectedCoupon follow the new quantity
     * before refreshPrice decides whether coupon pricing applies.
     */
    private AdapterView.OnItemClickListener numberClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedNumIndex = position;
            numberAdapter.setSelectedIndex(selectedNumIndex);
            numberAdapter.notifyDataSetChanged();

            refreshCoupon();
            refreshPrice();
        }
    };

    /**
     * 设置订货方向并刷新商品价格
     */
    public void applyDirection(String dir, int priceIndex) {
        // Prepares the popup for one direction and one price row. priceIndex is stored first
        // because refreshGoodsDetail and refreshPriceText read it. selectedGoods is re-read from
        // the list at the current index.
        this.priceIndex = priceIndex;
        HomeDataHelper.refreshGoodsDetail(contentView.getContext(), priceIndex, goodsDetailAdapter, goodsList);
        if (goodsList != null && goodsList.size() > selectedGoodsIndex) {
            selectedGoods = goodsList.get(selectedGoodsIndex);
        }
        direction = dir;
        numberAdapter.setTrend(direction);
        // "买涨" gets the up color, the current-price title and the up arrow. Every other direction
        // gets the down color, the settlement-price title and the down arrow.
        if ("买涨".equals(direction)) {
            orderMoneyText.setTextColor(upColor);
            createLayout.setBackgroundColor(upColor);
            createPhoto.setImageResource(R.mipmap.whitle_top_arrow);
            titleText.setText("现价订货");
        } else {
            orderMoneyText.setTextColor(downColor);
            createLayout.setBackgroundColor(downColor);
            createPhoto.setImageResource(R.mipmap.whitle_down_arrow);
            titleText.setText("结算价订货");
        }

        if (AppDataStore.newPriceEntities != null && AppDataStore.newPriceEntities.size() > 0) {
            // priceIndex must be a valid index into newPriceEntities. It is stored in the field and
            // reused by refreshPriceText.
            newPriceText.setText(AppDataStore.newPriceEntities.get(priceIndex).productPrice);
            // Scans the shared goods list for entries whose productId equals the price row's
            // productId. If several match, the last one sets the displayed name.
            if (AppDataStore.goodsListEntities != null && AppDataStore.goodsListEntities.size() > 0) {
                for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                    if (AppDataStore.goodsListEntities.get(j).productId == AppDataStore.newPriceEntities.get(priceIndex).productId) {
                        goodsNameText.setText(AppDataStore.goodsListEntities.get(j).quoteName);
                    }
                }
            }
        }
        // The coupon fetch comes after goodsNameText is set because its callback picks the coupon
        // catalog group from that text.
        loadBalance();
        loadCoupons();
    }


    /**
     * 更新金额
     */
    private void refreshPrice() {
        // Recomputes the order amount, fee, points and button label from selectedGoods and the
        // selected quantity; nothing happens while selectedGoods is null. The order amount goes
        // through formatPrice: for example, quantity 5 at price 12.4 gives 62.0.
        if (selectedGoods != null) {
            //下单金额 = 数量 * 最新价格
            orderMoneyText.setText(formatPrice(getSelectedNum() * selectedGoods.price) + "");
            // With the switch on and a coupon chosen, the coupon type's price from ProductCatalog
            // goes to the win/lose view and fee and points show zero. The balance check is
            // skipped, so this branch sets an ordering label rather than the recharge label.
            if (ticketSwitch.isSelected() && selectedCoupon != null) {
                CouponTypeEntity coupon = ProductCatalog.findCoupon(selectedCoupon.couponType);
                if (selectedCoupon != null && coupon != null) {
                    applyProfitPrice(coupon.price);
                } else {
                    applyProfitPrice(0);
                }
                if ("买涨".equals(direction)) {
                    createOrderText.setText("现价订货");
                } else {
                    createOrderText.setText("结算价订货");
                }
                serveMoneyText.setText("0.0");
                integralText.setText("0");
            } else {
                // Without a coupon, the win/lose view gets 0. Example: quantity 5, price 10 and
                // fee 0.8 give order 50.0 and fee 4.0, and points start from 5 × 10 × 2 = 100
                // before StringUtils.round and the int cast. The total of 54 is compared to
                // balance; with a balance of 40 the button reads "充值订货".
                applyProfitPrice(0);
                //服务费 = 服务费单价 * 数量
                serveMoneyText.setText(formatPrice(getSelectedNum() * selectedGoods.fee) + "");
                //积分 = 数量 * 最新价格 * 2
                integralText.setText((int) StringUtils.round(getSelectedNum() * selectedGoods.price * 2, 0, 2) + "");
                if (DateUtils.round2(getSelectedNum() * selectedGoods.price + getSelectedNum() * selectedGoods.fee) > balance) {
                    createOrderText.setText("充值订货");
                } else {
                    if ("买涨".equals(direction)) {
                        createOrderText.setText("现价订货");
                    } else {
                        createOrderText.setText("结算价订货");
                    }
                }
            }
        }
    }

    /**
     * Runs after a quantity change. It looks through matchedCoupons for one whose face value
     * equals the selected quantity. On a hit it enables and selects the switch, records
     * selectedCoupon, zeroes fee and points, and returns at once. If the list is empty, or the
     * last coupon is reached without a match, the switch is disabled and selectedCoupon cleared.
     */
    private void refreshCoupon() {
        if (matchedCoupons == null || matchedCoupons.size() == 0) {
            ticketDescText.setText("(暂无体验券可用)");
            ticketDescText.setTextColor(context.getResources().getColor(R.color.color_7F7F7F));
            ticketSwitch.setSelected(false);
            ticketSwitch.setEnabled(false);
            selectedCoupon = null;
        } else {
            for (int i = 0; i < matchedCoupons.size(); i++) {
                Coupon coupon = matchedCoupons.get(i);
                // Example: index 2 of the quantity list holds 10, so a coupon with faceValue 10
                // matches when the third cell is selected.
                if (numberList.get(selectedNumIndex).num == (coupon.faceValue)) {
                    ticketDescText.setText(coupon.couponName + "");
                    ticketDescText.setTextColor(context.getResources().getColor(R.color.color_B4282D));
                    ticketSwitch.setSelected(true);
                    ticketSwitch.setEnabled(true);
                    selectedCoupon = coupon;
                    serveMoneyText.setText("0.0");
                    integralText.setText("0");
                    return;
                } else if (i == matchedCoupons.size() - 1) {
                    ticketDescText.setText("(暂无体验券可用)");
                    ticketDescText.setTextColor(context.getResources().getColor(R.color.color_7F7F7F));
                    ticketSwitch.setSelected(false);
                    ticketSwitch.setEnabled(false);
                    selectedCoupon = null;
                }
            }
        }
    }

    /**
     * Runs after the goods selection or coupon list changes. It filters allCoupons down to those
     * whose product id equals the adapter's selected goods, stores them in matchedCoupons, and
     * lets the first match drive the quantity.
     */
    private void matchCoupon() {
        if (allCoupons == null || allCoupons.size() == 0) {
            ticketDescText.setText("(暂无体验券可用)");
            ticketDescText.setTextColor(context.getResources().getColor(R.color.color_7F7F7F));
            ticketSwitch.setSelected(false);
            ticketSwitch.setEnabled(false);
            selectedCoupon = null;
        } else {
            List<Coupon> matched = new ArrayList<>();
            for (int i = 0; i < allCoupons.size(); i++) {
                Coupon coupon = allCoupons.get(i);
                if (getSelectedGoodsId() == coupon.product.productId) {
                    matched.add(coupon);
                }
            }

            matchedCoupons.clear();
            matchedCoupons.addAll(matched);

            if (matched == null || matched.size() == 0) {
                ticketDescText.setText("(暂无体验券可用)");
                ticketDescText.setTextColor(context.getResources().getColor(R.color.color_7F7F7F));
                ticketSwitch.setSelected(false);
                ticketSwitch.setEnabled(false);
                selectedCoupon = null;
            } else {
                // The first matched coupon's face value picks the quantity cell; for example,
                // faceValue 20 selects index 1. If no quantity equals the face value, the quantity
                // and switch keep their previous state.
                Coupon coupon = matched.get(0);
                for (int i = 0; i <numberList.size(); i++) {
                    HomeBuyNubEntity entity = numberList.get(i);
                    if( coupon.faceValue == entity.num){
                        selectedNumIndex = i;
                        numberAdapter.setSelectedIndex(selectedNumIndex);
                        numberAdapter.notifyDataSetChanged();
                    ticketDescText.setText(coupon.couponName + "");
                    ticketDescText.setTextColor(context.getResources().getColor(R.color.color_B4282D));
                    ticketSwitch.setSelected(true);
                    ticketSwitch.setEnabled(true);
                    selectedCoupon = coupon;
                    serveMoneyText.setText("0.0");
                    integralText.setText("0");
                    }
                }
            }
        }
    }


    /**
     * Reads the selection from the adapter rather than from selectedGoodsIndex; the goods tap
     * handler keeps both equal. Requires goodsList to contain the adapter's selected position.
     */
    private int getSelectedGoodsId() {
        int selectedIndex = goodsDetailAdapter.getSelectedPosition();
        return goodsList.get(selectedIndex).productId;
    }

    /**
     * 显示弹窗
     */
    public void showPopup(View anchor) {
        // Does nothing if the popup is already showing. Otherwise it resets to the entry panel,
        // starts the orders, balance and coupon requests, binds the user on the order socket, and
        // shows the window at the bottom of the anchor's window. The async results refresh the
        // panels after it is visible.
        if (!isShowing()) {
            bottomView.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.GONE);
            loadOrders();
            loadBalance();
            OrderSocketClient.getInstance().sendBindingUser();

            loadCoupons();
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * A successful response replaces the cached balance that refreshPrice compares against the
     * order total.
     */
    private void loadBalance() {
        UserRequests.getBalance(context, null, new UserRequests.BalanceCallback() {
            @Override
            public void onSuccess(double balance) {
                OrderPopup.this.balance = balance;
            }
        });
    }

    private void loadCoupons() {
        UserRequests.getCoupons(ApplicationEntrance.getInstance(), null, new UserRequests.CouponListCallback() {
            @Override
            public void onSuccess(Map<String, List<Coupon>> couponEntity) {
                // The catalog group is chosen by a character in the displayed goods name ("金", "银"
                // or "铜"). If the name contains none of them, the group is empty and no coupon is
                // kept.
                List<GoodInfo> goods = null;
                if (goodsNameText.getText().toString().contains("金")) {
                    goods = ProductCatalog.goldGoods;
                } else if (goodsNameText.getText().toString().contains("银")) {
                    goods = ProductCatalog.silverGoods;
                } else if (goodsNameText.getText().toString().contains("铜")) {
                    goods = ProductCatalog.copperGoods;
                }
                if (goods == null) {
                    goods = new ArrayList<>();
                }
                // Only the "valid" entry of the returned map is used. A coupon is added once for
                // each goods id in the group that matches its product id.
                List<Coupon> coupons = couponEntity.get("valid");
                if (allCoupons == null) {
                    allCoupons = new ArrayList<>();
                }
                allCoupons.clear();
                for (int i = 0; i < coupons.size(); i++) {
                    Coupon coupon = coupons.get(i);
                    for (int j = 0; j < goods.size(); j++) {
                        GoodInfo goodsEntity = goods.get(j);
                        if (coupon.product.productId == goodsEntity.goodsId) {
                            allCoupons.add(coupon);
                        }
                    }
                }
                // matchCoupon runs before refreshPrice so the coupon and quantity it selects are
                // the ones priced.
                matchCoupon();
                refreshPrice();
            }

            @Override
            public void onFailure() {
                allCoupons = null;
            }
        });
    }

    /**
     * Returns the quantity of the selected cell, for example 5 at the default index 7.
     */
    private int getSelectedNum() {
        return numberList.get(selectedNumIndex).num;
    }

    /**
     * Public entry for closing the popup. It moves the adapter's selection back to the default
     * quantity index before dismissing.
     */
    public void closePopup() {
        selectedNumIndex = defaultNumIndex;
        numberAdapter.setSelectedIndex(selectedNumIndex);
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 更新订单信息
     */
    private void refreshOrderInfo() {
        // Finds the first open order whose productid equals the selected goods, fills the order
        // panel from it and hides the entry panel; if none matches, the entry panel is shown
        // instead. Requires selectedGoods to be set whenever orders is non-empty. When orders is
        // null, nothing changes.
        if (orders != null) {
            boolean hasOrder = false;
            for (int i = 0; i < orders.size(); i++) {
                Order order = orders.get(i);
                if (selectedGoods.productId != order.productid) {
                    continue;
                }
                hasOrder = true;
                selectedOrder = order;
                bottomView.setVisibility(View.GONE);
                orderLayout.setVisibility(View.VISIBLE);
                // A positive profit shows in red with a plus sign. A negative one shows in green,
                // unless is58 is set, in which case grey "0.0" is shown. Zero shows in grey.
                if (selectedOrder.plamount > 0) {
                    orderFloatText.setTextColor(context.getResources().getColor(R.color.color_E6423F));
                    orderFloatText.setText("+" + selectedOrder.plamount);
                } else if (selectedOrder.plamount < 0) {
                    if (selectedOrder.is58) {
                        orderFloatText.setTextColor(context.getResources().getColor(R.color.color_b2b2b2));
                        orderFloatText.setText("0.0");
                    } else {
                        orderFloatText.setTextColor(context.getResources().getColor(R.color.color_19AC18));
                        orderFloatText.setText(selectedOrder.plamount + "");
                    }
                } else {
                    orderFloatText.setTextColor(context.getResources().getColor(R.color.color_b2b2b2));
                    orderFloatText.setText(selectedOrder.plamount + "");
                }
                orderPriceText.setText(selectedOrder.productPrice + "");
                newPriceDetailText.setText(selectedOrder.goodsPrice + "");
                orderCountText.setText(selectedOrder.buymoney + "");
                // Limits are stored as fractions. Example: toplimit 0.1 and bottomlimit 0 give
                // "止盈+10%\n无", with the first line red and the rest green, in the smaller text
                // size. When both are at or below zero, the plain label is shown in the larger
                // size.
                if (selectedOrder.toplimit <= 0 && selectedOrder.bottomlimit <= 0) {
                    limitText.setText("止盈止损");
                    limitText.setTextColor(grayColor);
                    limitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
                } else {
                    String tpStr = "";
                    String slStr = "";
                    if (selectedOrder.toplimit <= 0) {
                        tpStr = "无\n";
                    } else {
                        tpStr = "止盈+" + Math.round(selectedOrder.toplimit * 100) + "%\n";
                    }
                    if (selectedOrder.bottomlimit <= 0) {
                        slStr = "无";
                    } else {
                        slStr = "止损-" + Math.round(selectedOrder.bottomlimit * 100) + "%";
                    }
                    final String limitStr = tpStr + slStr;
                    SpannableString limitStyle = new SpannableString(limitStr);
                    limitStyle.setSpan(new ForegroundColorSpan(redColor), 0, tpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    limitStyle.setSpan(new ForegroundColorSpan(greenColor), tpStr.length(), limitStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    limitText.setText(limitStyle);
                    limitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                }
                break;
            }
            if (!hasOrder) {
                bottomView.setVisibility(View.VISIBLE);
                orderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds twelve quantity cells: 30, 20, then 10 down to 1. After adding 30 the counter jumps
     * to 21, and after adding 20 it jumps to 11; the loop's decrement then lands on 20 and on 10.
     */
    private void initNumberList() {
        selectedNumIndex = defaultNumIndex;
        numberList.clear();
        for (int i = 30; i > 0; i--) {
            HomeBuyNubEntity entity = new HomeBuyNubEntity();
            entity.num = i;
            numberList.add(entity);
            //跳过21-29、11-19
            if (i == 30) {
                i = 21;
            } else if (i == 20) {
                i = 11;
            }
        }
        numberAdapter.setSelectedIndex(selectedNumIndex);
        numberAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches open orders, replaces the shared list and re-reads selectedGoods before
     * refreshOrderInfo, so the panel matches the current selection. Called on show, after a limit
     * update succeeds, and after a close result arrives.
     */
    private void loadOrders() {
        OrderRequests.getOrderList(1, "1", ApplicationEntrance.getInstance(), null, new OrderRequests.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> orderList) {
                orders.clear();
                orders.addAll(orderList);
                if (goodsList != null && goodsList.size() > selectedGoodsIndex) {
                    selectedGoods = goodsList.get(selectedGoodsIndex);
                }
                refreshOrderInfo();
            }

            @Override
            public void onFailure(String code, String msg) {
                orders.clear();
            }
        });
    }

    /**
     * A product id of -1 from ProductCatalog means no mapping was found. The user is asked to
     * retry, the catalog reloads, and no request is sent.
     */
    public void placeOrder() {
        int productId = new ProductCatalog().productIdFor(selectedGoods.productId);
        if (productId == -1) {
            ToastUtils.show("下单失败，请稍后重试~");
            new ProductCatalog().reload();
        } else {
            EventBus.getDefault().post("建仓监听");
            // Disabling the create button blocks repeat taps until either callback re-enables it.
            createLayout.setEnabled(false);
            FormBody.Builder builder = new FormBody.Builder()
                    .add("key", AppDataStore.getChannelId(context))
                    .add("token", AppDataStore.getEncodedChannelId(context))
                    .add("deviceId", AppDataStore.getChannelId(context))
                    .add("productId", selectedGoods.productId + "")
                    .add("goodsId", new ProductCatalog().productIdFor(selectedGoods.productId) + "")
                    .add("area", selectedGoods.area + "")
                    .add("number", numberList.get(selectedNumIndex).num + "")
                    .add("toplimit", winLoseView.getWinPercent() + "")
                    .add("Bottomlimit", winLoseView.getLosePercent() + "")
                    .add("mobileNum", UserPreferences.getUser(context).mobileNum + "");
            // Coupon fields carry values only when the switch is on and a coupon is chosen.
            // Otherwise isJuan is "0" and both coupon fields are sent as empty strings.
            if (selectedCoupon != null && ticketSwitch.isSelected()) {
                builder.add("isJuan", "1")
                        .add("CouponId", selectedCoupon.couponId + "")
                        .add("couponType", selectedCoupon.couponType + "");
            } else {
                builder.add("isJuan", "0")
                        .add("CouponId", "")
                        .add("couponType", "");
            }
            // "买涨" posts to the current-price endpoint and any other direction to the
            // settlement-price endpoint. Both outcomes close the popup, and a failure also shows
            // the server message.
            String url = "买涨".equals(direction) ? ApiUrls.positionCurrentPriceUrl : ApiUrls.positionSettlePriceUrl;
            HttpClientManager.getInstance().sendRequest(url, builder.build(), null, new HttpClientManager.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    createLayout.setEnabled(true);
                    closePopup();
                }

                @Override
                public void onFailure2(String code, String msg) {
                    createLayout.setEnabled(true);
                    ToastUtils.show(msg);
                    closePopup();
                }
            });
        }
    }

    /**
     * 更新盈亏控件的价格
     */
    private void applyProfitPrice(double price) {
        winLoseView.setPrice(price);
    }

    /**
     * Keeps at most two decimals using DecimalFormat's default half-even rounding, then parses the
     * text back to a double. For example, 3.14159 formats as "3.14" and returns 3.14.
     */
    public double formatPrice(double original) {
        DecimalFormat priceFormat = new DecimalFormat(".##");
        return Double.valueOf(priceFormat.format(original));
    }

    /**
     * 刷新新价文本
     */
    public void refreshPriceText() {
        // Redisplays the latest price for the stored priceIndex. Does nothing while the shared
        // price list is null or empty.
        if (AppDataStore.newPriceEntities != null && AppDataStore.newPriceEntities.size() > 0) {
            final String priceStr = AppDataStore.newPriceEntities.get(priceIndex).productPrice;
            newPriceText.setText(priceStr);
        }
    }

    /**
     * Handles the three order-panel views bound in bindBottomViews. The limit and close cases read
     * selectedOrder, so they expect refreshOrderInfo to have found an order.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_trade_details_orderLayout:
                if (selectedOrder != null) {
                    Intent intent = new Intent(ApplicationEntrance.getInstance(), OrderDetails.class);
                    intent.putExtra("order", selectedOrder);
                    context.startActivity(intent);
                }
                break;
            case R.id.tv_trade_details_limit:
                if (!selectedOrder.is58) {
                    profitDialog.setMListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Limits are stored as fractions while the dialog reports whole
                            // percents, so each side is compared after multiplying by 100; for
                            // example, toplimit 0.2 equals progress 20 and sends nothing. Only
                            // changed sides are sent, each as its own request.
                            if (selectedOrder.bottomlimit * 100 != profitDialog.getLoseProgress()) {
                                updateLimit(selectedOrder, profitDialog.getLoseProgress(), "bottomLimit", ApiUrls.positionBottomLimitUrl);
                            }
                            if (selectedOrder.toplimit * 100 != profitDialog.getWinProgress()) {
                                updateLimit(selectedOrder, profitDialog.getWinProgress(), "topLimit", ApiUrls.positionTopLimitUrl);
                            }
                            profitDialog.dismiss();
                        }
                    });
                    profitDialog.show();
                    profitDialog.setData(selectedOrder.buymoney, selectedOrder.buydirection, selectedOrder.toplimit,
                            selectedOrder.bottomlimit, 0);
                }
                break;
            case R.id.tv_trade_details_tuiOrder:
                // There are two confirmation paths. For an is58 order at or below zero profit, a
                // dialog with a description is shown and its dismiss callback closes the order;
                // otherwise a confirm button does it. Both record whether there is profit to
                // report and register the socket result listener before sending the close request.
                if (selectedOrder.is58 && selectedOrder.plamount <= 0) {
                    closeOutDialog.showDetailsWithDesc(selectedOrder.name, selectedOrder.productPrice, selectedOrder.goodsPrice, selectedOrder.plamount, 0, new TuiOrderDescDialog.DismissCallback() {
                        @Override
                        public void onDismiss() {
                            if (selectedOrder.plamount > 0) {
                                refundFlag = true;
                                refundAmount = selectedOrder.plamount;
                            } else {
                                refundFlag = false;
                                refundAmount = 0;
                            }
                            showResultDialog(selectedOrder.is58);
                            refundOrder(selectedOrder);
                        }
                    });
                } else {
                    closeOutDialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeOutDialog.dismiss();
                            if (selectedOrder.plamount > 0) {
                                refundFlag = true;
                                refundAmount = selectedOrder.plamount;
                            } else {
                                refundFlag = false;
                                refundAmount = 0;
                            }
                            showResultDialog(selectedOrder.is58);
                            refundOrder(selectedOrder);
                        }
                    });
                    closeOutDialog.show();
                    closeOutDialog.showDetails(selectedOrder.name, selectedOrder.productPrice, selectedOrder.goodsPrice, selectedOrder.plamount, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the order socket listener, leaving onOrderCreated empty. The close handler posts
     * through limitText so the dialogs and the reload run on the UI thread. It reads refundFlag
     * and refundAmount as they stand when the result arrives, picks a profit-share, eligibility or
     * order-result dialog, then reloads orders.
     */
    public void showResultDialog(final boolean is58) {
        OrderSocketClient.setListener(new OrderSocketClient.OrderSocketListener() {
            @Override
            public void onOrderCreated(String order) {
            }

            @Override
            public void onOrderClosed(String result) {
                limitText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (is58) {
                            if (refundFlag) {
                                allDialog.showProfitShare(refundAmount);
                            } else {
                                allDialog.checkEligibility();
                            }
                        } else {
                            UserEntity userEntity = UserPreferences.getUser(ApplicationEntrance.getInstance());
                            if (refundFlag) {
                                allDialog.showProfitShare(refundAmount);
                            } else {
                                // Without profit on an order whose is58 flag is false, the result
                                // dialog variant depends on the stored user's isRecharge value: 4
                                // when it is above zero, otherwise 1.
                                if (userEntity.isRecharge > 0) {
                                    allDialog.showOrderResult(4, 0);
                                } else {
                                    allDialog.showOrderResult(1, 0);
                                }
                            }
                        }
                        loadOrders();
                    }
                });
            }
        });
    }

    /**
     * Sends one limit change for an order. limitKey is the form field name and url the endpoint,
     * so this one method serves both stop-profit and stop-loss. A successful response reloads
     * orders to refresh the limit label.
     */
    private void updateLimit(Order order, int limitRatio, String limitKey, String url) {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("orderId", order.orderid + "")
                .add("area", order.area + "")
                .add("mobileNum", UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum)
                .add(limitKey, limitRatio + "")
                .build();
        HttpClientManager.getInstance().sendRequest(url, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                loadOrders();
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Asks the server to close the order. The success callback does nothing here because the
     * result dialogs are driven by the socket listener set in showResultDialog; a failure shows
     * the server message.
     */
    private void refundOrder(Order order) {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("orderId", order.orderid + "")
                .add("area", order.area + "")
                .add("mobileNum", UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum)
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.positionCloseUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

}

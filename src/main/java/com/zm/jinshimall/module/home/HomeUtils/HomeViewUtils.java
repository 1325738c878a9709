/*
 * Builds and feeds the home screen's banner carousel, its horizontal strip of current prices and
 * its horizontal goods strip. The setup methods configure views and attach adapters that the
 * caller owns. The load methods send requests through HttpClientManager, then fill those adapters
 * and the shared lists in AppDataStore from each JSON response. With maskFlag 0, loadGoodsList
 * must fill AppDataStore.goodsListEntities before loadNewPrices runs, because a price is kept only
 * when a goods item matches it; updateGoodsOptions then reads both shared lists to pick the goods
 * for a selected price.
 */
package com.zm.jinshimall.module.home.HomeUtils;

import network.RequestParams;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.banner.Banner;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.adapter.AutoFlingBannerAdapter;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsAdapterNew;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsDetailAdapterNew;
import com.zm.jinshimall.module.home.entity.BannerEntity;
import com.zm.jinshimall.module.home.entity.CurrentPriceChangeEntity;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;

import de.greenrobot.event.EventBus;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own; all shared state lives in AppDataStore
 * and in the lists and adapters passed in.
 */
public class HomeViewUtils {

    //设置BANNER
    public static void setupBanner(View contentView, AutoFlingBannerAdapter bannerAdapter) {
        //顶部广告
        RelativeLayout bannerRegion = (RelativeLayout) contentView.findViewById(R.id.banner_region_ly_new);
        Context context = bannerRegion.getContext();
        Banner bannerNew = (Banner) bannerRegion.findViewById(R.id.home_banner_new);
        //按 750*250 的比例设置banner高度
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Multiplying before dividing keeps integer precision: a screen 1080 px wide gives 1080 *
        // 250 / 750 = 360 px of banner height.
        int height = screenWidth * 250 / 750;
        // The new params replace the banner's existing ones, so only full width and the computed
        // height are set here.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        bannerNew.setLayoutParams(layoutParams);
        bannerNew.setAdapter(bannerAdapter);
    }

    //加载广告
    public static void loadBannerData(final Banner banner, final AutoFlingBannerAdapter bannerAdapter) {
        Context context = banner.getContext();
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("columnType", "2")
                .build();
        // Only success is handled; the failure callback is empty, so a failed request leaves the
        // banner as it was.
        HttpClientManager.getInstance().sendRequest(ApiUrls.otherCfgColumnUrl, params, null, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Any parse error, such as a missing "data" array or a missing "picture" or
                    // "url" field, goes to the empty catch, and the banner keeps its previous
                    // slides.
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray jsonArray = jsonObj.getJSONArray("data");

                    List<BannerEntity> bannerEntities = new ArrayList<>();
                    // An empty array leaves the adapter and the indicator untouched and does not
                    // start auto fling.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        bannerEntities.clear();
                        BannerEntity bannerModel = null;
                        JSONObject bannerObj = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bannerObj = jsonArray.getJSONObject(i);
                            bannerModel = new BannerEntity();
                            // The picture address is trimmed because whitespace around it would
                            // end up in the image URL.
                            bannerModel.photoUrl = bannerObj.getString("picture").trim();
                            bannerModel.url = bannerObj.getString("url");
                            bannerEntities.add(bannerModel);
                        }
                        bannerAdapter.setData(bannerEntities);
                        // The indicator is sized to the new slide count before auto fling starts,
                        // so the dots match the slides being cycled.
                        banner.setupIndicator(bannerEntities.size(), 35, 0);
                        banner.startAutoFling();
                    }
                } catch (Exception e) {
                    // 加載數據失敗
                }
            }

            @Override
            public void onFailure2(String statusCode, String errorMsg) {
            }
        });
    }

    //设置横向List
    public static void setupNewPriceList(View contentView, RecyclerView recyclerView, RHomeGoodsAdapterNew goodsAdapter, List<NewPriceEntity> newPriceEntities) {
        Context context = contentView.getContext();
        //实时行情固定大小
        recyclerView.setHasFixedSize(true);
        //横向排列
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Horizontal orientation makes the prices scroll sideways as tabs, each tab sized later by
        // setItemWidth in loadNewPrices.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(goodsAdapter);
        // The first tab starts selected, which matches updateGoodsOptions being asked for position
        // 0.
        goodsAdapter.setSelectedPosition(0);
    }

    //加载横向数据
    public static void loadNewPrices(Context context, final RHomeGoodsAdapterNew goodsAdapter, final List<NewPriceEntity> newPriceEntities) {

        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .build();
        // Uses the variant that reports errors, unlike the banner and goods requests; the failure
        // callback below is still empty.
        HttpClientManager.getInstance().sendRequestShowingErrors(ApiUrls.currPriceUrl, params, null, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        List<NewPriceEntity> models = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject priceObject = jsonArray.getJSONObject(i);
                            NewPriceEntity newPriceModel = new NewPriceEntity();
                            newPriceModel.high = priceObject.getString("high");
                            newPriceModel.low = priceObject.getString("low");
                            newPriceModel.productPrice = priceObject.getString("productPrice");
                            // getInt, getLong and getString throw when a field is missing or has
                            // the wrong type, so one bad item drops the whole response and leaves
                            // every list unchanged.
                            newPriceModel.productId = priceObject.getInt("productId");
                            newPriceModel.UpDown = priceObject.getInt("UpDown");
                            newPriceModel.time = priceObject.getLong("time");
                            newPriceModel.isOpen = priceObject.getString("isOpen");
                            /// pageIndex 为 0 时只保留对应商品名称不含“金”的行情
                            if (AppDataStore.maskFlag == 0) {
                                // A price is added once, however many goods items share its
                                // productId.
                                for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                                    if (newPriceModel.productId == AppDataStore.goodsListEntities.get(j).productId && (!AppDataStore.goodsListEntities.get(j).name.contains("金"))) {
                                        models.add(newPriceModel);
                                        break;
                                    }
                                }
                            } else {
                                models.add(newPriceModel);
                            }
                        }
                        //当前行情列表
                        newPriceEntities.clear();
                        newPriceEntities.addAll(models);
                        // Both branches leave AppDataStore.newPriceEntities holding exactly the
                        // items in models.
                        if (AppDataStore.newPriceEntities.size() == 0) {
                            AppDataStore.newPriceEntities.addAll(models);
                        } else {
                            AppDataStore.newPriceEntities.clear();
                            AppDataStore.newPriceEntities.addAll(models);
                        }

                        // Subscribers get the filtered list itself, posted before the price-change
                        // check below.
                        EventBus.getDefault().post(models);
                        /**
                         * 任一行情的 UpDown 不为 0 时，发送价格变化通知
                         * */
                        for (int i = 0; i < models.size(); i++) {
                            if (models.get(i).UpDown != 0) {
                                EventBus.getDefault().post(new CurrentPriceChangeEntity("1"));
                                break;
                            }
                        }

                        int tabWidth = 0;
                        if (newPriceEntities.size() > 0) {
                            // When AccessController.getContext() returns null, tabWidth stays 0
                            // and the divisions below keep it 0.
                            if (null != AccessController.getContext()) {
                                tabWidth = ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance());
                            }

                            // On a 1080 px screen, more than three prices gives (1080 / 7) * 2 =
                            // 154 * 2 = 308 px per tab, so about three and a half are visible.
                            // Three or fewer share the width equally, for example 1080 / 3 = 360
                            // px. Dividing by the size is reached only when the size is above
                            // zero.
                            if (newPriceEntities.size() > 3) {
                                tabWidth = (tabWidth / 7) * 2;
                            } else {
                                tabWidth = tabWidth / newPriceEntities.size();
                            }
                        }
                        // Width is set before notifyDataSetChanged so the items are rebound with
                        // the new width.
                        goodsAdapter.setItemWidth(tabWidth);
                        goodsAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure2(String statusCode, String errorMsg) {
            }
        }, false);
    }

    //设置列表
    public static void setupGoodsList(View contentView, RecyclerView recyclerView, RHomeGoodsDetailAdapterNew
            goodsDetailAdapterNew, List<GoodsListEntity> goodsEntities) {
        Context context = contentView.getContext();
        //实时行情固定大小
        recyclerView.setHasFixedSize(true);
        //横向排列
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(goodsDetailAdapterNew);
    }

    //加载列表
    public static void loadGoodsList(final Context context) {
        RequestParams requestParams = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .build();
        // This overload takes no extra argument between the params and the callback, and its
        // failure callback is empty.
        HttpClientManager.getInstance().sendRequest(ApiUrls.goodsListUrl, requestParams, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject jsonObject = jsonObj.getJSONObject("data");
                    List<GoodsListEntity> models = new ArrayList();
                    // Each key of the "data" object becomes the item's type, which
                    // updateGoodsOptions later matches against the "-P" and "-C" suffixes.
                    for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        JSONObject goodsObject = jsonObject.getJSONObject(key);
                        GoodsListEntity detailModel = new GoodsListEntity();
                        detailModel.type = key;
                        // Fields are read through DateUtils opt helpers, but endTime uses getLong,
                        // which throws a JSONException when it is absent and ends parsing.
                        detailModel.area = DateUtils.optString(goodsObject, "area");
                        detailModel.productId = DateUtils.optInt(goodsObject, "productId");
                        detailModel.worthPrice = DateUtils.optDouble(goodsObject, "worthPrice");
                        detailModel.price = DateUtils.optDouble(goodsObject, "price");
                        String productPic = DateUtils.optString(goodsObject, "productPic");
                        int length = productPic.length();
                        String replaceStr = DateUtils.optString(goodsObject, "productPic");
                        if (length > 0) {
                            // 将图片地址末尾 11 个字符替换为 h_500,w_500
                            replaceStr = replaceStr.replace(replaceStr.substring(length - 11, length), "h_500,w_500");
                        }
                        detailModel.productPic = replaceStr;
                        detailModel.fee = DateUtils.optDouble(goodsObject, "fee");
                        detailModel.name = DateUtils.optString(goodsObject, "name");
                        detailModel.repertoryStatus = DateUtils.optString(goodsObject, "repertoryStatus");
                        detailModel.endTime = goodsObject.getLong("endTime");
                        detailModel.closePrice = DateUtils.optString(goodsObject, "closePrice");
                        detailModel.detailPic = DateUtils.optString(goodsObject, "detailPic");
                        detailModel.lastPrice = DateUtils.optString(goodsObject, "lastPrice");
                        detailModel.quoteName = DateUtils.optString(goodsObject, "quoteName");
                        /// pageIndex 为 0 时屏蔽名称含“金”的商品
                        if (AppDataStore.maskFlag == 0) {
                            if (!detailModel.name.contains("金")) {
                                models.add(detailModel);
                            }
                        } else {
                            models.add(detailModel);
                        }
                    }
                    // The shared list is replaced only after the whole loop succeeds, so a
                    // JSONException leaves its previous contents in place.
                    AppDataStore.goodsListEntities.clear();
                    AppDataStore.goodsListEntities.addAll(models);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure2(String statusCode, String errorMsg) {


            }
        });
    }

    /**
     * Fills goodsEntities with the goods family of the price tab at position, then resizes the
     * detail adapter's items. It reads AppDataStore.newPriceEntities and goodsListEntities, so
     * both loads must have finished first.
     */
    public static void updateGoodsOptions(Context context, int position, RHomeGoodsDetailAdapterNew goodsDetailAdapterNew, List<GoodsListEntity> goodsEntities) {
        // When position is out of range or no goods are loaded, goodsEntities is not cleared and
        // keeps its old items, but the item width below is still recomputed.
        if (null != AppDataStore.newPriceEntities && AppDataStore.newPriceEntities.size() > position) {
            if (AppDataStore.goodsListEntities != null && AppDataStore.goodsListEntities.size() > 0) {
                goodsEntities.clear();
                int productId = AppDataStore.newPriceEntities.get(position).productId;
                for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                    // The type of a goods item that shares the selected productId picks the
                    // family. "XAU-P" lists every item whose type contains "XAU-C", "LMCADS03-P"
                    // lists "LMCADS03-C" items, and "XAG-P" lists "XAG-C" items; any other type
                    // adds nothing.
                    if (productId == AppDataStore.goodsListEntities.get(j).productId) {
                        String type = AppDataStore.goodsListEntities.get(j).type;
                        // 金(XAU-P)：取类型包含 XAU-C 的商品
                        if (type.contains("XAU-P")) {
                            for (int k = 0; k < AppDataStore.goodsListEntities.size(); k++) {
                                if (AppDataStore.goodsListEntities.get(k).type.contains("XAU-C")) {
                                    goodsEntities.add(AppDataStore.goodsListEntities.get(k));
                                }
                            }
                        }
                        // 铜(LMCADS03-P)：取类型包含 LMCADS03-C 的商品
                        else if (type.contains("LMCADS03-P")) {
                            for (int k = 0; k < AppDataStore.goodsListEntities.size(); k++) {
                                if (AppDataStore.goodsListEntities.get(k).type.contains("LMCADS03-C")) {
                                    goodsEntities.add(AppDataStore.goodsListEntities.get(k));
                                }
                            }
                        }
                        // 银(XAG-P)：取类型包含 XAG-C 的商品
                        else if (type.contains("XAG-P")) {
                            for (int k = 0; k < AppDataStore.goodsListEntities.size(); k++) {
                                if (AppDataStore.goodsListEntities.get(k).type.contains("XAG-C")) {
                                    goodsEntities.add(AppDataStore.goodsListEntities.get(k));
                                }
                            }
                        }
                    }
                }
            }
        }
        int tabWidth = 0;
        if (goodsEntities.size() > 0) {
            if (null != AccessController.getContext()) {
                tabWidth = ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance());
                // On a 1080 px screen at density 3, 30dp is 90 px, leaving 990 px, so the division
                // below gives 330 px per item.
                tabWidth = tabWidth - (int) context.getResources().getDimension(R.dimen.dimen_30dp);
            }

            if (goodsEntities.size() > 0) {
                // Dividing by 3 fits three goods across the screen whatever their count.
                tabWidth = tabWidth / 3;
            }
        }
        // An empty goodsEntities yields width 0, which is still passed to the adapter before the
        // refresh.
        goodsDetailAdapterNew.setItemWidth(tabWidth);
        goodsDetailAdapterNew.notifyDataSetChanged();
    }

    /**
     * 启动 自动轮播
     */
    public static void startBannerAutoFling(View contentView) {
        // The banner is looked up directly in contentView rather than through the banner region
        // used by setupBanner, so the id must be reachable from contentView.
        Banner bannerNew = (Banner) contentView.findViewById(R.id.home_banner_new);
        bannerNew.startAutoFling();
    }

    /**
     * 停止自动轮播
     */
    public static void stopBannerAutoFling(View contentView) {
        // Pairs with startBannerAutoFling, so the carousel can be paused when the screen is hidden
        // and resumed later.
        Banner bannerNew = (Banner) contentView.findViewById(R.id.home_banner_new);
        bannerNew.stopAutoFling();
    }
}

/*
 * Static helpers for the home screen. They lay out the banner and the horizontal price and goods
 * rows, and fetch banner, current price, goods list and open price data from the server into views
 * and shared lists in AppDataStore. loadGoodsList fills AppDataStore.goodsListEntities. When
 * AppDataStore.maskFlag is 0, loadNewPrices and loadOpenPrices use that list as a filter, and
 * refreshGoodsDetail reads it to pick related goods, so the goods list needs to arrive before
 * those responses. loadNewPrices fills AppDataStore.newPriceEntities, and setupKLineTabs,
 * updateTabPrices and refreshGoodsDetail index into it by position and match it to
 * AppDataStore.openPriceEntities by productId. All four requests have empty failure callbacks and
 * catch JSON errors, so a bad response mostly leaves earlier data in place.
 */
package com.zm.jinshimall.module.home.HomeUtils;

import network.RequestParams;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.util.SharedPrefs;
import com.zm.jinshimall.auxiliary.widget.banner.Banner;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.adapter.AutoFlingBannerAdapter;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsAdapter;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsDetailAdapter;
import com.zm.jinshimall.module.home.entity.BannerEntity;
import com.zm.jinshimall.module.home.entity.CurrentPriceChangeEntity;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.home.entity.OpenPriceEntity;
import com.zm.jinshimall.module.trade.kline.KLineRegionFragment;

import de.greenrobot.event.EventBus;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataHelper {

    //设置轮播图
    public static void setupBanner(View view, AutoFlingBannerAdapter adapter) {

        RelativeLayout bannerRegion = (RelativeLayout)view.findViewById(R.id.banner_region_ly);
        Context ctx = bannerRegion.getContext();
        Banner banner = (Banner)bannerRegion.findViewById(R.id.home_banner);
        ImageView serviceIcon = (ImageView)bannerRegion.findViewById(R.id.home_service_iv);

        //按屏幕宽度的 250/750 计算 Banner 的高度
        int width = ScreenUtils.getScreenWidth(ctx); //屏幕宽度
        // Height keeps a 250:750 ratio to the screen width, multiplied before dividing to keep
        // integer precision; a 1080 px wide screen gives 1080 * 250 / 750 = 360 px.
        int bannerHeight = width * 250 / 750;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        banner.setLayoutParams(params);
        banner.setAdapter(adapter);
    }

    //设置轮播图数据
    public static void loadBannerData(final Banner banner, final AutoFlingBannerAdapter adapter) {
        Context ctx = banner.getContext();
        // Every request in this class sends the same key and token pair, both built from the
        // channel id kept in AppDataStore.
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(ctx))
                .add("token", AppDataStore.getEncodedChannelId(ctx))
                .add("columnType", "2")  //获取轮播图的固定参数
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.otherCfgColumnUrl, params,null,new HttpClientManager.ResultCallback(){
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<BannerEntity> bannerEntities = new ArrayList<>();
                    // Only a non-empty data array changes anything, so an empty response leaves
                    // the previous slides, indicator and auto-fling as they were.
                    if(jsonArray != null && jsonArray.length()>0){
                        bannerEntities.clear(); //先清空之前的数据
                        for (int i = 0; i<jsonArray.length(); i++){
                            JSONObject bannerObject = jsonArray.getJSONObject(i);
                            BannerEntity bannerEntity = new BannerEntity();
                            // getString throws when picture or url is missing; the catch then
                            // drops the whole response, not just this entry.
                            bannerEntity.photoUrl=bannerObject.getString("picture").trim(); //去掉前后所有空格
                            bannerEntity.url=bannerObject.getString("url");
                            bannerEntities.add(bannerEntity);
                        }
                        adapter.setData(bannerEntities);
                        // The indicator is sized to the number of entries just handed to the
                        // adapter, so there is one dot per slide before auto-fling starts.
                        banner.setupIndicator(bannerEntities.size(), 35, 0);
                        banner.startAutoFling(); //开启轮播图
                    }
                } catch (Exception e) {

                }
            }
            @Override
            public void onFailure2(String errorCode, String message) {

            }
        });
    }


    //设置最新价格行情
    public static void setupNewPriceList(
            View view,
            RecyclerView recyclerView,
            RHomeGoodsAdapter adapter,
            List<NewPriceEntity> newPriceEntities) {
        Context ctx = view.getContext();
        // Item widths are not set here; loadNewPrices sets them through setItemWidth once prices
        // arrive.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // 初始，主动将选中位置置为0
        adapter.setSelectedPosition(0);
    }

    //最新价格行情列表
    public static void loadNewPrices(Context context,final RHomeGoodsAdapter adapter, final List<NewPriceEntity> newPriceEntities) {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .build();
        HttpClientManager.getInstance().sendRequestShowingErrors(ApiUrls.currPriceUrl, params,null,new HttpClientManager.ResultCallback(){
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // An empty data array leaves both the caller's list and
                    // AppDataStore.newPriceEntities unchanged.
                    if(jsonArray != null && jsonArray.length()>0){
                        List<NewPriceEntity> list = new ArrayList<>();
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject priceObject = jsonArray.getJSONObject(i);
                            NewPriceEntity newPriceEntity = new NewPriceEntity();
                            newPriceEntity.high = DateUtils.optString(priceObject, "high");
                            newPriceEntity.low = DateUtils.optString(priceObject, "low");
                            newPriceEntity.productPrice = DateUtils.optString(priceObject, "productPrice");//最新价
                            newPriceEntity.productId = DateUtils.optInt(priceObject,"productId");//商品id
                            newPriceEntity.UpDown=DateUtils.optInt(priceObject,"UpDown");
                            // getLong throws when time is missing, and the outer catch then
                            // discards the whole response.
                            newPriceEntity.time = priceObject.getLong("time");
                            newPriceEntity.isOpen=DateUtils.optString(priceObject,"isOpen");
                            // On page 0 a price is kept only if goodsListEntities holds a matching
                            // productId whose name lacks "金". If loadGoodsList has not filled that
                            // list yet, nothing is kept. A price is added once, however many
                            // goods entries match.
                            if(AppDataStore.maskFlag==0){
                                for(int j=0;j<AppDataStore.goodsListEntities.size();j++){
                                    if(newPriceEntity.productId==AppDataStore.goodsListEntities.get(j).productId && !AppDataStore.goodsListEntities.get(j).name.contains("金")){
                                        list.add(newPriceEntity);
                                        break;
                                    }
                                }
                            }else {
                                list.add(newPriceEntity);
                            }
                        }
                        // The caller's list is refilled in place, so anything holding the same
                        // List reference sees the new prices.
                        newPriceEntities.clear();
                        newPriceEntities.addAll(list);
                        // Both branches leave the shared list equal to list; the size test only
                        // skips clearing a list that is already empty.
                        if(AppDataStore.newPriceEntities.size()==0){
                            AppDataStore.newPriceEntities.addAll(list);
                        }else {
                            AppDataStore.newPriceEntities.clear();
                            AppDataStore.newPriceEntities.addAll(list);
                        }

                        // The filtered list itself is posted; its entries are the same objects now
                        // held by both lists above.
                        EventBus.getDefault().post(list);

                        // At most one CurrentPriceChangeEntity("1") is posted per response, and
                        // only when some price has a nonzero UpDown.
                        for(int i=0;i<list.size();i++){
                            if(list.get(i).UpDown!=0){
                                EventBus.getDefault().post(new CurrentPriceChangeEntity("1"));
                                break;
                            }
                        }
                        int itemWidth = 0;
                        if (newPriceEntities.size() > 0) {
                            int width = 0;
                            if (AccessController.getContext() != null) {
                                width = ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance());
                            }
                            // Integer division throughout. With a 1080 px screen, more than three
                            // items get 1080 / 7 * 2 = 154 * 2 = 308 px each, three items get 360
                            // and two get 540. If the check above fails, width stays 0 and so does
                            // the item width.
                            itemWidth = (newPriceEntities.size() > 3) ? width / 7 * 2: width / newPriceEntities.size();
                        }
                        adapter.setItemWidth(itemWidth);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }

            }
            @Override
            public void onFailure2(String errorCode, String message) {

            }
        },false);
    }

    //行情走势图
    public static void setupGoodsDetailList(
            View view,
            RecyclerView recyclerView,
            RHomeGoodsDetailAdapter adapter,
            List<GoodsListEntity> goodsListEntities) {
        Context ctx = view.getContext();
        // Item widths for this row are set later by refreshGoodsDetail.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // 初始，主动将选中位置置为0
        adapter.setSelectedPosition(0);
    }

    public static void loadGoodsList(final Context context) {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.goodsListUrl, params, new HttpClientManager.ResultCallback(){
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // data is an object keyed by type code; each key becomes goodsListEntity.type,
                    // which refreshGoodsDetail matches against its -P and -C codes.
                    JSONObject data = jsonObject.getJSONObject("data");
                    List<GoodsListEntity> list = new ArrayList<>();
                    Iterator it = data.keys();
                    while (it.hasNext()){
                        String key=(String)it.next();
                        JSONObject goodsObject = data.getJSONObject(key);
                        GoodsListEntity goodsListEntity = new GoodsListEntity();
                        goodsListEntity.type = key;
                        goodsListEntity.area = DateUtils.optString(goodsObject,"area");
                        goodsListEntity.productId = DateUtils.optInt(goodsObject,"productId");
                        goodsListEntity.worthPrice = DateUtils.optDouble(goodsObject,"worthPrice");
                        goodsListEntity.price = DateUtils.optDouble( goodsObject,"price");
                        // 处理图片url,用来改变图片的大小
                        String productPic = DateUtils.optString(goodsObject,"productPic");
                        // The last 11 characters of the URL are taken, and every occurrence of
                        // that text is replaced with h_500,w_500; an empty productPic is stored
                        // unchanged.
                        int len = productPic.length();
                        if (len > 0) {
                            String tail = productPic.substring(len - 11, len);
                            productPic=productPic.replace(tail, "h_500,w_500");
                        }
                        goodsListEntity.productPic = productPic;
                        goodsListEntity.fee = DateUtils.optDouble(goodsObject,"fee");
                        goodsListEntity.name = DateUtils.optString(goodsObject,"name");
                        goodsListEntity.repertoryStatus=DateUtils.optString(goodsObject,"repertoryStatus");
                        // getLong throws when endTime is missing, abandoning the whole parse.
                        goodsListEntity.endTime=goodsObject.getLong("endTime");
                        goodsListEntity.closePrice=DateUtils.optString(goodsObject,"closePrice");
                        goodsListEntity.detailPic=DateUtils.optString(goodsObject,"detailPic");
                        goodsListEntity.lastPrice=DateUtils.optString(goodsObject,"lastPrice");
                        goodsListEntity.quoteName=DateUtils.optString(goodsObject,"quoteName");
                        // With maskFlag 0, goods whose name contains 金 are dropped here, so price
                        // lookups against this list never find their productIds.
                        if(AppDataStore.maskFlag==0){
                            if(!goodsListEntity.name.contains("金")){
                                list.add(goodsListEntity);
                            }
                        }else {
                            list.add(goodsListEntity);
                        }
                    }

                    // The shared list is replaced only after the whole response parses, so a
                    // failed parse leaves the previous goods in place.
                    AppDataStore.goodsListEntities.clear();//先清空之前的数据
                    AppDataStore.goodsListEntities.addAll(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure2(String errorCode, String message) {

            }
        });
    }

    //调用行情走势图
    public static void refreshGoodsDetail(Context context, int position, RHomeGoodsDetailAdapter adapter, List<GoodsListEntity> goodsListEntities) {
        // position must have a price in AppDataStore.newPriceEntities and the goods list must be
        // non-empty. Otherwise goodsListEntities keeps its old contents and only the item width is
        // recomputed from them.
        if (AppDataStore.newPriceEntities != null
                && AppDataStore.newPriceEntities.size() > position &&
                AppDataStore.goodsListEntities != null
                        && AppDataStore.goodsListEntities.size() > 0) {
            goodsListEntities.clear();

            // For each goods entry with the selected productId, a type containing XAU-P collects
            // every goods entry whose type contains XAU-C. LMCADS03-P and XAG-P pair with their -C
            // codes in the same way, and other types add nothing. Each matching entry runs its own
            // scan, so two matches add the group twice.
            int productId = AppDataStore.newPriceEntities.get(position).productId;
            for (int i = 0; i < AppDataStore.goodsListEntities.size(); i++){
                if (productId == AppDataStore.goodsListEntities.get(i).productId) {
                    String type = AppDataStore.goodsListEntities.get(i).type;
                    if (type.contains("XAU-P")) {
                        for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                            if (AppDataStore.goodsListEntities.get(j).type.contains("XAU-C")) {
                                goodsListEntities.add(AppDataStore.goodsListEntities.get(j));
                            }
                        }
                    } else if (type.contains("LMCADS03-P")) {
                        for (int k = 0; k < AppDataStore.goodsListEntities.size(); k++) {
                            if (AppDataStore.goodsListEntities.get(k).type.contains("LMCADS03-C")) {
                                goodsListEntities.add(AppDataStore.goodsListEntities.get(k));
                            }
                        }
                    } else if (type.contains("XAG-P")) {
                        for (int l = 0; l < AppDataStore.goodsListEntities.size(); l++) {
                            if (AppDataStore.goodsListEntities.get(l).type.contains("XAG-C")) {
                                goodsListEntities.add(AppDataStore.goodsListEntities.get(l));
                            }
                        }
                    }
                }
            }
        }

        // With at least one entry the width is a third of the screen, e.g. 1080 / 3 = 360 px; with
        // none it is 0.
        int width = 0;
        if (goodsListEntities.size() > 0) {

            if (AccessController.getContext() != null) {
                width = ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance());
            }

            if (goodsListEntities.size() > 0) {
                width = width / 3;
            }
        }
        adapter.setItemWidth(width);
        adapter.notifyDataSetChanged();
    }




    //最高最低价K线
    public static void setupKLineTabs(
            View view,
            FragmentHostTabGroup tabGroup,
            Fragment fragment,
            TextView highText,
            TextView lowText,
            TextView openText,
            TextView closeText) {
        Context ctx = view.getContext();
        // Header texts come from the open price whose productId equals that of the first current
        // price, and tab 0 is selected; if nothing matches, the texts keep their previous values.
        if (AppDataStore.newPriceEntities.size() > 0 && AppDataStore.openPriceEntities.size() > 0 && AppDataStore.openPriceEntities.size() > 0) {
            int productId = AppDataStore.newPriceEntities.get(0).productId;
            for (int i = 0; i < AppDataStore.openPriceEntities.size(); i++){
                if(AppDataStore.openPriceEntities.get(i).productId==productId){
                    tabGroup.setCurrentTab(0);
                    highText.setText("最高: " +AppDataStore.openPriceEntities.get(i).high);
                    lowText.setText("最低: " +AppDataStore.openPriceEntities.get(i).low);
                    openText.setText("今开: " +AppDataStore.openPriceEntities.get(i).open);
                    closeText.setText("昨收: " +AppDataStore.openPriceEntities.get(i).close);
                }
            }
        }

        // 设置FragmentTabGroup的高度
        tabGroup.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ScreenUtils.getScreenWidth(ctx),
                        ScreenUtils.getScreenWidth(ctx) * 680 / 750));
        tabGroup.setup(fragment, 1);
        // One tab is added per current price, in list order, so tab i matches price position i as
        // updateTabPrices assumes; an empty price list adds no tabs.
        for (NewPriceEntity newPriceEntity : AppDataStore.newPriceEntities) {
            Bundle args = new Bundle();
            // The productId reaches the K-line fragment as a string under extra_type_code.
            args.putString("extra_type_code", newPriceEntity.productId + "");
            tabGroup.addTab(KLineRegionFragment.class, args);
        };
    }

    //更新最高最低价K线
    public static void updateTabPrices(
            FragmentHostTabGroup tabGroup,
            int position,
            TextView highText,
            TextView lowText,
            TextView openText,
            TextView closeText) {
        // position must be a valid index into AppDataStore.newPriceEntities, because only
        // non-emptiness is checked. The tab and texts change only when an open price matches and
        // the group already has more than position tabs.
        if (AppDataStore.newPriceEntities.size() > 0 && AppDataStore.openPriceEntities.size() > 0) {
            int productId = AppDataStore.newPriceEntities.get(position).productId;
            for (int i = 0; i < AppDataStore.openPriceEntities.size(); i++){
                if(AppDataStore.openPriceEntities.get(i).productId==productId && tabGroup.getCount() > position ){
                    tabGroup.setCurrentTab(position);
                    highText.setText("最高: " +AppDataStore.openPriceEntities.get(i).high);
                    lowText.setText("最低: " +AppDataStore.openPriceEntities.get(i).low);
                    openText.setText("今开: " +AppDataStore.openPriceEntities.get(i).open);
                    closeText.setText("昨收: " +AppDataStore.openPriceEntities.get(i).close);
                }
            }
        }
    }

    //最高最低价列表
    public static void loadOpenPrices(final Context context) {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.openPriceUrl, params, new HttpClientManager.ResultCallback(){
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The list is cleared before the loop, so a JSON error partway leaves only the
                    // entries parsed so far.
                    AppDataStore.openPriceEntities.clear();//先清空之前的数据
                    // 迭代
                    for (Iterator it = data.keys(); it.hasNext(); ) {
                        String key = (String) it.next();
                        JSONObject priceObject = data.getJSONObject(key);
                        OpenPriceEntity openPriceEntity = new OpenPriceEntity();
                        // Keys of data are the product ids, parsed as ints to match productId in
                        // the other lists.
                        openPriceEntity.productId = Integer.parseInt(key);
                        openPriceEntity.high = DateUtils.optString(priceObject,"high");
                        openPriceEntity.low = DateUtils.optString(priceObject,"low");
                        openPriceEntity.open = DateUtils.optString(priceObject,"open");
                        openPriceEntity.close = DateUtils.optString(priceObject,"close");
                        openPriceEntity.last = DateUtils.optString(priceObject,"last");

                        // Each product's previous close is saved under "<productId>close", e.g.
                        // "12close" for product 12, with 0.0f when close is missing or empty. This
                        // runs before the mask filter, so filtered-out products are still stored.
                        if(openPriceEntity.close!=null && !openPriceEntity.close.isEmpty()){
                            SharedPrefs.saveFloat(ApplicationEntrance.getInstance(), openPriceEntity.productId + "close", Float.parseFloat(DateUtils.optString(priceObject, "close")));
                        }else {
                            SharedPrefs.saveFloat(ApplicationEntrance.getInstance(), openPriceEntity.productId + "close",  0.0f);
                        }

                        // Same maskFlag rule as loadNewPrices: at 0 an empty goods list lets no
                        // open price through.
                        if(AppDataStore.maskFlag==0){

                            for(int j=0;j<AppDataStore.goodsListEntities.size();j++) {
                                if (openPriceEntity.productId == AppDataStore.goodsListEntities.get(j).productId && !AppDataStore.goodsListEntities.get(j).name.contains("金")) {
                                    AppDataStore.openPriceEntities.add(openPriceEntity);
                                    break;
                                }
                            }
                        }else {
                            AppDataStore.openPriceEntities.add(openPriceEntity);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure2(String errorCode, String message) {

            }
        });
    }
    // 启动Banner轮播
    public static void startBanner(View v) {
        // The banner is looked up among v's descendants, so v must contain home_banner, as the
        // view passed to setupBanner does.
        Banner banner = (Banner)v.findViewById(R.id.home_banner);
        banner.startAutoFling(); //开启轮播图
    }

    // 停止Banner轮播
    public static void stopBanner(View v) {
        Banner banner = (Banner)v.findViewById(R.id.home_banner);
        banner.stopAutoFling(); //停止轮播图
    }

}

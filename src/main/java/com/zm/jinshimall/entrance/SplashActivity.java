/*
 * Shows a splash screen for two seconds while it sends form-POST requests whose parsed answers
 * fill the shared lists and the mask flag in AppDataStore, then opens MainActivity or
 * GuideActivity. The mask-flag answer sets AppDataStore.maskFlag and starts the tab request. While
 * that flag is 0, goods whose name contains a given character are dropped, and price entries are
 * kept only for the products that remain. When the goods answer arrives with the flag at 0, it
 * requests both price lists again so they can be filtered against the finished goods list. On
 * first use the class also builds a channel-name index and reports device details. Answers can
 * arrive in any order, and each parse reads maskFlag as it stands at that moment.
 */
package com.zm.jinshimall.entrance;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.sdk.AnalyticsHelper;
import com.zm.jinshimall.auxiliary.scheme.channel.ChannelProvider;
import com.zm.jinshimall.auxiliary.util.DeviceInfo;
import com.zm.jinshimall.auxiliary.util.SharedPrefs;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.home.entity.OpenPriceEntity;
import com.zm.jinshimall.module.home.entity.TabEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash entry screen. It holds no parsed data itself; every result is written to static fields of
 * AppDataStore or to SharedPrefs, so screens opened later read whatever has arrived by then.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Filled only by buildMarketIndexMap, and stays null until that runs; reportDevice depends on
     * it being built first.
     */
    private Map<String, Integer> marketIndexMap;
    /**
     * Order defines the numeric channel IDs: position i maps to i+1, so "meizu" is 1, "googlePlay"
     * is 2 and "zhitou" is 29.
     */
    private String[] marketNames = new String[]{
            "meizu", "googlePlay", "xiaomi", "huawei", "leShi",
            "jinLi", "oppo", "vivo", "lenovo","sanxing", "_360",
            "baidu","yingyongbao", "_91", "wandoujia", "dianXinTianYi",
            "yiDongMM", "lianTong", "muMaYi", "kuAn","androidshichang",
            "anzhi", "fengJi", "aiQiYi", "souGou","jubaoguanwang",
            "jubao", "zhitouguanwang","zhitou"};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // When the task already holds other activities and the launcher fired this
            // MAIN/LAUNCHER intent again, finishing at once brings the existing stack back instead
            // of restarting the splash flow. The return also skips every request below.
            if (!isTaskRoot()) {
                Intent intent=getIntent();
                if (intent!=null) {
                    String action = intent.getAction();
                    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                        finish();
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Starts the network loads and the delayed navigation before the first-use work, so the
        // splash timer runs whether or not the report succeeds.
        initAndNavigate();
        
        // The first-use flag is cleared only by reportDevice's success callback, so this block
        // repeats on every launch until one report succeeds.
        if (UserPreferences.isFirstUse(getApplicationContext())){
            try {
                // Must come before reportDevice, which looks up the current channel in
                // marketIndexMap. If the map were null, that lookup would throw, and the exception
                // would be swallowed by the catch below.
                buildMarketIndexMap();
                reportDevice();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    /**
     * Sends four requests without waiting for them, then navigates after a fixed delay. Answers
     * that arrive after the switch still update AppDataStore.
     */
    protected void initAndNavigate() {
        loadMaskFlag();
        loadGoodsList();
        loadOpenPrices();
        loadNewPrices();
        final SplashActivity activity = this;
        // new Handler() binds to the calling thread's looper, here the main thread, so the
        // Runnable runs on the UI thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                //判断是否是第一次开启
                if (SharedPrefs.getBoolean(activity, "sp_guide_key",
                        false)) {//不是第一次
                    startActivity(new Intent(activity, MainActivity.class));
                } else {//是第一次
                    startActivity(new Intent(activity, GuideActivity.class));
                }
                // Removes the splash from the back stack, so pressing back on the next screen does
                // not return here.
                finish();
            }

        }, 2000L);
    }

    /**
     * Sets maskFlag from the entry whose marketName equals this build's encoded channel ID. If no
     * entry matches, maskFlag keeps its previous value.
     */
    private void loadMaskFlag() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token",
                        AppDataStore.getEncodedChannelId(getApplicationContext()))
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.cfgFuncMaskUrl,
                params, new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getJSONArray throws JSONException when "data" is missing or not an
                            // array, so the null check never decides anything; an empty array
                            // skips both the match and loadTabsIfNeeded.
                            JSONArray jsonArray = jsonObject
                                    .getJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray
                                            .getJSONObject(i);
                                    String marketName = obj.getString("marketName");
                                    // Compared against each entry's marketName; the first match
                                    // wins and ends the loop.
                                    String currentChannelID=ChannelProvider
                                            .getEncodedChannelId(ApplicationEntrance.getInstance());
                                    if (currentChannelID.equals(marketName)) {
                                        AppDataStore.maskFlag = obj.getInt("maskFlag");
                                        break;
                                    }
                                }
                                // Runs after the scan whether or not an entry matched, so tabs
                                // load even when maskFlag keeps its previous value.
                                loadTabsIfNeeded();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure2(String code,
                                            String message) {
                    }
                });
    }

    /**
     * 网络请求接口加载tab
     */
    public void loadTabsIfNeeded(){
        // Both branches compare string literals: "2".equals("2") holds, so the first branch is
        // taken on every call and the maskFlag test in the second branch is never reached.
        if ("1".equals("2")|| "2".equals("2")){
            loadTabs();
        }else if ("3".equals("2") && AppDataStore.maskFlag == 1){
            loadTabs();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot leave the splash before
        // navigation happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isBaseBehaviorEnabled() {
        return false;
    }

    /**
     * 市场名称到渠道ID的映射
     */
    public void buildMarketIndexMap() {
        marketIndexMap = new HashMap<String, Integer>();
        for (int i = 0; i < marketNames.length; i++) {
            // The index is shifted by one so IDs start at 1; with 29 names the values run from 1
            // to 29. A repeated name would keep only its last index.
            marketIndexMap.put(marketNames[i], i+1);
        }
    }
    /**
     * 上报设备信息
     */
    public void reportDevice() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(this))
                .add("token", AppDataStore.getEncodedChannelId(this))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .add("channelId",String.valueOf(marketIndexMap.get(ChannelProvider
                        .getEncodedChannelId(getApplicationContext())))
                )
                .add("systemVersion", DeviceInfo.getOsVersion())
                .add("systemModel", DeviceInfo.getModel())
                .add("deviceBrand", DeviceInfo.getBrand())
                .build();

        Request request = new Request.Builder().url(ApiUrls.addDownloadUserUrl)
        .post(params).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // enqueue runs the call on OkHttp's worker threads. Both callbacks run after onCreate has
        // returned and may run after this activity has finished.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call,final IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs off the main thread, hence runOnUiThread. The first-use flag
                // is cleared only when response.isSuccessful() holds. A failure or any other response leaves
                // the flag set, so the report is sent again on the next launch.
                if (response != null && response.isSuccessful()) {
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserPreferences.setFirstUseDone(SplashActivity.this.getApplicationContext());
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the tab configuration with the fixed parameter tabStr "2" and rebuilds
     * AppDataStore.tabEntities from the answer.
     */
    private void loadTabs(){
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("tabStr", "2")
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.someCfgTabUrl,
                params, this, new HttpClientManager.ResultCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The list is cleared only when the answer holds at least one tab, so
                            // an empty answer keeps the tabs already stored.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                AppDataStore.tabEntities.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                                    TabEntity tab = new TabEntity();
                                    // getString and getInt throw when a key is missing. Parsing
                                    // then stops at that entry, and the list keeps the tabs added
                                    // before it.
                                    tab.tabName = jsonObj.getString("tabName");
                                    tab.tabType = jsonObj.getInt("tabType");
                                    tab.jumpUrl = jsonObj.getString("jumpUrl");
                                    tab.unselectedPicture = jsonObj.getString("unselectedPicture");
                                    tab.selectedPicture = jsonObj.getString("selectedPicture");
                                    tab.unselectedFontColor = jsonObj.getString("unselectedFontColor");
                                    tab.selectedFontColor = jsonObj.getString("selectedFontColor");

                                    AppDataStore.tabEntities.add(tab);
                                }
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

    /**
     * 获取实时价格
     */
    private void loadNewPrices() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.currPriceUrl, params, this, new HttpClientManager.ResultCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // Cleared before the length check, unlike loadTabs, so an answer with an empty
                    // "data" array leaves no prices at all.
                    AppDataStore.newPriceEntities.clear();

                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            NewPriceEntity entity = new NewPriceEntity();
                            entity.high = getJsonString(jsonObj, "high");
                            entity.low = getJsonString(jsonObj, "low");
                            entity.productPrice = getJsonString(jsonObj, "productPrice");
                            entity.productId = getJsonInt(jsonObj, "productId");
                            entity.UpDown = getJsonInt(jsonObj, "UpDown");
                            // getLong throws when "time" is missing. Parsing then stops, keeping
                            // only the entries added before this one.
                            entity.time = jsonObj.getLong("time");
                            entity.isOpen = getJsonString(jsonObj, "isOpen");

                            // While maskFlag is 0, an entry is kept only if its productId matches
                            // a goods entry whose name lacks the given character. If the goods
                            // list is still empty, nothing is kept until loadGoodsList requests
                            // prices again.
                            if (AppDataStore.maskFlag == 0){
                                for (int j = 0; j< AppDataStore.goodsListEntities.size(); j++){
                                    if (entity.productId == AppDataStore.goodsListEntities.get(j).productId && !AppDataStore.goodsListEntities.get(j).name.contains("\u91d1")){
                                        // The loop does not break, so a productId that appears in
                                        // two goods entries adds the same entity twice.
                                        AppDataStore.newPriceEntities.add(entity);
                                    }
                                }
                            }else {
                                AppDataStore.newPriceEntities.add(entity);
                            }
                        }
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

    /**
     * 获取开盘价信息
     */
    private void loadOpenPrices() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.openPriceUrl,
                params, this, new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject object = jsonObject.getJSONObject("data");
                            AppDataStore.openPriceEntities.clear();
                            // Each key is a product ID as text. For example, key "3" gives
                            // productId 3, and its object supplies high, low, open, close and
                            // last.
                            Iterator<String> keys = object.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject jsonObj = object.getJSONObject(key);

                                OpenPriceEntity opEntity = new OpenPriceEntity();
                                opEntity.productId = Integer.parseInt(key);
                                opEntity.high = getJsonString(jsonObj, "high");
                                opEntity.low = getJsonString(jsonObj, "low");
                                opEntity.open = getJsonString(jsonObj, "open");
                                opEntity.close = getJsonString(jsonObj, "close");
                                opEntity.last = getJsonString(jsonObj, "last");

                                // The close price is saved under the product ID followed by
                                // "close", for example "3close". An empty or null close stores 0
                                // under that key, so a stale value is overwritten.
                                if (opEntity.close != null && !"".equals(opEntity.close)){
                                    SharedPrefs.saveFloat(ApplicationEntrance.getInstance(),
                                            opEntity.productId + "close",
                                            Float.parseFloat(getJsonString(jsonObj, "close")));
                                }else {
                                    SharedPrefs.saveFloat(ApplicationEntrance.getInstance(),
                                            opEntity.productId + "close", 0);
                                }

                                // Same filter as in loadNewPrices; loadGoodsList loads both again
                                // once the goods are in.
                                if (AppDataStore.maskFlag == 0){
                                    for (int j = 0; j< AppDataStore.goodsListEntities.size(); j++){
                                        if (opEntity.productId == AppDataStore.goodsListEntities.get(j).productId
                                                && !AppDataStore.goodsListEntities.get(j).name.contains("\u91d1")){
                                            AppDataStore.openPriceEntities.add(opEntity);
                                        }
                                    }
                                }else {
                                    AppDataStore.openPriceEntities.add(opEntity);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure2(String code,
                                            String message) {
                    }
                });
    }

    /**
     * 获取商品列表接口
     */
    private void loadGoodsList() {

        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.goodsListUrl, params, this, new HttpClientManager.ResultCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = jsonObject.getJSONObject("data");
                    // Cleared before parsing, so an answer whose "data" object has no keys leaves
                    // the goods list empty.
                    AppDataStore.goodsListEntities.clear();
                    Iterator<String> keys = object.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject jsonObj = object.getJSONObject(key);

                        GoodsListEntity gEntity = new GoodsListEntity();
                        // The JSON key becomes the entity's type, and productId comes from inside
                        // the object, so two keys can share a product.
                        gEntity.type = key;
                        gEntity.area = getJsonString(jsonObj,"area");
                        gEntity.productId = getJsonInt(jsonObj, "productId");
                        gEntity.worthPrice = getJsonDouble(jsonObj, "worthPrice");
                        gEntity.price = getJsonDouble(jsonObj, "price");

                        // The picture string is read twice, once for its length and once for its
                        // value, and an empty string is left unchanged.
                        int picLength = getJsonString(jsonObj, "productPic").length();
                        String productPic = getJsonString(jsonObj, "productPic");
                        if (picLength > 0){
                            // Replaces the last 11 characters with the 11-character "h_500,w_500".
                            // For example, a picture ending in "h_120,w_120" ends in "h_500,w_500"
                            // afterward.
                            String targetProductPic = productPic.substring
                                    (picLength-11,picLength);
                            productPic = productPic.replace(targetProductPic,"h_500,w_500");
                        }
                        gEntity.productPic = productPic;
                        gEntity.fee = getJsonDouble(jsonObj, "fee");
                        gEntity.name = getJsonString(jsonObj, "name");
                        gEntity.repertoryStatus = getJsonString(jsonObj, "repertoryStatus");
                        // getLong throws when "endTime" is missing. That stops the loop, and the
                        // price reloads below are never sent.
                        gEntity.endTime = jsonObj.getLong("endTime");
                        gEntity.closePrice = getJsonString(jsonObj, "closePrice");
                        gEntity.detailPic = getJsonString(jsonObj, "detailPic");
                        gEntity.lastPrice = getJsonString(jsonObj, "lastPrice");
                        gEntity.quoteName = getJsonString(jsonObj, "quoteName");

                        // While maskFlag is 0, goods whose name contains the given character are
                        // left out. The price filters depend on this, since they match only the
                        // goods that remain.
                        if (AppDataStore.maskFlag == 0){
                            if (!gEntity.name.contains("\u91d1")){
                                AppDataStore.goodsListEntities.add(gEntity);
                            }
                        }else {
                            AppDataStore.goodsListEntities.add(gEntity);
                        }
                    }
                    // With the mask on, the price lists keep only the goods' products, so they are
                    // loaded again once the goods are here, whichever answer came first.
                    if (AppDataStore.maskFlag == 0) {
                        // These calls do not call loadGoodsList themselves, so the reload happens
                        // once per goods answer and cannot loop.
                        loadOpenPrices();
                        loadNewPrices();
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

    /**
     * Only defers to the superclass. Requests still in flight are not cancelled here and may still
     * write to AppDataStore after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

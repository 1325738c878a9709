/*
 * Lists the goods offered for trading and keeps each row's live quote and change current.
 * onCreateView inflates once and runs initView, which registers for EventBus events, copies
 * matching entries of AppDataStore.goodsListEntities into goodsList and binds GoodsAdapter to that
 * same list. Each List<NewPriceEntity> event reaches onEventMainThread, which finds each metal's
 * close in AppDataStore.openPriceEntities, computes the offset, passes price and offset to the
 * adapter and redraws. Tapping a row opens TradeDetailsActivity with the matching price entry, and
 * a long press opens GoodsDetails with the row's picture. onDestroy pairs the EventBus
 * registration with an unregister.
 */
package com.zm.jinshimall.module.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.trade.adapter.GoodsAdapter;
import com.zm.jinshimall.module.trade.service.ProductCatalog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TradeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Cached so that later onCreateView calls reuse the same view and initView, with its EventBus
     * registration, runs only once per fragment instance.
     */
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private GoodsAdapter adapter;
    /**
     * The adapter holds this same list instance, and both click listeners index into it by row
     * position.
     */
    private List<GoodsListEntity> goodsList;
    private ListView listView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and announces tab 0; later calls return the cached view
        // unchanged.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_trade,null);
            initView();
            ((MainActivity)getActivity()).onTabChanged(0);
        }
        return rootView;
    }

    private void initView() {
        // initView runs on the main thread, so a main-thread event cannot be handled before
        // adapter is assigned further down.
        EventBus.getDefault().register(this);
        goodsList = new ArrayList<>();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_trade);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The pull distance that triggers onRefresh is 200 pixels.
        refreshLayout.setDistanceToTriggerSync(200);
//        circle size, two values only (default, large)
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        listView = (ListView) rootView.findViewById(R.id.lv_trade);
        // With a null or empty store, goodsList stays empty and the list shows no rows.
        if(AppDataStore.goodsListEntities!=null &&AppDataStore.goodsListEntities.size()>0){
            goodsList.clear();
            // maskFlag 1 also admits XAU-C items; otherwise only LMCADS03-C and XAG-C items are
            // kept. Matching uses contains, store order is kept, and entries matching no code are
            // dropped.
            if(AppDataStore.maskFlag==1){
                for (int i=0;i<AppDataStore.goodsListEntities.size();i++){
                    if(AppDataStore.goodsListEntities.get(i).type.contains("XAU-C")
                            ||AppDataStore.goodsListEntities.get(i).type.contains("LMCADS03-C")
                            ||AppDataStore.goodsListEntities.get(i).type.contains("XAG-C")){
                        goodsList.add(AppDataStore.goodsListEntities.get(i));
                    }
                }
            }else {
                for (int i=0;i<AppDataStore.goodsListEntities.size();i++){
                    if(AppDataStore.goodsListEntities.get(i).type.contains("LMCADS03-C")
                            ||AppDataStore.goodsListEntities.get(i).type.contains("XAG-C")){
                        goodsList.add(AppDataStore.goodsListEntities.get(i));
                    }
                }
            }

        }
        adapter = new GoodsAdapter(rootView.getContext(), goodsList, R.layout.fragment_trade_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(rootView.getContext(),TradeDetailsActivity.class);
                // The position i indexes goodsList, the same list the adapter was built on, so
                // rows and entries stay aligned. The details screen reads the price entry of the
                // goods' family ("newPriceEntity").
                int productId = new ProductCatalog().productIdFor(goodsList.get(i).productId);
                // There is no break, so if several price entries share the id, the last one is
                // sent; if none matches, the intent carries no price extra.
                for (NewPriceEntity newPrice : AppDataStore.newPriceEntities) {
                    if (newPrice.productId == productId) {
                        intent.putExtra("newPriceEntity", newPrice);
                    }
                }
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 长按商品查看商品详情大图
                Intent intent = new Intent(rootView.getContext(), GoodsDetails.class);
                // Passes the row's detailPic under the key "photo".
                intent.putExtra("photo", goodsList.get(i).detailPic);
                startActivity(intent);
                // Returning true consumes the long press, so onItemClick does not also fire for
                // the same gesture.
                return true;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-announces tab 0 whenever the fragment is shown again, since onCreateView only does
        // this on first inflate.
        if(!hidden){
            ((MainActivity)getActivity()).onTabChanged(0);
        }
    }

    @Override
    public void onRefresh() {  // Nothing is reloaded; the spinner is hidden after two seconds
        // The Handler is created on the main thread, so the runnable hides the spinner there after
        // 2000 ms.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Handles EventBus price events on the main thread. Until open prices are loaded, the event is
     * ignored, so no offset is computed without a close.
     */
    public void onEventMainThread(List<NewPriceEntity> newPrices) {
        if (AppDataStore.openPriceEntities == null) {
            return;
        }
        // Each metal's row shows its quote product's price and its offset from the open's close.
        new ProductCatalog(); // fills productIds: 金, 银 and 铜 to their quote products
        for (Map.Entry<String, Integer> metal : ProductCatalog.productIds.entrySet()) {
            // Stays 0 when no open entry matches, so the offset then equals the whole price; if
            // several match, the last one wins.
            double closePrice = 0;
            for (int k = 0; k < AppDataStore.openPriceEntities.size(); k++) {
                if (AppDataStore.openPriceEntities.get(k).productId == metal.getValue()) {
                    // close is a string; parseDouble throws on a malformed value.
                    closePrice = Double.parseDouble(AppDataStore.openPriceEntities.get(k).close);
                }
            }
            for (NewPriceEntity newPrice : newPrices) {
                if (newPrice.productId == metal.getValue()) {
                    // Example: price "300.456" against close 298 gives an offset near 2.456,
                    // rounded half-up to 2 places as 2.46.
                    double offSet = Double.parseDouble(newPrice.productPrice) - closePrice;
                    adapter.setPrice(metal.getKey(), newPrice.productPrice, StringUtils.round(offSet, 2, BigDecimal.ROUND_HALF_UP));
                }
            }
        }
        // One redraw after every metal is updated, rather than one per metal.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initView; without it the bus would keep delivering events to
        // a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}

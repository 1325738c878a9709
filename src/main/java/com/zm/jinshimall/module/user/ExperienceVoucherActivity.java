/*
 * Shows experience vouchers in metal tabs whose labels carry the number of valid coupons for each
 * metal. On create it merges the gold, silver and copper product lists from ProductCatalog into
 * goods and asks UserRequests for the user's coupons. On success, the coupons under the valid key
 * are sorted into one list per metal and the tabs are built, so the tabs appear only after a
 * successful coupon request. The gold tab exists only when AppDataStore.maskFlag is 1, and
 * onDestroy cancels pending requests and sets the static VoucherGoldFragment.couponsCache to null.
 */
package com.zm.jinshimall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.OnTabSelectListener;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabEntity;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabItem;
import com.zm.jinshimall.module.trade.entity.GoodInfo;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.user.entity.Coupon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExperienceVoucherActivity extends BaseActivity {
    private CommonTabLayout tabLayout;
    private List<GoodInfo> goods;
    private List<Coupon> goldCoupons, silverCoupons, copperCoupons;
    /**
     * Counts per metal for the tab labels. Each is written only when positive, so a metal with no
     * matching coupons keeps its initial 0.
     */
    private int goldCount, silverCount, copperCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_voucher);
        goods = new ArrayList<>();
        goldCoupons = new ArrayList<>();
        silverCoupons = new ArrayList<>();
        copperCoupons = new ArrayList<>();
        goods.addAll(ProductCatalog.goldGoods);
        goods.addAll(ProductCatalog.silverGoods);
        goods.addAll(ProductCatalog.copperGoods);
        loadCoupons();
    }

    private void loadCoupons() {
        UserRequests.getCoupons(this, this, new UserRequests.CouponListCallback() {
            @Override
            public void onSuccess(Map<String, List<Coupon>> map) {
                // The per-metal lists are emptied before refilling, so a repeated success does not
                // double the coupons.
                goldCoupons.clear();
                silverCoupons.clear();
                copperCoupons.clear();
                filterCoupons(map, "valid");
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void filterCoupons(Map<String, List<Coupon>> map, String key) {
        // goods serves only as a lookup here. A coupon is kept only if its product id matches a
        // catalog product, and is then filed by its product's area: XAU is checked first, then
        // XAG, then LMCADS03. A matching coupon whose area contains none of these goes into no
        // list.
        if (goods != null && goods.size() > 0) {
            List<Coupon> validCoupons = map.get(key);
            for (int i = 0; i < validCoupons.size(); i++) {
                Coupon coupon = validCoupons.get(i);
                for (int j = 0; j < goods.size(); j++) {
                    if (coupon.product.productId == goods.get(j).goodsId) {
                        if (coupon.product.area.contains("XAU")) {
                            goldCoupons.add(coupon);
                            // The break follows each add, so every coupon is added at most once.
                            break;
                        } else if (coupon.product.area.contains("XAG")) {
                            silverCoupons.add(coupon);
                            break;
                        } else if (coupon.product.area.contains("LMCADS03")) {
                            copperCoupons.add(coupon);
                            break;
                        }
                    }
                }

            }
        }
        if (goldCoupons != null && goldCoupons.size() > 0) {
            goldCount = goldCoupons.size();
        }
        if (silverCoupons != null && silverCoupons.size() > 0) {
            silverCount = silverCoupons.size();
        }
        if (silverCoupons != null && copperCoupons.size() > 0) {
            copperCount = copperCoupons.size();
        }
        // initTabs runs from the coupon success callback, so the tab layout is first filled once
        // the counts are known.
        initTabs();
    }

    private void initTabs() {
        tabLayout = (CommonTabLayout) findViewById(R.id.experience_voucher_common_tab_layout);
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The indicator is 0.267 times the screen width in dp, and the cast truncates. For
        // example, 400.0 gives 106.
        int itemWidth = (int) (ScreenUtils.px2dip(this, ScreenUtils.getScreenWidth(this)) * .267f);
        tabLayout.setIndicatorWidth(itemWidth);
        ArrayList<TabEntity> tabItems = new ArrayList<>();
        // When AppDataStore.maskFlag is not 1, both the gold label and the gold fragment are left
        // out, so silver becomes tab 0. The check at the gold fragment must match this one to keep
        // labels and fragments aligned.
        if (AppDataStore.maskFlag == 1) {
            if (goldCount > 0) {
                // With goldCount 3 the label reads "金 (3)"; with 0 it is the bare character.
                tabItems.add(new TabItem("金 (" + goldCount + ")"));
            } else {
                tabItems.add(new TabItem("金"));
            }
        }
        if (silverCount > 0) {
            tabItems.add(new TabItem("银 (" + silverCount + ")"));
        } else {
            tabItems.add(new TabItem("银"));
        }
        if (copperCount > 0) {
            tabItems.add(new TabItem("铜 (" + copperCount + ")"));
        } else {
            tabItems.add(new TabItem("铜"));
        }
        // goods is no longer needed once matching is done, so it is emptied. The fragments take
        // their lists straight from ProductCatalog.
        goods.clear();
        // All three tabs use VoucherGoldFragment and differ only in the product list passed to
        // setGoods.
        VoucherGoldFragment goldFragment = new VoucherGoldFragment();
        goldFragment.setGoods(ProductCatalog.goldGoods);
        VoucherGoldFragment silverFragment = new VoucherGoldFragment();
        silverFragment.setGoods(ProductCatalog.silverGoods);
        VoucherGoldFragment copperFragment = new VoucherGoldFragment();
        copperFragment.setGoods(ProductCatalog.copperGoods);
        if (AppDataStore.maskFlag == 1) {
            fragments.add(goldFragment);
        }
        fragments.add(silverFragment);
        fragments.add(copperFragment);
        tabLayout.setTabData(tabItems, this, R.id.experience_voucher_container_id, fragments);
        tabLayout.setCurrentTab(0);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabUnselect(int position) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClientManager.cancelRequests(this);
        // couponsCache is static, so it outlives this activity unless it is cleared here.
        VoucherGoldFragment.couponsCache = null;
    }
}

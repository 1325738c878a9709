/*
 * Shows the user's coupons, keeping only those whose product matches the goods set through
 * setGoods, and lists valid coupons before invalid ones. loadCoupons reuses the static
 * couponsCache when it holds entries and fetches otherwise, while reloadCoupons always fetches; a
 * reload runs from onResume when the cache is empty and when a "HomeGuideDialog" event arrives.
 * Both paths feed filterCoupons, which fills the coupons list shared with the adapter. setGoods
 * has to be called before any load, because with no goods the filter adds nothing and the empty
 * view is shown.
 */
package com.zm.jinshimall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.widget.dialog.HomeGuideDialog;
import com.zm.jinshimall.module.trade.entity.GoodInfo;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.user.entity.Coupon;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VoucherGoldFragment extends BaseFragment {
    /**
     * Static, so the fetched map outlives this fragment and is shared by every instance. loadCoupons
     * and reloadCoupons write it; a failed first fetch sets it back to null.
     */
    public static Map<String, List<Coupon>> couponsCache;
    /**
     * Kept so onCreateView inflates, registers with EventBus and loads only once per instance.
     */
    private View rootView;
    private View emptyView;
    private ListView couponListView;
    private BaseAdapter2<Coupon> couponAdapter;
    private List<Coupon> coupons;
    private List<GoodInfo> goods;
    private int usableColor;
    private int unusableColor;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_voucher_gold, null);
            // The text colors for usable and unusable coupons are resolved once here and reused
            // for every row.
            this.usableColor = this.getResources().getColor(R.color.color_5D4716);
            this.unusableColor = this.getResources().getColor(R.color.color_FFFFFF);
            this.initViews();
            EventBus.getDefault().register(this);
            // With an empty cache, onResume starts a second fetch right after this one, but each
            // success clears coupons before refilling it, so rows are not doubled.
            this.loadCoupons();
        }

        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (couponsCache == null || couponsCache.size() == 0) {
            this.reloadCoupons();
        }

    }

    private void initViews() {
        this.emptyView = this.rootView.findViewById(R.id.rl_mine_voucher_noMessage);
        this.couponListView = (ListView) this.rootView.findViewById(R.id.rlv_mine_voucher);
        this.coupons = new ArrayList<>();
        Collections.sort(this.coupons);
        // Binds one coupon to a recycled row, and every branch sets all the colors and backgrounds
        // so no state is carried over from the previous item.
        this.couponAdapter = new BaseAdapter2<Coupon>(this.getActivity(), this.coupons, R.layout.fragment_voucher_gold_item) {
            @Override
            public void convert(ViewHolder holder, Coupon item, int position) {
                View bgView = holder.getView(R.id.view_gold_item_bg);
                TextView titleText = (TextView) holder.getView(R.id.tv_gold_item_name);
                TextView timeText = (TextView) holder.getView(R.id.tv_gold_item_time);
                TextView moneyText = (TextView) holder.getView(R.id.tv_gold_item_money);
                TextView useText = (TextView) holder.getView(R.id.tv_gold_item_use);
                // The title joins couponName and faceValue with a space, followed by the unit
                // character.
                titleText.setText(item.couponName + " " + item.faceValue + "件");
                // The validity range shows both dates as yyyy.MM.dd, joined with a hyphen.
                timeText.setText("有效期: " + DateUtils.formatDate(item.effectiveTime, "yyyy.MM.dd") + "-" + DateUtils.formatDate(item.expireTime, "yyyy.MM.dd"));
                SpannableString ss = new SpannableString("¥" + item.value);
                // Shrinks only the first character, the currency sign, to 20sp.
                ss.setSpan(new AbsoluteSizeSpan((int) VoucherGoldFragment.this.getResources().getDimension(R.dimen.dimen_20sp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                moneyText.setText(ss);
                // isUsable is true only when filterCoupons took the coupon from the "valid" list;
                // an unusable coupon is labelled used when its status is "USED", and expired for
                // any other status.
                if (!item.isUsable) {
                    if ("USED".equals(item.status)) {
                        useText.setText("已使用");
                        bgView.setBackgroundResource(R.mipmap.n_ticket_bg);
                        titleText.setTextColor(VoucherGoldFragment.this.unusableColor);
                        timeText.setTextColor(VoucherGoldFragment.this.unusableColor);
                        moneyText.setTextColor(VoucherGoldFragment.this.unusableColor);
                        useText.setTextColor(VoucherGoldFragment.this.getResources().getColor(R.color.color_b2b2b2));
                        useText.setBackgroundResource(R.drawable.my_ticket_n);
                    } else {
                        useText.setText("已失效");
                        bgView.setBackgroundResource(R.mipmap.n_ticket_bg);
                        titleText.setTextColor(VoucherGoldFragment.this.unusableColor);
                        timeText.setTextColor(VoucherGoldFragment.this.unusableColor);
                        moneyText.setTextColor(VoucherGoldFragment.this.unusableColor);
                        useText.setTextColor(VoucherGoldFragment.this.getResources().getColor(R.color.color_b2b2b2));
                        useText.setBackgroundResource(R.drawable.my_ticket_n);
                    }
                } else {
                    bgView.setBackgroundResource(R.mipmap.y_ticket_bg);
                    titleText.setTextColor(VoucherGoldFragment.this.usableColor);
                    timeText.setTextColor(VoucherGoldFragment.this.usableColor);
                    moneyText.setTextColor(VoucherGoldFragment.this.usableColor);
                    useText.setTextColor(VoucherGoldFragment.this.getResources().getColor(R.color.color_DEB46C));
                    useText.setBackgroundResource(R.drawable.my_ticket_y);
                    useText.setText("立即使用");
                }

                // The coupon is put on the button's tag so the click handler reads the item bound
                // now, not the one the recycled view first held.
                useText.setTag(item);
                useText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Coupon item = (Coupon) v.getTag();
                        if (item.isUsable) {
                            // Coupons whose couponType ProductCatalog recognises open the guide
                            // dialog with their value; any other coupon opens the home scheme at
                            // index 1 and finishes the host activity.
                            if (ProductCatalog.hasCoupon(item.couponType)) {
                                (new HomeGuideDialog(VoucherGoldFragment.this.getActivity())).showWithCoupon(item, item.value);
                            } else {
                                SchemeRouter.openScheme(VoucherGoldFragment.this.getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host + "/native?name=home&index=1");
                                VoucherGoldFragment.this.getActivity().finish();
                            }
                        }

                    }
                });
            }
        };
        this.couponListView.setAdapter(this.couponAdapter);
    }

    private void updateEmptyState() {
        if (this.coupons.size() == 0) {
            this.couponListView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.couponListView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Only the reference is stored; filterCoupons reads it on each load.
     */
    public void setGoods(List<GoodInfo> goods) {
        this.goods = goods;
    }

    /**
     * A "HomeGuideDialog" string event forces a server reload, so the list reflects coupon changes
     * made from that dialog.
     */
    public void onEventMainThread(String eventName) {
        if ("HomeGuideDialog".equals(eventName)) {
            this.reloadCoupons();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The cache branch does not clear coupons, which is fine on the single call from onCreateView,
     * where the list is still empty.
     */
    private void loadCoupons() {
        if (couponsCache != null && couponsCache.size() != 0) {
            this.filterCoupons(couponsCache, "valid");
            this.filterCoupons(couponsCache, "invalid");
            this.couponAdapter.notifyDataSetChanged();
            this.updateEmptyState();
        } else {
            UserRequests.getCoupons(this.getContext(), this.getActivity(), new UserRequests.CouponListCallback() {
                @Override
                public void onSuccess(Map<String, List<Coupon>> datas) {
                    VoucherGoldFragment.couponsCache = datas;
                    VoucherGoldFragment.this.coupons.clear();
                    VoucherGoldFragment.this.filterCoupons(datas, "valid");
                    VoucherGoldFragment.this.filterCoupons(datas, "invalid");
                    VoucherGoldFragment.this.couponAdapter.notifyDataSetChanged();
                    VoucherGoldFragment.this.updateEmptyState();
                }

                @Override
                public void onFailure() {
                    // Setting the cache to null makes onResume fetch again the next time the
                    // fragment resumes.
                    VoucherGoldFragment.couponsCache = null;
                    VoucherGoldFragment.this.updateEmptyState();
                }
            });
        }

    }

    /**
     * Always fetches from the server and stores the answer in the static cache.
     */
    private void reloadCoupons() {
        UserRequests.getCoupons(this.getContext(), this.getActivity(), new UserRequests.CouponListCallback() {
            @Override
            public void onSuccess(Map<String, List<Coupon>> datas) {
                VoucherGoldFragment.couponsCache = datas;
                VoucherGoldFragment.this.coupons.clear();
                VoucherGoldFragment.this.filterCoupons(datas, "valid");
                VoucherGoldFragment.this.filterCoupons(datas, "invalid");
                VoucherGoldFragment.this.couponAdapter.notifyDataSetChanged();
                VoucherGoldFragment.this.updateEmptyState();
            }

            @Override
            public void onFailure() {
                // On failure the old cache and the rows already shown are kept; only the empty
                // state is re-evaluated.
                VoucherGoldFragment.this.updateEmptyState();
            }
        });
    }

    // keeps only coupons whose product is among the goods; "valid" ones become usable
    private void filterCoupons(Map<String, List<Coupon>> datas, String key) {
        // With goods null or empty nothing is added. The map must hold a list under the key asked
        // for.
        if (this.goods != null && this.goods.size() > 0) {
            List<Coupon> list = datas.get(key);

            // A coupon is added once for each goods entry it matches; with goods ids [7, 9] and a
            // coupon for product 9 it is added once, but a repeated id 9 would add it twice.
            for (int j = 0; j < list.size(); ++j) {
                Coupon item = list.get(j);
                for (int i = 0; i < this.goods.size(); ++i) {
                    if (item.product.productId == this.goods.get(i).goodsId) {
                        if (key.equals("valid")) {
                            // The flag is set on the Coupon object inside the map, so it stays set
                            // in the static cache and is seen by later instances.
                            item.isUsable = true;
                        }

                        this.coupons.add(item);
                    }
                }
            }
        }

    }
}

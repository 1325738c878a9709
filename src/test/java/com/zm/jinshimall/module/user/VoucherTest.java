/*
 * Checks ExperienceVoucherActivity's tabs, one per metal, and the use of a valid coupon. Tab
 * titles carry the count of valid coupons, and rows are rebuilt from the adapter so their current
 * state can be read. Using the silver coupon goes through HomeGuideDialog, which places an order.
 * The coupon must then read as used both in the open screen and in a newly opened one.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.widget.dialog.HomeGuideDialog;
import com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabEntity;
import com.zm.jinshimall.module.trade.service.ProductCatalog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J35: the coupons by metal, with counts of the valid ones; a valid coupon is used through the order guide. */
public class VoucherTest extends UserTestBase {

    /** A row of a metal tab's coupon list, as shown. */
    private static View row(Fragment tab, int index) {
        // getView with no recycled view builds the row from the adapter's current data, so changes
        // show without waiting for the ListView to redraw.
        ListView list = (ListView) tab.getView().findViewById(R.id.rlv_mine_voucher);
        return list.getAdapter().getView(index, null, list);
    }

    @Test
    public void couponsAreCountedByMetalAndAValidOneOpensTheOrderGuide() throws Exception {
        logIn("13900000035");
        server.useCoupon(user, 1); // the gold coupon of registration is used, the silver one stays valid
        View my = openMyTab().getView();
        my.findViewById(R.id.ll_my_userTicket).performClick();
        // Waited for before the voucher screen is built, so that the screen starts with the coupon
        // types present.
        await(() -> !ProductCatalog.coupons.isEmpty()); // the coupon types the home tab loads
        ExperienceVoucherActivity vouchers = next(ExperienceVoucherActivity.class);
        CommonTabLayout tabs = (CommonTabLayout) vouchers.findViewById(R.id.experience_voucher_common_tab_layout);
        await(() -> tabs.getTabData() != null);
        StringBuilder titles = new StringBuilder();
        for (TabEntity tab : tabs.getTabData()) titles.append(tab.getTitle()).append('|');
        // Only silver still has a valid coupon, so only its title carries a count: 银 (1).
        assertEquals("金|银 (1)|铜|", titles.toString());

        List<Fragment> metals = vouchers.getSupportFragmentManager().getFragments();
        // The gold tab's view may not exist yet, so the wait checks for it before reading the
        // count.
        await(() -> metals.get(0).getView() != null && ((ListView) metals.get(0).getView().findViewById(R.id.rlv_mine_voucher)).getCount() == 1);
        assertEquals("58元黄金体验券 1件", text(row(metals.get(0), 0), R.id.tv_gold_item_name));
        assertEquals("已使用", text(row(metals.get(0), 0), R.id.tv_gold_item_use));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick(); // the 银 tab
        // The strip's first child holds the tab views, and child 1, clicked above, is 银. idle(0)
        // lets the switch finish before visibility is checked.
        idle(0);
        assertTrue(metals.get(1).isVisible());
        ListView silver = (ListView) metals.get(1).getView().findViewById(R.id.rlv_mine_voucher);
        await(() -> silver.getCount() == 1);
        View coupon = row(metals.get(1), 0);
        assertEquals("立即使用", text(coupon, R.id.tv_gold_item_use));
        assertEquals("¥62.8", text(coupon, R.id.tv_gold_item_money));
        coupon.findViewById(R.id.tv_gold_item_use).performClick();
        // Tapping 立即使用 on a valid coupon must open the order guide dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeGuideDialog && ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_guide_success_tv).performClick(); // ordered with the coupon
        await(() -> !user.positions.isEmpty());
        idle(10000);
        await(() -> "已使用".equals(text(row(metals.get(1), 0), R.id.tv_gold_item_use)));
        my.findViewById(R.id.ll_my_userTicket).performClick(); // the coupons opened again: the used one shows so
        ExperienceVoucherActivity again = next(ExperienceVoucherActivity.class);
        CommonTabLayout againTabs = (CommonTabLayout) again.findViewById(R.id.experience_voucher_common_tab_layout);
        await(() -> againTabs.getTabData() != null);
        ((ViewGroup) againTabs.getChildAt(0)).getChildAt(1).performClick();
        // The same tab switch on the new screen; its silver row must also read 已使用.
        idle(0);
        Fragment againSilver = again.getSupportFragmentManager().getFragments().get(1);
        await(() -> ((ListView) againSilver.getView().findViewById(R.id.rlv_mine_voucher)).getCount() == 1);
        assertEquals("已使用", text(row(againSilver, 0), R.id.tv_gold_item_use));
    }
}

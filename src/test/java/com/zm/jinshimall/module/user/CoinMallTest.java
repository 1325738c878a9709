/*
 * Walks a user through the coin mall. Coins are earned on the server and the mall is opened from
 * the My tab. One coupon is exchanged and a dearer one refused, then the coin history must list
 * the single earning and the single spending. The exchange helper presses an item's button and
 * then the confirming dialog's, and each result is read from the MallResultsDialog that follows.
 * The mall header's coin total is checked along the way: 500, then 200.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.widget.dialog.MallResultsDialog;
import com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.jinshimall.auxiliary.widget.ui.TitleBar;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J37: the coin mall exchanges coins for coupons (or says there are too few); the coin history lists coins got and spent. */
public class CoinMallTest extends UserTestBase {

    private static View row(ListView list, int index) {
        // Builds a fresh row view from the adapter, so rows can be read without waiting for
        // layout.
        return list.getAdapter().getView(index, null, list);
    }

    /** Taps an item's exchange button, then the exchange button of the dialog it opens. */
    private static View exchange(ListView list, int index) {
        row(list, index).findViewById(R.id.tv_integral_mall_exchange).performClick();
        // The latest dialog is the exchange confirmation the item's button opened; its view is
        // returned so callers can read the balance it shows.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.tv_dialog_integral_mall_exchange).performClick();
        return dialog;
    }

    @Test
    public void coinsBuyACouponThenAreTooFewAndTheHistoryShowsBoth() throws Exception {
        logIn("13900000037");
        // 500 coins with 签到 as their source are enough for the 300-coin item but not for the
        // 800-coin one.
        server.earnCoins(user, 500, "签到");
        openMyTab().getView().findViewById(R.id.ll_my_integral_mall).performClick();
        ActivityIntegralMall mall = next(ActivityIntegralMall.class);
        ListView items = (ListView) mall.findViewById(R.id.lv_integral_mall);
        // Waits for both items and the 500 balance before any exchange.
        await(() -> items.getCount() == 2 && text(mall.getWindow().getDecorView(), R.id.tv_integral_mall_number).equals("500"));
        assertEquals("62.8元白银体验券1件 300 126人已兑换", text(row(items, 0), R.id.tv_integral_mall_name) + " "
                + text(row(items, 0), R.id.tv_integral_mall_gold_number) + " " + text(row(items, 0), R.id.tv_integral_mall_ren_number));

        // The confirmation shows the balance before the exchange, 500.
        assertEquals("500", text(exchange(items, 0), R.id.tv_dialog_integral_mall_goldNumber));
        await(() -> ShadowDialog.getLatestDialog() instanceof MallResultsDialog);
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("兑换成功", text(result, R.id.tv_integral_mall_results_title));
        // 500 − 300 leaves 200, and the item's exchanged count goes from 126 to 127.
        await(() -> text(mall.getWindow().getDecorView(), R.id.tv_integral_mall_number).equals("200")
                && text(row(items, 0), R.id.tv_integral_mall_ren_number).equals("127人已兑换"));
        result.findViewById(R.id.tv_integral_mall_results_ticket).performClick(); // to my coupons: a second silver one
        CommonTabLayout metals = (CommonTabLayout) next(ExperienceVoucherActivity.class).findViewById(R.id.experience_voucher_common_tab_layout);
        await(() -> metals.getTabData() != null);
        // Tab index 1 is silver; the count 2 includes the coupon just exchanged.
        assertEquals("银 (2)", metals.getTabData().get(1).getTitle());

        exchange(items, 1); // 800 coins
        await(() -> ShadowDialog.getLatestDialog() instanceof MallResultsDialog);
        // The 800-coin item fails with 200 coins left.
        assertEquals("兑换失败", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_integral_mall_results_title));

        ((TitleBar) mall.findViewById(R.id.mall_titlebar)).getRightTextView().performClick();
        ActivityIntegralMallDetails details = next(ActivityIntegralMallDetails.class);
        // Fragment 0 is taken as the coins-got tab and fragment 1 as the coins-spent tab, in the
        // order the fragment manager holds them.
        List<Fragment> tabs = details.getSupportFragmentManager().getFragments();
        ListView got = (ListView) tabs.get(0).getView().findViewById(R.id.lv_mall_details);
        ListView spent = (ListView) tabs.get(1).getView().findViewById(R.id.lv_mall_details);
        // The failed exchange adds no entry, so spent holds only the 300-coin exchange.
        await(() -> got.getCount() == 1 && spent.getCount() == 1);
        assertEquals("签到 +500", text(row(got, 0), R.id.tv_mall_details_item_desc) + " " + text(row(got, 0), R.id.tv_mall_details_item_gold));
        assertEquals("兑换62.8元白银体验券 -300", text(row(spent, 0), R.id.tv_mall_details_item_desc) + " " + text(row(spent, 0), R.id.tv_mall_details_item_gold));
    }
}

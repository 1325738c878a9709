/*
 * Supplies the pages of an auto-flinging banner from BannerEntity items: createView builds a
 * full-size, centre-cropped ImageView for each page, and bindView loads the banner's photo into it
 * and attaches a tap handler. A tap on a url naming the recharge or withdraw screen opens that
 * screen when the stored user has both login flags set, or the login screen otherwise. Any other
 * non-empty url goes to the scheme router. Page titles are always empty.
 */
package com.zm.jinshimall.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.widget.banner.AutoFlingPagerAdapter;
import com.zm.jinshimall.auxiliary.widget.click.SingleClickListener;
import com.zm.jinshimall.module.home.entity.BannerEntity;
import com.zm.jinshimall.module.pay.RechargeActivity;
import com.zm.jinshimall.module.pay.WithdrawDepositActivity;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

public class AutoFlingBannerAdapter extends AutoFlingPagerAdapter<BannerEntity> {



    @Override
    public View createView(Context context) {
        ImageView image = new ImageView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(params);
        return image;
    }
    @Override
    public String getPageTitle(int position) {
        return "";
    }

    /**
     * Reapplies the sizing from createView, then loads the photo; the cast requires the view to be
     * an ImageView such as createView returns.
     */
    @Override
    public void bindView(final BannerEntity banner, View view, int position) {
        ImageView image = (ImageView) view;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(params);

        ImageLoader.loadImage(banner.photoUrl,image,0);

        image.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // A null or empty url leaves the tap with no effect.
                if (!TextUtils.isEmpty(banner.url)) {
                    // Matching is by substring, so any url that contains the screen name anywhere
                    // takes this branch.
                    if (banner.url.contains("RechargeActivity")){
                        // Both login and exchangeLogin must be true; if either is false the user
                        // is sent to the login screen instead.
                        if (UserPreferences.getUser(v.getContext()).login && UserPreferences.getUser(v.getContext()).exchangeLogin){
                            v.getContext().startActivity(new Intent(v.getContext(), RechargeActivity.class));

                        }else {
                            v.getContext().startActivity(new Intent(v.getContext(), LoginActivity.class));
                        }
                    }else if (banner.url.contains("WithdrawDepositActivity")){
                        if (UserPreferences.getUser(v.getContext()).login && UserPreferences.getUser(v.getContext()).exchangeLogin){
                            v.getContext().startActivity(new Intent(v.getContext(), WithdrawDepositActivity.class));
                        }else {
                            v.getContext().startActivity(new Intent(v.getContext(), LoginActivity.class));
                        }
                    }else {
                        // The banner url is appended to the base API url as it stands, so it is
                        // expected to be a relative path.
                        SchemeRouter.openScheme(v.getContext(), ApiUrls.baseUrl + banner.url);
                    }


                }
            }
        });
    }
}

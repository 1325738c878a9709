/*
 * Shows a full-screen promotional dialog on the home screen. After the dialog is shown, the caller
 * passes a banner to showBanner, which loads the banner image with Glide and sends a tap on it to
 * the login screen. The close image posts a DialogCloseEventEntity on EventBus before dismissing.
 * When the last showBanner call passed needLogin, it also reports a channel event. The class's own
 * onClick reads a BannerEntity from the clicked view's tag. It then either opens login or routes
 * through the app scheme. Back presses and outside touches never close the dialog.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.module.home.entity.BannerEntity;
import com.zm.jinshimall.module.home.entity.DialogCloseEventEntity;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.utils.ChannelReporter;

import de.greenrobot.event.EventBus;

public class HomeActivityDialog extends Dialog implements View.OnClickListener {

    private ViewPager viewPager;

    private ImageView photoView;

    private Context context;

    private boolean needLogin;

    public HomeActivityDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_activity);
        setCanceledOnTouchOutside(false);

        initViews();
        // The window attributes are set after setContentView so the dialog window stretches to the
        // full screen width and height.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;//定义宽度
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;//定义高度
        window.setAttributes(wl);
    }

    private void initViews() {
        findViewById(R.id.iv_home_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DialogCloseEventEntity("1"));
                if (needLogin) {
                    ChannelReporter.reportEvent("51");
                }
                dismiss();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.home_activity_dialog_viewpager);
        // setPageMargin takes pixels, so this puts a 60 px gap between pages.
        viewPager.setPageMargin(60);
        photoView = (ImageView) findViewById(R.id.home_activity_dialog_photo);
    }

    /**
     * photoView is only looked up in onCreate, so this must run after show(). The stored needLogin
     * also decides what the close image and onClick do.
     */
    public void showBanner(boolean needLogin, BannerEntity banner) {
        this.needLogin = needLogin;
        photoView.setVisibility(View.VISIBLE);
        // DiskCacheStrategy.SOURCE caches the original downloaded image rather than resized
        // copies.
        Glide.with(context).load(banner.photoUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LoginActivity.class));
                ChannelReporter.reportEvent("50");
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (needLogin) {
            context.startActivity(new Intent(context, LoginActivity.class));
            dismiss();
        } else {
            BannerEntity entity = (BannerEntity) v.getTag();
            String url = SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + entity.url + "&can_go_back=1";
            SchemeRouter.openScheme(v.getContext(), url);
            dismiss();
        }
    }

    /**
     * The back key is ignored, so only the click handlers close the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}

/*
 * Shows one product picture in a zoomable image view, loading it with Glide from the photo string
 * passed in the starting intent.
 */
package com.zm.jinshimall.module.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.widget.ui.ZoomImageView;
import com.zm.jinshimall.entrance.ApplicationEntrance;

public class GoodsDetails extends BaseActivity { // 商品详情大图

    private ZoomImageView zoomImageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_details);

        zoomImageView = (ZoomImageView) findViewById(R.id.ziv_goods_details);

        String photo = getIntent().getStringExtra("photo");

        // Glide is given the application context, so the load is not tied to this activity's
        // lifecycle; a missing extra passes null to load.
        Glide.with(ApplicationEntrance.getInstance()).load(photo).into(zoomImageView);

    }
}

/*
 * Shows one or more images full screen in a swipeable pager, with a view that closes the screen
 * when tapped. Each image is loaded by Glide into a ZoomImageView. onCreate accepts a string array
 * list under the key "photo", or else a single string under the same key, and then showPhotos
 * builds the pager adapter. Created views are kept in photoViews by position so destroyItem can
 * remove the one made for that page.
 */
package com.zm.jinshimall.module.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.widget.ui.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoLook extends BaseActivity {
    private List<String> photoUrls;//要展示的图片url
    private ImageView[] photoViews;
    private ViewPager pager;

    /**
     * 初始化信息
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_look);

        setStatusBarColor(Color.TRANSPARENT);

        Intent intent = getIntent();

        try {
            photoUrls = intent.getStringArrayListExtra("photo");

            // HomeMessageActivity sends a single string, and reading it as a list returns null, so
            // the string is wrapped in a one-element list here.
            if (photoUrls == null) {
                String photo = intent.getStringExtra("photo");
                photoUrls = new ArrayList<String>();
                photoUrls.add(photo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pager = (ViewPager) findViewById(R.id.vp_photo_look);

        findViewById(R.id.iv_photo_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showPhotos();
    }

    protected void showPhotos(){
        if(photoUrls == null){
            finish();
        }else{
            // One slot per URL. instantiateItem fills a slot as the pager creates each page, and
            // destroyItem removes the view stored there.
            photoViews = new ImageView[photoUrls.size()];
            pager.setAdapter(new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ZoomImageView photoView = new ZoomImageView(PhotoLook.this);
                    photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Glide.with(PhotoLook.this).load(photoUrls.get(position)).into(photoView);
                    container.addView(photoView);
                    photoViews[position] = photoView;
                    return photoView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(photoViews[position]);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the view itself as the page key, so a page matches
                    // when the view and key are the same object.
                    return view == object;
                }

                @Override
                public int getCount() {
                    return photoUrls.size();
                }
            });
        }
    }
}

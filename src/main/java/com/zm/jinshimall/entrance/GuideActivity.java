/*
 * Runs a four-page vertical guide and marks it as seen in SharedPrefs as soon as it opens. Each
 * page is the same layout showing a different image. Tapping the image on pages one to three
 * scrolls smoothly to the next page. Tapping the last one opens MainActivity and closes the guide.
 */
package com.zm.jinshimall.entrance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.base.ViewPagerAdapter;
import com.zm.jinshimall.auxiliary.util.SharedPrefs;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * 引导页面.
 */

public class GuideActivity extends BaseActivity {

    VerticalViewPager viewPager;
    private ViewPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status-bar view that BaseActivity provides, before the layout is set.
        setStatusBarViewVisibility(View.GONE);
        setContentView(R.layout.activity_guide);
        initPages();
    }

    private void initPages() {
        // The flag is saved before any page is built, so it is set even if the user leaves before
        // the last page.
        SharedPrefs.saveBoolean(this, "sp_guide_key", true);
        viewPager = (VerticalViewPager) findViewById(R.id.guide_vp);
        // Inflated with no parent, so the item root's layout params are not applied and the pager
        // sizes each page.
        View viewOne = LayoutInflater.from(this).inflate(R.layout.item_guide, null);
        ImageView imgView1 = (ImageView) viewOne.findViewById(R.id.guide_img);
        imgView1.setImageResource(R.mipmap.boot_page_1);
        View viewTwo = LayoutInflater.from(this).inflate(R.layout.item_guide, null);
        ImageView imgView2 = (ImageView) viewTwo.findViewById(R.id.guide_img);
        imgView2.setImageResource(R.mipmap.boot_page_2);
        View viewThree = LayoutInflater.from(this).inflate(R.layout.item_guide, null);
        ImageView imgView3 = (ImageView) viewThree.findViewById(R.id.guide_img);
        imgView3.setImageResource(R.mipmap.boot_page_3);
        View viewFour = LayoutInflater.from(this).inflate(R.layout.item_guide, null);
        final ImageView imgView4 = (ImageView) viewFour.findViewById(R.id.guide_img);
        imgView4.setImageResource(R.mipmap.boot_page_4);

        // The order of the arguments sets the page order, first to fourth.
        adapter = new ViewPagerAdapter(viewOne, viewTwo, viewThree, viewFour);
        viewPager.setAdapter(adapter);

        imgView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page on with animation, for example from page 0 to page 1.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
        imgView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
        imgView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
        imgView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MainActivity.class);
                startActivity(intent);
                // finish() removes the guide from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass and releases nothing else.
        super.onDestroy();
    }

}

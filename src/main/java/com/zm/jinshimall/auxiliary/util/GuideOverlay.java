/*
 * Builds a multi-step first-run guide drawn over an activity's window. Each show method waits 50
 * ms, reads the target view's on-screen position and size, and adds one full-screen,
 * touch-absorbing RelativeLayout to the decor FrameLayout. That layout dims the area above and
 * below the target with translucent bands, leaving the target visible, and adds a guide image and
 * usually a button that reports to the single static GuideListener. showRecyclerGuide and
 * showViewGuide fill static state (overlay, gifView, anchorY, screenWidth, context) and start a
 * ticker that moves an animated hint every 2000 ms. showStepGuide and showAltStepGuide stop those
 * tickers, and dismiss pops the newest decor child and stops both. Show methods never remove
 * earlier overlays, so overlays stack until dismiss is called once per overlay.
 */
package com.zm.jinshimall.auxiliary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppConfig;

public class GuideOverlay {

    /**
     * Step one. Besides drawing its overlay, it writes the static context, decorLayout, overlay,
     * screenWidth, anchorY and gifView, then starts gifTicker. gifTicker keeps moving gifView
     * inside this overlay until showStepGuide or dismiss cancels it.
     */
    public static void showRecyclerGuide(final Activity activity, final RecyclerView recycler) {
        final View decorView = activity.getWindow().getDecorView();
        // The 50 ms delay on the recycler's own queue gives layout a chance to finish, so
        // getLocationOnScreen and getMeasuredHeight return real positions rather than zeros.
        recycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the window's decor is not a FrameLayout, nothing is added and no ticker
                // starts, so a later dismiss has no overlay of this call to remove.
                if (!(decorView instanceof FrameLayout)) return;

                // Kept only for gifTicker, which needs a Context for dp2px once this runnable has
                // returned.
                context = activity;

                decorLayout = (FrameLayout) decorView;
                overlay = new RelativeLayout(activity);
                // A clickable full-screen layer consumes every tap that reaches it, so views
                // underneath, including the uncovered target band, get no touches while the
                // overlay is shown.
                overlay.setClickable(true);

                int[] location = new int[2];
                // Screen coordinates are used directly as margins inside the decor, which places
                // the bands correctly as long as the decor view starts at the top of the screen.
                recycler.getLocationOnScreen(location);

                screenWidth = ScreenUtils.getScreenWidth(activity);
                anchorY = location[1];
                int anchorHeight = recycler.getMeasuredHeight();

                View topBg = new View(activity);
                // With no positioning rule this band sits at the overlay's top, covering
                // 0..anchorY, which is exactly everything above the recycler.
                topBg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, anchorY));
                topBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(topBg);

                View bottomBg = new View(activity);
                // The bottom band starts at the recycler's bottom edge and runs to the screen
                // bottom. For example, with a screen height of 1920, anchorY of 400 and a recycler
                // height of 600, the band is 920 px tall at a margin of 1000, leaving 400..1000
                // undimmed. The colour is black at alpha 0x99, about 60% opaque.
                LayoutParams bottomViewlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(activity) - anchorY - anchorHeight);
                bottomViewlp.topMargin = anchorY + anchorHeight;
                bottomBg.setLayoutParams(bottomViewlp);
                bottomBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(bottomBg);

                gifView = new ImageView(activity);
                gifView.setScaleType(ImageView.ScaleType.FIT_XY);
                gifView.setImageResource(R.drawable.guide_gif);
                ((AnimationDrawable) gifView.getDrawable()).start();
                // gifView is not added here. The first tick, posted to run on the next loop pass,
                // increments stepIndex and adds gifView at the position that remainder selects.
                handler.post(gifTicker);

                ImageView guideImage = new ImageView(activity);
                guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                guideImage.setImageResource(R.mipmap.guide_iv_1);
                // The image takes 80% of the screen width, and its height keeps a 562:172 ratio.
                // For example, a width of 1080 gives 864, and 864*172/562 truncates to 264.
                int guideWidth = (int) (screenWidth * 0.8f);
                int guideHeight = (int) (guideWidth * 172f / 562f);
                LayoutParams guideParams = new RelativeLayout.LayoutParams(guideWidth, guideHeight);
                guideParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The image's top is placed one image-height plus 30dp below the recycler's top,
                // so it is drawn inside the highlighted band.
                guideParams.topMargin = anchorY + guideHeight + ScreenUtils.dp2px(activity, 30);
                overlay.addView(guideImage, guideParams);

                TextView btn = new TextView(activity);
                btn.setText("下一步");
                btn.getPaint().setFakeBoldText(true);
                btn.setTextColor(Color.parseColor("#FFFFFF"));
                btn.setBackgroundResource(R.drawable.shape_bg_yellow);
                btn.setPadding(ScreenUtils.dp2px(activity, 36), ScreenUtils.dp2px(activity, 6), ScreenUtils.dp2px(activity, 36), ScreenUtils.dp2px(activity, 6));
                btn.setTextSize(16);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read at tap time, so setListener must have been called
                        // by then; a null listener throws NullPointerException here. The click
                        // does not remove the overlay, so the receiver decides when to call
                        // dismiss.
                        listener.onStepOne();
                    }
                });

                LayoutParams btnlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                btnlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // This uses the same base as the image, so the button's top sits 136dp below the
                // image's top.
                btnlp.topMargin = anchorY + guideHeight + ScreenUtils.dp2px(activity, 166);
                overlay.addView(btn, btnlp);

                FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Added last, it draws above the activity content, and dismiss relies on it being
                // the last decor child.
                decorLayout.addView(overlay, overlayParams);
            }
        }, 50);
    }

    /**
     * Step two. The uncovered region spans the recycler's height directly above guide plus guide
     * itself. Local overlay, screenWidth and anchorY shadow the static fields, so the tickers
     * still see the values set by step one.
     */
    public static void showStepGuide(final Activity activity, final FrameLayout guide, final LinearLayout recycler) {
        final View decorView = activity.getWindow().getDecorView();
        guide.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(decorView instanceof FrameLayout)) return;
                // This stops gifTicker's repositioning. gifView stays in step one's overlay, still
                // underneath, at its last position.
                handler.removeCallbacks(gifTicker);
                // Resetting the counter makes any later gifTicker run start from 3 again.
                stepIndex = 2;
                decorLayout = (FrameLayout) decorView;
                RelativeLayout overlay = new RelativeLayout(activity);
                overlay.setClickable(true);

                int[] location = new int[2];
                guide.getLocationOnScreen(location);

                int screenWidth = ScreenUtils.getScreenWidth(activity);
                int anchorY = location[1];
                int anchorHeight = guide.getMeasuredHeight();
                // The recycler is assumed to sit directly above guide, so its measured height is
                // how far the clear region extends upward from anchorY.
                int recyclerHeight = recycler.getMeasuredHeight();

                View topBg = new View(activity);
                // The top band stops recyclerHeight short of the guide. For example, an anchorY of
                // 1500 and a recyclerHeight of 300 give a 1200 px band, so the clear area runs
                // from 1200 to 1500+anchorHeight.
                topBg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, anchorY - recyclerHeight));
                topBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(topBg);

                View bottomBg = new View(activity);
                LayoutParams bottomViewlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(activity) - anchorY - anchorHeight);
                bottomViewlp.topMargin = anchorY + anchorHeight;
                bottomBg.setLayoutParams(bottomViewlp);
                bottomBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(bottomBg);

                ImageView guideImage = new ImageView(activity);
                guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                guideImage.setImageResource(R.mipmap.guide_iv_2);
                int guideWidth = (int) (screenWidth * 0.8f);
                // The image is 80% of the screen width with a 281:86 aspect. For example, a width
                // of 864 gives 864*86/281, which truncates to 264.
                int guideHeight = (int) (guideWidth * 86f / 281f);
                LayoutParams guideParams = new RelativeLayout.LayoutParams(guideWidth, guideHeight);
                guideParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The image is placed above the clear region, with its bottom edge 30dp above
                // anchorY - recyclerHeight.
                guideParams.topMargin = anchorY - guideHeight - recyclerHeight - ScreenUtils.dp2px(activity, 30);
                overlay.addView(guideImage, guideParams);

                TextView btn = new TextView(activity);
                btn.setText("下一步");
                btn.getPaint().setFakeBoldText(true);
                btn.setTextColor(Color.parseColor("#FFFFFF"));
                btn.setBackgroundResource(R.drawable.shape_bg_yellow);
                btn.setPadding(ScreenUtils.dp2px(activity, 36), ScreenUtils.dp2px(activity, 6), ScreenUtils.dp2px(activity, 36), ScreenUtils.dp2px(activity, 6));
                btn.setTextSize(16);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onStepTwo();
                    }
                });

                LayoutParams btnlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                btnlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The button sits 20dp below guide's bottom edge, inside the lower dimmed band.
                btnlp.topMargin = anchorY + anchorHeight + ScreenUtils.dp2px(activity, 20);
                overlay.addView(btn, btnlp);

                FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                decorLayout.addView(overlay, overlayParams);
            }
        }, 50);
    }

    /**
     * Step three. It replaces the static overlay, screenWidth and anchorY, then starts altTicker.
     * That ticker keeps running until showAltStepGuide or dismiss() cancels it.
     */
    public static void showViewGuide(final Activity activity, final View view) {
        // The captured view is only read inside the delayed runnable, after layout has had 50 ms
        // to run.
        final View decorView = activity.getWindow().getDecorView();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(decorView instanceof FrameLayout)) return;
                // Setting the counter to 1 makes altTicker's first tick see 2 (even, centred),
                // then 3 (right), and so on, alternating.
                stepIndex = 1;
                decorLayout = (FrameLayout) decorView;
                // This assignment repoints the tickers at this overlay. Any earlier overlay stays
                // in the decor until a dismiss call pops it.
                overlay = new RelativeLayout(activity);
                overlay.setClickable(true);

                int[] location = new int[2];
                view.getLocationOnScreen(location);

                screenWidth = ScreenUtils.getScreenWidth(activity);
                anchorY = location[1];
                int anchorHeight = view.getMeasuredHeight();

                View topBg = new View(activity);
                topBg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, anchorY));
                topBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(topBg);

                View bottomBg = new View(activity);
                LayoutParams bottomViewlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(activity) - anchorY - anchorHeight);
                bottomViewlp.topMargin = anchorY + anchorHeight;
                bottomBg.setLayoutParams(bottomViewlp);
                bottomBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(bottomBg);

                ImageView guideImage = new ImageView(activity);
                guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                guideImage.setImageResource(R.mipmap.guide_iv_3);
                int guideWidth = (int) (screenWidth * 0.8f);
                int guideHeight = (int) (guideWidth * 86f / 281f);
                LayoutParams guideParams = new RelativeLayout.LayoutParams(guideWidth, guideHeight);
                guideParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The image's bottom edge sits 26dp above the top of view.
                guideParams.topMargin = anchorY - guideHeight - ScreenUtils.dp2px(activity, 26);
                overlay.addView(guideImage, guideParams);

                gifView = new ImageView(activity);
                gifView.setScaleType(ImageView.ScaleType.FIT_XY);
                gifView.setImageResource(R.drawable.guide_gif);
                ((AnimationDrawable) gifView.getDrawable()).start();
                // altTicker runs on its own handler, so showAltStepGuide and dismiss cancel it
                // separately from gifTicker.
                altHandler.post(altTicker);

                TextView btn = new TextView(activity);
                btn.setText("立即用券体验");
                btn.getPaint().setFakeBoldText(true);
                btn.setTextColor(Color.parseColor("#FFFFFF"));
                btn.setBackgroundResource(R.drawable.shape_bg_yellow);
                btn.setPadding(ScreenUtils.dp2px(activity, 36), ScreenUtils.dp2px(activity, 6), ScreenUtils.dp2px(activity, 36), ScreenUtils.dp2px(activity, 6));
                btn.setTextSize(16);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onStepThree();
                    }
                });

                LayoutParams btnlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                btnlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The button is placed 60dp below view's bottom edge.
                btnlp.topMargin = anchorY + anchorHeight + ScreenUtils.dp2px(activity, 60);
                overlay.addView(btn, btnlp);

                FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                decorLayout.addView(overlay, overlayParams);
            }
        }, 50);
    }

    /**
     * This is an alternative step two. It cancels altTicker and dims the region from anchorY -
     * recyclerHeight to the bottom of guide only lightly, with a hint image on it. It adds no
     * button, so no listener callback fires, and the overlay only goes away through dismiss.
     */
    public static void showAltStepGuide(final Activity activity, final FrameLayout guide, final LinearLayout recycler) {
        final View decorView = activity.getWindow().getDecorView();
        guide.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(decorView instanceof FrameLayout)) return;
                // This freezes gifView from showViewGuide at its last position in that underlying
                // overlay.
                altHandler.removeCallbacks(altTicker);
                stepIndex = 2;
                decorLayout = (FrameLayout) decorView;
                RelativeLayout overlay = new RelativeLayout(activity);
                overlay.setClickable(true);

                int[] location = new int[2];
                guide.getLocationOnScreen(location);

                int screenWidth = ScreenUtils.getScreenWidth(activity);
                int anchorY = location[1];
                int anchorHeight = guide.getMeasuredHeight();
                int recyclerHeight = recycler.getMeasuredHeight();

                View topBg = new View(activity);
                topBg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, anchorY - recyclerHeight));
                topBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(topBg);

                View hlBg = new View(activity);
                // This band covers exactly the gap the top and bottom bands leave. The colour is
                // black at alpha 0x1A, about 10%, so the target stays visible but marked.
                LayoutParams hlBgLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, anchorHeight + recyclerHeight);
                hlBgLp.topMargin = anchorY - recyclerHeight;
                hlBg.setLayoutParams(hlBgLp);
                hlBg.setBackgroundColor(Color.parseColor("#1A000000"));
                overlay.addView(hlBg);

                ImageView buyHintImage = new ImageView(activity);
                buyHintImage.setScaleType(ImageView.ScaleType.FIT_XY);
                buyHintImage.setImageResource(R.mipmap.guide_iv_bu_up_down);
                // The hint's width is scaled from a 375-wide reference, and its height keeps a
                // 200:31 aspect. For example, a width of 1080 gives 576, and 576*31/200 truncates
                // to 89.
                int buyHintWidth = (int) (screenWidth * 200f / 375f);
                int buyHintHeight = (int) (buyHintWidth * 31f / 200f);
                LayoutParams buyHintParams = new RelativeLayout.LayoutParams(buyHintWidth, buyHintHeight);
                buyHintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The hint's top is placed 21dp below the top of the lightly dimmed region.
                buyHintParams.topMargin = anchorY - recyclerHeight + ScreenUtils.dp2px(activity, 21);
                overlay.addView(buyHintImage, buyHintParams);

                View bottomBg = new View(activity);
                LayoutParams bottomViewlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(activity) - anchorY - anchorHeight);
                bottomViewlp.topMargin = anchorY + anchorHeight;
                bottomBg.setLayoutParams(bottomViewlp);
                bottomBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(bottomBg);

                FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                decorLayout.addView(overlay, overlayParams);
            }
        }, 50);
    }

    /**
     * Step four. Only the list's first row is left clear, with its height estimated as the
     * measured list height divided by size. This assumes rows of equal height and a size of at
     * least 1, since a size of 0 throws ArithmeticException. For example, a height of 1200 and a
     * size of 4 give a 300 px clear row. This method does not touch stepIndex or either ticker.
     */
    public static void showListGuide(final Activity activity, final ListView guide, final int size) {
        final View decorView = activity.getWindow().getDecorView();
        guide.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(decorView instanceof FrameLayout)) return;

                decorLayout = (FrameLayout) decorView;
                RelativeLayout overlay = new RelativeLayout(activity);
                overlay.setClickable(true);

                int[] location = new int[2];
                guide.getLocationOnScreen(location);

                int screenWidth = ScreenUtils.getScreenWidth(activity);
                int anchorY = location[1];
                int anchorHeight = guide.getMeasuredHeight() / size;

                View topBg = new View(activity);
                topBg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, anchorY));
                topBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(topBg);

                View bottomBg = new View(activity);
                LayoutParams bottomViewlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(activity) - anchorY - anchorHeight);
                bottomViewlp.topMargin = anchorY + anchorHeight;
                bottomBg.setLayoutParams(bottomViewlp);
                bottomBg.setBackgroundColor(Color.parseColor("#99000000"));
                overlay.addView(bottomBg);

                ImageView guideImage = new ImageView(activity);
                guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                guideImage.setImageResource(R.mipmap.guide_iv_4);
                int guideWidth = (int) (screenWidth * 0.8f);
                int guideHeight = (int) (guideWidth * 86f / 281f);
                LayoutParams guideParams = new RelativeLayout.LayoutParams(guideWidth, guideHeight);
                guideParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The image is placed one image-height plus 30dp below the first row's top.
                guideParams.topMargin = anchorY + guideHeight + ScreenUtils.dp2px(activity, 30);
                overlay.addView(guideImage, guideParams);

                TextView btn = new TextView(activity);
                btn.setText("我知道了");
                btn.getPaint().setFakeBoldText(true);
                btn.setTextColor(Color.parseColor("#FFFFFF"));
                btn.setBackgroundResource(R.drawable.shape_bg_yellow);
                btn.setPadding(ScreenUtils.dp2px(activity, 36), ScreenUtils.dp2px(activity, 6), ScreenUtils.dp2px(activity, 36), ScreenUtils.dp2px(activity, 6));
                btn.setTextSize(16);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onStepFour();
                    }
                });

                LayoutParams btnlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                btnlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The button is pinned 70dp above the screen bottom, whatever the list's position.
                btnlp.topMargin = ScreenUtils.getScreenHeight(activity) - ScreenUtils.dp2px(activity, 70);
                overlay.addView(btn, btnlp);

                FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                decorLayout.addView(overlay, overlayParams);
            }
        }, 50);
    }

    /**
     * This holds the decor of the activity most recently passed to a show method, and dismiss
     * removes children from it.
     */
    private static FrameLayout decorLayout;

    // Tick counter; its remainder picks where the animated hint is placed next
    private static int stepIndex = 2;
    /**
     * Each run increments stepIndex, takes gifView out of the static overlay, and re-adds it at a
     * slot chosen by stepIndex % AppConfig.itemList.size(), then reposts itself after 2000 ms.
     * With layoutType 1 and 3 items, a start at 2 gives 3%3=0 (left), then 4%3=1 (centre), then
     * 5%3=2 (right). Otherwise, with 2 items, the hint alternates 3%2=1 (right) and 4%2=0 (left).
     * A remainder that no branch matches leaves gifView off-screen for that tick, and an empty
     * itemList throws ArithmeticException.
     */
    private static Runnable gifTicker = new Runnable() {
        @Override
        public void run() {
            stepIndex++;
            // A view can have only one parent, so it must be detached before addView with new
            // params. On the first tick it is not yet attached and this call does nothing.
            overlay.removeView(gifView);
            if (AppConfig.layoutType == 1) {
                if (stepIndex % AppConfig.itemList.size() == 0) {
                    // The hint is a square scaled from a 375-wide reference. For example, a width
                    // of 1080 gives 1080*120/375 = 345.6, truncated to 345. Its top is placed 20dp
                    // below the target's top.
                    int gifW = (int) (screenWidth * 120f / 375f);
                    gifParams = new RelativeLayout.LayoutParams(gifW, gifW);
                    gifParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    gifParams.topMargin = anchorY + ScreenUtils.dp2px(context, 20);
                    overlay.addView(gifView, gifParams);
                } else if (stepIndex % AppConfig.itemList.size() == 1) {
                    int gifW = (int) (screenWidth * 120f / 375f);
                    gifParams = new RelativeLayout.LayoutParams(gifW, gifW);
                    gifParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    gifParams.topMargin = anchorY + ScreenUtils.dp2px(context, 20);
                    overlay.addView(gifView, gifParams);
                } else if (stepIndex % AppConfig.itemList.size() == 2) {
                    int gifW = (int) (screenWidth * 120f / 375f);
                    gifParams = new RelativeLayout.LayoutParams(gifW, gifW);
                    gifParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    gifParams.topMargin = anchorY + ScreenUtils.dp2px(context, 20);
                    overlay.addView(gifView, gifParams);
                }
            } else {
                if (stepIndex % AppConfig.itemList.size() == 0) {
                    int gifW = (int) (screenWidth * 120f / 375f);
                    gifParams = new RelativeLayout.LayoutParams(gifW, gifW);
                    gifParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    gifParams.topMargin = anchorY + ScreenUtils.dp2px(context, 20);
                    overlay.addView(gifView, gifParams);
                } else if (stepIndex % AppConfig.itemList.size() == 1) {
                    int gifW = (int) (screenWidth * 120f / 375f);
                    gifParams = new RelativeLayout.LayoutParams(gifW, gifW);
                    gifParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    gifParams.topMargin = anchorY + ScreenUtils.dp2px(context, 20);
                    overlay.addView(gifView, gifParams);
                }
            }
            handler.postDelayed(gifTicker, 2000);
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class, which
     * must have one, normally the main thread.
     */
    private static Handler handler = new Handler();
    /**
     * This single ImageView is shared by both tickers. showRecyclerGuide and showViewGuide each
     * replace it with a fresh one.
     */
    private static ImageView gifView;
    private static RelativeLayout.LayoutParams gifParams;
    /**
     * This is the target's screen y, set by showRecyclerGuide or showViewGuide and read on every
     * tick.
     */
    private static int anchorY;
    private static Handler altHandler = new Handler();
    /**
     * Each run alternates gifView between centre (even stepIndex) and right (odd) at exactly
     * anchorY, with no 20dp offset, and reposts itself after 2000 ms.
     */
    private static Runnable altTicker = new Runnable() {
        @Override
        public void run() {
            stepIndex++;
            overlay.removeView(gifView);
            if (stepIndex % 2 == 0) {
                int gifW = (int) (screenWidth * 120f / 375f);
                gifParams = new RelativeLayout.LayoutParams(gifW, gifW);
                gifParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                gifParams.topMargin = anchorY;
                overlay.addView(gifView, gifParams);
            } else if (stepIndex % 2 == 1) {
                int gifW = (int) (screenWidth * 120f / 375f);
                gifParams = new RelativeLayout.LayoutParams(gifW, gifW);
                gifParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                gifParams.topMargin = anchorY;
                overlay.addView(gifView, gifParams);
            }
            altHandler.postDelayed(altTicker, 2000);
        }
    };
    private static int screenWidth;
    /**
     * This is the overlay the tickers move gifView within, set only by showRecyclerGuide and
     * showViewGuide.
     */
    private static RelativeLayout overlay;
    /**
     * This holds the last activity passed to showRecyclerGuide, and only gifTicker reads it.
     */
    private static Context context;

    /**
     * One receiver is shared by all buttons, and each setListener call replaces the previous one.
     */
    private static GuideListener listener;
    public static void setListener(GuideListener guideListener) {
        listener = guideListener;
    }

    /**
     * Removes whichever decor child was added last, so each call takes off one overlay, newest
     * first. Both tickers are cancelled here.
     */
    public static void dismiss() {
        // Whatever child is last is removed, so a call made with no overlay showing removes one of
        // the window's own children instead.
        if (decorLayout != null && decorLayout.getChildCount() > 0) {
            decorLayout.removeViewAt(decorLayout.getChildCount() - 1);
        }
        if (handler != null) {
            handler.removeCallbacks(gifTicker);
        }
        altHandler.removeCallbacks(altTicker);
    }

    /**
     * Each callback is fired by the button of one step: onStepOne from showRecyclerGuide,
     * onStepTwo from showStepGuide, onStepThree from showViewGuide and onStepFour from
     * showListGuide.
     */
    public interface GuideListener {
        void onStepOne();
        void onStepTwo();
        void onStepThree();
        void onStepFour();
    }
}

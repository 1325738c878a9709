/*
 * Shows four image tiles of a home-page block, sizes them from the screen width, fills them from a
 * server response and routes taps on them. The constructor inflates the layout and fixes the tile
 * sizes. getActiveBlock, which the constructor does not call, requests the block and hands each
 * entry to loadBanner. loadBanner loads the picture with Glide and stores the entry as the tile's
 * tag under R.id.imageid. onClick reads that tag back, so three tiles do nothing until a load has
 * tagged them, while iv_home_activity3 ignores its tag and opens chat or login.
 */
package com.zm.jinshimall.module.home.widget;

import network.RequestParams;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.entity.BannerEntity;
import com.zm.jinshimall.module.user.utils.ServiceHelper;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivityView extends LinearLayout implements View.OnClickListener {
    /**
     * Tiles are indexed 0 to 3 in the order initViews assigns them, which reverses the layout ids:
     * index 0 is iv_home_activity4 and index 3 is iv_home_activity1. getActiveBlock places entries
     * by this index.
     */
    private ImageView[] imageViews;

    public HomeActivityView(Context context) {
        this(context, null);
    }

    public HomeActivityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


        // Must be allocated before initViews, which fills every slot.
        imageViews = new ImageView[4];

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_activity_ly, this);
        // Sizes scale against a 750-unit design width with integer math. On a 1080-pixel-wide
        // screen the large tile is 538 x 576, the wide tile 538 x 288 and the small tile 267 x
        // 285, each quotient truncated.
        LinearLayout.LayoutParams largeTileParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()) * 374 / 750, ScreenUtils.getScreenWidth(getContext()) * 400 / 750);
        LinearLayout.LayoutParams wideTileParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()) * 374 / 750, ScreenUtils.getScreenWidth(getContext()) * 200 / 750);
        LinearLayout.LayoutParams smallTileParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()) * 186 / 750, ScreenUtils.getScreenWidth(getContext()) * 198 / 750);
        imageViews[0] = (ImageView) findViewById(R.id.iv_home_activity4);
        imageViews[0].setLayoutParams(smallTileParams);
        imageViews[1] = (ImageView) findViewById(R.id.iv_home_activity3);
        imageViews[1].setLayoutParams(smallTileParams);
        imageViews[2] = (ImageView) findViewById(R.id.iv_home_activity2);
        imageViews[2].setLayoutParams(wideTileParams);
        imageViews[3] = (ImageView) findViewById(R.id.iv_home_activity1);
        imageViews[3].setLayoutParams(largeTileParams);

        // All four tiles share this one listener, and onClick tells them apart by view id.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setOnClickListener(this);
        }
    }

    /**
     * userId is sent as the user's number only when it is positive, else as an empty string:
     * userId 42 gives "42" and userId 0 gives "". key and token are both derived from the channel
     * id.
     */
    public void getActiveBlock() {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(getContext()))
                .add("token", AppDataStore.getEncodedChannelId(getContext()))
                .add("userId", "" + (UserPreferences.getUser(getContext()).userId > 0 ? "" + UserPreferences.getUser(getContext()).userId : ""))
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.activeBlockUrl, params,  null, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            BannerEntity entity = new BannerEntity();
                            entity.photoUrl = object.getString("picture");
                            entity.url = object.getString("url");

                            // An entry whose columnType is 3 goes to the large tile at index 3,
                            // and any other entry goes to the tile at its own array position. With
                            // three entries where the second has columnType 3, entry 0 fills
                            // iv_home_activity4, entry 1 fills iv_home_activity1 and entry 2 fills
                            // iv_home_activity2.
                            if (object.getInt("columnType") == 3) {
                                loadBanner(imageViews[3], entity);
                            } else {
                                loadBanner(imageViews[i], entity);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A JSONException ends the loop. Tiles loaded before it keep their pictures
                    // and tags, and the rest stay untagged.
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing, so the tiles keep whatever they showed before.
            @Override
            public void onFailure2(String errorCode, String errorInfo) {

            }
        });
    }

    /**
     * Loads only when the host Activity is not finishing and the call runs on the main thread.
     * Otherwise neither the picture nor the tag is set, so the tile stays inert to clicks. The
     * context is cast to Activity, so this view must be inflated with an Activity context.
     */
    private void loadBanner(ImageView imageView, BannerEntity bannerEntity) {
        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
            if (Util.isOnMainThread()) {
                // Glide is bound to the application instance, so the load follows the
                // application's lifecycle rather than the Activity's.
                Glide.with(ApplicationEntrance.getInstance())
                        .load(bannerEntity.photoUrl)
                        .into(imageView);
                // This tag is the only link from a tile to its entry, and onClick reads it back
                // under the same key.
                imageView.setTag(R.id.imageid, bannerEntity);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tiles 1 and 2 open the entry's url, prefixed with ApiUrls.baseUrl, through the app's own
        // scheme with can_go_back=1. Tile 4 builds the same link without that flag, and tile 3
        // never reads its tag.
        switch (view.getId()) {
            case R.id.iv_home_activity1:
                if (view.getTag(R.id.imageid) != null) {
                    BannerEntity bannerEntity = (BannerEntity) view.getTag(R.id.imageid);
                    String scheme = SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + ApiUrls.baseUrl + bannerEntity.url + "&can_go_back=1";
                    SchemeRouter.openScheme(view.getContext(), scheme);
                }
                break;
            case R.id.iv_home_activity2:
                if (view.getTag(R.id.imageid) != null) {
                    BannerEntity bannerEntity = (BannerEntity) view.getTag(R.id.imageid);
                    String scheme = SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + ApiUrls.baseUrl + bannerEntity.url+ "&can_go_back=1";
                    SchemeRouter.openScheme(view.getContext(), scheme);
                }
                break;
            case R.id.iv_home_activity4:
                if (view.getTag(R.id.imageid) != null) {
                    BannerEntity bannerEntity = (BannerEntity) view.getTag(R.id.imageid);
                    String scheme = SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + ApiUrls.baseUrl + bannerEntity.url;
                    SchemeRouter.openScheme(view.getContext(), scheme);
                }
                break;
            case R.id.iv_home_activity3:
                // Logged-in users start a chat, and everyone else is sent to login through a
                // native_new scheme that names user.LoginActivity.
                if (UserPreferences.isLoggedIn(view.getContext())) {
                    ServiceHelper.startChat(view.getContext());
                } else {
                    String scheme = SchemeConfig.scheme + "://" + SchemeConfig.host + "/native_new?a_name=user.LoginActivity";
                    SchemeRouter.openScheme(getContext(), scheme);
                }
                break;
            default:
                break;
        }
    }
}

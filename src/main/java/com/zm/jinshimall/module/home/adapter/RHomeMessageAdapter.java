/*
 * Binds feed posts into RecyclerView rows showing author info, value text with an optional bold
 * colored type prefix, an optional image and a view count. For a post with a non-blank link, both
 * the value text and the examine view first report the view to the server through reportRead, then
 * open the link through the scheme router. For posts without a link, neither view opens anything.
 * The context kept by the constructor serves the color lookups, image loading, intents and the
 * report request.
 */
package com.zm.jinshimall.module.home.adapter;

import okhttp3.FormBody;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.module.home.PhotoLook;
import com.zm.jinshimall.module.home.entity.HomeMessage;

import java.util.List;

public class RHomeMessageAdapter extends CommonRecyclerAdapter<HomeMessage> {
    /**
     * Assigned in the constructor after the superclass constructor returns.
     */
    private Context context;

    @Override
    public void convert(RecyclerViewHolder holder, final HomeMessage data, final int position) {

        ImageView userPhoto = (ImageView) holder.getView(R.id.iv_main_message_item_userPhoto);
        ImageView photo = (ImageView) holder.getView(R.id.iv_main_message_item_photo);

        TextView userName = (TextView) holder.getView(R.id.tv_main_message_item_userName);
        TextView userType = (TextView) holder.getView(R.id.tv_main_message_item_userType);

        TextView time = (TextView) holder.getView(R.id.tv_main_message_item_time);
        TextView desc = (TextView) holder.getView(R.id.tv_main_message_item_desc);

        View valueBg = holder.getView(R.id.ll_main_message_item_value_bg);
        TextView value = (TextView) holder.getView(R.id.tv_main_message_item_value);

        TextView number = (TextView) holder.getView(R.id.tv_main_message_item_number);
        View examine = holder.getView(R.id.tv_main_message_item_examine);

        userName.setText(data.userName);
        userType.setText(data.userType);
        time.setText(data.time);
        desc.setText(data.desc);
        ImageLoader.loadCircleAvatar(data.userPhoto, userPhoto, null);
        if (data.valueType == null || data.valueType.trim().length() == 0) {
            value.setText(data.value);
        } else {
            String valueText = "#" + data.valueType + "#" + data.value;
            Spannable sp = new SpannableString(valueText);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // The span covers both hashes and the type: for type "News" the text starts "#News#"
            // and the span runs 0 to 6.
            sp.setSpan(boldSpan, 0, data.valueType.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //设置文字的前景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_2C67CD));
            sp.setSpan(foregroundColorSpan, 0, data.valueType.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            value.setText(sp);
        }
        // The raw count is wrapped in a fixed prefix and suffix label.
        number.setText("浏览" + data.number + "次");
        if ("品鉴师".equals(data.userType)) {
            userType.setBackgroundResource(R.drawable.main_message_user_type_fxs);
        } else if ("金狮达人".equals(data.userType)) {
            userType.setBackgroundResource(R.drawable.main_message_user_type_jsdr);
        } else if ("官方账号".equals(data.userType)) {
            userType.setBackgroundResource(R.drawable.main_message_user_type_gfzh);
        } else {
            userType.setText("");
            userType.setBackground(null);
        }
        // A link puts a highlighted background behind the value text. No link clears the
        // background, which also removes any background left from a recycled row.
        if (data.link == null || data.link.length() <= 0) {
            valueBg.setBackground(null);
        } else {
            valueBg.setBackgroundResource(R.drawable.main_message_link_bg);
        }

        if (data.photo != null && data.photo.length() > 0) {
            photo.setVisibility(View.VISIBLE);
            // Loaded without a crop transform.
            Glide.with(context).load(data.photo).into(photo);
            // The URL is stored under R.id.imageid and read back on click; PhotoLook opens only
            // for a non-blank URL.
            photo.setTag(R.id.imageid, data.photo);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = (String) v.getTag(R.id.imageid);
                    if (value != null && value.trim().length() > 0) {
                        Intent intent = new Intent(context, PhotoLook.class);
                        intent.putExtra("photo", value);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            photo.setVisibility(View.GONE);
        }


        // Blank means null, empty or only whitespace, so a link made of spaces also counts as no
        // link.
        if (data.link == null || data.link.trim().length() <= 0) {
            value.setClickable(false);
        } else {
            value.setClickable(true);
            // The listener reads the post back from the view tag and checks the link again before
            // reporting the view and opening it.
            value.setTag(data);
            value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeMessage homeMessage = (HomeMessage) v.getTag();
                    if (homeMessage.link == null || homeMessage.link.trim().length() <= 0) {
                    } else {
                        reportRead(homeMessage, position);
                        // The link goes into the url parameter as it is, with no base URL in
                        // front.
                        SchemeRouter.openScheme(context, SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump" +
                                "?url=" + homeMessage.link);
                    }
                }
            });
        }

        // Examine is wired for every post, but its handler acts only when the tagged post has a
        // non-blank link.
        examine.setTag(data);
        examine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeMessage homeMessage = (HomeMessage) v.getTag();
                if (homeMessage.link == null || homeMessage.link.trim().length() <= 0) {

                } else {
                    reportRead(homeMessage, position);
                    SchemeRouter.openScheme(context, SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump" +
                            "?url=" + homeMessage.link);
                }
            }
        });
    }

    /**
     * Sends the post id with the channel key and encoded token to the latest-news endpoint. Both
     * callbacks are empty, so the reply is discarded and position goes unused.
     */
    private void reportRead(HomeMessage data,int position){
        FormBody requestParams=new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("latestNewsId",data.id+"")
                .build();
        HttpClientManager.getInstance().sendRequest(
                ApiUrls.selectOneCfgLatestNewUrl,
                requestParams,
                null,
                new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailure2(String errorCode, String errorMessage) {
                    }
                });
    }

    /**
     * Stores context for later use by convert and reportRead.
     */
    public RHomeMessageAdapter(Context context, List<HomeMessage> data, int layoutResId) {
        super(context, data, layoutResId);
        this.context = context;
    }
}

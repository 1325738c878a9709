/*
 * Binds a feed of posts into list rows showing author info, the body text with an optional bold
 * colored type tag, an optional image, counters and a preview of comments. When the post's link is
 * null, tapping the body opens the post detail screen. Otherwise it reports a view to the server
 * through recordBrowse and opens the link through the scheme router. recordBrowse posts the
 * returned browse count on EventBus together with className and the row position. Every intent
 * that opens the detail screen carries the same className and position, so both paths tell which
 * list and row the action came from.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseListAdapter;
import com.zm.jinshimall.auxiliary.base.BaseViewHolder;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.module.home.HomeMessageActivity;
import com.zm.jinshimall.module.home.PhotoLook;
import com.zm.jinshimall.module.home.entity.Comment;
import com.zm.jinshimall.module.home.entity.HomeMessage;
import com.zm.jinshimall.module.home.entity.MessageEventBus;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends BaseListAdapter<HomeMessage> {

    /**
     * Public and never assigned by this class; whatever the owner sets here is copied into each
     * detail intent and each posted browse event, and it stays null until set.
     */
    public String className;

    /**
     * Sends the post id with the channel key and encoded token as form fields to the latest-news
     * endpoint. On success it reads the browse value from the reply and posts a MessageEventBus
     * carrying className, that value and the row position.
     */
    private void recordBrowse(final Context context, HomeMessage data, final int position) {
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
                        try {
                            // A reply that is not JSON, or that lacks a data object or a browse
                            // string, throws JSONException, which is only printed, so no event is
                            // posted.
                            JSONObject json = new JSONObject(response);
                            JSONObject data = json.getJSONObject("data");
                            if (data != null) {
                                String browse = data.getString("browse");

                                // className is read when the reply arrives rather than when the
                                // request was sent, so a change to it in between changes the
                                // posted event.
                                EventBus.getDefault().post(new MessageEventBus(className, browse, position));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored: no event is posted and nothing is shown to the user.
                    @Override
                    public void onFailure2(String errorCode, String errorMessage) {
                    }
                });
    }

    @Override
    protected void bindView(BaseViewHolder baseViewHolder, final int position, final Context context) {
        // Rows are reused, so every view below is set on each bind, including hidden and cleared
        // states, to avoid showing the previous post's data.
        final HomeMessage data = dataList.get(position);

        ImageView userPhoto = (ImageView) baseViewHolder.getConvertView().findViewById(R.id.iv_main_message_item_userPhoto);
        ImageView photo = (ImageView) baseViewHolder.getConvertView().findViewById(R.id.iv_main_message_item_photo);

        TextView userName = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_main_message_item_userName);
        TextView userType = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_main_message_item_userType);

        TextView time = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_main_message_item_time);
        TextView desc = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_main_message_item_desc);

        View valueBg = baseViewHolder.getConvertView().findViewById(R.id.ll_main_message_item_value_bg);
        TextView value = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_main_message_item_value);

        TextView number = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_main_message_item_number);
        View examine = baseViewHolder.getConvertView().findViewById(R.id.tv_main_message_item_examine);

        //评论
        TextView commentNumber = (TextView) baseViewHolder.getConvertView().findViewById(R.id.tv_main_message_item_comment_number);
        ImageView comment_key = (ImageView) baseViewHolder.getConvertView().findViewById(R.id.tv_main_message_item_comment_key);

        userName.setText(data.userName);
        userType.setText(data.userType);
        time.setText(data.time);
        desc.setText(data.desc);
        ImageLoader.loadCircleAvatar(data.userPhoto, userPhoto, null);
        // A null or blank type shows the plain value; otherwise the text becomes the type wrapped
        // in hashes, followed by the value.
        if (data.valueType == null || data.valueType.trim().length() == 0) {
            value.setText(data.value);
        } else {
            String valueText = "#" + data.valueType + "#" + data.value;
            Spannable sp = new SpannableString(valueText);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // Same "#type#value" layout: the span 0 to type length + 2 covers both hashes.
            sp.setSpan(boldSpan, 0, data.valueType.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Bold and the color resource are applied over the same range, so only the hashed tag
            // is styled and the value keeps its default look.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_2C67CD));

            sp.setSpan(foregroundColorSpan, 0, data.valueType.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            value.setText(sp);
        }

        number.setText(data.number+"");
        // A count of zero or below hides both the count and its icon and clears the text, so no
        // stale number remains on a reused row.
        if (data.commentNumber > 0) {
            commentNumber.setVisibility(View.VISIBLE);
            commentNumber.setText(data.commentNumber + "");
            comment_key.setVisibility(View.VISIBLE);
        } else {
            commentNumber.setVisibility(View.GONE);
            commentNumber.setText("");
            comment_key.setVisibility(View.GONE);
        }

        // Each of the three known user types gets its own badge background. Any other type, null
        // included, leaves the badge with no text and no background.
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
        // The examine view is shown when the link is null or empty and hidden for linked posts.
        if (data.link == null || data.link.length() <= 0) {
            examine.setVisibility(View.VISIBLE);
        } else {
            examine.setVisibility(View.GONE);
        }

        // The picture is loaded centered and cropped. Its URL is stored under R.id.imageid, and
        // the click handler reads it back, opening PhotoLook only when the URL is non-blank.
        if (data.photo != null && data.photo.length() > 0) {
            photo.setVisibility(View.VISIBLE);
            Glide.with(context).load(data.photo).centerCrop().into(photo);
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

        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test is for null only: any non-null link, even an empty one, takes the
                // report-and-open branch.
                if (data.link == null) {
                    Intent intent = new Intent(context, HomeMessageActivity.class);
                    intent.putExtra("HomeMessageId", data.id);
                    intent.putExtra("position", position);
                    intent.putExtra("className",className);
                    context.startActivity(intent);
                } else {
                    // The browse report is sent before the link opens, and its result does not
                    // affect navigation.
                    recordBrowse(context,data, position);
                    // baseUrl and the post's link are joined directly into the url parameter, so
                    // link is treated as a path under the base address.
                    SchemeRouter.openScheme(context, SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump" +
                            "?url=" + ApiUrls.baseUrl + data.link);
                }
            }
        });

        examine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a post with a link, tapping examine does nothing.
                if (data.link == null) {
                    Intent intent = new Intent(context, HomeMessageActivity.class);
                    intent.putExtra("HomeMessageId", data.id);
                    intent.putExtra("position", position);
                    intent.putExtra("className",className);
                    context.startActivity(intent);
                } else {

                }
            }
        });

        //评论

        View ll_main_message_item_comment_layout = baseViewHolder.getConvertView().findViewById(R.id.ll_main_message_item_comment_layout);
        List<Comment> commentList = data.comments;
        // The preview section shows only when the post has at least one comment; a null or empty
        // list hides it.
        if (commentList != null && commentList.size() > 0) {
            ll_main_message_item_comment_layout.setVisibility(View.VISIBLE);

            LinearLayout look_comment_layout = (LinearLayout) baseViewHolder.getConvertView().findViewById(R.id.ll_home_message_lookComment_layout);

            // Clears the comment rows left from the previous post bound to this recycled row;
            // without this they would pile up on every bind.
            look_comment_layout.removeAllViews();

            for (int i = 0; i < commentList.size(); i++) {
                final Comment commentData = commentList.get(i);

                // Inflated with no parent, so the item's own root layout parameters are dropped
                // and addView gives it the container's default parameters.
                View view = LayoutInflater.from(context).inflate(R.layout.activity_main_message_comment_item, null, false);
                TextView name = (TextView) view.findViewById(R.id.tv_main_message_comment_item_name);
                TextView valueTextView = (TextView) view.findViewById(R.id.tv_main_message_comment_item_value);
                // Each preview row shows only the author and the content, not the reply target.
                name.setText(commentData.latter + ":");
                valueTextView.setText(commentData.commentContent);

                look_comment_layout.addView(view);
            }

            // Tapping anywhere in the preview opens the detail screen with the same three extras
            // as the body click.
            ll_main_message_item_comment_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, HomeMessageActivity.class);
                    intent.putExtra("HomeMessageId", data.id);
                    intent.putExtra("position", position);
                    intent.putExtra("className",className);
                    context.startActivity(intent);
                }
            });
        } else {
            // The hidden section keeps its old child views; they are cleared the next time a post
            // with comments binds to this row.
            ll_main_message_item_comment_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        // Every item uses this one row layout.
        return R.layout.activity_main_message_item;
    }
}

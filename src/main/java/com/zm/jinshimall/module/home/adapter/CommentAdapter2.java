/*
 * Binds one top-level Comment into a list row: the latter's circular avatar, name, floor label,
 * formatted time and text, plus an inline block of its replies. Each entry in sonComments gets its
 * own inflated row. That row starts with the latter name, or shows latter, a separator word and
 * former when the two differ, and the names are colored. Tapping the reply block opens
 * CommentAllReplyActivity with the whole Comment passed as a Serializable extra.
 */
package com.zm.jinshimall.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.module.home.CommentAllReplyActivity;
import com.zm.jinshimall.module.home.entity.Comment;

import java.util.List;

public class CommentAdapter2 extends BaseAdapter2<Comment> {
    /**
     * Resolved once in the constructor and reused for every name span, so convert does no color
     * resource lookup per reply.
     */
    private int textColor;

    public CommentAdapter2(Context context, List<Comment> datas, int layoutId) {
        super(context, datas, layoutId);
        textColor = context.getResources().getColor(R.color.color_333333);
    }

    @Override
    public void convert(ViewHolder holder, final Comment comment, int position) {
        ImageView message_details_item_userPhoto = (ImageView) holder.getView(R.id.iv_message_details_item1_userPhoto);
        TextView message_details_item_name = (TextView) holder.getView(R.id.tv_message_details_item1_name);
        TextView message_details_item_floor = (TextView) holder.getView(R.id.tv_message_details_item1_floor);
        TextView message_details_item_time = (TextView) holder.getView(R.id.tv_message_details_item1_time);
        TextView message_details_item_value = (TextView) holder.getView(R.id.tv_message_details_item1_value);

        ImageLoader.loadCircleAvatar(comment.latterAvatarPic, message_details_item_userPhoto, null);
        message_details_item_name.setText(comment.latter);
        // Integer addition runs before string concatenation, so position 0 shows "1F" and position
        // 4 shows "5F". The label follows list order, not the comment's floor field.
        message_details_item_floor.setText(position + 1 + "F");
        message_details_item_time.setText(DateUtils.formatDateTime(comment.time));
        message_details_item_value.setText(comment.commentContent);

        LinearLayout ll_message_details_item_reply = (LinearLayout) holder.getView(R.id.ll_message_details_item1_reply);
        LinearLayout ll_message_details_item_reply_layout = (LinearLayout) holder.getView(R.id.ll_message_details_item1_reply_layout);
        TextView tv_message_details_item_reply_look = (TextView) holder.getView(R.id.tv_message_details_item1_reply_look);
        // Uses sonCommentNumber, the reported total, not the size of sonComments, so the count may
        // differ from the number of replies drawn below.
        tv_message_details_item_reply_look.setText("共" + comment.sonCommentNumber + "条回复 >");
        final List<Comment> sonComments = comment.sonComments;
        if (sonComments != null && sonComments.size() > 0) {
            ll_message_details_item_reply.setVisibility(View.VISIBLE);
            // Clears reply views added when this row was bound before. Without it, a reused row
            // would keep the earlier comment's replies and append the new ones after them.
            ll_message_details_item_reply_layout.removeAllViews();
            for (int i = 0; i < sonComments.size(); i++) {
                Comment reply = sonComments.get(i);
                View replyView = LayoutInflater.from(context).inflate(R.layout.activity_main_message_details_item2, null, false);
                TextView tv_message_details_item2_value = (TextView) replyView.findViewById(R.id.tv_message_details_item2_value);
                tv_message_details_item2_value.setMaxLines(2);
                // When latter equals former, the text is "name: text" and only the name is
                // colored. For latter "Ann" the span runs from 0 to 3.
                if (reply.latter != null && reply.former != null && reply.latter.equals(reply.former)) {
                    String tempValue = reply.latter + ": " + reply.commentContent;
                    SpannableString content = new SpannableString(tempValue);
                    int latterLength = reply.latter.length();
                    content.setSpan(new ForegroundColorSpan(textColor), 0, latterLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_message_details_item2_value.setText(content);
                } else {

                    String tempValue = reply.latter + " 回复 " + reply.former + ": " + reply.commentContent;
                    SpannableString content = new SpannableString(tempValue);
                    int latterLength = reply.latter.length();
                    int formerLength = reply.former.length();
                    content.setSpan(new ForegroundColorSpan(textColor), 0, latterLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // " 回复 " is four chars, so former starts at latterLength + 4. With latter
                    // "Ann", former "Bo" and text "hi", the string is "Ann 回复 Bo: hi"; spans 0 to
                    // 3 and 7 to 10 are colored, the second covering "Bo:".
                    content.setSpan(new ForegroundColorSpan(textColor), latterLength + 4, latterLength + 5 + formerLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_message_details_item2_value.setText(content);
                }

                ll_message_details_item_reply_layout.addView(replyView);
            }

            ll_message_details_item_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommentAllReplyActivity.class);
                    // Comment implements Serializable, so putExtra serializes the whole comment,
                    // including its sonComments list, for the reply screen.
                    intent.putExtra("Comment", comment);
                    context.startActivity(intent);
                }
            });

        } else {
            ll_message_details_item_reply.setVisibility(View.GONE);
        }
    }
}

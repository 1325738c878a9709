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

/**
 * Lists top-level comments; each row also shows that comment's replies inline, plus a link to the
 * full reply list.
 */
public class CommentAdapter2 extends BaseAdapter2<Comment> {
    private int textColor;

    public CommentAdapter2(Context mContext, List<Comment> mDatas, int mLayoutId) {
        super(mContext, mDatas, mLayoutId);
        // Resolved once here rather than on every bind; used to color user names inside the reply
        // lines.
        textColor = mContext.getResources().getColor(R.color.color_333333);
    }

    @Override
    public void convert(ViewHolder holder, final Comment comment, int mPosition) {
        ImageView message_details_item_userPhoto = (ImageView) holder.getView(R.id.iv_message_details_item1_userPhoto);
        TextView message_details_item_name = (TextView) holder.getView(R.id.tv_message_details_item1_name);
        TextView message_details_item_floor = (TextView) holder.getView(R.id.tv_message_details_item1_floor);
        TextView message_details_item_time = (TextView) holder.getView(R.id.tv_message_details_item1_time);
        TextView message_details_item_value = (TextView) holder.getView(R.id.tv_message_details_item1_value);

        ImageLoader.loadCircleAvatar(comment.latterAvatarPic, message_details_item_userPhoto, null);
        message_details_item_name.setText(comment.latter);
        // Floor label is 1-based: position 0 shows "1F".
        message_details_item_floor.setText(mPosition + 1 + "F");
        message_details_item_time.setText(DateUtils.formatDateTime(comment.time));
        message_details_item_value.setText(comment.commentContent);

        LinearLayout ll_message_details_item_reply = (LinearLayout) holder.getView(R.id.ll_message_details_item1_reply);
        LinearLayout ll_message_details_item_reply_layout = (LinearLayout) holder.getView(R.id.ll_message_details_item1_reply_layout);
        TextView tv_message_details_item_reply_look = (TextView) holder.getView(R.id.tv_message_details_item1_reply_look);
        // The count comes from sonCommentNumber, not from sonComments.size(), so it can be larger
        // than the number of replies shown inline.
        tv_message_details_item_reply_look.setText("共" + comment.sonCommentNumber + "条回复 >");
        final List<Comment> sonComments = comment.sonComments;
        if (sonComments != null && sonComments.size() > 0) {
            ll_message_details_item_reply.setVisibility(View.VISIBLE);
            // Rows are recycled, so the container is cleared before refilling; without this,
            // replies from an earlier row would pile up.
            ll_message_details_item_reply_layout.removeAllViews();
            for (int i = 0; i < sonComments.size(); i++) {
                Comment commentContentEntity = sonComments.get(i);
                View inflate = LayoutInflater.from(context).inflate(R.layout.activity_main_message_details_item2, null, false);
                TextView tv_message_details_item2_value = (TextView) inflate.findViewById(R.id.tv_message_details_item2_value);
                tv_message_details_item2_value.setMaxLines(2);
                // When the reply's author and its target are the same name, the line reads "name:
                // content" and only the name is colored.
                if (commentContentEntity.latter != null && commentContentEntity.former != null && commentContentEntity.latter.equals(commentContentEntity.former)) {
                    String tempValue = commentContentEntity.latter + ": " + commentContentEntity.commentContent;
                    SpannableString content = new SpannableString(tempValue);
                    int l1 = commentContentEntity.latter.length();
                    // For example, latter "Li" colors the range 0 to 2, which leaves the ": "
                    // uncolored.
                    content.setSpan(new ForegroundColorSpan(textColor), 0, l1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_message_details_item2_value.setText(content);
                } else {

                    String tempValue1 = commentContentEntity.latter + " 回复 " + commentContentEntity.former + ": " + commentContentEntity.commentContent;
                    SpannableString content1 = new SpannableString(tempValue1);
                    int l11 = commentContentEntity.latter.length();
                    int l12 = commentContentEntity.former.length();
                    // The text is latter + " 回复 " + former + ": " + content; the separator " 回复 "
                    // is 4 chars.
                    content1.setSpan(new ForegroundColorSpan(textColor), 0, l11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // For example, latter "A" and former "BB" give "A 回复 BB: x", and this span is
                    // 5 to 8, which covers "BB:".
                    content1.setSpan(new ForegroundColorSpan(textColor), l11 + 4, l11 + 5 + l12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_message_details_item2_value.setText(content1);
                }

                ll_message_details_item_reply_layout.addView(inflate);
            }

            // The listener is set only when replies exist; rows without replies are GONE, so an
            // older listener on a recycled row cannot fire.
            ll_message_details_item_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommentAllReplyActivity.class);
                    // Comment is Serializable, so the whole comment, nested sonComments included,
                    // goes in as the "Comment" extra.
                    intent.putExtra("Comment", comment);
                    context.startActivity(intent);
                }
            });

        } else {
            ll_message_details_item_reply.setVisibility(View.GONE);
        }
    }
}

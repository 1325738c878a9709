/*
 * Formats each comment as one line of text and colors the author name, plus the replied-to name
 * for replies. When latter and former are both non-null and equal, the line reads "latter:
 * content". Otherwise it uses the reply form, with the joining word placed between the two names.
 */
package com.zm.jinshimall.module.home.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.module.home.entity.Comment;

import java.util.List;

public class CommentAdapter extends BaseAdapter2<Comment> {

    private int textColor;

    public CommentAdapter(Context context, List<Comment> data, int layoutId) {
        super(context, data, layoutId);
        textColor = context.getResources().getColor(R.color.color_333333);
    }

    @Override
    public void convert(ViewHolder helper, Comment item, int position) {
        TextView tvComment = (TextView) helper.getView(R.id.tv_message_details_item2_value);

        // Both names must be non-null and equal for the plain form. A null former falls to the
        // reply branch, where string concatenation shows it as the text null.
        if (item.latter != null && item.former != null && item.latter.equals(item.former)) {
            SpannableString spanStr = new SpannableString(
                    item.latter + ": "
                            + item.commentContent);

            int latterEnd = item.latter.length();
            // Only the name itself is colored; the colon and the content keep the view's default
            // text color.
            spanStr.setSpan(new ForegroundColorSpan(textColor), 0, latterEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvComment.setText(spanStr);
        } else {
            SpannableString spanStr = new SpannableString(
                    item.latter + " 回复 " + item.former + ": "
                            + item.commentContent);

            int latterEnd = item.latter.length();
            spanStr.setSpan(new ForegroundColorSpan(textColor), 0, latterEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // " 回复 " is 4 chars, so former starts at formerStart.
            int formerStart = latterEnd + 4;
            // The +1 extends the color over the colon: latter "Ann" and former "Bo" give latterEnd
            // 3, formerStart 7, formerEnd 10, coloring "Bo:".
            int formerEnd = formerStart + 1 + item.former.length();
            spanStr.setSpan(new ForegroundColorSpan(textColor), formerStart, formerEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvComment.setText(spanStr);
        }

    }
}

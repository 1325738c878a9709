/*
 * Binds each system message to a row by putting its message text and its time string into two text
 * views.
 */
package com.zm.jinshimall.module.user.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.module.user.entity.Messages;

import java.util.List;

public class RSystemMessageAdapter extends CommonRecyclerAdapter<Messages> {

    private List<Messages> messages;

    public RSystemMessageAdapter(Context context, List<Messages> datas, int layoutId) {
        super(context, datas, layoutId);
        // This keeps a reference to the same list that is given to the superclass, not a copy, so
        // changes to that list show through this field.
        messages = datas;
    }

    @Override
    public void convert(RecyclerViewHolder vh, Messages model, int position) {
        TextView messageText = vh.getView(R.id.tv_mine_message_value);
        TextView timeText = vh.getView(R.id.tv_mine_message_time);
        messageText.setText(model.getMessage());
        timeText.setText(model.getTime());
    }
}

/*
 * Fills each row of an item list from its model: a ticket value whose leading currency sign gets
 * its own size and typeface, the item name with its quantity, a gold count and a count of people.
 * Each row's exchange button opens a dialog for that row's item. The context given to the
 * constructor is kept so it can read a dimension resource and build the dialog.
 */
package com.zm.jinshimall.module.user.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.widget.dialog.IntegralMallDialog;
import com.zm.jinshimall.module.user.entity.IntegralMall;

import java.util.List;

public class IntegralMallAdapter extends BaseAdapter2<IntegralMall> {

    private Context context;

    public IntegralMallAdapter(Context context, List<IntegralMall> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder vh, final IntegralMall model, int position) {

        TextView exchangeTv = vh.getView(R.id.tv_integral_mall_exchange);
        TextView ticketTv = vh.getView(R.id.tv_integral_mall_item_ticket_value);
        TextView nameTv = vh.getView(R.id.tv_integral_mall_name);
        TextView goldNumberTv = vh.getView(R.id.tv_integral_mall_gold_number);
        TextView renNumberTv = vh.getView(R.id.tv_integral_mall_ren_number);

        String ticket = "¥ " + model.ticket;

        SpannableString spannableString = new SpannableString(ticket);
        // Only the span from index 0 to 1 is styled, which is the currency sign, so for a ticket
        // of 50 the text "¥ 50" shows "¥" at the dimen_11sp size in pixels, truncated to an int,
        // and leaves " 50" unchanged.
        spannableString.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.dimen_11sp)),
                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TypefaceSpan("default"), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketTv.setText(spannableString);

        // The name, quantity and unit suffix are joined with no separator, so a name "A" with
        // buyNum 2 shows "A2件".
        nameTv.setText(model.name + model.buyNum + "件");
        goldNumberTv.setText("" + model.gold);
        renNumberTv.setText(model.people + "人已兑换");

        // A new listener is set on every bind and captures the final model, so a reused row opens
        // the dialog for the item it now shows.
        exchangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntegralMallDialog mallDialog=new IntegralMallDialog(context);
                mallDialog.setMall(model);
                mallDialog.show();
            }
        });

    }
}

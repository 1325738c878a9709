/*
 * Binds one HomeCalendar entry into a calendar list row. convert receives the row's ViewHolder and
 * the entry, looks up six TextViews, an ImageView and a StarBar, and copies the entry's fields
 * into them. The image is loaded asynchronously through Glide using the Context stored at
 * construction.
 */
package com.zm.jinshimall.module.home.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.widget.ui.StarBar;
import com.zm.jinshimall.module.home.entity.HomeCalendar;

import java.util.List;

public class CalendarAdapter extends BaseAdapter2<HomeCalendar> {

    private List<HomeCalendar> calendars;
    private Context context;

    public CalendarAdapter(Context context, List<HomeCalendar> calendars, int layoutId) {
        super(context, calendars, layoutId);
        // Kept because convert needs a Context for Glide.with.
        this.context = context;
        this.calendars = calendars;
    }

    @Override
    public void convert(ViewHolder holder, HomeCalendar calendar, int position) {
        TextView tv_time_cjrl_item = (TextView) holder.getView(R.id.tv_time_cjrl_item);
        TextView tv_title_cjrl_item = (TextView) holder.getView(R.id.tv_title_cjrl_item);
        TextView tv_front_value_item = (TextView) holder.getView(R.id.tv_front_value_item);
        TextView tv_publish_value_item = (TextView) holder.getView(R.id.tv_publish_value_item);
        TextView tv_forecast_value_item = (TextView) holder.getView(R.id.tv_forecast_value_item);
        TextView tv_influence_value_item = (TextView) holder.getView(R.id.tv_influence_value_item);
        ImageView iv_photo_cjrl_item = (ImageView) holder.getView(R.id.iv_photo_cjrl_item);
        StarBar sb_cjrl_item = (StarBar) holder.getView(R.id.sb_cjrl_item);

        // timeStandard is read directly as a public field, while every other value goes through a
        // getter; the time field is not shown in this row.
        tv_time_cjrl_item.setText(calendar.timeStandard);
        tv_title_cjrl_item.setText(calendar.getTitle());
        tv_front_value_item.setText(calendar.getFront());
        tv_publish_value_item.setText(calendar.getPublish());
        tv_forecast_value_item.setText(calendar.getForecast());
        tv_influence_value_item.setText(calendar.getInfluence());
        sb_cjrl_item.setMarkEnabled(true);
        sb_cjrl_item.setStarMark(calendar.getStarValue());
        Glide.with(context).load("http:" + calendar.getPhotoUrl()).into(iv_photo_cjrl_item);

    }
}

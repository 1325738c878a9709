/*
 * Shows a month calendar as a seven-column grid in a popup and reports the day the user picks. A
 * SignCalendar holds the month on view. Each month change refills the entities list that the
 * adapter shares, then resets the title and calls notifyDataSetChanged. Tapping a day of the month
 * on view sends two strings to the DateSelectListener and closes the popup. Tapping a day of type
 * 2 or 3 moves back or forward a month instead. Every dismiss resets the calendar to today's
 * month, so each opening starts there.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerItemClickListener;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.auxiliary.util.SignCalendar;
import com.zm.jinshimall.module.home.entity.SignEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的日期Picker
 */
public class DatePopupWindow extends PopupWindow {

    private Activity activity;
    private View contentView;
    private LayoutInflater inflater;

    private ImageView backIv;   // 返回的图标
    private ImageView nextIv;   // 前进的图标
    private TextView titleTv;   // 标题

    private RecyclerView recyclerView;
    private CommonRecyclerAdapter<SignEntity> adapter;

    private SignCalendar calendar;

    /**
     * The adapter holds this same list, so it is only cleared and refilled in place and never
     * reassigned.
     */
    private List<SignEntity> entities = new ArrayList<SignEntity>();
    /**
     * Stays null until a non-null listener is set, and until then selections are dropped.
     */
    private DateSelectListener dateSelectListener;
    private Drawable underlineDrawable;

    public DatePopupWindow(Activity activity) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.poppupwindow_home_date, null);
        initViews();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a touch outside close the popup. The transparent
        // background is needed because older platform versions only handle outside touches when a
        // background is set.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
        backIv = (ImageView) contentView.findViewById(R.id.iv_home_date_left);
        nextIv = (ImageView) contentView.findViewById(R.id.iv_home_date_right);
        titleTv = (TextView) contentView.findViewById(R.id.tv_home_date_time);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousMonth();
            }
        });
        nextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });

        underlineDrawable = activity.getResources().getDrawable(R.drawable.home_date_underline);
        // setCompoundDrawables draws a drawable at its own bounds, unlike the WithIntrinsicBounds
        // variant, so the bounds are set here.
        underlineDrawable.setBounds(0, 0, underlineDrawable.getMinimumWidth(), underlineDrawable.getMinimumHeight());

        calendar = new SignCalendar();
        // getMonth() is treated as zero-based, so month index 2 shows as 3月.
        titleTv.setText(calendar.getYear() + "年" + (calendar.getMonth() + 1) + "月");
        entities.clear();
        entities.addAll(calendar.buildDays());

        recyclerView = (RecyclerView) contentView.findViewById(R.id.rlv_home_popupWindow);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 7));
        adapter = new CommonRecyclerAdapter<SignEntity>(activity, entities, R.layout.popupwindow_home_date_item) {
            @Override
            public void convert(RecyclerViewHolder holder, SignEntity item, int position) {
                TextView dateTv = (TextView) holder.getView(R.id.tv_home_popupwindow_date);
                dateTv.setText(item.getDay());
                // Views are recycled, so any drawable left from an earlier item is cleared before
                // styling.
                dateTv.setCompoundDrawables(null, null, null, null);
                // Cells in the first and last column of each row (positions 0, 6, 7, 13, ...) are
                // grey, and so are days of type 2 or 3. Of the other days, type 0 gets a highlight
                // colour and any other type the normal text colour.
                if (position % 7 == 0 || (position + 1) % 7 == 0 || item.getDayType() == 2 || item.getDayType() == 3) {
                    dateTv.setTextColor(activity.getResources().getColor(R.color.color_b2b2b2));
                } else {
                    if (item.getDayType() == 0) {
                        dateTv.setTextColor(activity.getResources().getColor(R.color.color_DEA34C));
                    } else {
                        dateTv.setTextColor(activity.getResources().getColor(R.color.color_333333));
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                SignEntity item = entities.get(position);
                if (item.getDayType() == 2) {   // 上一月
                    showPreviousMonth();
                } else if (item.getDayType() == 3) {    // 下一月
                    showNextMonth();
                } else {
                    // The day text must parse as an integer to be padded. For month index 2 and
                    // day "7", the first string is the year followed by "0307".
                    if (dateSelectListener != null) {
                        // The first argument is yyyyMMdd, as DateUtils.parseDayMillis reads it.
                        // The second pads only the month, e.g. month 3 gives "03." followed by
                        // the day.
                        dateSelectListener.onDateSelected(calendar.getYear() + padNumber(calendar.getMonth() + 1) + padNumber(Integer.parseInt(item.getDay())),
                                padNumber(calendar.getMonth() + 1) + "." + item.getDay());
                    }
                    // Closing also runs refreshDates through dismiss, so the next opening shows
                    // today's month and not the month picked from.
                    dismissIfShowing();
                }
            }
        });
    }

    /**
     * Left-pads a value below 10 with one zero, so 3 gives "03" and 12 gives "12".
     */
    private String padNumber(int num) {
        String day = "";
        if (num < 10) {
            day = "0" + num;
        } else {
            day = num + "";
        }
        return day;
    }

    public void refreshDates() {
        // The calendar must be reset before the title and grid are rebuilt, so that both read
        // today's month.
        calendar.resetToToday();
        titleTv.setText(calendar.getYear() + "年" + (calendar.getMonth() + 1) + "月");
        entities.clear();
        entities.addAll(calendar.buildDays());
        adapter.notifyDataSetChanged();
    }

    public void showPreviousMonth() {
        entities.clear();
        // prevMonth() moves the calendar and returns the new grid, so the title has to be set
        // after it to show the new month.
        entities.addAll(calendar.prevMonth());
        titleTv.setText(calendar.getYear() + "年" + (calendar.getMonth() + 1) + "月");
        adapter.notifyDataSetChanged();
    }

    public void showNextMonth() {
        entities.clear();
        entities.addAll(calendar.nextMonth());
        titleTv.setText(calendar.getYear() + "年" + (calendar.getMonth() + 1) + "月");
        adapter.notifyDataSetChanged();
    }

    public void showAtAnchor(View anchor) {
        if (!isShowing()) {
            // Only the vertical offset from calculateLocation is used, and x stays 0.
            showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, calculateLocation(anchor)[1]);
        }
    }

    private int[] calculateLocation(View anchor) {
        int[] location = new int[2];
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        int anchorHeight = anchor.getHeight();
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        // Measuring with UNSPECIFIED gives the popup's natural height before it has been laid out.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = getContentView().getMeasuredHeight();
        // The popup opens above the anchor when the space below is smaller than the popup, and
        // otherwise directly below it. Example: screen 1920, anchor at y 1500 and 100 high, popup
        // 600. Only 320 is free below, so y becomes 900.
        boolean showBottom = (screenHeight - anchorLocation[1] - anchorHeight) < popupHeight;
        if (showBottom) {
            location[1] = anchorLocation[1] - popupHeight;
        } else {
            location[1] = anchorLocation[1] + anchorHeight;
        }
        return location;
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The calendar resets after every close, including closes caused by a touch outside.
        super.dismiss();
        refreshDates();
    }

    public void setDateSelectListener(DateSelectListener listener) {
        // A null argument is ignored, so a listener cannot be cleared this way.
        if (listener != null) {
            dateSelectListener = listener;
        }
    }

    public interface DateSelectListener {
        void onDateSelected(String date, String dateStr);
    }

}

/*
 * Turns six child views, a calendar icon followed by five labels, into a selector with one
 * highlighted label. setData stores the names and calls bindViews, which finds the children by id,
 * labels them, attaches click handlers and highlights position 3. Clicking a label moves the
 * highlight, and every click, including on the icon at position 0, goes to the WeekClickListener
 * with its position.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;

public class WeekSelect extends LinearLayout {
    /**
     * Index 0 holds the calendar icon and 1 to 5 the labels; positions follow viewIds and are
     * stored as each view's tag.
     */
    private View weekViews[] = new View[6];
    private int viewIds[] = new int[]{R.id.iv_home_week_calendar, R.id.tv_home_week_one, R.id.tv_home_week_two,
            R.id.tv_home_week_three, R.id.tv_home_week_four, R.id.tv_home_week_five};

    public WeekSelect(Context context) {
        this(context, null);
    }

    public WeekSelect(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekSelect(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs inflated children with these ids and weekNames holding at least five entries, since
     * label i shows weekNames[i - 1].
     */
    public void bindViews() {
        for (int i = 0; i < weekViews.length; i++) {
            weekViews[i] = findViewById(viewIds[i]);
            weekViews[i].setTag(i);
            if (i > 0)
                ((TextView) weekViews[i]).setText(weekNames[i - 1]);
            weekViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) view.getTag();
                    // Position 0 is the icon, so it is reported to the listener but never
                    // highlighted.
                    if (tag > 0)
                        setSelectPos(tag);
                    if (null != weekListener)
                        weekListener.onWeekClick(tag, view);
                }
            });
        }
        // The default highlight is the third label, weekNames[2].
        setSelectPos(3);
    }

    private void setSelectPos(int pos) {
        // Starts at 1 because index 0 is not a TextView.
        for (int i = 1; i < weekViews.length; i++) {
            if (pos == i) {
                ((TextView) weekViews[i]).setTextColor(getResources().getColor(R.color.color_DEA34C));
                ((TextView) weekViews[i]).getPaint().setFakeBoldText(true);

            } else {
                ((TextView) weekViews[i]).setTextColor(getResources().getColor(R.color.color_7F7F7F));
                ((TextView) weekViews[i]).getPaint().setFakeBoldText(false);
            }
        }
    }

    private WeekClickListener weekListener;

    public void setWeekListener(WeekClickListener weekListener) {
        // Null is ignored, so a listener, once set, stays until replaced.
        if (null != weekListener)
            this.weekListener = weekListener;
    }

    public interface WeekClickListener {
        void onWeekClick(int pos, View view);
    }

    private String weekNames[];

    public void setData(String weeks[]) {
        // Null leaves names and views unchanged; each other call rebinds and resets the highlight
        // to position 3.
        if (null != weeks) {
            weekNames = weeks;
            bindViews();
        }
    }
}

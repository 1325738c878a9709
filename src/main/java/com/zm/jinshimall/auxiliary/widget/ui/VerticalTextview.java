/*
 * Cycles through a list of HappyNewspaperEntity records in a TextSwitcher, showing one at a time
 * as a two-line styled message. A Handler built by setTextStillTime drives the cycle: message 0
 * advances currentIndex, builds a SpannableString, shows it and reschedules itself after the still
 * time, while message 1 cancels the pending tick. setAnimTime installs this view as the factory so
 * the switcher has TextViews to show, and setTextList replaces the data and restarts at the first
 * entry. start and stop only post messages to that Handler, so setTextStillTime must run before
 * either. A click on the shown TextView reports the current index to an ItemClickListener.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zm.jinshimall.module.home.entity.HappyNewspaperEntity;

import java.util.ArrayList;

public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * Applied by makeView to every TextView; setTextSize reads this value as scaled pixels, while
     * the padding is in raw pixels.
     */
    private float textSize = 13;//设置文字大小
    private int padding = 5;//设置文字间隔
    private int textColor = 0xff000000;//设置文字颜色

    private Context context;
    private Handler handler;
    private ArrayList<HappyNewspaperEntity> textList;
    private int userNameLength = 0;
    private int plAmountLength = 0;
    /**
     * -1 means nothing has been shown since the last setTextList; the first tick moves it to 0,
     * and clicks are ignored while it is -1.
     */
    private int currentIndex = -1;

    public VerticalTextview(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Makes this view the ViewFactory so the switcher creates its children through makeView; it
     * has to run before the first tick calls setText.
     */
    public void setAnimTime(long animDuration) {
        this.setFactory(this);
    }

    /**
     * Creates the Handler that start and stop post to; time is the delay in milliseconds between
     * ticks, as sendEmptyMessageDelayed expects.
     */
    public void setTextStillTime(final long time) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // An empty list shows nothing, but the tick is still rescheduled below, so
                        // the loop keeps polling until stop.
                        if (textList.size() > 0) {
                            // Wraps to the first entry after the last, so with three entries the
                            // index goes 0, 1, 2, 0.
                            if (currentIndex == textList.size() - 1) {
                                currentIndex = 0;
                            } else {
                                currentIndex++;
                            }
                            String buyText = "结算价订货";
                            // buyDirection 2 selects the red current-price label; every other
                            // value gets the green settlement-price label.
                            if (textList.get(currentIndex).buyDirection == 2) {
                                buyText = "现价订货";
                            }
                            String buyColor = "#19AC18";
                            if (textList.get(currentIndex).buyDirection == 2) {
                                buyColor = "#E6423F";
                            }
                            // The text is userName, "盈利 ", the amount, " 元！", a newline, then the
                            // label and trade details; the span offsets below depend on this order
                            // and on each literal's length, so changing a literal here means
                            // recomputing them.
                            SpannableString string = new SpannableString(textList.get(currentIndex).userName + "盈利 " + textList.get(currentIndex).plAmount + " 元！\n" +
                                    buyText + textList.get(currentIndex).name + textList.get(currentIndex).buyMoney +
                                    "   订货点位" + textList.get(currentIndex).buyPrice + "  退订点位" + textList.get(currentIndex).sellPrice);

                            // Worked example: userName "Tom" and a plAmount that prints as "12"
                            // give lengths 3 and 2, so the name span covers 0 to 5 ("Tom盈利"), the
                            // amount 6 to 8, the unit 9 to 11 ("元！"), the label 11 to 17 (the
                            // newline plus five label characters) and the tail 17 to the end.
                            userNameLength = textList.get(currentIndex).userName.length();
                            plAmountLength = String.valueOf(textList.get(currentIndex).plAmount).length();

                            RelativeSizeSpan nameSize = new RelativeSizeSpan(1);
                            ForegroundColorSpan nameColor = new ForegroundColorSpan(Color.parseColor("#333333"));
                            StyleSpan nameBold = new StyleSpan(Typeface.BOLD);
                            SuperscriptSpan nameSuperscript = new SuperscriptSpan();
                            // The range 0 to userNameLength + 2 takes in the name plus the two
                            // characters after it and stops before the space.
                            string.setSpan(nameSize, 0, userNameLength + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//制定指定位置文字的大小
                            string.setSpan(nameColor, 0, userNameLength + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            string.setSpan(nameBold, 0, userNameLength + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            string.setSpan(nameSuperscript, 0, userNameLength + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            RelativeSizeSpan amountSize = new RelativeSizeSpan(1.1f);
                            ForegroundColorSpan amountColor = new ForegroundColorSpan(Color.parseColor("#FFE6423F"));
                            StyleSpan amountBold = new StyleSpan(Typeface.BOLD);
                            SuperscriptSpan amountSuperscript = new SuperscriptSpan();
                            // Starts after the space and ends after the amount's string form, so
                            // only the amount is drawn 10% larger and red.
                            string.setSpan(amountSize, userNameLength + 3, userNameLength + 3 + plAmountLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//制定指定位置文字的大小
                            string.setSpan(amountColor, userNameLength + 3, userNameLength + 3 + plAmountLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            string.setSpan(amountBold, userNameLength + 3, userNameLength + 3 + plAmountLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            string.setSpan(amountSuperscript, userNameLength + 3, userNameLength + 3 + plAmountLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            RelativeSizeSpan unitSize = new RelativeSizeSpan(1);
                            ForegroundColorSpan unitColor = new ForegroundColorSpan(Color.parseColor("#333333"));
                            StyleSpan unitBold = new StyleSpan(Typeface.BOLD);
                            SuperscriptSpan unitSuperscript = new SuperscriptSpan();
                            // Skips the space after the amount and covers the two characters 元！.
                            string.setSpan(unitSize, userNameLength + 4 + plAmountLength, userNameLength + 6 + plAmountLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//制定指定位置文字的大小
                            string.setSpan(unitColor, userNameLength + 4 + plAmountLength, userNameLength + 6 + plAmountLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            string.setSpan(unitBold, userNameLength + 4 + plAmountLength, userNameLength + 6 + plAmountLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            string.setSpan(unitSuperscript, userNameLength + 4 + plAmountLength, userNameLength + 6 + plAmountLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            RelativeSizeSpan buySize = new RelativeSizeSpan(.8f);
                            ForegroundColorSpan buyColorSpan = new ForegroundColorSpan(Color.parseColor(buyColor));
                            // Starts at the newline and runs to the end of the label; using
                            // buyText.length() keeps the end right for either label.
                            string.setSpan(buySize, userNameLength + 6 + plAmountLength, userNameLength + 7 + plAmountLength + buyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//制定指定位置文字的大小
                            string.setSpan(buyColorSpan, userNameLength + 6 + plAmountLength, userNameLength + 7 + plAmountLength + buyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            RelativeSizeSpan tailSize = new RelativeSizeSpan(.8f);
                            ForegroundColorSpan tailColor = new ForegroundColorSpan(Color.parseColor("#7F7F7F"));
                            // Everything after the label (product name, buy money and both prices)
                            // is drawn smaller in grey.
                            string.setSpan(tailSize, userNameLength + 7 + plAmountLength + buyText.length(), string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//制定指定位置文字的大小
                            string.setSpan(tailColor, userNameLength + 7 + plAmountLength + buyText.length(), string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            setText(string);
                        }
                        // Rescheduling here is what keeps the text changing every time ms after a
                        // single start.
                        handler.sendEmptyMessageDelayed(0, time);
                        break;
                    case 1:
                        // Dropping the queued tick ends the self-rescheduling loop; a later start
                        // resumes from the current index.
                        handler.removeMessages(0);
                        break;
                }
            }
        };
    }

    /**
     * The only constructor that creates textList, so every instance has a list before setTextList
     * is called.
     */
    public VerticalTextview(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        textList = new ArrayList<HappyNewspaperEntity>();
    }

    /**
     * The entries are copied into this view's own list; resetting to -1 makes the next tick show
     * entry 0.
     */
    public void setTextList(ArrayList<HappyNewspaperEntity> list) {
        textList.clear();
        textList.addAll(list);
        currentIndex = -1;
    }

    /**
     * Posts a tick right away so the first entry appears without waiting for the still time.
     */
    public void start() {
        handler.sendEmptyMessage(0);
    }

    public void stop() {
        handler.sendEmptyMessage(1);
    }

    /**
     * 用来制定特定的view，这里是一个TextView
     */
    @Override
    public View makeView() {
        // ViewSwitcher asks the factory for each of its two children, so both get the same styling
        // and click handling.
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER_VERTICAL);
        // Two lines fit the message, which contains exactly one newline.
        t.setMaxLines(2);
        t.setPadding(padding, padding, padding, padding);
        t.setTextColor(textColor);
        t.setTextSize(textSize);
        t.setClickable(true);
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The modulo keeps the reported position within the list's bounds; -1 (after
                // setTextList, before the next tick) is ignored.
                if (itemClickListener != null && textList.size() > 0 && currentIndex != -1)
                    itemClickListener.onItemClick(currentIndex % textList.size());
            }
        });
        return t;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Clicks are dropped until setOnItemClickListener sets this.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        //根据监听事件，传一个item----》即position
        public void onItemClick(int posi);
    }
}

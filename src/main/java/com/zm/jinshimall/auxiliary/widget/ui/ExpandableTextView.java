/*
 * Text block that measures itself twice whenever the text or the expanded state changes. The first
 * pass uses unlimited lines to count them. When there are more than COLLAPSED_LINES, the second
 * pass runs with the toggle shown and the line limit taken from the state stored for the current
 * list position. setContent and a toggle tap both set relayout and request a layout; any other
 * measure keeps the current settings.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Long text shown collapsed to COLLAPSED_LINES lines, with a "全文"/"收起" toggle under it when the
 * text needs more lines. Rows of a list are recycled, so the expanded state is kept per list
 * position.
 */
public class ExpandableTextView extends LinearLayout {
    private static final int COLLAPSED_LINES = 3;

    private TextView contentText;
    private TextView toggleText;
    /**
     * Expanded flag per list position; positions never toggled read as false, so text starts
     * collapsed.
     */
    private final SparseBooleanArray expandedStates = new SparseBooleanArray();
    private int position;
    // Set when the text or the state changed, so the next measure decides the toggle again.
    private boolean relayout;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentText.setTextColor(0xFF333333);
        contentText.setLineSpacing(0, 1.2f);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleText = new TextView(context);
        toggleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggleText.setTextColor(0xFF588EE9);
        toggleText.setVisibility(GONE);
        toggleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag for the position shown now and forces the two-pass measure again.
                expandedStates.put(position, !expandedStates.get(position));
                relayout = true;
                requestLayout();
            }
        });
        addView(toggleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(String text, int position) {
        // Keys the expanded state, so a recycled row shows the state its new item had.
        this.position = position;
        relayout = true;
        contentText.setText(text);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measure the whole text first to learn how many lines it needs.
        toggleText.setVisibility(GONE);
        // Unlimited lines so getLineCount gives the full count, e.g. 5 for five lines of text
        // rather than the old limit 3.
        contentText.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Short text keeps the toggle gone and the first pass's size.
        if (contentText.getLineCount() <= COLLAPSED_LINES) {
            return;
        }
        boolean expanded = expandedStates.get(position);
        if (!expanded) {
            contentText.setMaxLines(COLLAPSED_LINES);
        }
        toggleText.setText(expanded ? "收起" : "全文");
        toggleText.setVisibility(VISIBLE);
        // Measured again so the size reflects the line limit and the now visible toggle.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

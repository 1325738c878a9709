/*
 * Reusable title bar that inflates title_bar_layout into itself: a title, left and right actions
 * (each an image and a text), a back area and a separator line. Construction runs in a fixed
 * order. readAttributes copies the TitleBar attributes, with TitleBarDefaultStyle as fallback,
 * into the private fields at the bottom. The layout is then inflated and its children found, and
 * initView pushes each field through the same public setters callers use later. Tapping the back
 * area finishes the hosting Activity.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;

/**
 * 通用头部
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {
    private View separatorLine;
    private TextView titleView;
    private ImageView leftActionImage;
    private TextView leftActionView;
    private ImageView rightActionImage;
    private TextView rightActionView;

    /**
     * Replaces any background drawable on the line with a plain colour.
     */
    public void setSeparatorLineColor(@ColorInt int color) {
        separatorLine.setBackgroundColor(color);
    }

    /**
     * Takes a resource ID and applies it as the line's background resource.
     */
    public void setSeparatorLineColorRes(@ColorRes int colorRes) {
        separatorLine.setBackgroundResource(colorRes);
    }

    /**
     * Zero or negative heights are ignored and the current height stays. Only the layout height
     * changes, not the visibility.
     */
    public void setSeparatorLineSize(int height) {
        if (height > 0) {
            ViewGroup.LayoutParams p = separatorLine.getLayoutParams();
            p.height = height;
            separatorLine.setLayoutParams(p);
        }
    }

    /**
     * Resolves the dimension resource to whole pixels, then applies the same positive-only rule as
     * setSeparatorLineSize.
     */
    public void setSeparatorLineSizeRes(@DimenRes int res) {
        int size = getResources().getDimensionPixelSize(res);
        if (size > 0) {
            ViewGroup.LayoutParams p = separatorLine.getLayoutParams();
            p.height = size;
            separatorLine.setLayoutParams(p);
        }
    }

    /**
     * Hiding uses GONE, so the line also gives up its space.
     */
    public void setSeparatorLineVisible(boolean visible) {
        if (visible) {
            separatorLine.setVisibility(View.VISIBLE);
        } else {
            separatorLine.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        // toString drops any styling spans in the string resource.
        setTitle(getResources().getText(resId).toString());
    }

    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setTitleColorRes(@ColorRes int colorRes) {
        titleView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * TextView.setTextSize(float) reads the value as sp; initView passes the pixel attribute
     * through ScreenUtils.px2sp before calling this.
     */
    public void setTitleSize(int size) {
        titleView.setTextSize(size);
    }

    /**
     * A null drawable hides the image with GONE; any other drawable is set and shown.
     */
    public void setLeftActionDrawable(Drawable drawable) {
        if (drawable != null) {
            leftActionImage.setImageDrawable(drawable);
            leftActionImage.setVisibility(VISIBLE);
        } else {
            leftActionImage.setVisibility(GONE);
        }
    }

    public void setLeftActionDrawable(@DrawableRes int drawableRes) {
        setLeftActionDrawable(getResources().getDrawable(drawableRes));
    }

    /**
     * Null or empty text hides the view with GONE rather than showing a blank label.
     */
    public void setLeftActionText(String text) {
        if (!TextUtils.isEmpty(text)) {
            leftActionView.setText(text);
            leftActionView.setVisibility(VISIBLE);
        } else {
            leftActionView.setVisibility(GONE);
        }
    }

    public void setLeftActionText(@StringRes int textId) {
        setLeftActionText(getResources().getText(textId).toString());
    }

    public void setLeftActionTextColor(@ColorInt int color) {
        leftActionView.setTextColor(color);
    }

    public void setLeftActionTextColorRes(@ColorRes int colorRes) {
        leftActionView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * The value goes to TextView.setTextSize and so is read as sp, as in setTitleSize.
     */
    public void setLeftActionTextSize(int pixels) {
        leftActionView.setTextSize(pixels);
    }

    /**
     * The two values become left and right padding, not layout-direction start and end, and top
     * and bottom padding are reset to 0.
     */
    public void setLeftActionPadding(int start, int end) {
        leftActionView.setPadding(start, 0, end, 0);
    }

    /**
     * Same rule as the left image: null hides it with GONE.
     */
    public void setRightActionDrawable(Drawable drawable) {
        if (drawable != null) {
            rightActionImage.setImageDrawable(drawable);
            rightActionImage.setVisibility(VISIBLE);
        } else {
            rightActionImage.setVisibility(GONE);
        }
    }

    public void setRightActionDrawable(@DrawableRes int drawableRes) {
        setRightActionDrawable(getResources().getDrawable(drawableRes));
    }

    public void setRightActionText(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightActionView.setText(text);
            rightActionView.setVisibility(VISIBLE);
        } else {
            rightActionView.setVisibility(GONE);
        }
    }

    public void setRightActionText(@StringRes int textId) {
        setRightActionText(getResources().getText(textId).toString());
    }

    public void setRightActionTextColor(@ColorInt int color) {
        rightActionView.setTextColor(color);
    }

    public void setRightActionTextColorRes(@ColorRes int colorRes) {
        rightActionView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Read as sp by TextView.setTextSize, as with the left text.
     */
    public void setRightActionTextSize(int pixels) {
        rightActionView.setTextSize(pixels);
    }

    public void setRightActionPadding(int start, int end) {
        rightActionView.setPadding(start, 0, end, 0);
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleAttr goes only to the superclass; readAttributes takes its defaults from
     * TitleBarDefaultStyle alone.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Must run before the setters below, which read the fields it fills. Attributes missing
        // from both the XML and the default style leave their fields at null, 0 or false.
        readAttributes(attrs, R.style.TitleBarDefaultStyle);
        // Attaching to this view is what lets the findViewById calls that follow find the
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.title_bar_layout, this);
        separatorLine = findViewById(R.id.separator_line_ly);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftActionImage = (ImageView) findViewById(R.id.iv_left_action_img);
        leftActionView = (TextView) findViewById(R.id.tv_left_action_text);
        rightActionImage = (ImageView) findViewById(R.id.iv_right_action_img);
        rightActionView = (TextView) findViewById(R.id.tv_right_action_text);
        // Only the back area gets this listener; the action images and texts get no click handling
        // here.
        findViewById(R.id.action_back_ly).setOnClickListener(this);

        // The style ints are Typeface style flags, and 0 gives the normal style.
        titleView.setTypeface(titleView.getTypeface(),titleTextStyle);
        leftActionView.setTypeface(leftActionView.getTypeface(),leftActionTextStyle);
        rightActionView.setTypeface(rightActionView.getTypeface(),rightActionTextStyle);
        // A missing tbTitleText leaves titleText null, which TextView shows as empty.
        setTitle(titleText);
        setTitleColor(titleColor);
        setTitleSize(ScreenUtils.px2sp(getContext(), titleSize));

        setLeftActionDrawable(leftActionDrawable);
        setLeftActionText(leftActionText);
        setLeftActionTextColor(leftActionTextColor);
        setLeftActionTextSize(ScreenUtils.px2sp(getContext(), leftActionTextSize));
        setLeftActionPadding(leftPaddingStart, leftPaddingEnd);

        setRightActionDrawable(rightActionDrawable);
        setRightActionText(rightActionText);
        setRightActionTextColor(rightActionTextColor);
        setRightActionTextSize(ScreenUtils.px2sp(getContext(), rightActionTextSize));
        setRightActionPadding(rightPaddingStart, rightPaddingEnd);

        // When the flag is false, size and colour stay as the layout file sets them; the line is
        // not hidden here.
        if (showSeparatorLine) {
            setSeparatorLineSize(separatorHeight);
            setSeparatorLineColor(separatorColor);
        }

        // The field is false unless the XML or default style sets tbLeftVisible to true. Then the
        // left image becomes INVISIBLE and keeps its space, even if a null drawable had made it
        // GONE.
        if (!leftActionVisible) {
            leftActionImage.setVisibility(INVISIBLE);
        }
    }

    private void readAttributes(AttributeSet attrs, int defStyleRes) {
        // Values come from the XML attributes first, then TitleBarDefaultStyle, since no
        // defStyleAttr is given.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, defStyleRes);
        int indexCount = a.getIndexCount();
        // getIndexCount covers only attributes that have a value, so the defaults passed to the
        // getters below are never used and unset fields keep their Java defaults.
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            // Pixel sizes round (10.6 px gives 11), while pixel offsets truncate (10.6 px gives
            // 10).
            if (index == R.styleable.TitleBar_tbShowSeparator) {
                showSeparatorLine = a.getBoolean(index, true);
            } else if (index == R.styleable.TitleBar_tbLeftVisible) {
                leftActionVisible = a.getBoolean(index, true);
            } else if (index == R.styleable.TitleBar_tbSeparatorColor) {
                separatorColor = a.getColor(index, Color.BLACK);
            } else if (index == R.styleable.TitleBar_tbSeparatorHeight) {
                separatorHeight = a.getDimensionPixelSize(index, 0);
            } else if (index == R.styleable.TitleBar_tbTitleText) {
                titleText = a.getString(index);
            } else if (index == R.styleable.TitleBar_tbTitleColor) {
                titleColor = a.getColor(index, Color.BLACK);
            } else if (index == R.styleable.TitleBar_tbTitleSize) {
                titleSize = a.getDimensionPixelSize(index, 0);
            }else if(index==R.styleable.TitleBar_tbTitleStyle){//标题样式
                titleTextStyle=a.getInt(index,0);
            } else if (index == R.styleable.TitleBar_tbLeftDrawable) {
                leftActionDrawable = a.getDrawable(index);
            } else if (index == R.styleable.TitleBar_tbLeftText) {
                leftActionText = a.getString(index);
            } else if (index == R.styleable.TitleBar_tbLeftTextColor) {
                leftActionTextColor = a.getColor(index, Color.BLACK);
            } else if (index == R.styleable.TitleBar_tbLeftTextSize) {
                leftActionTextSize = a.getDimensionPixelOffset(index, 0);
            }else if(index==R.styleable.TitleBar_tbLeftTextStyle){
                leftActionTextStyle=a.getInt(index,0);
            }else if (index == R.styleable.TitleBar_tbRightDrawable) {
                rightActionDrawable = a.getDrawable(index);
            } else if (index == R.styleable.TitleBar_tbRightText) {
                rightActionText = a.getString(index);
            } else if (index == R.styleable.TitleBar_tbRightTextColor) {
                rightActionTextColor = a.getColor(index, Color.BLACK);
            } else if (index == R.styleable.TitleBar_tbRightTextSize) {
                rightActionTextSize = a.getDimensionPixelSize(index, 0);
            }else if (index == R.styleable.TitleBar_tbRightTextStyle) {
                rightActionTextStyle = a.getInt(index, 0);
            }else if (index == R.styleable.TitleBar_tbLeftPaddingStart) {
                leftPaddingStart = a.getDimensionPixelOffset(index, 0);
            } else if (index == R.styleable.TitleBar_tbLeftPaddingEnd) {
                leftPaddingEnd = a.getDimensionPixelOffset(index, 0);
            } else if (index == R.styleable.TitleBar_tbRightPaddingStart) {
                rightPaddingStart = a.getDimensionPixelOffset(index, 0);
            } else if (index == R.styleable.TitleBar_tbRightPaddingEnd) {
                rightPaddingEnd = a.getDimensionPixelOffset(index, 0);
            }
        }
        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }

    @Override
    public void onClick(View v) {
        // Finishes only when the context is itself an Activity; with a wrapping context, such as a
        // ContextThemeWrapper, the tap does nothing.
        if (v.getId() == R.id.action_back_ly) {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity)context).finish();
            }
        }
    }

    /**
     * Filled by readAttributes and read once by initView; later setter calls change the views
     * directly, not these fields.
     */
    private String titleText;
    private int titleColor;
    /**
     * Pixels; initView passes it through px2sp before setTitleSize.
     */
    private int titleSize;
    /**
     * Typeface style flags passed to setTypeface.
     */
    private int titleTextStyle;
    private int separatorColor;
    private int separatorHeight;
    private boolean showSeparatorLine;
    private boolean leftActionVisible;
    private Drawable leftActionDrawable;
    private String leftActionText;
    private int leftActionTextColor;
    private int leftActionTextSize;
    private int leftActionTextStyle;
    private Drawable rightActionDrawable;
    private String rightActionText;
    private int rightActionTextColor;
    private int rightActionTextSize;
    private int rightActionTextStyle;
    private int leftPaddingStart;
    private int leftPaddingEnd;
    private int rightPaddingStart;
    private int rightPaddingEnd;

    /**
     * These return the live child views, so changes made through them skip the setters' visibility
     * rules.
     */
    public TextView getTitleTextView() {
        return titleView;
    }

    public TextView getLeftTextView() {
        return leftActionView;
    }

    public TextView getRightTextView() {
        return rightActionView;
    }

    public ImageView getLeftImageView() {
        return leftActionImage;
    }

    public ImageView getRightImageView() {
        return rightActionImage;
    }
}

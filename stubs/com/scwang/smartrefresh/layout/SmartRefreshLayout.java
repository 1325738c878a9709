package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.d;

/**
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout), the pull-to-refresh layout,
 * under the obfuscated names the app calls: a(d) sets the listener, g() ends a refresh, h() ends a load-more.
 * It wraps one content view. Pulling the content down past its top and letting go refreshes (listener a_),
 * pulling it up past its bottom loads more (listener a); the content stays pulled open until g() / h().
 */
public class SmartRefreshLayout extends FrameLayout implements j {

    private d listener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loading;

    private final int touchSlop;
    /** how far (px) the content must be pulled before letting go refreshes or loads */
    private final int triggerDistance;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float downX;
    private float downY;
    private boolean dragging;
    /** &gt; 0 pulled down, &lt; 0 pulled up */
    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    /** 设置刷新及加载更多监听 */
    public void a(d listener) {
        this.listener = listener;
    }

    /** 完成刷新 */
    public void g() {
        if (refreshing) {
            refreshing = false;
            moveContent(0, true);
        }
    }

    /** 完成加载更多 */
    public void h() {
        if (loading) {
            loading = false;
            moveContent(0, true);
        }
    }

    /** 是否启用下拉刷新 */
    @Override
    public j b(boolean value) {
        refreshEnabled = value;
        return this;
    }

    /** 是否启用上拉加载更多 */
    @Override
    public j d(boolean value) {
        loadMoreEnabled = value;
        return this;
    }

    /** 延时(ms)完成刷新 */
    @Override
    public j e(int value) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                g();
            }
        }, value);
        return this;
    }

    /** 延时(ms)完成加载更多 */
    @Override
    public j f(int value) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                h();
            }
        }, value);
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    /** 是否正在刷新或加载 */
    @Override
    public boolean j() {
        return refreshing || loading;
    }

    private View content() {
        // Unlike the library, which can take a first and third XML child as header and footer,
        // this always treats the first child as the content.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    dragging = (dy > 0 && refreshEnabled && !content.canScrollVertically(-1))
                            || (dy < 0 && loadMoreEnabled && !content.canScrollVertically(1));
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content() == null || refreshing || loading) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;   // 阻尼
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                    return true;
                }
                if (dy > 0 && !refreshEnabled || dy < 0 && !loadMoreEnabled) {
                    dy = 0;
                }
                moveContent(dy, false);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && offset >= triggerDistance) {
                    refreshing = true;
                    moveContent(triggerDistance, true);
                    if (listener != null) {
                        listener.a_(this);
                    }
                } else if (dragging && offset <= -triggerDistance) {
                    loading = true;
                    moveContent(-triggerDistance, true);
                    if (listener != null) {
                        listener.a(this);
                    }
                } else {
                    moveContent(0, true);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                moveContent(0, true);
                return true;
        }
        return true;
    }

    private void moveContent(float to, boolean animate) {
        offset = to;
        View content = content();
        if (content != null) {
            if (animate) {
                content.animate().translationY(to).setDuration(200).start();
            } else {
                content.setTranslationY(to);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The library draws the pull through header and footer views, set with setRefreshHeader
        // and setRefreshFooter; this stub has neither and draws plain text.
        super.dispatchDraw(canvas);
        if (offset == 0) {
            return;
        }
        String text;
        float y;
        if (offset > 0) {
            text = refreshing ? "正在刷新..." : offset >= triggerDistance ? "释放立即刷新" : "下拉刷新";
            y = offset / 2;
        } else {
            text = loading ? "正在加载..." : -offset >= triggerDistance ? "释放立即加载" : "上拉加载更多";
            y = getHeight() + offset / 2;
        }
        canvas.drawText(text, getWidth() / 2f, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}

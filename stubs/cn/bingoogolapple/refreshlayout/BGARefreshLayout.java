package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for BGARefreshLayout (cn.bingoogolapple.refreshlayout.BGARefreshLayout), the pull-to-refresh layout,
 * with the members the app calls: setDelegate, setRefreshViewHolder, and c() (obfuscated) that ends the refresh or
 * load-more under way. It wraps one content view. Pulling the content down past its top and letting go shows the
 * holder's header and calls onBGARefreshLayoutBeginRefreshing; when the holder has load-more on, pulling it up past
 * its bottom calls onBGARefreshLayoutBeginLoadingMore, and the content stays pulled open while that returns true.
 */
public class BGARefreshLayout extends FrameLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private BGARefreshLayoutDelegate delegate;
    private BGARefreshViewHolder viewHolder;
    private View headerView;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private final int triggerDistance;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float downX;
    private float downY;
    private boolean dragging;
    /** &gt; 0 pulled down, &lt; 0 pulled up */
    private float offset;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        viewHolder = refreshViewHolder;
        if (headerView != null) {
            removeView(headerView);
        }
        // The library also takes the holder's load-more footer view and shows it; this stub uses
        // only the header and draws its own load-more text in dispatchDraw.
        headerView = refreshViewHolder.getRefreshHeaderView();
        if (headerView != null) {
            // 放在内容下面，内容被拉下时露出
            headerView.setVisibility(INVISIBLE);
            addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    /** 结束刷新或加载更多 */
    public void c() {
        // The library ends these with separate calls, endRefreshing and endLoadingMore; here one
        // call clears both.
        if (refreshing || loadingMore) {
            refreshing = false;
            loadingMore = false;
            moveContent(0, true);
        }
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean refreshEnabled() {
        return headerView != null;
    }

    private boolean loadMoreEnabled() {
        return viewHolder != null && viewHolder.isLoadingMoreEnabled();
    }

    private int pullDistance() {
        return headerView != null && headerView.getHeight() > 0 ? headerView.getHeight() : triggerDistance;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loadingMore) {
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
                    dragging = (dy > 0 && refreshEnabled() && !content.canScrollVertically(-1))
                            || (dy < 0 && loadMoreEnabled() && !content.canScrollVertically(1));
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
        if (content() == null || refreshing || loadingMore) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                    return true;
                }
                if (dy > 0 && !refreshEnabled() || dy < 0 && !loadMoreEnabled()) {
                    dy = 0;
                }
                moveContent(dy, false);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && offset >= pullDistance()) {
                    refreshing = true;
                    moveContent(pullDistance(), true);
                    if (delegate != null) {
                        delegate.onBGARefreshLayoutBeginRefreshing(this);
                    }
                } else if (dragging && offset <= -triggerDistance) {
                    if (delegate != null && delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
                        loadingMore = true;
                        moveContent(-triggerDistance, true);
                    } else {
                        moveContent(0, true);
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

    /**
     * The library passes each pull step to the holder through callbacks such as handleScale,
     * changeToReleaseRefresh and changeToRefreshing; this stub only shows or hides the header, so
     * the holder is never told.
     */
    private void moveContent(float to, boolean animate) {
        offset = to;
        if (headerView != null) {
            headerView.setVisibility(to > 0 ? VISIBLE : INVISIBLE);
        }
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
        super.dispatchDraw(canvas);
        if (offset < 0) {
            String text = loadingMore ? "加载中..." : -offset >= triggerDistance ? "释放加载更多" : "上拉加载更多";
            canvas.drawText(text, getWidth() / 2f, getHeight() + offset / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}

// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout; not served by any
// registry): a FrameLayout around one content view (a RecyclerView, a scroll view or any layout
// holding them). A pull down while the content is at its top calls the refresh listener, a pull up
// while it is at its bottom calls the load-more listener, and so does scrolling a RecyclerView in
// the content to its end. autoRefresh() and autoLoadMore() start them from code. The header and
// footer views are shown while a refresh or load-more runs and hidden by finishRefresh() and
// finishLoadMore().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View header;
    private View footer;
    private int[] primaryColors;
    private float headerTriggerRate = 1f;
    private int reboundDuration = 300;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private final int touchSlop;
    private float downY;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, 0 otherwise. */
    private int dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && enableAutoLoadMore && !recyclerView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- settings ----

    public RefreshLayout setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    public RefreshLayout setReboundDuration(int duration) {
        reboundDuration = duration;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Whether scrolling the list to its end loads more by itself (else only a pull up does). */
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        header = replaceIndicator(header, refreshHeader, Gravity.TOP);
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
        footer = replaceIndicator(footer, refreshFooter, Gravity.BOTTOM);
        return this;
    }

    /** The first colour is the header and footer background, the second their text colour. */
    public RefreshLayout setPrimaryColors(int... colors) {
        primaryColors = colors;
        paint(header);
        paint(footer);
        return this;
    }

    // ---- starting and finishing ----

    /** Starts a refresh as soon as the layout is attached and idle. */
    public boolean autoRefresh() {
        // This always returns true here. The library returns false when a refresh cannot start
        // from its current state. In this stub, a refresh or load-more already running, or a
        // missing listener, only makes the posted start do nothing.
        post(this::startRefresh);
        return true;
    }

    /** Starts a load-more as if the list had been scrolled to its end. */
    public boolean autoLoadMore() {
        // This also always returns true, where the library returns false if a load-more cannot
        // start.
        post(this::startLoadMore);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        hide(header);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        hide(footer);
        return this;
    }

    private void startRefresh() {
        if (refreshing || loading || refreshListener == null) {
            return;
        }
        refreshing = true;
        // Only the header appears here. The library also moves the content with the finger during
        // the pull, which this stub never does.
        show(header);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (refreshing || loading || !enableLoadMore || loadMoreListener == null) {
            return;
        }
        loading = true;
        show(footer);
        loadMoreListener.onLoadMore(this);
    }

    // ---- the pull gesture and the list's end ----

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        hookRecyclerViews(this);
    }

    private void hookRecyclerViews(View view) {
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).removeOnScrollListener(scrollListener);
            ((RecyclerView) view).addOnScrollListener(scrollListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int n = 0; n < group.getChildCount(); n++) {
                hookRecyclerViews(group.getChildAt(n));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            dragging = dragDirection(ev.getY() - downY);
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return refreshListener != null || loadMoreListener != null;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    dragging = dragDirection(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float distance = ev.getY() - downY;
                // The library measures this trigger against the header's height. Here it is the
                // rate times a fixed 100dp, so the default rate 1 at density 3 needs a pull of at
                // least 300px before release.
                float trigger = headerTriggerRate * 100 * getResources().getDisplayMetrics().density;
                int direction = dragging;
                dragging = 0;
                if (direction > 0 && distance >= trigger) {
                    startRefresh();
                } else if (direction < 0 && -distance >= trigger) {
                    startLoadMore();
                }
                return true;
            default:
                dragging = 0;
                return true;
        }
    }

    private int dragDirection(float dy) {
        if (Math.abs(dy) <= touchSlop || refreshing || loading) {
            return 0;
        }
        if (dy > 0 && refreshListener != null && !contentCanScroll(-1)) {
            return 1;
        }
        if (dy < 0 && enableLoadMore && loadMoreListener != null && !contentCanScroll(1)) {
            return -1;
        }
        return 0;
    }

    private boolean contentCanScroll(int direction) {
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child != header && child != footer && canScroll(child, direction)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int n = 0; n < group.getChildCount(); n++) {
                if (canScroll(group.getChildAt(n), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- header and footer views ----

    private View replaceIndicator(View old, Object indicator, int gravity) {
        if (old != null) {
            removeView(old);
        }
        // An indicator that is not a View is dropped here, leaving no header or footer, where the
        // library takes any header or footer through its getView().
        if (!(indicator instanceof View)) {
            return null;
        }
        View view = (View) indicator;
        view.setVisibility(View.GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        paint(view);
        return view;
    }

    private void paint(View view) {
        if (view == null || primaryColors == null) {
            return;
        }
        if (primaryColors.length > 0) {
            view.setBackgroundColor(primaryColors[0]);
        }
        if (primaryColors.length > 1 && view instanceof TextView) {
            ((TextView) view).setTextColor(primaryColors[1]);
        }
    }

    private static void show(View view) {
        if (view != null) {
            view.animate().cancel();
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }

    private void hide(final View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(reboundDuration)
                    .withEndAction(() -> view.setVisibility(View.GONE));
        }
    }
}

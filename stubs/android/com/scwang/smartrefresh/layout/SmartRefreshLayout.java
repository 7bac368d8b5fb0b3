// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout: the
// support library's SwipeRefreshLayout does pull-to-refresh (setEnableRefresh turns it on or off,
// finishRefresh hides the spinner). Load-more is called, when enabled and not already loading, once
// the content (the first RecyclerView, list or scroll view inside it, else its child) is scrolled to
// its end, or dragged upwards while at its end; finishLoadMore allows the next one.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private final int touchSlop;
    // Named in full: inside this class the bare name is SwipeRefreshLayout's own OnRefreshListener.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore;
    private boolean loadingMore;
    private float downY;
    private View content;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (content != null) {
            return;
        }
        // SwipeRefreshLayout adds its spinner first, so the content is the last child.
        View child = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        View scrollable = findScrollable(child);
        content = scrollable != null ? scrollable : child;
        if (scrollable != null && scrollable != child) {
            setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, View child) {
                    return content.canScrollVertically(-1);
                }
            });
        }
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    private static View findScrollable(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof NestedScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop
                && content != null && !content.canScrollVertically(1)) {
            loadMore();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * No footer or loading indicator appears here, while the library shows its footer during a
     * load-more; only the loadingMore flag marks the load as running.
     */
    private void loadMore() {
        if (!enableLoadMore || loadingMore || isRefreshing()) {
            return;
        }
        loadingMore = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore(SmartRefreshLayout.this);
                }
            }
        });
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    /**
     * The success flag is ignored and the spinner just hides, whereas the library's header can
     * show a failed refresh when it is false.
     */
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        return this;
    }

    /**
     * The success flag is ignored and this only allows the next load-more, whereas the library's
     * footer can show a failed load when it is false.
     */
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore();
    }
}

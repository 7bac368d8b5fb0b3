/*
 * Scroll listener for a vertical list with a LinearLayoutManager. When scrolling stops, it calls
 * onLoadMore if no more than count items lie past the last fully visible one and the last scroll
 * step moved down through the content.
 */
package com.jalvezo.visualtourism.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

//滚动监听器
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Allowed gap between the item count and the last fully visible position.
     */
    int count;
    public EndlessRecyclerOnScrollListener(int count) {
        this.count = count;
    }
    private boolean isSlidingUpward = false;

    /**
     * For example, with 20 items, the last fully visible at position 17, and count 3, the gap is
     * 20 − 17 = 3 ≤ 3, so more is loaded. If no item is fully visible, the position is -1 and the
     * gap is large.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 当不滑动时
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 获取最后一个完全显示的ItemPosition
            int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
            int totalItemCount = manager.getItemCount();

            // 判断是否滚动到底部
            if ((totalItemCount - lastVisibleItem) <= count) {
                if(isSlidingUpward){
                    onLoadMore();
                }
            }
        }
    }

    /**
     * Only the latest dy counts: positive means the content moved toward its end. dx is ignored.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        isSlidingUpward = dy > 0;
    }

    /**
     * 跳到下一页
     */
    public abstract void onLoadMore();
}

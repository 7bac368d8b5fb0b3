/*
 * Wraps another adapter and adds one footer row after its items. Positions 0 to n-1 map straight
 * to the inner adapter, and position n is the footer. View types, holder creation, binding and
 * attach and detach events all pass through to the inner adapter, while the footer's look follows
 * loadState. Callers change that state through setLoadState, which rebinds only the footer, and
 * report inserted rows through insertItem.
 */
package com.jalvezo.visualtourism.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;

/**
 * 列表加载更多包装类
 */

public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    /** A value no inner adapter's own view types take. */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    /**
     * Owns the real rows; its positions match this wrapper's because the footer comes after them.
     */
    private RecyclerView.Adapter adapter;
    private int loadState = 2;// 1正在加载 2加载完成 3加载到底
    /**
     * Instance finals set to constants still count as constant variables in Java, which is what
     * lets the switch in onBindViewHolder use them as case labels.
     */
    public final int LOADING = 1;
    public final int LOADING_COMPLETE = 2;
    public final int LOADING_END = 3;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;

    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position; with 10 inner items it sits at 10 and
        // getItemCount is 11. Inner rows keep the inner adapter's own types.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return adapter.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_footer,parent,false);
            return new FootViewHolder(view);
        }
        // The inner adapter receives its own view type for the row.
        return adapter.onCreateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder footHolder = (FootViewHolder) holder;

            // A loadState outside 1 to 3 matches no case and leaves the footer views as they were
            // last bound.
            switch (loadState) {
                case LOADING:// 加载中
                    footHolder.pbLoading.setVisibility(View.VISIBLE);
                    footHolder.tvLoading.setVisibility(View.VISIBLE);
                    footHolder.tvLoading.setText("加载中...");
                    footHolder.llEnd.setVisibility(View.VISIBLE);
                    break;
                // The completed state hides the whole footer area, so no visible row shows below
                // the list.
                case LOADING_COMPLETE:// 加载完成
                    footHolder.tvLoading.setText("加载完成");
                    footHolder.pbLoading.setVisibility(View.INVISIBLE);
                    footHolder.tvLoading.setVisibility(View.INVISIBLE);
                    footHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END:// 加载到底
                    footHolder.pbLoading.setVisibility(View.GONE);
                    footHolder.tvLoading.setVisibility(View.VISIBLE);
                    footHolder.tvLoading.setText("暂时没有更多了");
                    footHolder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // The same position is passed on because no rows come before the inner items.
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // The footer is counted even when there are no inner items; it then sits at position 0.
        return adapter.getItemCount() + 1;
    }

    // 包装类自定义ViewHolder
    private class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        FootViewHolder(View view) {
            super(view);
            pbLoading = view.findViewById(R.id.footer_pro);
            tvLoading = view.findViewById(R.id.footer_content);
            llEnd = view.findViewById(R.id.footer_wrapper);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In a grid the footer spans every column, so with 3 columns it gets 3 and
                    // every other row gets 1.
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Footer holders are forwarded too, along with the inner adapter's own holders, here and
        // on detach.
        adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        adapter.onViewDetachedFromWindow(holder);
    }

    /**
     * 设置上拉加载状态
     *
     * @param loadState 1.正在加载 2.加载完成 3.加载到底
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // The footer's index equals the inner item count, so only that row is rebound.
        notifyItemRangeChanged(adapter.getItemCount(), 1);
    }

    /**
     * 通知在指定位置插入了条目
     */
    public void insertItem(int pos){
        // Positions in this wrapper equal inner positions, so pos can come straight from the inner
        // list.
        notifyItemInserted(pos);
    }

}

/*
 * Binds a list of CityItemBean to rows that show a name and, when the item has children, an arrow.
 * A tap calls CityActivity.next with the name to go down a level, or CityActivity.finish with the
 * name to return the choice. The clicks cast the context, so it must be a CityActivity.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.CityActivity;
import com.jalvezo.visualtourism.bean.CityItemBean;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.VH> {
    private List<CityItemBean> mDatas;
    private Context context;

    public CityAdapter(List<CityItemBean> mDatas,Context context) {
        this.mDatas = mDatas;
        this.context=context;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final RelativeLayout rl_root;
        public final TextView tv_name;
        public final ImageView iv_next;

        public VH(@NonNull View itemView) {
            super(itemView);
            rl_root = itemView.findViewById(R.id.rl_root);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_next = itemView.findViewById(R.id.iv_next);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        final CityItemBean bean = mDatas.get(position);
        // The arrow is set in both branches because a recycled row may come from an item of the
        // other kind. getChildren must not return null.
        if (bean.getChildren().size() > 0) {
            holder.iv_next.setVisibility(View.VISIBLE);
        } else {
            holder.iv_next.setVisibility(View.GONE);
        }
        holder.tv_name.setText(bean.getName());

        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child check runs again at click time on the bean captured at bind, so the
                // action matches the arrow that was shown.
                if (bean.getChildren().size() > 0) {
                    ((CityActivity) context).next(bean.getName());
                } else {
                    ((CityActivity) context).finish(bean.getName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}

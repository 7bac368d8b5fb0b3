/*
 * Turns a list of RouteBean into cards showing a title, a subtitle and a Glide-loaded image. A tap
 * opens HotActivity. The list is kept by reference, so the caller's changes appear once the
 * adapter is notified. On each click the tap is first reported through ZhugeHelper.clickHotCard,
 * and then the activity is started with the card's id, image and title as extras.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.HotActivity;
import com.jalvezo.visualtourism.bean.RouteBean;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;

import java.util.List;

public class AdCardHotAdapter extends RecyclerView.Adapter<AdCardHotAdapter.VH> {
    private List<RouteBean> mDatas;
    private Context context;

    public AdCardHotAdapter(List<RouteBean> mDatas,Context context) {
        this.mDatas = mDatas;
        this.context=context;
    }

    /**
     * Holds the four views of item_adcard_hot, so binding does not search the view tree again.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public final RelativeLayout rl_root;
        public final TextView tv_title;
        public final TextView tv_subTitle;
        public final ImageView iv_image;

        public VH(@NonNull View itemView) {
            super(itemView);
            rl_root = itemView.findViewById(R.id.rl_root);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subTitle = itemView.findViewById(R.id.tv_subTitle);
            iv_image = itemView.findViewById(R.id.iv_image);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adcard_hot, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final RouteBean bean = mDatas.get(position);

        holder.tv_title.setText(bean.title);
        holder.tv_subTitle.setText(bean.subTitle);
        // Utils.getUrl turns the bean's image field into the address that Glide loads.
        Glide.with(context).load(Utils.getUrl(bean.image)).into(holder.iv_image);

        // The listener captures the final bean, so a click always acts on the row's item as it was
        // at bind time.
        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeHelper.getInstance().clickHotCard(bean.id,bean.title);
                Intent intent = new Intent(context, HotActivity.class);
                // HotActivity receives the id under "id", the raw image field under "img" and the
                // title under "desc".
                intent.putExtra("id",bean.id);
                intent.putExtra("img",bean.image);
                intent.putExtra("desc",bean.title);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}

/*
 * Renders a row of user avatars, each with a level badge and a border colour chosen from the
 * user's qualification level. Tapping an avatar opens PerfileActivity for that user, passing the
 * user's id under "id" in a bundle.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.PerfileActivity;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class KolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Users in display order; every entry must carry a qualification, which binding reads without
     * a check.
     */
    public List<UserBean> data;
    public Context context;

    public KolAdapter(List<UserBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_kol, parent, false);
        return new KolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        KolViewHolder kv = (KolViewHolder)holder;
        // Levels 1, 2 and 3 map to the blue, yellow and red badge and a matching border.
        // qualification must not be null. A reused row may come with the badge hidden.
        kv.icon.setVisibility(View.VISIBLE);
        if(data.get(position).qualification.level == 1){
            // Images load through the application context, so these requests are not tied to the
            // hosting screen's lifecycle.
            Glide.with(MyApplication.context).load(R.mipmap.blue_v).into(kv.icon);
            kv.avatar.setBorderColor(Color.parseColor("#62bbfc"));
        }else if (data.get(position).qualification.level == 2){
            Glide.with(MyApplication.context).load(R.mipmap.yellow_v).into(kv.icon);
            kv.avatar.setBorderColor(Color.parseColor("#fccf2f"));
        }else if (data.get(position).qualification.level == 3){
            Glide.with(MyApplication.context).load(R.mipmap.red_v).into(kv.icon);
            kv.avatar.setBorderColor(Color.parseColor("#f33e62"));
        }else{
            kv.icon.setVisibility(View.GONE);
            // Any level other than 1, 2 or 3, including 0, hides the badge and sets a fully
            // transparent border, so the avatar shows no visible ring.
            kv.avatar.setBorderColor(Color.parseColor("#00ffffff"));
        }
        // The avatar path is resolved through Utils.getUrl; if the load fails, the default avatar
        // is shown.
        Glide.with(MyApplication.context).load(Utils.getUrl(data.get(position).avatar)).error(R.mipmap.ic_avatar_perfile).into(kv.avatar);
        // The lambda captures the bound position, and the adapter's context starts the profile
        // screen.
        kv.avatar.setOnClickListener(view -> {
            Intent intent = new Intent(context, PerfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", data.get(position).id);
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the avatar and badge views, looked up once per holder.
     */
    class KolViewHolder extends RecyclerView.ViewHolder{

        public RoundedImageView avatar;
        public ImageView icon;

        public KolViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.kol_avatar);
            icon = itemView.findViewById(R.id.kol_level_icon);
        }
    }
}

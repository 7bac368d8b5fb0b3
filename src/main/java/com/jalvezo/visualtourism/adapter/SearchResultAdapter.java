/*
 * Shows user search results as rows with avatar, name and a short description. Tapping a row opens
 * PerfileActivity for that user, passing the user's id under the key "id". All rows share one
 * layout and one holder type.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.PerfileActivity;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<UserBean> data;

    public SearchResultAdapter(List<UserBean> data,Context context)
    {
        this.data = data;
        this.context = context;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new SearchResultHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchResultHolder searchResultHolder = (SearchResultHolder) holder;
        UserBean userBean = data.get(position);
        // The lambda captures this row's userBean, and each bind sets a fresh listener, so a
        // recycled holder opens the profile of the user it now shows.
        searchResultHolder.wrapper.setOnClickListener(view -> {
            Intent intent = new Intent(context, PerfileActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("id",userBean.id);
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
        // A null or empty avatar path loads the bundled default image; a failed remote load also
        // falls back to it.
        if(userBean.avatar!= null && !userBean.avatar.equals(""))
            Glide.with(context).load(Utils.getUrl(userBean.avatar)).error(R.mipmap.ic_avatar_perfile).into(searchResultHolder.avatar);
        else
            Glide.with(context).load(R.mipmap.ic_avatar_perfile).into(searchResultHolder.avatar);
        searchResultHolder.name.setText(userBean.fullName);
        // The qualification introduction is used only when the level is non-zero and that text is
        // non-empty; with level 0 the user's own introduction is always shown.
        if(userBean.qualification.level != 0 && !userBean.qualification.introduction.equals(""))
            searchResultHolder.desc.setText(userBean.qualification.introduction);
        else
            searchResultHolder.desc.setText(userBean.introduction);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class SearchResultHolder extends RecyclerView.ViewHolder{
        LinearLayout wrapper;
        TextView name;
        RoundedImageView avatar;
        TextView desc;
        public SearchResultHolder(@NonNull View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.search_result_ll);
            name = itemView.findViewById(R.id.search_result_user_name);
            avatar = itemView.findViewById(R.id.search_result_user_avatar);
            desc = itemView.findViewById(R.id.search_result_user_desc);
        }
    }
}

/*
 * Shows interest videos in a two-column grid of thumbnails sized to each video's aspect ratio,
 * with an optional city, the uploader's avatar and name, and a like count. Tapping a thumbnail
 * opens VideoListPlayActivity with the whole list and the tapped position, so that screen can page
 * through the same videos. The adapter also serves as click handler for the like row.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.VideoListPlayActivity;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterestDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    Context context;
    /**
     * Passed whole to VideoListPlayActivity on tap, so at runtime it must be a Serializable list.
     */
    List<VideoItemBean> data;

    public InterestDetailAdapter(Context context, List<VideoItemBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Holds the row's views, looked up once per holder so binding does not repeat findViewById.
     */
    public class IDViewHolder extends RecyclerView.ViewHolder{

        RoundedImageView interest_detail_video_bg;
        LinearLayout interest_detail_video_location_ll;
        TextView interest_detail_video_location_name;
        LinearLayout interest_detail_video_user_ll;
        RoundedImageView interest_detail_video_user_avatar;
        TextView interest_detail_video_user_name;
        LinearLayout interest_detail_video_zan_ll;
        ImageView interest_detail_video_zan_img;
        TextView interest_detail_video_zan_num;

        public IDViewHolder(@NonNull View itemView) {
            super(itemView);
            interest_detail_video_bg = itemView.findViewById(R.id.interest_detail_video_bg);
            interest_detail_video_location_ll = itemView.findViewById(R.id.interest_detail_video_location_ll);
            interest_detail_video_location_name = itemView.findViewById(R.id.interest_detail_video_location_name);
            interest_detail_video_user_ll = itemView.findViewById(R.id.interest_detail_video_user_ll);
            interest_detail_video_user_avatar = itemView.findViewById(R.id.interest_detail_video_user_avatar);
            interest_detail_video_user_name = itemView.findViewById(R.id.interest_detail_video_user_name);
            interest_detail_video_zan_ll = itemView.findViewById(R.id.interest_detail_video_zan_ll);
            interest_detail_video_zan_img = itemView.findViewById(R.id.interest_detail_video_zan_img);
            interest_detail_video_zan_num = itemView.findViewById(R.id.interest_detail_video_zan_num);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interest_detail_item, parent, false);
        return new IDViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IDViewHolder viewHolder = (IDViewHolder)holder;
        ViewGroup.LayoutParams params = viewHolder.interest_detail_video_bg.getLayoutParams();
        // two columns, 72 px of spacing in total
        params.width = (Utils.DisplayWdith(context) - 72) / 2;
        // With 1080 from Utils.DisplayWdith each tile is (1080 - 72) / 2 = 504 px wide. A zero
        // video width would divide by zero below, so such videos get a square tile.
        if(data.get(position).videoSize.width == 0){
            params.height = params.width;
        } else {
            // Height keeps the video's aspect ratio: a 720 x 1280 video in a 504 px tile gets 504
            // * 1280 / 720 = 896 px, with integer division truncating any fraction.
            params.height = params.width * data.get(position).videoSize.height / data.get(position).videoSize.width;
        }
        viewHolder.interest_detail_video_bg.setLayoutParams(params);
        // The handler captures this position. The list is cast to Serializable and tagList to
        // ArrayList, so both must be those types at runtime or the cast throws; the source is
        // tagged with Config.INTEREST_PAGE.
        viewHolder.interest_detail_video_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoListPlayActivity.class);
                intent.putExtra("videoList", (Serializable) data);
                intent.putExtra("userId", data.get(position).userId);
                intent.putExtra("videoPos", position);
                intent.putExtra("source_from", Config.INTEREST_PAGE);
                intent.putStringArrayListExtra("tagList", (ArrayList<String>) data.get(position).tagList);
                context.startActivity(intent);
            }
        });

        // The thumbnail is the video URL with the vframe query appended, loaded into the tile
        // after its size is set.
        Glide.with(context).load(Utils.getUrl(data.get(position).path) + "?vframe/jpg/offset/0").into(viewHolder.interest_detail_video_bg);
        // The location row shows only for a non-null, non-empty city, and is hidden otherwise so a
        // recycled row does not keep the previous city.
        if(data.get(position).city != null && !"".equals(data.get(position).city)) {
            viewHolder.interest_detail_video_location_name.setText(data.get(position).city);
            viewHolder.interest_detail_video_location_ll.setVisibility(View.VISIBLE);
        }else {
            viewHolder.interest_detail_video_location_ll.setVisibility(View.GONE);
        }
        // The avatar is loaded only when a path is present; without one, or if loading fails, the
        // default avatar is shown.
        if(data.get(position).user.avatar != null && !"".equals(data.get(position).user.avatar)){
            Glide.with(context).load(Utils.getUrl(data.get(position).user.avatar)).error(R.mipmap.ic_avatar_perfile).into(viewHolder.interest_detail_video_user_avatar);
        }else {
            Glide.with(context).load(R.mipmap.ic_avatar_perfile).into(viewHolder.interest_detail_video_user_avatar);
        }
        // user must be non-null for every entry, since its avatar and name are read without a
        // check.
        viewHolder.interest_detail_video_user_name.setText(data.get(position).user.fullName);
        // Only the like row is registered with this adapter's onClick; the location and user rows
        // get no listener here.
        viewHolder.interest_detail_video_zan_ll.setOnClickListener(this);
        // Appending an empty string turns the count into text; an int alone would be taken by
        // setText as a string resource id.
        viewHolder.interest_detail_video_zan_num.setText(data.get(position).favoriteCount + "");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Dispatches on the clicked view's id across the location, user and like rows.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.interest_detail_video_location_ll){

        } else if(view.getId() == R.id.interest_detail_video_user_ll){

        } else if(view.getId() == R.id.interest_detail_video_zan_ll){

        }
    }


}

/*
 * Shows a RecyclerView list of like notices built from NoticeBean items, with a footer row for
 * entries that have no id. getItemViewType sorts each entry by its id, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills the sender avatar, name, date and a video
 * thumbnail, then wires a tap that opens VideoViewActivity. The list is kept by reference and read
 * at bind time, so callers change that same list and then notify the adapter.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.VideoViewActivity;
import com.jalvezo.visualtourism.bean.NoticeBean;
import com.jalvezo.visualtourism.bean.ZanVideoItemBean;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ZanNoticeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<NoticeBean> data;
    /**
     * One Gson instance is reused on every bind to parse each notice's JSON content.
     */
    Gson gson = new Gson();
    /**
     * View type codes: getItemViewType returns them and onCreateViewHolder switches on them, with
     * 0 for the footer and 1 for a real notice.
     */
    private int NO_MORE_ITEM = 0;
    private int NORMAL_ITEM = 1;

    public ZanNoticeListAdapter(List<NoticeBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty id marks the entry as the end-of-list footer, so an appended NoticeBean
        // with no id shows the "no more" row.
        if (data.get(position).id != null && !data.get(position).id.equals("")) {
            return NORMAL_ITEM;
        } else {
            return NO_MORE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == NORMAL_ITEM) {
            //设置普通布局
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zan_notice_list, viewGroup, false);
            return new NormalHolder(v);
        } else {
            //设置已经到底部的布局
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_no_more, viewGroup, false);
            return new NoMoreHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalHolder) {
            NormalHolder normalHolder = ((NormalHolder) holder);
            // An empty avatar loads the local placeholder directly; a non-empty one is resolved
            // through Utils.getUrl and falls back to the same placeholder if loading fails.
            if (!data.get(position).sender.avatar.equals("")) {
                Glide.with(context).load(Utils.getUrl(data.get(position).sender.avatar)).error(R.mipmap.ic_avatar_perfile).into(normalHolder.avatar);
            } else {
                Glide.with(context).load(R.mipmap.ic_avatar_perfile).into(normalHolder.avatar);
            }
            normalHolder.name.setText(data.get(position).sender.fullName);
            normalHolder.time.setText(Utils.formatTime("MM-dd", data.get(position).createTime));
            // content holds a JSON string that is parsed again on each bind; bean is final because
            // the click lambda below captures it.
            final ZanVideoItemBean bean = gson.fromJson(data.get(position).content, ZanVideoItemBean.class);
            // The thumbnail URL is the video path with a fixed query suffix appended before
            // Utils.getUrl resolves it.
            Glide.with(context).load(Utils.getUrl(bean.path + "?vframe/jpg/offset/0")).into(normalHolder.thumb);

            // The listener is replaced on each bind, so a recycled row always opens the video of
            // the notice it currently shows.
            normalHolder.wrapper.setOnClickListener(v -> {
                Intent i = new Intent(context, VideoViewActivity.class);
                i.putExtra("videoId", bean.vodeoId);
                context.startActivity(i);
            });
        } else {
            ((NoMoreHolder) holder).no_more.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NormalHolder extends RecyclerView.ViewHolder {

        public LinearLayout wrapper;
        public RoundedImageView avatar;
        public TextView name;
        public TextView time;
        public RoundedImageView thumb;

        public NormalHolder(@NonNull View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.zan_notice_list_item_wrapper);
            avatar = itemView.findViewById(R.id.zan_notice_list_item_avatar);
            name = itemView.findViewById(R.id.zan_notice_list_item_name);
            time = itemView.findViewById(R.id.zan_notice_list_item_time);
            thumb = itemView.findViewById(R.id.zan_notice_list_item_thumb);
        }
    }

    class NoMoreHolder extends RecyclerView.ViewHolder {
        TextView no_more;

        public NoMoreHolder(@NonNull View itemView) {
            super(itemView);
            no_more = itemView.findViewById(R.id.no_more_text);
        }
    }
}

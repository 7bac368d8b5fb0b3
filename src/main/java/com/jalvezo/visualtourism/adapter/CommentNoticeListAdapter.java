/*
 * Shows the comment notices as a RecyclerView list, with a footer row at the end. getItemViewType
 * sends each NoticeBean to one of two holders, and onBindViewHolder fills whichever one it gets.
 * For a notice with a sender, the notice's content string is parsed as JSON to get the comment
 * text and the video path. Tapping that row opens VideoViewActivity on the commented video. Rows
 * without a sender show a blank row with a coloured thumbnail, and colorMap keeps that colour the
 * same each time the position is rebound.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.VideoViewActivity;
import com.jalvezo.visualtourism.bean.CommentNoticeContentBean;
import com.jalvezo.visualtourism.bean.NoticeBean;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentNoticeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<NoticeBean> data;
    /**
     * Lenient parsing lets the server's content string be read even when it is not strict JSON.
     */
    Gson gson = new GsonBuilder().setLenient().create();
    /**
     * View-type codes; getItemViewType returns them and onCreateViewHolder checks them against the
     * same fields.
     */
    private int NO_MORE_ITEM = 0;
    private int NORMAL_ITEM = 1;
    /**
     * Maps adapter position to the hex colour string picked for that position's placeholder
     * thumbnail; entries are added and never removed.
     */
    Map<Integer, String> colorMap = new HashMap<>();

    public CommentNoticeListAdapter(List<NoticeBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    /**
     * A bean whose id is null or "" marks the footer row, so a caller can append such a bean to
     * get the footer after the last notice.
     */
    @Override
    public int getItemViewType(int position) {

        if (data.get(position).id != null && !data.get(position).id.equals("")) {
            return NORMAL_ITEM;
        } else {
            return NO_MORE_ITEM;
        }
    }

    /**
     * The view type chooses the layout: the notice row for NORMAL_ITEM, and item_no_more for
     * anything else.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == NORMAL_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_notice_list, parent, false);
            return new NormalHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new NoMoreHolder(view);
        }
    }

    /**
     * Binds by holder class rather than by view type, so it relies on onCreateViewHolder pairing
     * each type with its holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NormalHolder) {
            NormalHolder vh = (NormalHolder) holder;

            // Only a notice with a sender gets the full row. Without one, the row a recycled holder
            // showed is cleared and just the thumbnail is filled with a placeholder colour.
            if (data.get(position).sender != null) {
                // With an empty avatar string the default avatar is loaded directly; otherwise the
                // default is only the error fallback.
                if (!data.get(position).sender.avatar.equals("")) {
                    Glide.with(context)
                            .load(Utils.getUrl(data.get(position).sender.avatar))
                            .error(R.mipmap.ic_avatar_perfile)
                            .into(vh.avatar);
                } else {
                    Glide.with(context)
                            .load(R.mipmap.ic_avatar_perfile)
                            .into(vh.avatar);
                }
                vh.name.setText(data.get(position).sender.fullName);
                vh.time.setText(Utils.formatTime("MM-dd", data.get(position).createTime));
                LogF.d("VisualTourism_log", "content = " + data.get(position).content);
                // The content field holds a JSON object, and its parsed fields feed the text, the
                // thumbnail and the click extras below.
                CommentNoticeContentBean content = gson.fromJson(data.get(position).content, CommentNoticeContentBean.class);
                vh.content.setText(content.commentText);
                // The thumbnail is loaded from the video path with the "?vframe/jpg/offset/0"
                // query appended before Utils.getUrl resolves it.
                Glide.with(context)
                        .load(Utils.getUrl(content.path + "?vframe/jpg/offset/0"))
                        .into(vh.thumb);
                LogF.d("VisualTourism_log", "videoId = " + content.vodeoId);


                // The listener captures the parsed content and this position. The extras give the
                // video to open, ask for the comment view, and pass the parent comment, the
                // comment, and the sender's id and name as the reply target.
                vh.wrapper.setOnClickListener(view -> {
                    Intent intent = new Intent(context, VideoViewActivity.class);
                    intent.putExtra("videoId", content.vodeoId);
                    intent.putExtra("showComment", true);
                    intent.putExtra("parentId", content.commentParentId);
                    intent.putExtra("replyId", content.commentId);
                    intent.putExtra("replyUserId", data.get(position).senderId);
                    intent.putExtra("replyUserName", data.get(position).sender.fullName);
                    context.startActivity(intent);
                });
            } else {
                Glide.with(context)
                        .load(R.mipmap.ic_avatar_perfile)
                        .into(vh.avatar);
                // Clears every field a recycled holder may still show and drops its click
                // listener, so a stale notice can't be opened from this row.
                vh.name.setText("");
                vh.time.setText("");
                vh.content.setText("");
                vh.wrapper.setOnClickListener(null);

                // keep one random placeholder color per position
                String color = "";
                // Finds this position's colour by unboxed key comparison; a map get(position)
                // would give the same result.
                for (Integer key : colorMap.keySet()) {
                    if (key == position) {
                        color = colorMap.get(key);
                    }
                }
                // On the first bind of a position no colour is stored, so one is generated and
                // saved. For example, position 3 gets a random colour on its first bind and the
                // same colour on every rebind.
                if (TextUtils.isEmpty(color)) {
                    color = Utils.getRandColor();
                    colorMap.put(position, color);
                }

                Glide.with(context).load(new ColorDrawable(Color.parseColor(color))).into(vh.thumb);
            }

        } else {
            // Footer row: only its "no more" text is made visible.
            NoMoreHolder vh = (NoMoreHolder) holder;
            vh.no_more.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NormalHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatar;
        public TextView name;
        public TextView content;
        public TextView time;
        public RoundedImageView thumb;
        public LinearLayout wrapper;

        public NormalHolder(@NonNull View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.comment_notice_list_item_wrapper);
            avatar = itemView.findViewById(R.id.comment_notice_list_item_avatar);
            name = itemView.findViewById(R.id.comment_notice_list_item_name);
            content = itemView.findViewById(R.id.comment_notice_list_item_content);
            time = itemView.findViewById(R.id.comment_notice_list_item_time);
            thumb = itemView.findViewById(R.id.comment_notice_list_item_thumb);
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

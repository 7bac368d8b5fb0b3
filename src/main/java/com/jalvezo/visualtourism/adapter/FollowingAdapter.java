/*
 * Binds a list of UserBean entries into a RecyclerView, treating an entry whose id is null or
 * empty as a "no more" footer row and every other entry as a user card. A card shows avatar, name,
 * introduction, a follow button and up to three video thumbnails. Tapping a thumbnail opens
 * VideoViewActivity, and tapping the avatar opens PerfileActivity. The follow button calls
 * DataManager.upsertFollow, writes the returned state back into mDatas, rebinds that row and posts
 * a FollowStateChangeBean on the default EventBus. The constructor keeps the caller's list by
 * reference, so the caller's later edits show after a notify call.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.PerfileActivity;
import com.jalvezo.visualtourism.activity.VideoViewActivity;
import com.jalvezo.visualtourism.bean.FollowStateChangeBean;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class FollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserBean> mDatas;
    Gson gson = new Gson();
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the two
     * values must differ.
     */
    private int NORMAL = 0;
    private int NO_MORE = 1;

    /**
     * Prefix that identifies this adapter in LogF and Utils.writeLog output.
     */
    private String log_from = FollowingAdapter.class.getSimpleName();

    public FollowingAdapter(List<UserBean> mDatas, Context context) {
        this.mDatas = mDatas;
        this.context = context;
    }

    /**
     * The footer is marked by data, not by position: for entries [userA, userB, bean with id ""]
     * the types are 0, 0, 1. The null test comes first, so a null id never reaches equals.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatas.get(position).id == null || "".equals(mDatas.get(position).id)) {
            return NO_MORE;
        } else {
            return NORMAL;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NORMAL) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following, parent, false);
            return new VH(inflate);
        } else if (viewType == NO_MORE) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new NoMoreHolder(inflate);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VH) {
            VH vh = (VH) holder;
            UserBean bean = mDatas.get(position);
            // avatar, introduction and videoList are dereferenced without null checks, so the bean
            // must carry non-null values for them. An empty avatar loads the placeholder directly;
            // a non-empty one loads the URL and falls back to the placeholder on error.
            if (!bean.avatar.equals("")) {
                Glide.with(vh.riv_avatar.getContext()).load(Utils.getUrl(bean.avatar)).error(R.mipmap.ic_avatar_perfile).into(vh.riv_avatar);
            } else {
                Glide.with(vh.riv_avatar.getContext()).load(R.mipmap.ic_avatar_perfile).into(vh.riv_avatar);
            }
            vh.tv_fullName.setText(bean.fullName);
            // An empty introduction is replaced by a fixed placeholder sentence.
            if (bean.introduction.isEmpty() || bean.introduction.equals("")) {
                vh.tv_introduction.setText("他来过，什么也没有留下");
            } else {
                vh.tv_introduction.setText(bean.introduction);
            }

            // Both branches set text and background together, so a recycled holder never keeps the
            // previous user's follow look.
            if (bean.followed) {
                vh.follow_state_text.setText("已关注");
                vh.follow_state_text.setBackgroundResource(R.drawable.following_item_followed_state_bg);
            } else {
                vh.follow_state_text.setText("关注");
                vh.follow_state_text.setBackgroundResource(R.drawable.following_item_not_followed_state_bg);
            }
            // Hides the follow button on the logged-in user's own card, compared by id; with
            // nobody logged in the button stays visible.
            if (MyApplication.userBean != null && MyApplication.userBean.id.equals(bean.id)) {
                vh.follow_state_text.setVisibility(View.GONE);
            } else {
                vh.follow_state_text.setVisibility(View.VISIBLE);
            }


            // With no videos, the whole thumbnail row is removed; otherwise the three slots below
            // decide one by one.
            if (bean.videoList.getList().size() == 0) {
                vh.ll_riv_inner.setVisibility(View.GONE);
            } else {
                vh.ll_riv_inner.setVisibility(View.VISIBLE);
            }
            // Slot n is filled only when the list has more than n-1 videos. With 2 videos, slots 1
            // and 2 are filled and slot 3 is made invisible. Videos after the third are never
            // shown.
            if (bean.videoList.getList().size() > 0) {
                vh.rl_001.setVisibility(View.VISIBLE);
                // 给视频加一个截图
                Glide.with(vh.riv_001.getContext()).load(Utils.getUrl(bean.videoList.getList().get(0).path) + "?vframe/jpg/offset/0").into(vh.riv_001);
                vh.ic_play_001.setVisibility(View.VISIBLE);
                vh.tv_favoriteCount_001.setText("" + Utils.formatNum(bean.videoList.getList().get(0).getFavoriteCount()));
                // The click hands the whole video object to VideoViewActivity as the "videoData"
                // extra, with isPerfile false.
                vh.riv_001.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, VideoViewActivity.class);
                        intent.putExtra("videoData", bean.videoList.list.get(0));
                        intent.putExtra("isPerfile", false);
                        context.startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots
                // keep their places in the row.
                vh.rl_001.setVisibility(View.INVISIBLE);
            }
            if (bean.videoList.getList().size() > 1) {
                vh.rl_002.setVisibility(View.VISIBLE);
                // 给视频加一个截图
                Glide.with(vh.riv_002.getContext()).load(Utils.getUrl(bean.videoList.getList().get(1).path) + "?vframe/jpg/offset/0").into(vh.riv_002);
                vh.ic_play_002.setVisibility(View.VISIBLE);
                vh.tv_favoriteCount_002.setText("" + Utils.formatNum(bean.videoList.getList().get(1).getFavoriteCount()));
                vh.riv_002.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, VideoViewActivity.class);
                        intent.putExtra("videoData", bean.videoList.list.get(1));
                        intent.putExtra("isPerfile", false);
                        context.startActivity(intent);
                    }
                });
            } else {
                vh.rl_002.setVisibility(View.INVISIBLE);
            }
            if (bean.videoList.getList().size() > 2) {
                vh.rl_003.setVisibility(View.VISIBLE);
                // 给视频加一个截图
                Glide.with(vh.riv_003.getContext()).load(Utils.getUrl(bean.videoList.getList().get(2).path) + "?vframe/jpg/offset/0").into(vh.riv_003);
                vh.ic_play_003.setVisibility(View.VISIBLE);
                vh.tv_favoriteCount_003.setText("" + Utils.formatNum(bean.videoList.getList().get(2).getFavoriteCount()));
                vh.riv_003.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, VideoViewActivity.class);
                        intent.putExtra("isPerfile", false);
                        intent.putExtra("videoData", bean.videoList.list.get(2));
                        context.startActivity(intent);
                    }
                });
            } else {
                vh.rl_003.setVisibility(View.INVISIBLE);
            }
            // Reads the id through mDatas and the position captured at bind time, when the tap
            // happens.
            vh.riv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PerfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mDatas.get(position).id);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            // A user who is not logged in is sent to LoginActivity and no follow request is made.
            vh.follow_state_text.setOnClickListener(view -> {
                // 是否登录
                if (MyApplication.userBean == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }

                // The server's value at data.userMutation.upsertFollow is taken as the new follow
                // state, rather than flipping the local flag.
                DataManager.upsertFollow(bean.id, context, response -> {
                    LogF.d("VisualTourism_log", log_from + ", upsert follow res = " + response.toString());
                    try {
                        Boolean isFollow = response.getJSONObject("data").getJSONObject("userMutation").getBoolean("upsertFollow");
                        mDatas.get(position).followed = isFollow;
                        // Rebinding this row runs the followed branch above again, which redraws
                        // the button text and background.
                        notifyItemChanged(position);
                        FollowStateChangeBean followStateChangeBean = new FollowStateChangeBean();
                        followStateChangeBean.isFollow = isFollow;
                        followStateChangeBean.userId = bean.id;
                        // The event carries the user id and the new state, so anything subscribed
                        // on the default EventBus can match it to its own copy of this user.
                        EventBus.getDefault().post(followStateChangeBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A failed request is written to the log and handed to Utils.formatError with
                    // this adapter's context.
                    Utils.writeLog(error, log_from);
                    Utils.formatError(error, context);
                });
            });
        } else if (holder instanceof NoMoreHolder) {
            // Footer rows only need their text made visible; they have no data or clicks.
            NoMoreHolder vh = (NoMoreHolder) holder;
            vh.no_more.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the footer entry, since it lives in mDatas like the others.
        return mDatas.size();
    }

    /**
     * Looks up every view of item_following once per inflated row, so binding only sets values.
     */
    public static class VH extends RecyclerView.ViewHolder {

        public final RoundedImageView riv_avatar;
        public final RoundedImageView riv_001;
        public final RoundedImageView riv_002;
        public final RoundedImageView riv_003;
        public final ImageView ic_play_001;
        public final ImageView ic_play_002;
        public final ImageView ic_play_003;
        public final TextView tv_favoriteCount_001;
        public final TextView tv_favoriteCount_002;
        public final TextView tv_favoriteCount_003;
        public final TextView tv_introduction;
        public final TextView tv_fullName;
        public final LinearLayout ll_riv_inner;
        /**
         * Containers for the three thumbnail slots, hidden or shown as a whole by
         * onBindViewHolder.
         */
        RelativeLayout rl_001, rl_002, rl_003;
        TextView follow_state_text;


        public VH(@NonNull View itemView) {
            super(itemView);
            riv_avatar = itemView.findViewById(R.id.riv_avatar);
            tv_introduction = itemView.findViewById(R.id.tv_introduction);
            tv_fullName = itemView.findViewById(R.id.tv_fullName);
            ll_riv_inner = itemView.findViewById(R.id.ll_riv_inner);
            riv_001 = itemView.findViewById(R.id.riv_001);
            riv_002 = itemView.findViewById(R.id.riv_002);
            riv_003 = itemView.findViewById(R.id.riv_003);
            rl_001 = itemView.findViewById(R.id.rl_001);
            rl_002 = itemView.findViewById(R.id.rl_002);
            rl_003 = itemView.findViewById(R.id.rl_003);
            ic_play_001 = itemView.findViewById(R.id.ic_play_001);
            ic_play_002 = itemView.findViewById(R.id.ic_play_002);
            ic_play_003 = itemView.findViewById(R.id.ic_play_003);
            tv_favoriteCount_001 = itemView.findViewById(R.id.tv_favoriteCount_001);
            tv_favoriteCount_002 = itemView.findViewById(R.id.tv_favoriteCount_002);
            tv_favoriteCount_003 = itemView.findViewById(R.id.tv_favoriteCount_003);
            follow_state_text = itemView.findViewById(R.id.follow_state_text);
        }
    }

    /**
     * Holder for item_no_more, used for entries whose id is null or empty.
     */
    class NoMoreHolder extends RecyclerView.ViewHolder {
        TextView no_more;

        public NoMoreHolder(@NonNull View itemView) {
            super(itemView);
            no_more = itemView.findViewById(R.id.no_more_text);
        }
    }
}

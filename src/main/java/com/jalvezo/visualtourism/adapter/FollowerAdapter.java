/*
 * Lists users as follower rows, with a footer row marked by a bean whose id is null or empty. Each
 * normal row shows the avatar, name, introduction and a follow toggle, and tapping the user area
 * opens that user's PerfileActivity. When the toggle is tapped, it sends the user to LoginActivity
 * if nobody is signed in. Otherwise it calls DataManager.upsertFollow and writes the returned
 * state into the list. It then rebinds that row and posts a FollowStateChangeBean on the default
 * EventBus, so other subscribers can match the new follow state.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.PerfileActivity;
import com.jalvezo.visualtourism.bean.FollowStateChangeBean;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class FollowerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserBean> mDatas;
    private Context context;
    Gson gson = new Gson();
    private String log_from = FollowerAdapter.class.getSimpleName();
    /**
     * Type codes returned by getItemViewType and matched in onCreateViewHolder; any other value
     * makes onCreateViewHolder return null.
     */
    private int NORMAL = 0;
    private int NO_MORE = 1;

    public FollowerAdapter(List<UserBean> mDatas, Context context) {
        this.mDatas = mDatas;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {

        if (mDatas.get(position).id != null && !"".equals(mDatas.get(position).id)) {
            return NORMAL;
        } else {
            return NO_MORE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follower, parent, false);
            return new VH(view);
        } else if (viewType == NO_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new NoMoreHolder(view);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VH) {
            VH vh = (VH) holder;
            UserBean bean = mDatas.get(position);

            // An empty avatar loads the default image directly; a set one uses the default only as
            // Glide's error fallback.
            if (!bean.avatar.equals("")) {
                Glide.with(vh.riv_avatar.getContext())
                        .load(Utils.getUrl(mDatas.get(position).avatar))
                        .error(R.mipmap.ic_avatar_perfile)
                        .into(vh.riv_avatar);
            } else {
                Glide.with(vh.riv_avatar.getContext())
                        .load(R.mipmap.ic_avatar_perfile)
                        .into(vh.riv_avatar);
            }

            vh.tv_fullName.setText(mDatas.get(position).fullName);

            // The label text and the background drawable both follow the followed flag, and they
            // are set again on every bind, so recycled rows don't carry over the old state.
            if (bean.followed) {
                vh.follow_state_text.setText("已关注");
                vh.follow_state_text.setBackgroundResource(R.drawable.following_item_followed_state_bg);
            } else {
                vh.follow_state_text.setText("关注");
                vh.follow_state_text.setBackgroundResource(R.drawable.following_item_not_followed_state_bg);
            }

            // no follow button on the current user's own entry
            if (MyApplication.userBean != null && MyApplication.userBean.id.equals(bean.id)) {
                vh.follow_state_text.setVisibility(View.GONE);
            } else {
                vh.follow_state_text.setVisibility(View.VISIBLE);
            }

            // An empty introduction is replaced by a fixed placeholder sentence.
            if (!bean.introduction.isEmpty() && !bean.introduction.equals("")) {
                vh.tv_introduction.setText(bean.introduction);
            } else {
                vh.tv_introduction.setText("他来过，什么也没有留下");
            }

            vh.user_info_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PerfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mDatas.get(position).id);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            // Requires a signed-in user; otherwise it only opens LoginActivity and sends no
            // request.
            vh.follow_state_text.setOnClickListener(view -> {
                if (MyApplication.userBean == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    DataManager.upsertFollow(bean.id, context,
                            response -> {

                                LogF.d("VisualTourism_log", log_from +  ", upsert follow res = " + response.toString());

                                try {
                                    // The new state is read from data.userMutation.upsertFollow in
                                    // the response, so the row shows what the server returned, not
                                    // a local toggle of the old value.
                                    Boolean isFollow = response.getJSONObject("data")
                                            .getJSONObject("userMutation")
                                            .getBoolean("upsertFollow");

                                    // Updates the bean first, so notifyItemChanged rebinds the row
                                    // and the follow label is redrawn from the new flag.
                                    mDatas.get(position).followed = isFollow;
                                    notifyItemChanged(position);

                                    FollowStateChangeBean changeBean = new FollowStateChangeBean();
                                    changeBean.isFollow = isFollow;
                                    changeBean.userId = bean.id;

                                    // Tells other screens which user's follow state changed and to
                                    // what value.
                                    EventBus.getDefault().post(changeBean);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            },
                            error -> {
                                // On a failed request the error is logged under this class name
                                // and handed to Utils.formatError with the context; the list is
                                // left unchanged.
                                Utils.writeLog(error, log_from);
                                Utils.formatError(error, context);
                            }
                    );
                }
            });
        } else if (holder instanceof NoMoreHolder) {
            ((NoMoreHolder) holder).no_more.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds the row views; follow_state_text and user_info_wrapper get new click listeners on
     * every bind.
     */
    public static class VH extends RecyclerView.ViewHolder {

        public final TextView tv_fullName;
        public final TextView tv_introduction;
        public final RoundedImageView riv_avatar;
        TextView follow_state_text;
        RelativeLayout user_info_wrapper;

        public VH(@NonNull View itemView) {
            super(itemView);
            riv_avatar = itemView.findViewById(R.id.riv_avatar);
            tv_introduction = itemView.findViewById(R.id.tv_introduction);
            tv_fullName = itemView.findViewById(R.id.tv_fullName);
            follow_state_text = itemView.findViewById(R.id.follow_state_text);
            user_info_wrapper = itemView.findViewById(R.id.user_info_wrapper);
        }
    }

    /**
     * Footer holder; its text is made visible when bound.
     */
    class NoMoreHolder extends RecyclerView.ViewHolder {
        TextView no_more;

        public NoMoreHolder(@NonNull View itemView) {
            super(itemView);
            no_more = itemView.findViewById(R.id.no_more_text);
        }
    }

}

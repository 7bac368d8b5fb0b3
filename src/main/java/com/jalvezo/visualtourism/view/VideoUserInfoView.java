/*
 * Shows a video's author avatar and follow badge, a like toggle with its count, the comment count
 * and a share entry. setVideoItemBean stores the bean and wires the taps: the avatar opens the
 * profile, like goes through DataManager.upsertVideoFavorite, comment posts a message to
 * OnCommentHandler, and share calls the listener. onCommentNumChange and onFollowStateChange act
 * only when the event's id matches the stored bean, so they do nothing before the first bind. Like
 * and comment taps open LoginActivity instead while MyApplication.userBean is null.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.PerfileActivity;
import com.jalvezo.visualtourism.bean.CommentNumChangeBean;
import com.jalvezo.visualtourism.bean.FollowStateChangeBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUserInfoView extends LinearLayout {

    RoundedImageView riv_avatar;

    public ImageView iv_followed;

    ImageView iv_user_followed_icon;
    TextView tv_favoriteCount;
    LinearLayout main_pinglun_ll;
    TextView tv_commentCount;
    LinearLayout main_share_ll;
    Context context;
    VideoItemBean bean;
    /**
     * Defaults to true. Calling setAvatarIfCanClick(false) stops the avatar from opening the
     * profile screen.
     */
    boolean isAvatarCanClick = true;

    /**
     * The owner assigns this. It must be non-null when a logged-in user taps the comment row,
     * because the tap sends a message to it.
     */
    public Handler OnCommentHandler;

    public void setAvatarIfCanClick(boolean canClick) {
        isAvatarCanClick = canClick;
    }

    public void onCommentNumChange(CommentNumChangeBean commentNumChangeBean) {
        Log.d("Event", (bean != null ? bean.id : null) + " = " + commentNumChangeBean.id);

        // Matching on the bound video's id means events for other videos leave this count alone.
        if (bean != null && bean.id.equals(commentNumChangeBean.id)) {
            setCommentCount(commentNumChangeBean.num);
        }
    }

    public void onFollowStateChange(FollowStateChangeBean followStateChangeBean) {
        // Only the icon changes. bean.user.followed is not updated, so a later rebind shows the
        // stored value.
        if (bean != null && followStateChangeBean.userId.equals(bean.userId)) {
            if (followStateChangeBean.isFollow) {
                iv_user_followed_icon.setImageResource(R.mipmap.follow_yes);
            } else {
                iv_user_followed_icon.setImageResource(R.mipmap.follow_no);
            }
        }
    }

    public VideoUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_video_userinfo, this);

        riv_avatar = findViewById(R.id.riv_avatar);

        iv_followed = findViewById(R.id.iv_followed);

        iv_user_followed_icon = findViewById(R.id.iv_user_followed_icon);
        tv_favoriteCount = findViewById(R.id.tv_favoriteCount);
        main_pinglun_ll = findViewById(R.id.main_pinglun_ll);
        tv_commentCount = findViewById(R.id.tv_commentCount);
        main_share_ll = findViewById(R.id.main_share_ll);


    }

    public void setVideoItemBean(VideoItemBean videoItemBean) {
        // Stored so the event callbacks can check which video this view shows.
        bean = videoItemBean;
        //先找user头像
        if (videoItemBean.user != null && !videoItemBean.user.avatar.isEmpty()) {
            Glide.with(context).load(Utils.getUrl(videoItemBean.user.avatar))
                    .error(R.mipmap.ic_avatar_perfile)
                    .into(riv_avatar);
        } else {
            Glide.with(context).load(R.mipmap.ic_avatar_perfile)
                    .into(riv_avatar);
        }


        if (videoItemBean.user != null && videoItemBean.user.followed) {
            iv_user_followed_icon.setImageResource(R.mipmap.follow_yes);
        } else {
            iv_user_followed_icon.setImageResource(R.mipmap.follow_no);
        }

        showIsFavorite(iv_followed, videoItemBean.isFavorite);
        tv_favoriteCount.setText("" + Utils.formatNum(videoItemBean.favoriteCount));
        tv_commentCount.setText("" + Utils.formatNum(videoItemBean.commentCount));

        riv_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brand videos never open a profile, and neither does any video while
                // isAvatarCanClick is false.
                if (!videoItemBean.isBrand && isAvatarCanClick) {
                    Intent intent = new Intent(context, PerfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", videoItemBean.user.id);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        iv_followed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.userBean == null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    DataManager.upsertVideoFavorite(videoItemBean.id, context, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The server's answer, read from
                                // data.videoMutation.upsertFavorite, is taken as the new like
                                // state and drives the icon.
                                Boolean state = response.getJSONObject("data").getJSONObject("videoMutation").getBoolean("upsertFavorite");
                                showIsFavorite(iv_followed, state);
                                int newCount;
                                // Starting from a count of 10: if the video was liked, a state of
                                // false gives 9 and true keeps 10. If it was not liked, true gives
                                // 11 and false keeps 10. isFavorite is then set to the opposite of
                                // its old value, not read from state.
                                if (videoItemBean.isFavorite) {
                                    if (state)
                                        newCount = videoItemBean.favoriteCount;
                                    else
                                        newCount = videoItemBean.favoriteCount - 1;
                                    videoItemBean.isFavorite = false;
                                } else {
                                    if (state)
                                        newCount = videoItemBean.favoriteCount + 1;
                                    else
                                        newCount = videoItemBean.favoriteCount;
                                    videoItemBean.isFavorite = true;
                                }
                                videoItemBean.favoriteCount = newCount;
                                tv_favoriteCount.setText("" + Utils.formatNum(newCount));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                        // Network errors are ignored, so the icon and count keep their previous
                        // values.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });
                }
            }
        });
        main_pinglun_ll.setOnClickListener(view -> {
            if(OnCommentHandler==null){
                LogF.d("VisualTourism_log","VideoUserInfoView OnCommentHandler is null");
            }
            if (MyApplication.userBean == null) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            } else {
                LogF.d("VisualTourism_log","VideoUserInfoView sendMessage");
                // The message has what 4 and a map holding the video id and its current comment
                // count as a string, for the handler's owner to read.
                Message message = new Message();
                Map<String,String> map = new HashMap<>();
                map.put("id",videoItemBean.id);
                map.put("commentCount",videoItemBean.commentCount+"");
                message.obj = map;
                message.what = 4;
                OnCommentHandler.sendMessage(message);
            }
        });
        // Showing the dialog is left to the owner. With no listener set, the tap is only logged.
        main_share_ll.setOnClickListener(view -> {
            if (onShowShareDialogListener != null) {
                onShowShareDialogListener.showShareDialog();
            } else {
                LogF.d("VisualTourism_log", "VideoUserInfoView onShowShareDialogListener is null");
            }
        });

    }


    /**
     * Public so comment-count events from onCommentNumChange can update the label.
     */
    public void setCommentCount(int commentCount) {
        tv_commentCount.setText("" + Utils.formatNum(commentCount));
    }

    /**
     * isFavorite is auto-unboxed, so a null value throws. The icon bitmap is decoded again from
     * resources on every call.
     */
    private void showIsFavorite(ImageView iv_followed, Boolean isFavorite) {
        if (isFavorite) {
            iv_followed.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.main_zan_yes));
        } else {
            iv_followed.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.main_zan_no));

        }
    }

    public void setOnShowShareDialogListener(OnShowShareDialogListener onShowShareDialogListener) {
        this.onShowShareDialogListener = onShowShareDialogListener;
    }

    /**
     * Implemented by the owner, which shows the share dialog when the share row is tapped.
     */
    public interface OnShowShareDialogListener {

        void showShareDialog();
    }

    public OnShowShareDialogListener onShowShareDialogListener;


    /**
     * Does not inflate the layout, so every view field stays null and setVideoItemBean cannot be
     * used on this instance.
     */
    public VideoUserInfoView(Context context) {
        super(context);
        this.context = context;
    }
}

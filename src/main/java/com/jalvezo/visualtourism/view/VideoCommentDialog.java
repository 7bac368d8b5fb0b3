/*
 * Shows a video's comments in a full-height bottom sheet, loads them page by page, and posts new
 * comments or replies typed in an InputCommentDialog. When the dialog is opened from a notice, it
 * first fetches the noticed comment and pins it as the first row. If that comment is a reply, the
 * pinned row is its parent with only that reply attached. List pages and add-comment results share
 * one success listener, which tells them apart by the response type. Each post raises the local
 * count and publishes it on EventBus.
 */
package com.jalvezo.visualtourism.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.LoadMoreWrapper;
import com.jalvezo.visualtourism.adapter.VideoCommentAdapter;
import com.jalvezo.visualtourism.bean.AddCommentResponse;
import com.jalvezo.visualtourism.bean.CommentBean;
import com.jalvezo.visualtourism.bean.CommentListBean;
import com.jalvezo.visualtourism.bean.CommentNumChangeBean;
import com.jalvezo.visualtourism.bean.CommentResponse;
import com.jalvezo.visualtourism.bean.GetCommentResponse;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list state lives in data, which the adapter and LoadMoreWrapper read. commentId and
 * replyUserId pick what the next post answers, and myComment holds the unsent draft between input
 * dialogs.
 */
public class VideoCommentDialog extends BottomSheetDialog {

    Context context;
    TextView video_comment_num_text;
    RelativeLayout video_comment_close_rl, show_comment_rl;
    RecyclerView comment_list;
    VideoCommentAdapter commentAdapter;
    LoadMoreWrapper loadMoreWrapper;
    InputCommentDialog inputDialog;
    TextView show_comment_text, no_comment_text;
    Gson gson;
    /**
     * An empty commentId and replyUserId make the next post a top-level comment. Tapping a row or
     * opening from a notice fills them so the post becomes a reply.
     */
    String videoId = "", commentId = "", replyUserId = "";
    /**
     * While true, the bottom input bar opens with a reply hint for noticeReplyUserName and keeps
     * the notice's reply target. A successful post sets it false.
     */
    boolean haveNotice = false;
    boolean haveTopComment = false;
    String noticeParentId = "";
    String noticeReplyId = "";
    String noticeReplyUserName = "";
    /**
     * Holds the comment fetched for the notice. In the first-page path it becomes row 0, and in
     * the parent path it is the only reply attached to the pinned parent.
     */
    CommentBean noticeReplyComment;

    /**
     * Backs the adapter directly, so rows added here must be followed by an adapter notification
     * such as insertItem or a new adapter.
     */
    List<CommentBean> data = new ArrayList<>();
    /**
     * Starts from the caller's count and grows only with successful add-comment responses. The
     * server's list count never replaces it.
     */
    int commentNum = 0;

    public VideoCommentDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public VideoCommentDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected VideoCommentDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * The notice fields are kept only when haveNotice is true; otherwise the reply target stays
     * empty, so the first post is top-level.
     */
    public VideoCommentDialog(Context context, String videoId, int commentNum, boolean haveNotice, String noticeParentId, String noticeReplyId, String replyUserId, String noticeReplyUserName) {
        super(context);
        LogF.d("VisualTourism_log", "replyUserId = " + replyUserId + ", replyUserName = " + noticeReplyUserName);
        this.videoId = videoId;
        this.context = context;
        this.commentNum = commentNum;
        this.haveNotice = haveNotice;
        // haveTopComment is set once the notice's comment is found (getNoticeReplyComment) and is
        // never cleared. It keeps the pinned row first after haveNotice is reset by a successful
        // post.
        this.noticeParentId = noticeParentId;
        this.noticeReplyId = noticeReplyId;
        if (haveNotice) {
            this.replyUserId = replyUserId;
            this.noticeReplyUserName = noticeReplyUserName;
            this.commentId = noticeReplyId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_comment_layout);
        // Stretches the dialog window to the full screen in both directions so the sheet is not
        // limited by the default dialog width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gson = new Gson();
        initView();
        // Without a notice, the first page is loaded at once. With a notice, getNoticeReplyComment
        // runs first and always ends by starting a list load, whether it succeeds or fails.
        if (haveNotice) {
            getNoticeReplyComment(noticeReplyId);
        } else {
            getData("", "", 1);
        }
    }

    @SuppressLint("NewApi")
    private int getWindowHeight() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private void initView() {
        video_comment_num_text = findViewById(R.id.video_comment_num_text);
        video_comment_close_rl = findViewById(R.id.video_comment_close_rl);
        comment_list = findViewById(R.id.comment_list);
        comment_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        comment_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallow) {

            }
        });
        comment_list.addOnScrollListener(new EndlessRecyclerOnScrollListener(1) {
            @Override
            public void onLoadMore() {
                // The next page is requested by the createTime of the last row held, which serves
                // as the paging cursor.
                String nextCreateTime = data.get(data.size() - 1).createTime;
                // The loading state is set before the request, and the success listener replaces
                // it with LOADING_COMPLETE or LOADING_END.
                loadMoreWrapper.setLoadState(loadMoreWrapper.LOADING);
                getData(nextCreateTime, "", 1);
            }
        });

        show_comment_rl = findViewById(R.id.show_comment_rl);
        show_comment_text = findViewById(R.id.show_comment_text);
        no_comment_text = findViewById(R.id.no_comment_text);

        // Order is harmless here: the input dialog reports back later, so the target fields are
        // cleared before any text can be sent.
        show_comment_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveNotice) {
                    showInputDialog("回复@" + noticeReplyUserName);
                } else {
                    showInputDialog("");
                    commentId = "";
                    replyUserId = "";
                }
            }
        });

        video_comment_close_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private String log_from = VideoCommentDialog.class.getSimpleName();

    /**
     * Fetches the noticed comment by id. A failed or empty result falls back to a plain first-page
     * load, so the sheet is never left without a list request.
     */
    private void getNoticeReplyComment(String noticeReplyId) {
        DataManager.getComment(context, noticeReplyId, response -> {
            LogF.d("VisualTourism_log", log_from + ", getNoticeReplyComment response = " + response.toString());
            if(Utils.getResponseType("commentQuery", "getComment", response, Config.OBJ_TYPE)) {
                String out = Utils.parseOutData("commentQuery", response);
                GetCommentResponse getCommentResponse = gson.fromJson(out, GetCommentResponse.class);
                if (getCommentResponse.getComment != null) {
                    noticeReplyComment = getCommentResponse.getComment;
                    haveTopComment = true;
                    // An empty noticeParentId means the noticed comment is itself top-level. It is
                    // pinned by successListener when the first page arrives. Otherwise the parent
                    // and first page are fetched together.
                    if (TextUtils.isEmpty(noticeParentId)) {
                        getData("", "", 1);
                    } else {
                        getNoticeAndVideoComment();
                    }
                } else {
                    getData("", "", 1);
                }
            } else {
                // No such comment (getComment is null): the list shows without a pinned row.
                getData("", "", 1);
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, context);
            getData("", "", 1);
        });
    }

    /**
     * One response carries both the parent comment under getComment and the first page under
     * listByVideoId. This path builds the adapter itself instead of going through successListener.
     */
    private void getNoticeAndVideoComment() {
        DataManager.getNoticeAndVideoComment(context, videoId, noticeParentId, response -> {
            LogF.d("VisualTourism_log", log_from + ", getNoticeAndVideoComment response = " + response.toString());
            try {
                String noticeInfo = response.getJSONObject("data").getJSONObject("commentQuery").getJSONObject("getComment").toString();
                String videoCommentInfo = response.getJSONObject("data").getJSONObject("commentQuery").getJSONObject("listByVideoId").toString();
                CommentBean noticeComment = gson.fromJson(noticeInfo, CommentBean.class);
                CommentListBean videoComment = gson.fromJson(videoCommentInfo, CommentListBean.class);
                // The parent is dropped from the fetched page because it is re-added at index 0 as
                // the pinned row.
                for(int i=0; i<videoComment.list.size(); i++) {
                    if (videoComment.list.get(i).id.equals(noticeParentId)) {
                        videoComment.list.remove(i);
                    }
                }
                // The parent's own replies are replaced by just the noticed reply, so the pinned
                // row shows only the reply the notice points to.
                noticeComment.replyList.list = new ArrayList<>();
                noticeComment.replyList.list.add(noticeReplyComment);

                videoComment.list.add(0, noticeComment);
                no_comment_text.setVisibility(View.GONE);
                comment_list.setVisibility(View.VISIBLE);
                video_comment_num_text.setVisibility(View.VISIBLE);
                video_comment_num_text.setText(Utils.formatNum(commentNum) + "条评论");
                // data starts empty here, since this path runs once from onCreate before any other
                // list load.
                data.addAll(videoComment.list);
                LogF.d("VisualTourism_log", "last data = " + data.toString());
                commentAdapter = new VideoCommentAdapter(data, context);
                commentAdapter.setOnItemClickListener(onItemClickListener);
                loadMoreWrapper = new LoadMoreWrapper(commentAdapter);
                comment_list.setAdapter(loadMoreWrapper);
                // Opening the input dialog right away lets the user answer the notice without
                // tapping; the reply target was set in the constructor.
                showInputDialog("回复@" + noticeReplyUserName);
                show_comment_text.setText("回复@" + noticeReplyUserName);
            } catch (JSONException e) {
                LogF.d("VisualTourism_log", "error = " +e.toString());
                e.printStackTrace();
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, context);
        });
    }

    /**
     * Forces the sheet into the expanded state after showing, so it opens at full height instead
     * of the peek height.
     */
    @Override
    public void show() {
        super.show();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(getDelegate().findViewById(R.id.design_bottom_sheet));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Requests ten top-level comments older than createTime; an empty createTime asks for the
     * first page. Results go to the shared successListener.
     */
    private void getData(String createTime, String parentId, int needIsReadyToUse) {
        DataManager.getCommentByVideoId(videoId, createTime, 10, parentId, needIsReadyToUse, context, successListener, error -> {
            errorListener.onErrorResponse(error);
            // A page that failed ends the footer's loading, so the list can ask for it again.
            if (loadMoreWrapper != null) {
                loadMoreWrapper.setLoadState(loadMoreWrapper.LOADING_COMPLETE);
            }
        });
    }

    /**
     * isComment true means the user sent the text; false means the input dialog closed without
     * sending, and the text is kept as a draft.
     */
    private InputCommentDialog.OnCommentResultListener onCommentResultListener = new InputCommentDialog.OnCommentResultListener() {
        @Override
        public void onCommentResult(String myComment, boolean isComment) {
            if (isComment) {
                // commentId and replyUserId, set earlier by a row tap, a notice or the input bar,
                // decide whether this is a top-level comment or a reply.
                DataManager.addComment(context, videoId, commentId, replyUserId, myComment, successListener, error -> {
                    errorListener.onErrorResponse(error);
                    // Not sent: the text comes back as the draft.
                    VideoCommentDialog.this.myComment = myComment;
                    show_comment_text.setText(myComment);
                });
                show_comment_text.setText("");
                // The draft is cleared as soon as the request is made, before the server answers,
                // so the next input dialog opens empty; a failed post gives it back.
                VideoCommentDialog.this.myComment = "";
            } else {
                VideoCommentDialog.this.myComment = myComment;
                show_comment_text.setText(myComment);
            }
        }
    };

    /**
     * The draft text that pre-fills the next InputCommentDialog and mirrors into the bottom bar
     * text.
     */
    String myComment = "";

    /**
     * Each call builds a new InputCommentDialog pre-filled with the current draft and bound to the
     * shared result listener.
     */
    private void showInputDialog(String hint) {
        inputDialog = new InputCommentDialog(context, hint, myComment);
        inputDialog.setOnCommentResultListener(onCommentResultListener);
        inputDialog.show();
    }

    /**
     * Handles both list pages from getData and results from addComment, because both requests pass
     * this listener.
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogF.d("VisualTourism_log", "VideoCommentDialog response = " + response.toString());
            if (Utils.getResponseType("commentQuery", "listByVideoId", response, Config.OBJ_TYPE)) {
                String out = Utils.parseOutData("commentQuery", response);
                CommentResponse commentResponse = gson.fromJson(out, CommentResponse.class);

                if (commentResponse.listByVideoId != null) {
                    // The empty state needs both a server count of zero and no rows held. Then the
                    // input dialog opens for a top-level comment, since there is nothing to reply
                    // to.
                    if (commentResponse.listByVideoId.count == 0 && data.size() == 0) {
                        no_comment_text.setVisibility(View.VISIBLE);
                        comment_list.setVisibility(View.GONE);
                        video_comment_num_text.setVisibility(View.GONE);
                        showInputDialog("");
                        commentId = "";
                        replyUserId = "";
                    } else {
                        no_comment_text.setVisibility(View.GONE);
                        comment_list.setVisibility(View.VISIBLE);
                        video_comment_num_text.setVisibility(View.VISIBLE);
                        video_comment_num_text.setText(Utils.formatNum(commentNum) + "条评论");

                        // The pinned row (the notice comment, or its parent when the notice is
                        // a reply) is filtered out of every fetched page to avoid showing it
                        // twice.
                        if (haveTopComment) {
                            // Example: a notice on reply r under parent p pins p, so p is filtered
                            // out; a notice on top-level comment c pins c itself.
                            String pinnedId = TextUtils.isEmpty(noticeParentId) ? noticeReplyId : noticeParentId;
                            for (int k=0; k<commentResponse.listByVideoId.list.size(); k++) {
                                if (commentResponse.listByVideoId.list.get(k).id.equals(pinnedId)) {
                                    commentResponse.listByVideoId.list.remove(k);
                                }
                            }
                        }

                        // An empty data means this is the first page. It gets a new adapter, and
                        // in the top-level notice case the fetched notice comment goes first.
                        if (data.size() == 0) {
                            if (haveTopComment) {
                                data.add(noticeReplyComment);
                            }
                            data.addAll(commentResponse.listByVideoId.list);
                            commentAdapter = new VideoCommentAdapter(data, context);
                            commentAdapter.setOnItemClickListener(onItemClickListener);
                            loadMoreWrapper = new LoadMoreWrapper(commentAdapter);
                            comment_list.setAdapter(loadMoreWrapper);
                            // The notice input dialog opens only once the list exists, so the
                            // reply hint and the list appear together.
                            if (haveNotice) {
                                showInputDialog("回复@" + noticeReplyUserName);
                                show_comment_text.setText("回复@" + noticeReplyUserName);
                            }
                        } else {
                            // Later pages are appended to data, so the load-more footer drives
                            // further requests from the scroll listener.
                            data.addAll(commentResponse.listByVideoId.list);
                            // LOADING_COMPLETE is set while fewer rows are held than the server's
                            // count of top-level comments, and LOADING_END once that count is
                            // reached. data includes the pinned comment.
                            if (data.size() < commentResponse.listByVideoId.count) {
                                loadMoreWrapper.setLoadState(loadMoreWrapper.LOADING_COMPLETE);
                            } else {
                                loadMoreWrapper.setLoadState(loadMoreWrapper.LOADING_END);
                            }
                        }
                    }
                }
            } else if (Utils.getResponseType("commentMutation", "addComment", response, Config.OBJ_TYPE)){
                String out = Utils.parseOutData("commentMutation", response);
                AddCommentResponse addCommentResponse = gson.fromJson(out, AddCommentResponse.class);
                if (addCommentResponse != null && addCommentResponse.addComment != null) {
                    // An empty commentId in the result marks a new top-level comment. A non-empty
                    // one marks a reply, which the adapter places under its parent.
                    if (addCommentResponse.addComment.commentId.equals("")) {
                        no_comment_text.setVisibility(View.GONE);
                        comment_list.setVisibility(View.VISIBLE);
                        video_comment_num_text.setVisibility(View.VISIBLE);
                        if (data.size() == 0) {
                            data.add(addCommentResponse.addComment);
                            commentAdapter = new VideoCommentAdapter(data, context);
                            commentAdapter.setOnItemClickListener(onItemClickListener);
                            loadMoreWrapper = new LoadMoreWrapper(commentAdapter);
                            comment_list.setAdapter(loadMoreWrapper);
                        } else {
                            // With a pinned row at index 0, the new comment goes to index 1 so the
                            // pinned row stays first; otherwise it becomes row 0.
                            if (haveTopComment) {
                                data.add(1, addCommentResponse.addComment);
                                loadMoreWrapper.insertItem(1);
                            } else {
                                data.add(0, addCommentResponse.addComment);
                                loadMoreWrapper.insertItem(0);
                            }
                        }
                    } else {
                        if (commentAdapter != null) {
                            commentAdapter.insertReply(addCommentResponse.addComment);
                        }
                    }
                    // After a successful post, the bottom bar stops defaulting to the notice reply
                    // and its next click sets up a top-level comment.
                    haveNotice = false;
                }
                // The count goes up on every add-comment response, even when the body did not
                // parse. The new total is published with the video id for any EventBus subscriber.
                commentNum++;
                video_comment_num_text.setText(Utils.formatNum(commentNum) + "条评论");

                CommentNumChangeBean commentNumChangeBean = new CommentNumChangeBean();
                commentNumChangeBean.num = commentNum;
                commentNumChangeBean.id = videoId;
                EventBus.getDefault().post(commentNumChangeBean);
            }
        }
    };

    /**
     * Logs the server's error body as UTF-8 text. A missing network response throws inside the try
     * and is only printed, so formatError still runs.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                LogF.d("VisualTourism_log", "VideoCommentDialog err = " + new String(error.networkResponse.data, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.formatError(error, context);
        }
    };

    private VideoCommentAdapter.OnItemClickListener onItemClickListener = new VideoCommentAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CommentBean commentBean, boolean isReply) {
            LogF.d("VisualTourism_log", "VideoCommentDialog 点击item" + commentBean.toString());
            // The hint names the tapped comment's author, and the reply target fields are set just
            // after, before the dialog can return any text.
            showInputDialog("回复@" + commentBean.user.fullName);
            // The reply target depends on which row was tapped: isReply is true for a reply row,
            // which answers its parent (commentId); a top-level row answers its own id. Replies are
            // always addressed to the tapped comment's author.
            if (isReply) {
                commentId = commentBean.commentId;
            } else {
                commentId = commentBean.id;
            }
            replyUserId = commentBean.user.id;
        }
    };
}

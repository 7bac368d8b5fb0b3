/*
 * A bottom-sheet menu for one video or route that offers two share targets and, for videos,
 * delete, download, not-interested and report actions. onCreate inflates the layout, wires every
 * row in initView, then starts a Glide load of the image at path, whose result lands in the bitmap
 * field used by both shares. Which action rows appear depends on videoId, on whether
 * MyApplication.userBean is set, and on whether that user's id matches userId. The action rows
 * only call back to listeners the owner registers; the dialog performs none of those actions
 * itself.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

public class ShareDialog extends BottomSheetDialog {


    TextView close;
    LinearLayout sessionll,timelinell,deletell,downloadll,uninterestll,reportll;
    /**
     * Share link; it stays empty until buildUrl finds either a video with a logged-in user or a
     * route.
     */
    String url = "";
    Context context;
    SimpleTarget<Bitmap> simpleTarget;
    /**
     * Image delivered through simpleTarget; it is null until the Glide load finishes, so a share
     * tapped earlier passes null.
     */
    Bitmap bitmap;
    /**
     * Only userId gets an empty-string default; the other four stay null unless the six-argument
     * constructor sets them.
     */
    String videoId, routeId,desc,path,userId = "";
    public OnDeleteClickListener onDeleteClickListener;
    public OnDownloadClickListener onDownloadClickListener;
    public OnUninterestedClickListener onUninterestedClickListener;
    public OnReportClickListener onReportClickListener;
    View share_dialog_line;

    public ShareDialog(@NonNull Context context) {
        super(context);
    }

    public ShareDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * The only constructor that fills context and the share data, which onCreate and the click
     * handlers read.
     */
    public ShareDialog(Context context, String videoId, String routeId, String desc, String path, String userId) {
        super(context);
        this.context = context;
        this.videoId = videoId;
        this.routeId = routeId;
        this.desc = desc;
        this.path = path;
        this.userId = userId;
    }

    protected ShareDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // initView must run first because it creates simpleTarget, and the Glide call below loads
        // into it.
        initView();
        // Loads the image at path as a bitmap asynchronously; the result reaches the bitmap field
        // through simpleTarget.onResourceReady.
        Glide.with(context).asBitmap().load(path).into(simpleTarget);
    }

    private void initView() {
        close = findViewById(R.id.share_dialog_cancel_btn);
        sessionll = findViewById(R.id.wx_share_session_ll);
        timelinell = findViewById(R.id.wx_share_timeline_ll);
        deletell = findViewById(R.id.operation_delete_ll);
        reportll = findViewById(R.id.operation_report_ll);
        downloadll = findViewById(R.id.operation_download_ll);
        uninterestll = findViewById(R.id.operation_uninterested_ll);
        share_dialog_line = findViewById(R.id.share_dialog_line);
        close.setOnClickListener(view -> {
            dismiss();
        });
        // Builds the link once at start; for a video with nobody logged in this leaves url empty,
        // and the share handlers rebuild it later.
        buildUrl();




        sessionll.setOnClickListener(view -> {


            // With no user, this opens the login screen and returns without sharing, and the
            // dialog stays open.
            if (MyApplication.userBean==null){
                context.startActivity(new Intent(context, LoginActivity.class));
                return;
            }
            // The link is built again with the user now logged in, perhaps from here.
            buildUrl();
            Utils.WXShare(context, url, desc, bitmap);
            dismiss();
        });
        // Same login check and link rebuild as the session share, but sent through the timeline
        // share.
        timelinell.setOnClickListener(view -> {
            if (MyApplication.userBean==null){
                context.startActivity(new Intent(context, LoginActivity.class));
                return;
            }
            buildUrl();
            Utils.WXShareTimeline(context, url, desc, bitmap);
            dismiss();
        });
        // Asks Glide for a 100 by 100 pixel bitmap; it is created after the click handlers are set
        // but before onCreate starts the load.
        simpleTarget = new SimpleTarget<Bitmap>(100, 100) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                bitmap = resource;
            }
        };

        //删除
        deletell.setOnClickListener(view -> {
            // Delete, not-interested and download all work the same way: call the listener if one
            // is set, otherwise log, and close the dialog either way.
            if (onDeleteClickListener != null) {
                onDeleteClickListener.onDeleteClick();
            } else {
                LogF.d("VisualTourism_log", "onDeleteClickListener is null");
            }
            dismiss();
        });

        //不感兴趣
        uninterestll.setOnClickListener(view -> {
            if (onUninterestedClickListener != null) {
                onUninterestedClickListener.onUninterestedClick();
            } else {
                LogF.d("VisualTourism_log", "onUninterestedClickListener is null");
            }
            dismiss();
        });

        //下载
        downloadll.setOnClickListener(view -> {
            if (onDownloadClickListener != null) {
                onDownloadClickListener.onDownloadClick();
            } else {
                LogF.d("VisualTourism_log", "onDownloadClickListener is null");
            }
            dismiss();
        });

        //举报
        reportll.setOnClickListener(view -> {
            // Unlike the other action rows, report needs a login: without one it opens the login
            // screen and the dialog stays open; with one it calls the listener and closes.
            if (MyApplication.userBean == null) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }else {
                if (onReportClickListener != null) {
                    onReportClickListener.onReportClick();
                } else {
                    LogF.d("VisualTourism_log", "onReportClickListener is null");
                }
                dismiss();
            }
        });

        //是routte或其他的，全部隐藏
        if (this.videoId == null || this.videoId.equals("")) {
            // With no video id, as for a route, all four action rows and the divider line are
            // hidden, leaving only the share rows and close.
            deletell.setVisibility(View.GONE);
            uninterestll.setVisibility(View.GONE);
            downloadll.setVisibility(View.GONE);
            reportll.setVisibility(View.GONE);
            share_dialog_line.setVisibility(View.GONE);
        } else {//是video详情，下载可用，
            // A video always shows download, and the rest depends on the viewer. For example,
            // logged in as the uploader shows delete only, logged in as someone else shows
            // not-interested and report, and logged out shows report alone.
            share_dialog_line.setVisibility(View.VISIBLE);
            downloadll.setVisibility(View.VISIBLE);
            // The null check runs first, so userBean.id is read only when a user exists.
            if (MyApplication.userBean != null && MyApplication.userBean.id.equals(userId)) {//登录用户，是自己的
                deletell.setVisibility(View.VISIBLE);
                uninterestll.setVisibility(View.GONE);
                reportll.setVisibility(View.GONE);
            } else {//未登录，或不是自己的
                deletell.setVisibility(View.GONE);

                if (MyApplication.userBean == null) {
                    uninterestll.setVisibility(View.GONE);
                } else {
                    uninterestll.setVisibility(View.VISIBLE);
                }
                reportll.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * A video takes precedence over a route. The video link also needs the logged-in user's id,
     * so with no user logged in the url stays "" until a share builds it.
     */
    private void buildUrl() {
        // A non-empty videoId wins even if routeId is also set; when both are empty, url keeps its
        // previous value.
        if (videoId != null && !videoId.equals("")) {
            if (MyApplication.userBean != null) {
                url = "https://share.example/h5/" + videoId+"/"+MyApplication.userBean.id;
            }
        } else if (routeId != null && !routeId.equals("")) {
            url = "https://share.example/h5route/" + routeId;
        }
    }

    /**
     * Each setter replaces any earlier listener; passing null makes that row only log when
     * clicked.
     */
    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        this.onDownloadClickListener = onDownloadClickListener;
    }

    public void setOnUninterestedClickListener(OnUninterestedClickListener onUninterestedClickListener) {
        this.onUninterestedClickListener = onUninterestedClickListener;
    }

    public void setOnReportClickListener(OnReportClickListener onReportClickListener) {
        this.onReportClickListener = onReportClickListener;
    }

    /**
     * There is one callback per action row, each invoked with no arguments just before the dialog
     * dismisses.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    public interface OnDownloadClickListener {
        void onDownloadClick();
    }

    public interface OnUninterestedClickListener {
        void onUninterestedClick();
    }

    public interface OnReportClickListener {
        void onReportClick();
    }

}

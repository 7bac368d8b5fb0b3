/*
 * Gives a player, chosen by the int in the id field, a place on screen. Every playback call looks
 * up VisionVideoHelper.getPlayer(id). start also moves that player's TextureView or SurfaceView
 * into this frame. setId is overridden to only store the value without calling super, so setId
 * chooses the player and does not set the view's own framework id.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvezo.visualtourism.helper.VisionVideoHelper;
import com.jalvezo.visualtourism.helper.VisionVideoPlayer;

public class VisionVideoView  extends FrameLayout {

    private int id;
    public VisionVideoView(@NonNull Context context) {
        super(context);
    }

    public VisionVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VisionVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The player starts first, then its render view is attached here, so the video shows in this
     * frame.
     */
    public void start() {
        VisionVideoHelper.getPlayer(id).start();
        attach();
    }

    public void stop() {
        VisionVideoHelper.getPlayer(id).stop();
    }

    public void pause() {
        VisionVideoHelper.getPlayer(id).pause();
    }

    public boolean isPlaying() {
        return VisionVideoHelper.getPlayer(id).isPlaying();
    }

    private void attach() {
        VisionVideoPlayer player = VisionVideoHelper.getPlayer(id);
        // The view is attached only into an empty frame. A view can have just one parent, so a
        // render view still inside another VisionVideoView is removed from it first; otherwise
        // addView would throw IllegalStateException.
        if (this.getChildCount() == 0) {
            if (player.useTextureView) {
                if (player.textureView.getParent() != null) {
                    ((VisionVideoView) player.textureView.getParent()).removeAllViews();
                }
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.addView(player.textureView,layoutParams);
            } else {
                if (player.surfaceView.getParent() != null) {
                    ((VisionVideoView) player.surfaceView.getParent()).removeAllViews();
                }
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.addView(player.surfaceView,layoutParams);
            }
        }
    }

    /**
     * Preparation is delegated to VisionVideoHelper for this id, and the helper's player is
     * returned.
     */
    public VisionVideoPlayer prepareAsync(String url) {
        return VisionVideoHelper.prepareAsync(id, url);
    }


    @Override
    public void setId(int id) {
        this.id = id;
    }
}

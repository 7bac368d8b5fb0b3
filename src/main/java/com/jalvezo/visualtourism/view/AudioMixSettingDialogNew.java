/*
 * Shows a full-window bottom sheet with two tick seek bars: one for foreground volume and one for
 * background volume. Both bars write into the shared mFgVolume and mBgVolume fields. Each drag
 * step passes the current pair to the registered listener, so the receiver always gets both values
 * together. The cancel and confirm buttons both dismiss the dialog, as does dragging the sheet
 * fully down. Set the listener before any bar moves, and call setIsShowBgProgress only after
 * onCreate has run.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvezo.visualtourism.R;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

public class AudioMixSettingDialogNew extends BottomSheetDialog {
    /**
     * Both volumes start at 50, and a volume is reported unchanged until its own bar is dragged.
     * For example, moving only the foreground bar to 30 reports (30, 50).
     */
    private int mFgVolume = 50;
    private int mBgVolume = 50;
    private TickSeekBar mSrcVolumeSeekBar, mMixVolumeSeekBar;
    private OnAudioVolumeChangedListener mOnAudioVolumeChangedListener;
    LinearLayout bg_volume_ll;
    LinearLayout dialog_audio_mix_cancel,dialog_audio_mix_sure;
    public interface OnAudioVolumeChangedListener {
        void onAudioVolumeChanged(int fgVolume, int bgVolume);
    }


    public AudioMixSettingDialogNew(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_mix);
        // The window is stretched to the full screen size in both directions instead of wrapping
        // the sheet's content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mSrcVolumeSeekBar = findViewById(R.id.fg_volume);
        mSrcVolumeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only the foreground value changes here. The background value sent alongside it
                // is whatever the other bar last set, or 50 if that bar has not moved.
                mFgVolume = seekParams.progress;
                mOnAudioVolumeChangedListener.onAudioVolumeChanged(mFgVolume, mBgVolume);

            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {

            }
        });

        mMixVolumeSeekBar = findViewById(R.id.bg_volume);
        bg_volume_ll = findViewById(R.id.bg_volume_ll);
        mMixVolumeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                mBgVolume = seekParams.progress;
                mOnAudioVolumeChangedListener.onAudioVolumeChanged(mFgVolume, mBgVolume);

            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {

            }
        });
        // This runs after setContentView, because the behavior is looked up from the sheet
        // container that the dialog wraps around the content.
        setBehaviorCallback();

        dialog_audio_mix_cancel = findViewById(R.id.dialog_audio_mix_cancel);
        dialog_audio_mix_sure = findViewById(R.id.dialog_audio_mix_sure);
        // Both buttons share one listener that only dismisses the dialog. The volumes have already
        // been reported while dragging, so confirming adds no separate step.
        dialog_audio_mix_cancel.setOnClickListener(onCloseDialogListener);
        dialog_audio_mix_sure.setOnClickListener(onCloseDialogListener);
    }


    /**
     * bg_volume_ll is assigned in onCreate, so this works only once the dialog has been created.
     * GONE also removes the row's space from the layout, while VISIBLE restores it.
     */
    public void setIsShowBgProgress(boolean isShow){
        if (isShow){
            bg_volume_ll.setVisibility(View.VISIBLE);
        }else {
            bg_volume_ll.setVisibility(View.GONE);
        }

    }

    /**
     * 设置回调
     *
     * @param listener
     */
    public void setOnAudioVolumeChangedListener(OnAudioVolumeChangedListener listener) {
        // The listener is called on every seek step, so it has to be registered before the user
        // can drag either bar.
        mOnAudioVolumeChangedListener = listener;
    }

    /**
     * 拖动隐藏时关闭BottomSheetDialog
     *
     */
    private void setBehaviorCallback() {
        // design_bottom_sheet is the container view that the support library's BottomSheetDialog
        // places the content inside. BottomSheetBehavior.from reads the behavior attached to it.
        View bottomSheet = getDelegate().findViewById(R.id.design_bottom_sheet);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When the user drags the sheet fully down, the dialog is closed. The behavior is
                // then put back to collapsed, so the sheet is not still hidden the next time the
                // dialog is shown.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

        });
    }

    private View.OnClickListener onCloseDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}

/*
 * Offers a bottom sheet where one shared seek bar adjusts three beauty values, mopi, meibai and
 * hongrun, on a TXUGCRecord. Tapping an item sets beautyId, moves the bar to that item's stored
 * value and shows only that item's circle. Every drag step sends all three values to
 * setBeautyDepth with style 0, changing only the selected one. The reset button either restores
 * the defaults (20, 20, 10) or sets everything to zero, depending on isFront.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.tencent.ugc.TXUGCRecord;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

/**
 * 美颜设置
 */
public class BeautyCheckDialog extends BottomSheetDialog implements View.OnClickListener{

    private LinearLayout meibaill;
    private LinearLayout mopill;
    private LinearLayout hongrunll;
    private TickSeekBar seekBar;
    /**
     * Selects which value the seek bar edits: 1 for mopi, 2 for meibai, 3 for hongrun. It starts
     * at 1, so before any tap the bar drives mopi.
     */
    private int beautyId = 1;
    private TextView beauty_reset;
    View mopi_circle,white_circle,hongrun_circle;

    private Context context;
    /**
     * The three values are kept between item switches, so each item reopens at its own last value
     * rather than the bar's current position.
     */
    private int mopi_value = 0;
    private int meibai_value = 0;
    private int hongrun_value = 0;
    //为true时重置为默认美颜值，否则清零
    boolean isFront = false;

    public BeautyCheckDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    private TXUGCRecord mTxCameraRecord;
    /**
     * This is the only constructor that stores the recorder and the context. The seek listener and
     * both reset methods call into that recorder.
     */
    public BeautyCheckDialog(@NonNull Context context, TXUGCRecord mTxCameraRecord) {
        super(context);
        this.mTxCameraRecord = mTxCameraRecord;
        this.context = context;
    }

    protected BeautyCheckDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_beauty_check);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A dim amount of 0 stops the dialog from darkening whatever is behind the sheet.
        getWindow().setDimAmount(0);
        initView();
    }

    //美颜
    private void initView(){
        meibaill = findViewById(R.id.beauty_meibai);
        mopill = findViewById(R.id.beauty_mopi);
        hongrunll = findViewById(R.id.beauty_hongrun);
        seekBar = findViewById(R.id.beauty_seekbar);
        beauty_reset = findViewById(R.id.beauty_reset);
        mopi_circle = findViewById(R.id.beauty_mopi_circle);
        white_circle = findViewById(R.id.beauty_white_circle);
        hongrun_circle = findViewById(R.id.beauty_hongrun_circle);

        beauty_reset.setOnClickListener(this);
        meibaill.setOnClickListener(this);
        mopill.setOnClickListener(this);
        hongrunll.setOnClickListener(this);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // For example, with beautyId 2 and progress 35, the call is setBeautyDepth(0,
                // mopi_value, 35, hongrun_value) and meibai_value becomes 35. The other two values
                // are passed through unchanged.
                if (beautyId==1){
                    mTxCameraRecord.setBeautyDepth(0, seekParams.progress, meibai_value, hongrun_value);
                    mopi_value = seekParams.progress;

                }else if (beautyId==2){
                    mTxCameraRecord.setBeautyDepth(0, mopi_value, seekParams.progress, hongrun_value);
                    meibai_value = seekParams.progress;

                }else if (beautyId==3){
                    mTxCameraRecord.setBeautyDepth(0, mopi_value, meibai_value, seekParams.progress);
                    hongrun_value = seekParams.progress;
                }
            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {

            }
        });
    }

    private void onItemChange(int beauty_id){
        // Only the bar position and the circles are updated here. No new depth is sent until the
        // user drags.
        beautyId = beauty_id;

        if (beautyId == 1){
            //磨皮 //美颜
            seekBar.setProgress(mopi_value);
        } else if (beautyId == 2) {
            //美白
            seekBar.setProgress(meibai_value);
        }
        else if (beautyId == 3) {
            //红润
            seekBar.setProgress(hongrun_value);
        }

        // Exactly one of the three indicator circles is visible, matching the selected item.
        mopi_circle.setVisibility(beautyId==1?View.VISIBLE:View.GONE);
        white_circle.setVisibility(beautyId==2?View.VISIBLE:View.GONE);
        hongrun_circle.setVisibility(beautyId==3?View.VISIBLE:View.GONE);


    }

    /**
     * 恢复默认美颜值
     */
    public void resetBeauty(){
        // The defaults are 20 for mopi and meibai and 10 for hongrun. The bar is moved to 10 when
        // hongrun is selected and to 20 otherwise, so it matches the selected item's new value.
        mopi_value = 20;
        meibai_value = 20;
        hongrun_value = 10;
        mTxCameraRecord.setBeautyDepth(0, mopi_value, meibai_value, hongrun_value);
        if (beautyId==3){
            seekBar.setProgress(10);
        }else {
            seekBar.setProgress(20);
        }

    }
    /**
     * 美颜值为0
     */
    public void setBeautyZero(){
        mopi_value = 0;
        meibai_value = 0;
        hongrun_value = 0;
        mTxCameraRecord.setBeautyDepth(0, mopi_value, meibai_value, hongrun_value);
        // All three values are zero, so the bar reads 0 whichever item is selected.
        seekBar.setProgress(0);
    }


    /**
     * This flag decides only what the reset button does. It has no effect on dragging or on
     * switching items.
     */
    public void setIsFront(boolean isFront){
        this.isFront = isFront;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.beauty_mopi){
            onItemChange(1);
        }else if (v.getId()==R.id.beauty_meibai){
            onItemChange(2);
        }else if (v.getId()==R.id.beauty_hongrun){
            onItemChange(3);
        }else if (v.getId()==R.id.beauty_reset){
            // With isFront true the defaults are applied. With isFront false, including the
            // initial state, all three values are cleared to zero.
            if (isFront){
                resetBeauty();
            }else {
                setBeautyZero();
            }
        }


    }
}

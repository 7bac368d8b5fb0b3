/*
 * Hosts a TickSeekBar from the layout and logs its progress on every seek change. The
 * start-tracking and stop-tracking callbacks are left empty.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.LogF;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

public class TestActivity extends BaseActivity {

    TickSeekBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        bar = findViewById(R.id.testBar);
        bar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Fires repeatedly while the thumb moves and logs the current progress value under
                // the app's log tag.
                LogF.d("VisualTourism_log", "progress = " + seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {

            }
        });
    }
}

// Stand-in for TickSeekBar's com.warkiz.tickseekbar.TickSeekBar: android.widget.SeekBar (range from
// android:max, setProgress from it too) reporting its changes to an OnSeekChangeListener.
package com.warkiz.tickseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TickSeekBar extends SeekBar {
    public TickSeekBar(Context context) {
        super(context);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only progress is passed on and fromUser is dropped, while the library's
                // SeekParams also tells whether the change came from the user.
                listener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(TickSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(TickSeekBar.this);
            }
        });
    }
}

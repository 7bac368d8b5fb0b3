// Stand-in for TickSeekBar's com.warkiz.tickseekbar.SeekParams: what a seek change reports.
package com.warkiz.tickseekbar;

public class SeekParams {
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}

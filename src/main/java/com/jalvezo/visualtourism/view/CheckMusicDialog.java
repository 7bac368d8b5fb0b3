/*
 * Bottom-sheet dialog for choosing where playback of a picked music track starts. It shows either
 * an add-music prompt or a horizontal strip with a time-range label, depending on the id given to
 * setData. When the strip stops scrolling, its offset is turned into a start time in milliseconds.
 * That time is passed to the listener and shown as a mm:ss range spanning the duration set at
 * construction. setData needs the views found in onCreate, so it must be called after the dialog
 * has been created.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.MusicLibraryActivity;
import com.jalvezo.visualtourism.activity.VideoEditActivityNew;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 单独音乐选择dialog
 */
public class CheckMusicDialog extends BottomSheetDialog {

    /**
     * Receives the start time in milliseconds each time the strip settles. It is called without a
     * null check, so it must be set before the user can scroll.
     */
    private onMusicCheckListener myOnMusicCheckListener;

    TextView dialog_check_music_name;
    LinearLayout dialog_check_music_cancel;
    LinearLayout dialog_check_music_sure;
    LinearLayout dialog_check_music_top_btn;
    TextView dialog_check_music_time_range;
    RecyclerView mRecyclerView;
    TextView dialog_check_music_bottom_text;
    MusicListAdapter adapter;

    String checkMusic = "";
    /**
     * Passed to the single strip item's SpectrumView.setMaxLines; it is 0 until setData supplies a
     * positive value.
     */
    int maxLines = 0;
    RelativeLayout dialog_check_music_add_music_rl;
    RelativeLayout dialog_check_music_recyclerview_wrapper;

    /**
     * Always holds exactly one value, so the strip always has one item.
     */
    List<Integer> mData = new ArrayList<>();
    Context context;
    private String musicId = "", musicName = "";
    /**
     * Length of the excerpt in milliseconds; it is both the span of the time-range label and the
     * time scale of the strip's scroll offset.
     */
    private long duration;

    public CheckMusicDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Only this constructor sets duration; with the other two it stays 0, and the range label then
     * shows the same time on both sides.
     */
    public CheckMusicDialog(@NonNull Context context, long duration) {
        super(context);
        this.context = context;
        this.duration = duration;
    }

    protected CheckMusicDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Finds the views, wires the click handlers and builds the strip. The range label starts at
     * zero, and the strip starts with one item built from maxLines 0, since setData has not run
     * yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_music);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog_check_music_top_btn = findViewById(R.id.dialog_check_music_top_btn);
        dialog_check_music_add_music_rl = findViewById(R.id.dialog_check_music_add_music_rl);
        dialog_check_music_recyclerview_wrapper = findViewById(R.id.dialog_check_music_recyclerview_wrapper);
        // The top button and the add-music area both open the music library.
        dialog_check_music_top_btn.setOnClickListener((v) -> {
            toMusicLib();
        });
        dialog_check_music_add_music_rl.setOnClickListener((v) -> {
            toMusicLib();
        });

        dialog_check_music_name = findViewById(R.id.dialog_check_music_name);
        //设置默认值
        dialog_check_music_name.setText("未选择音乐");

        dialog_check_music_cancel = findViewById(R.id.dialog_check_music_cancel);
        dialog_check_music_sure = findViewById(R.id.dialog_check_music_sure);
        dialog_check_music_bottom_text = findViewById(R.id.dialog_check_music_bottom_text);
        dialog_check_music_time_range = findViewById(R.id.dialog_check_music_time_range);
        // Shows 00:00 up to the full duration before any scrolling.
        setRangeTime(0);
        mRecyclerView = findViewById(R.id.dialog_check_music_recyclerview);
        // A horizontal layout makes the horizontal scroll offset read below the measure of
        // position.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mData.add(maxLines);
        adapter = new MusicListAdapter(mData);
        mRecyclerView.setAdapter(adapter);


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止
                    // The start time is the scrolled distance as a share of the maximum offset,
                    // applied to the duration. For example, a maximum offset of 800 px, a duration
                    // of 30000 ms and totalDx of 200 give 7500 ms. The listener is told only when
                    // scrolling stops.
                    // The strip's own offset, which starts again at 0 when setData swaps the
                    // adapter for a new track.
                    int totalDx = recyclerView.computeHorizontalScrollOffset();
                    LogF.d("VisualTourism_log", "totalDx = " + totalDx);
                    //最大偏移量
                    float maxOffsetWidth = (float) (Utils.DisplayWdith(context) - Utils.dip2px(context, 82) * 2);
                    //相对比例
                    long totalTime = (long) (duration / maxOffsetWidth * totalDx);
                    myOnMusicCheckListener.onMusicCheck(totalTime);
                    setRangeTime(totalTime);
                }
            }

        });

        dialog_check_music_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialog_check_music_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    private void setRangeTime(long start) {
        LogF.d("VisualTourism_log", "start = " + start);
        // The "mm:ss" pattern shows minutes within the hour, so 3,600,000 ms prints as 00:00. For
        // example, a start of 7500 with a duration of 30000 shows "00:07 - 00:37".
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        // the values are durations, not wall-clock times
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String startTime = dateFormat.format(start);
        String endTime = dateFormat.format(start + duration);
        dialog_check_music_time_range.setText(startTime + " - " + endTime);

    }

    /**
     * Only resets the label to start at zero; it neither scrolls the strip back nor notifies the
     * listener.
     */
    public void resetRangeTime() {
        setRangeTime(0);
    }


    private void toMusicLib() {
        // The context is cast to VideoEditActivityNew, so the dialog must be built with that
        // activity. The chosen track comes back to that activity's result callback with request
        // code 0.
        Intent intent = new Intent(context, MusicLibraryActivity.class);
        ((VideoEditActivityNew) context).startActivityForResult(intent, 0);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Stores the track and switches the layout. An empty id shows the add area and bottom hint,
     * while any other id shows the strip, the range label and the track name. The range label text
     * itself is not changed here.
     */
    public void setData(String id, String musicName, int maxLines) {
        this.musicId = id;
        this.musicName = musicName;
        this.maxLines = maxLines;

        // A null id does not equal "", so it takes the has-music branch.
        if ("".equals(this.musicId)) {
            this.dialog_check_music_add_music_rl.setVisibility(View.VISIBLE);
            this.dialog_check_music_recyclerview_wrapper.setVisibility(View.GONE);
            this.dialog_check_music_bottom_text.setVisibility(View.VISIBLE);
            this.dialog_check_music_time_range.setVisibility(View.GONE);
            this.dialog_check_music_name.setText("未选择音乐");
        } else {
            this.dialog_check_music_add_music_rl.setVisibility(View.GONE);
            this.dialog_check_music_recyclerview_wrapper.setVisibility(View.VISIBLE);
            this.dialog_check_music_bottom_text.setVisibility(View.GONE);
            this.dialog_check_music_time_range.setVisibility(View.VISIBLE);

            this.dialog_check_music_name.setText(this.musicName);

        }
        // A value of zero or less keeps the current item and its scroll position.
        if (maxLines > 0) {
            mData.clear();
            mData.add(maxLines);

            // Installing a new adapter rebinds the item with the new maxLines value.
            adapter = new MusicListAdapter(mData);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * startTime is the chosen offset into the track, in milliseconds.
     */
    public interface onMusicCheckListener {
        void onMusicCheck(long startTime);
    }

    public void setOnMusicCheckListener(onMusicCheckListener onMusicCheckListener) {
        this.myOnMusicCheckListener = onMusicCheckListener;
    }

    /**
     * Binds one SpectrumView per Integer in the list, passing that Integer to setMaxLines.
     */
    private class MusicListAdapter extends RecyclerView.Adapter<MusicItemViewHolder> {
        private List<Integer> data;

        public MusicListAdapter(List<Integer> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public MusicItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intercept_music, parent, false);
            return new MusicItemViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull MusicItemViewHolder holder, int position) {
            holder.view.setMaxLines(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class MusicItemViewHolder extends RecyclerView.ViewHolder {
        SpectrumView view;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.check_music_item_view);
        }
    }


}

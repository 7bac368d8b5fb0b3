/*
 * Shows a bottom sheet where the user picks one of eighteen colour filters from a horizontal list
 * and sets its strength with a seek bar. Each choice goes to the recorder when from is 1 and to
 * the video editor otherwise. The adapter binds several parallel arrays by position. Tapping an
 * item updates checkPos, moves the check mark, restores that filter's saved level into the seek
 * bar, and then either clears the filter or decodes its bitmap and applies it with its ratio.
 * Dragging the seek bar writes the level back into filterLv at checkPos and moves a floating
 * number label, so initView must run in onCreate before any tap or drag.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.Utils;
import com.tencent.ugc.TXUGCRecord;
import com.tencent.ugc.TXVideoEditer;

public class FilterCheckDialogNew extends BottomSheetDialog {


    /**
     * Filter bitmap for each list position, where -1 at index 0 means no filter. Its length sets
     * the item count, so filterIconId, filterName, filterLv and covers must have at least as many
     * entries.
     */
    private int[] filterId = {
            -1,
            R.mipmap.filter_white,
            R.mipmap.filter_biaozhun,
            R.mipmap.filter_bailan,
            R.mipmap.filter_rixi,
            R.mipmap.filter_qingxin,
            R.mipmap.filter_landiao,
            R.mipmap.filter_qingliang,
            R.mipmap.filter_fennen,
            R.mipmap.filter_huaijiu,
            R.mipmap.filter_chaotuo,
            R.mipmap.filter_yuanqi,
            R.mipmap.filter_yunshang,
            R.mipmap.filter_xiangfen,
            R.mipmap.filter_chunzhen,
            R.mipmap.filter_langman,
            R.mipmap.filter_yinghong,
            R.mipmap.filter_weimei
    };

    private int[] filterIconId = {
            R.mipmap.filter_original_icon,
            R.mipmap.filter_white_icon,
            R.mipmap.filter_biaozhun_icon,
            R.mipmap.filter_bailan_icon,
            R.mipmap.filter_rixi_icon,
            R.mipmap.filter_qingxin_icon,
            R.mipmap.filter_landiao_icon,
            R.mipmap.filter_qingliang_icon,
            R.mipmap.filter_fennen_icon,
            R.mipmap.filter_huaijiu_icon,
            R.mipmap.filter_chaotuo_icon,
            R.mipmap.filter_yuanqi_icon,
            R.mipmap.filter_yunshang_icon,
            R.mipmap.filter_xiangfen_icon,
            R.mipmap.filter_chunzhen_icon,
            R.mipmap.filter_langman_icon,
            R.mipmap.filter_yinghong_icon,
            R.mipmap.filter_weimei_icon
    };
    private String[] filterName = {
            "无", "美白", "标准", "白兰", "日系", "清新", "蓝调", "清凉", "粉嫩", "怀旧", "超脱", "元气", "云裳", "香氛", "纯真", "浪漫", "樱红", "唯美"
    };
    /**
     * Strength from 0 to 100 for each filter, kept across selections so that returning to a filter
     * restores its last level.
     */
    private int[] filterLv = {
            0, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50
    };
    /**
     * Last check icon bound at each position, kept so setCheckCover can hide every one of them
     * before the new selection is shown.
     */
    private ImageView[] covers = new ImageView[18];
    /**
     * Starts at 0, the no-filter item, which is therefore the one shown as checked on first bind.
     */
    private int checkPos = 0;
    private Context context;
    private RecyclerView recyclerView;
    private TXUGCRecord mTxCameraRecord;
    private TXVideoEditer mTXVideoEditer;
    private SeekBar seekBar;
    private int from = 1;/*1代表录制，否则为编辑*/

    public FilterCheckDialogNew(@NonNull Context context,
                                int theme) {
        super(context, theme);
    }

    protected FilterCheckDialogNew(@NonNull Context context, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    private LinearLayout seekBarll;/*隐藏滑动条*/

    /**
     * Only this constructor stores the context and both engines, which initView, the adapter and
     * the listeners all read.
     */
    public FilterCheckDialogNew(@NonNull Context context, TXUGCRecord mTxCameraRecord, TXVideoEditer mTXVideoEditer, int from) {
        super(context);
        this.context = context;
        this.mTxCameraRecord = mTxCameraRecord;
        this.mTXVideoEditer = mTXVideoEditer;
        this.from = from;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_check);
        // A full-size window with zero dim leaves the preview behind the sheet undarkened.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setDimAmount(0);
        initView();
    }

    /*滑动条数字适配*/
    private TextView seekBarValue;
    RelativeLayout.LayoutParams layoutParams;
    OnSeekBarView onSeekBarView;
    float step = 0;
    private int trackWidth;

    private void initView() {

        seekBar = findViewById(R.id.filter_seekbar);
        seekBarll = findViewById(R.id.filter_seekbar_ll);
        recyclerView = findViewById(R.id.dialog_check_filter_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new FilterListAdapter());


        // Track width is the screen width minus 18dp of padding on each side, matching the seek
        // bar padding set below. On a 1080px screen at density 3 that gives 1080 - 108 = 972px.
        trackWidth = Utils.DisplayWdith(context) - Utils.dip2px(context, 36);
        seekBarValue = new TextView(context);
        seekBarValue.setTextColor(Color.WHITE);
        seekBarValue.setTextSize(13);
        layoutParams = new RelativeLayout.LayoutParams(trackWidth, 50);
        onSeekBarView = findViewById(R.id.seekbar_text_layout);
        onSeekBarView.addView(seekBarValue, layoutParams);

        // Pixels per progress unit, so 972 / 100 = 9.72 in the example.
        step = trackWidth / 100f;

        int text_padding = Utils.dip2px(context, 18);
        // Places the label over progress 50, the default level. In the example its left edge is
        // 486 - 25 + 54 = 515px.
        seekBarValue.layout((int) (step * 50) - 25 + text_padding, 20, trackWidth + text_padding * 2, 80);
        seekBarValue.setText("50");
        seekBar.setPadding(Utils.dip2px(context, 18),0,Utils.dip2px(context, 18),0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Also fires when the click handler calls setProgress with a new value, which
                // rewrites the same level and reapplies the ratio.
                filterLv[checkPos] = i;
                if (from == 1) {
                    mTxCameraRecord.setSpecialRatio(filterLv[checkPos] / 100f);
                } else {
                    mTXVideoEditer.setSpecialRatio(filterLv[checkPos] / 100f);
                }
                // Shifts the label left so it sits centred over the thumb: a smaller shift for one
                // digit and a larger one for the three digits of 100.
                int padding = 25;
                if (i < 10) {
                    padding = 15;
                } else if (i == 100) {
                    padding = 40;
                }
                // For example, i = 100 in the 972px case puts the left edge at 972 - 40 + 54 =
                // 986px.
                seekBarValue.layout((int) (step * i) - padding + text_padding, 20, trackWidth + text_padding * 2, 80);
                seekBarValue.setText(filterLv[checkPos] + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private class FilterListAdapter extends RecyclerView.Adapter<FilterItemViewHolder> {

        @NonNull
        @Override
        public FilterItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false);
            return new FilterItemViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(@NonNull final FilterItemViewHolder holder, final int pos) {
            // Holders are recycled, so both visibility states must be set on every bind.
            if (pos == checkPos) {
                holder.mCheckIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckIcon.setVisibility(View.GONE);
            }
            // setCheckCover hides every non-null entry, so an icon stored here is hidden on any
            // later selection.
            covers[pos] = holder.mCheckIcon;
            holder.mIcon.setImageResource(filterIconId[pos]);
            holder.mName.setText(filterName[pos]);
            holder.mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order matters here: all marks are hidden first, then this one is shown. Next
                    // the level is restored. SeekBar reports only real changes, so the text is
                    // also set directly for the case where the progress is unchanged.
                    checkPos = pos;
                    setCheckCover();
                    holder.mCheckIcon.setVisibility(View.VISIBLE);

                    seekBar.setProgress(filterLv[checkPos]);
                    seekBarValue.setText(filterLv[checkPos] + "");
                    // The no-filter item hides the slider and passes null to switch the filter off
                    // on whichever engine from selects.
                    if (filterId[checkPos] == -1 || pos == 0) {
                        seekBarll.setVisibility(View.GONE);
                        if (from == 1) {
                            mTxCameraRecord.setFilter(null);/*关闭滤镜*/

                        } else {
                            mTXVideoEditer.setFilter(null);
                        }
                    } else {
                        seekBarll.setVisibility(View.VISIBLE);
                        // The bitmap is decoded on every tap, and the ratio is set before the
                        // filter on the chosen engine.
                        Bitmap bmp = decodeResource(context.getResources(), filterId[checkPos]);
                        if (from == 1) {
                            mTxCameraRecord.setSpecialRatio(filterLv[checkPos] / 100f);
                            mTxCameraRecord.setFilter(bmp);

                        } else {
                            mTXVideoEditer.setSpecialRatio(filterLv[checkPos] / 100f);
                            mTXVideoEditer.setFilter(bmp);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One item per filterId entry, which gives 18 positions.
            return filterId.length;
        }
    }

    private class FilterItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIcon;
        public TextView mName;
        public ImageView mCheckIcon;

        public FilterItemViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mName = itemView.findViewById(R.id.name);
            mCheckIcon = itemView.findViewById(R.id.check_icon);
        }
    }

    /**
     * Hides every stored check icon, and the caller shows the selected one afterwards.
     */
    private void setCheckCover() {
        for (int i = 0; i < covers.length; i++) {
            if (covers[i] != null) {
                covers[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the raw resource only so that TypedValue is filled with the resource's density, then
     * decodes with inTargetDensity set to that same density. BitmapFactory therefore does not
     * rescale to the screen density, and the filter bitmap keeps its stored pixel size.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

}

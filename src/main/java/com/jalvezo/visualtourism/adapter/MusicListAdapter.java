/*
 * Lists MusicBean entries as selectable tracks, and renders any entry whose id is null or empty as
 * a "no more" row. Taps do not change the selection here. Tapping a name posts a
 * SetCheckedMusicBean and tapping the button posts a MusicCheckedEventBean through the default
 * EventBus, each filled from the entry at the bound position. The state shown comes only from each
 * bean's checked, isDown and played flags, read at bind time, which pick the plain, downloading or
 * playing look.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.MusicBean;
import com.jalvezo.visualtourism.bean.MusicCheckedEventBean;
import com.jalvezo.visualtourism.bean.SetCheckedMusicBean;
import com.jalvezo.visualtourism.utils.LogF;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<MusicBean> data;
    Context context;
    /**
     * Copied into each SetCheckedMusicBean so that receivers can tell which list posted it.
     */
    int type;
    private String log_from = MusicListAdapter.class.getSimpleName();
    private int NORMAL = 0;
    private int NO_MORE = 1;
    public MusicListAdapter(List<MusicBean> data, Context context, int type){
        this.data = data;
        this.context = context;
        this.type = type;

    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps directly to data, so the end marker entry counts as a row too.
        if(data.get(position).id != null && !"".equals(data.get(position).id)){
            return NORMAL;
        }else {
            return NO_MORE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(viewType == NORMAL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list, parent, false);
            return new MusicHolder(view);
        }else if(viewType == NO_MORE){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new NoMoreHolder(view);
        }
        // Not reached for the two types that getItemViewType returns.
        return null;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MusicHolder) {
            MusicHolder musicHolder = (MusicHolder) holder;
            // Numbering shown to the user starts at one, so position 0 shows "1".
            musicHolder.index.setText("" + (position + 1));
            musicHolder.name.setText(data.get(position).name);
            // The position captured is the one at bind time; if the list shifts without a rebind,
            // the event carries the old index.
            musicHolder.name.setOnClickListener(view -> {
                // Taps are ignored while the row's download progress bar is showing.
                if (musicHolder.progress.getVisibility() == View.GONE) {
                    SetCheckedMusicBean bean = new SetCheckedMusicBean();
                    bean.type = type;
                    bean.position = position;
                    bean.music = data.get(position);
                    EventBus.getDefault().post(bean);
                }
            });

            musicHolder.btn.setOnClickListener(view -> {
                // Logs the entry's string form, not a length.
                LogF.d("VisualTourism_log", "adapter length =" + String.valueOf(data.get(position)));

                // Carries the id, name and length of the entry, with the length stored in the
                // lenght field.
                MusicCheckedEventBean bean = new MusicCheckedEventBean();
                bean.id = data.get(position).id;
                bean.name = data.get(position).name;
                bean.lenght = data.get(position).length;
                EventBus.getDefault().post(bean);
            });

            GifDrawable gifFromResource = null;
            // A fresh drawable is decoded on every bind; if decoding fails it stays null, the
            // image is cleared and start or stop is skipped.
            try {
                gifFromResource = new GifDrawable(context.getResources(), R.drawable.music_play_icon);
            } catch (IOException e) {
                e.printStackTrace();
            }
            musicHolder.spectrum.setImageDrawable(gifFromResource);

            if (data.get(position).checked) {
                // A checked entry that is still downloading shows only the progress bar; otherwise
                // the spectrum animation runs only while played is true.
                if (data.get(position).isDown) {
                    musicHolder.progress.setVisibility(View.VISIBLE);
                    musicHolder.spectrum.setVisibility(View.GONE);
                    musicHolder.btn.setVisibility(View.GONE);
                } else {
                    musicHolder.progress.setVisibility(View.GONE);
                    musicHolder.spectrum.setVisibility(View.VISIBLE);
                    musicHolder.btn.setVisibility(View.VISIBLE);
                    if (gifFromResource != null) {
                        if (data.get(position).played) {
                            gifFromResource.start();
                        } else {
                            gifFromResource.stop();
                        }
                    }
                }
                // Checked rows drop the index and get larger coloured text on a darker band.
                musicHolder.index.setVisibility(View.GONE);
                musicHolder.name.setTextSize(16);
                musicHolder.name.setTextColor(Color.parseColor("#f73b5f"));
                musicHolder.name.setSelected(true);
                musicHolder.wrapper.setBackgroundColor(Color.parseColor("#1a000000"));
            } else {
                // Every view property set in the checked branch is reset here, so a recycled
                // holder never keeps an earlier row's highlight.
                musicHolder.index.setVisibility(View.VISIBLE);
                musicHolder.progress.setVisibility(View.GONE);
                musicHolder.spectrum.setVisibility(View.GONE);
                musicHolder.btn.setVisibility(View.GONE);
                musicHolder.name.setTextSize(13);
                musicHolder.name.setTextColor(Color.parseColor("#ffffff"));
                musicHolder.name.setSelected(false);
                musicHolder.wrapper.setBackgroundColor(Color.parseColor("#393943"));
            }
        }else if(holder instanceof NoMoreHolder){
            ((NoMoreHolder) holder).no_more.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // No extra rows are added; any end marker must already be in data.
        return data.size();
    }

    /**
     * Holds one track row's views; the progress bar, spectrum and button are toggled according to
     * the entry's state.
     */
    class MusicHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView index;
        ProgressBar progress;
        GifImageView spectrum;
        TextView btn;
        RelativeLayout wrapper;
        public MusicHolder(@NonNull View view) {
            super(view);
            name = view.findViewById(R.id.music_item_name);
            index = view.findViewById(R.id.music_item_index);
            progress = view.findViewById(R.id.music_item_progress);
            spectrum = view.findViewById(R.id.music_item_gif_icon);
            btn = view.findViewById(R.id.music_item_btn);
            wrapper = view.findViewById(R.id.music_item_wrapper);

        }
    }

    class NoMoreHolder extends RecyclerView.ViewHolder{

        TextView no_more;

        public NoMoreHolder(@NonNull View view) {
            super(view);
            no_more = view.findViewById(R.id.no_more_text);
        }
    }
}

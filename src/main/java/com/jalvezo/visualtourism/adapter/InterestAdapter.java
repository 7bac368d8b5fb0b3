/*
 * Lists interest tag cards, each with a background image loaded from the card's image path, a
 * title and a subtitle. A tapped card is handed to the listener set through
 * setOnCardClickListener.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.TagCardBean;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.List;

public class InterestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public InterestAdapter(Context context, List<TagCardBean> data) {
        this.data = data;
        this.context = context;
    }

    /**
     * Cards in display order; adapter positions index into it directly.
     */
    List<TagCardBean> data;
    Context context;
    /**
     * Must be set before any card is tapped, since the click handler calls it without a null
     * check.
     */
    OnCardClickListener listener;

    public interface OnCardClickListener{
        void onCardClick(TagCardBean item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interest_item, parent, false);
        return new InterestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InterestViewHolder interestViewHolder = (InterestViewHolder)holder;
        // The card's image path is resolved through Utils.getUrl before Glide loads it into the
        // background view.
        String imgPath = Utils.getUrl(data.get(position).image);
        Glide.with(context).load(imgPath).into(interestViewHolder.bg);
        interestViewHolder.title.setText(data.get(position).title);
        interestViewHolder.subTitle.setText(data.get(position).subTitle);
        // A fresh click listener is attached on each bind, replacing the one left from the view's
        // previous use, and it captures this position.
        interestViewHolder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCardClick(data.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class InterestViewHolder extends RecyclerView.ViewHolder{

        ImageView bg;
        TextView title;
        TextView subTitle;


        public InterestViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.interest_short_main_title);
            subTitle = itemView.findViewById(R.id.interest_short_item_sub_title);
            bg = itemView.findViewById(R.id.interest_short_item_img);
            //设置bg高度
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.DisplayWdith(context) / 2);
            // Runs once per holder rather than per bind: the image spans the full width and is
            // half of Utils.DisplayWdith(context) tall, e.g. 540 when that returns 1080. The
            // holder is an inner class so it can read the adapter's context.
            bg.setLayoutParams(params);
        }
    }

    public void setOnCardClickListener(OnCardClickListener listener){
        this.listener = listener;
    }
}

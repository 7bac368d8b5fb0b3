/*
 * Shows a grid of video items with their counts, a thumbnail, and a label when an item is not
 * enabled. Tapping a thumbnail opens the player screen with the whole list, the tapped position
 * and the source details given to the constructor. Each holder sizes its thumbnail and root from
 * the screen width once, when it is created, so recycled holders keep that height.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.VideoListPlayActivity;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.Serializable;
import java.util.List;

public class OpusAdapter extends RecyclerView.Adapter<OpusAdapter.VH> {

    private List<VideoItemBean> mDatas;
    private Context context;
    private int width;
    /**
     * The constructor always replaces this default with from.
     */
    String from = Config.PROFILE_PAGE;
    /**
     * Passed through unchanged to the player screen, like poiId.
     */
    String city ="";
    String poiId ="";

    public OpusAdapter(List<VideoItemBean> items, Context context,String from, String city,String poiId) {
        mDatas = items;
        this.context = context;
        this.from = from;
        this.city = city;
        this.poiId = poiId;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opus, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        // Counts go through Utils.formatNum, and the empty-string prefix turns the result into
        // text.
        vh.tv_favoriteCount.setText(""+ Utils.formatNum(mDatas.get(position).favoriteCount));
        vh.tv_commentCount.setText(""+Utils.formatNum(mDatas.get(position).commentCount));
        // The thumbnail is loaded from the video's URL with a fixed query suffix appended.
        Glide.with(vh.iv_path.getContext()).load(Utils.getUrl(mDatas.get(position).path) + "?vframe/jpg/offset/0").into(vh.iv_path);
        // Items that are not enabled show the enabled_text label over the tile.
        if(mDatas.get(position).enabled){
            vh.enabled.setVisibility(View.GONE);
        }else{
            vh.enabled.setVisibility(View.VISIBLE);
        }
        vh.iv_path.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, VideoListPlayActivity.class);
                // The cast needs the list implementation to be Serializable; the whole list goes
                // to the player together with the tapped index.
                intent.putExtra("videoList", (Serializable) mDatas);
                intent.putExtra("userId", mDatas.get(position).userId);
                // position is captured at bind time, so it indexes mDatas as it stood when the row
                // was bound.
                intent.putExtra("videoPos",position);
                intent.putExtra("source_from",from);
                intent.putExtra("city",city);
                intent.putExtra("poiId",poiId);
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        public TextView tv_favoriteCount;
        public TextView tv_commentCount;
        public final RoundedImageView iv_path;
        public RelativeLayout rl_root;
        public TextView enabled;

        public VH(@NonNull View itemView) {
            super(itemView);
            iv_path = itemView.findViewById(R.id.iv_path);
            tv_favoriteCount = itemView.findViewById(R.id.tv_favoriteCount);
            tv_commentCount = itemView.findViewById(R.id.tv_commentCount);
            rl_root = itemView.findViewById(R.id.rl_root);
            enabled = itemView.findViewById(R.id.enabled_text);


            // Reads the display width in pixels each time a holder is created.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_path.getLayoutParams();
            // Multiplying before dividing keeps integer precision: 234 / 352 alone is 0, while a
            // width of 1080 gives 252720 / 352 = 717.
            params.height = screenWidth * 234 / 352;
            iv_path.setLayoutParams(params);

            // This cast needs rl_root to be the item's root inside a RecyclerView that uses
            // GridLayoutManager; the root gets the same height as the image.
            GridLayoutManager.LayoutParams itemParams = (GridLayoutManager.LayoutParams) rl_root.getLayoutParams();
            itemParams.height = screenWidth * 234 / 352;
            rl_root.setLayoutParams(itemParams);
        }
    }

}

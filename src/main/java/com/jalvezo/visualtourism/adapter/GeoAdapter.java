/*
 * Binds a list of GeoBean entries, each either a point of interest or a city, into RecyclerView
 * cards, treating an entry with an empty id as a "no more" footer. POI cards show the first photo
 * or, without photos, a solid color. City cards always show a color and a fixed five-star rating.
 * colorMap remembers the random color picked for each adapter position, so a row keeps its color
 * when rebound. Tapping a card opens LandmarkActivity with the POI id or LandmarkCityActivity with
 * the city name.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LandmarkActivity;
import com.jalvezo.visualtourism.activity.LandmarkCityActivity;
import com.jalvezo.visualtourism.bean.GeoBean;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GeoBean> mDatas;

    private int NORMAL = 0;
    private int NO_MORE = 1;

    /**
     * Position-to-color cache filled by setColorBg. It is keyed by adapter position, not by entry,
     * so colors stay with positions if the list is reordered.
     */
    Map<Integer, String> colorMap = new HashMap<>();


    public GeoAdapter(List<GeoBean> mDatas, Context context) {
        this.mDatas = mDatas;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // isEmpty covers both null and "" ids, so either marks the footer row.
        if (TextUtils.isEmpty(mDatas.get(position).id)) {
            return NO_MORE;
        } else {
            return NORMAL;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than NORMAL gets the footer layout, so this never returns null.
        if (viewType == NORMAL) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poi, parent, false);
            return new VH(inflate);
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new NoMoreHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VH) {
            VH vh = (VH) holder;
            GeoBean bean = mDatas.get(position);
            // In this branch bean.poi must be non-null.
            if (bean.type == GeoBean.GeoType.POI) {
                if (bean.poi.photos != null && bean.poi.photos.size() > 0) {
                    Glide.with(vh.iv_photo.getContext()).load(Utils.getUrl(bean.poi.photos.get(0))).into(vh.iv_photo);
                } else {
                    setColorBg(position, vh.iv_photo);
                }
                vh.tv_name.setText(bean.poi.name);
                vh.tv_address.setText(bean.poi.address);
                vh.tv_city.setText(bean.poi.cityName);
                vh.ratingBar.setRating(bean.poi.rating);
                vh.tv_favoriteCount.setText(bean.poi.videoCount + "人来过");

            }
            // Address and city are cleared because a reused holder may still show text from a POI
            // entry.
            if (bean.type == GeoBean.GeoType.CITY) {
                vh.tv_name.setText(bean.city.name);
                vh.tv_address.setText("");
                vh.tv_city.setText("");
                vh.ratingBar.setRating((float) 5);
                vh.tv_favoriteCount.setText(bean.city.videoCount + "人来过");
                setColorBg(position, vh.iv_photo);
            }


            // The intent starts as LandmarkActivity and is replaced by type. An entry that is
            // neither type opens LandmarkActivity with an empty bundle.
            vh.rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(view.getContext(), LandmarkActivity.class);
                    Bundle bundle = new Bundle();
                    if (bean.type == GeoBean.GeoType.CITY) {
                        intent = new Intent(view.getContext(), LandmarkCityActivity.class);
                        bundle.putString("city", bean.city.name);
                    }
                    if (bean.type == GeoBean.GeoType.POI) {
                        intent = new Intent(view.getContext(), LandmarkActivity.class);
                        bundle.putString("id", bean.poi.id);
                    }
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);

                }
            });
        } else {
            // Any holder that is not VH is the footer, so only its text needs showing.
            NoMoreHolder vh = (NoMoreHolder) holder;
            vh.no_more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the cached color by scanning the keys for this position. If none is found, it picks
     * one with Utils.getRandColor and stores it. For example, position 3 gets a color on first
     * bind and the same color on every later bind. The string must be a format Color.parseColor
     * accepts, or parsing throws.
     */
    private void setColorBg(int position, ImageView view) {
        String color = "";
        for (Integer integer : colorMap.keySet()) {
            if (integer.intValue() == position) {
                color = colorMap.get(integer);
            }
        }
        if (TextUtils.isEmpty(color)) {
            color = Utils.getRandColor();
            colorMap.put(position, color);
        }

        // Loading the ColorDrawable through Glide, rather than setting it directly, lets Glide
        // replace any earlier request on this recycled view, so a late photo cannot cover the
        // color.
        Glide.with(context).load(new ColorDrawable(Color.parseColor(color))).into(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        public ImageView iv_photo;
        public RelativeLayout rl_root;
        public TextView tv_name;
        public TextView tv_address;
        public TextView tv_city;
        public TextView tv_favoriteCount;
        public RatingBar ratingBar;


        public VH(@NonNull View itemView) {
            super(itemView);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_city = itemView.findViewById(R.id.tv_city);
            tv_favoriteCount = itemView.findViewById(R.id.tv_favoriteCount);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            rl_root = itemView.findViewById(R.id.rl_root);

            // Sizes the rating bar to the star bitmap's height so the stars are drawn at their
            // natural size. The cast requires the rating bar's parent to be a LinearLayout.
            Bitmap star =
                    BitmapFactory.decodeResource(itemView.getResources(),
                            R.mipmap.ic_start_solid);
            //获取bitmap的高度
            int height = star.getHeight();
            LinearLayout.LayoutParams ratingBarParams = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
            ratingBarParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            ratingBarParams.height = height;
            ratingBar.setLayoutParams(ratingBarParams);
        }
    }

    /**
     * Holder for item_no_more, used for entries whose id is empty.
     */
    class NoMoreHolder extends RecyclerView.ViewHolder {
        TextView no_more;

        public NoMoreHolder(@NonNull View itemView) {
            super(itemView);
            no_more = itemView.findViewById(R.id.no_more_text);
        }
    }
}

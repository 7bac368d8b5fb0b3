/*
 * Caches the views of a row with a header and a single image slot. The constructor looks them up
 * once within the row's view and exposes them as public fields for binding.
 */
package com.jalvezo.visualtourism.HotViewHolder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.makeramen.roundedimageview.RoundedImageView;

/*
JAVA文件OneItemHolder
    function:
        只有1张图片的ViewHolder
 */

public class OneItemHolder extends RecyclerView.ViewHolder {

    /**
     * Header fields; they stay null until the constructor assigns them.
     */
    public ImageView one_item_top_icon;
    public TextView one_item_main_title;
    public TextView one_item_sub_title;

    /**
     * The single slot still uses the "first" naming, matching the slot fields of the larger
     * holders.
     */
    public RoundedImageView one_item_first_img;
    public LinearLayout one_item_first_position_wrapper;
    public TextView one_item_first_location;

    /**
     * Six lookups, all inside itemView. An id the layout lacks leaves its field null, and a view
     * of an incompatible type throws ClassCastException here.
     */
    public OneItemHolder(@NonNull View itemView) {
        super(itemView);

        one_item_top_icon  = itemView.findViewById(R.id.one_item_top_icon);
        one_item_main_title  = itemView.findViewById(R.id.one_item_main_title);
        one_item_sub_title  = itemView.findViewById(R.id.one_item_sub_title);

        one_item_first_img = itemView.findViewById(R.id.one_item_first_img);
        one_item_first_position_wrapper = itemView.findViewById(R.id.one_item_first_position_wrapper);
        one_item_first_location = itemView.findViewById(R.id.one_item_first_location);
    }
}

/*
 * Caches the views of a row layout that has a header and five image slots. The constructor fills
 * every public field once, so later binding only reads fields and never searches the view tree.
 * Each slot pairs a rounded image with a wrapper layout and a location text. Field names follow
 * the same prefix and position word as their ids.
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

public class FiveItemHolder extends RecyclerView.ViewHolder {

    /**
     * Header fields; like every field in this holder they stay null until the constructor assigns
     * them.
     */
    public ImageView five_item_top_icon;
    public TextView five_item_main_title;
    public TextView five_item_sub_title;

    /**
     * Slot triples are declared in the same first-to-fifth order as their lookups below, which
     * keeps the two lists easy to compare when editing.
     */
    public RoundedImageView five_item_first_img;
    public LinearLayout five_item_first_position_wrapper;
    public TextView five_item_first_location;

    public RoundedImageView five_item_second_img;
    public LinearLayout five_item_second_position_wrapper;
    public TextView five_item_second_location;

    public RoundedImageView five_item_third_img;
    public LinearLayout five_item_third_position_wrapper;
    public TextView five_item_third_location;

    public RoundedImageView five_item_fourth_img;
    public LinearLayout five_item_fourth_position_wrapper;
    public TextView five_item_fourth_location;

    public RoundedImageView five_item_fifth_img;
    public LinearLayout five_item_fifth_position_wrapper;
    public TextView five_item_fifth_location;

    /**
     * Performs 18 lookups (3 header views plus 5 slots of 3) inside itemView only. An id the
     * inflated layout lacks leaves its field null and raises nothing at this point.
     */
    public FiveItemHolder(@NonNull View itemView) {
        super(itemView);

        // The assignment casts the found view to the field's type, so a layout element of an
        // unrelated class fails right here with ClassCastException.
        five_item_top_icon =  itemView.findViewById(R.id.five_item_top_icon);
        five_item_main_title =  itemView.findViewById(R.id.five_item_main_title);
        five_item_sub_title =  itemView.findViewById(R.id.five_item_sub_title);

        five_item_first_img =  itemView.findViewById(R.id.five_item_first_img);
        five_item_first_position_wrapper =  itemView.findViewById(R.id.five_item_first_position_wrapper);
        five_item_first_location =  itemView.findViewById(R.id.five_item_first_location);

        five_item_second_img =  itemView.findViewById(R.id.five_item_second_img);
        five_item_second_position_wrapper =  itemView.findViewById(R.id.five_item_second_position_wrapper);
        five_item_second_location =  itemView.findViewById(R.id.five_item_second_location);

        five_item_third_img =  itemView.findViewById(R.id.five_item_third_img);
        five_item_third_position_wrapper =  itemView.findViewById(R.id.five_item_third_position_wrapper);
        five_item_third_location =  itemView.findViewById(R.id.five_item_third_location);

        five_item_fourth_img =  itemView.findViewById(R.id.five_item_fourth_img);
        five_item_fourth_position_wrapper =  itemView.findViewById(R.id.five_item_fourth_position_wrapper);
        five_item_fourth_location =  itemView.findViewById(R.id.five_item_fourth_location);

        // Fifth and last slot. Nothing in this holder limits or checks how many of the five slots
        // a bound item fills.
        five_item_fifth_img =  itemView.findViewById(R.id.five_item_fifth_img);
        five_item_fifth_position_wrapper =  itemView.findViewById(R.id.five_item_fifth_position_wrapper);
        five_item_fifth_location =  itemView.findViewById(R.id.five_item_fifth_location);


    }
}

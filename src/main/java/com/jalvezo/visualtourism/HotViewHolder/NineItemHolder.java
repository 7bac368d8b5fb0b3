/*
 * Caches the views of the largest row variant here: a header plus nine image slots, each made of a
 * rounded image, a LinearLayout wrapper and a location text. Every lookup happens once in the
 * constructor, searching only inside the row's own view. After that, binding code reads and writes
 * the public fields directly while RecyclerView reuses the holder for item after item. The
 * position words first through ninth are the only thing tying each field to its layout id.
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

public class NineItemHolder extends RecyclerView.ViewHolder {

    /**
     * Header views shared by the row; they have no position word, unlike the slot fields below.
     */
    public ImageView nine_item_top_icon;
    public TextView nine_item_main_title;
    public TextView nine_item_sub_title;

    /**
     * Nine slot triples follow, each declared as image, wrapper, location; keeping that order in
     * every block makes a missing or misnamed field easy to spot.
     */
    public RoundedImageView nine_item_first_img;
    public LinearLayout nine_item_first_position_wrapper;
    public TextView nine_item_first_location;

    public RoundedImageView nine_item_second_img;
    public LinearLayout nine_item_second_position_wrapper;
    public TextView nine_item_second_location;

    public RoundedImageView nine_item_third_img;
    public LinearLayout nine_item_third_position_wrapper;
    public TextView nine_item_third_location;

    public RoundedImageView nine_item_fourth_img;
    public LinearLayout nine_item_fourth_position_wrapper;
    public TextView nine_item_fourth_location;

    public RoundedImageView nine_item_fifth_img;
    public LinearLayout nine_item_fifth_position_wrapper;
    public TextView nine_item_fifth_location;

    public RoundedImageView nine_item_sixth_img;
    public LinearLayout nine_item_sixth_position_wrapper;
    public TextView nine_item_sixth_location;

    public RoundedImageView nine_item_seventh_img;
    public LinearLayout nine_item_seventh_position_wrapper;
    public TextView nine_item_seventh_location;

    public RoundedImageView nine_item_eighth_img;
    public LinearLayout nine_item_eighth_position_wrapper;
    public TextView nine_item_eighth_location;

    /**
     * Ninth and final slot; the holder exposes exactly nine slots whatever number of images a
     * bound item has.
     */
    public RoundedImageView nine_item_ninth_img;
    public LinearLayout nine_item_ninth_position_wrapper;
    public TextView nine_item_ninth_location;

    /**
     * Runs 30 lookups (3 header views plus 9 slots of 3). itemView must be the inflated nine-slot
     * layout; passing another row layout leaves the fields whose ids it lacks null, and no error
     * is raised here.
     */
    public NineItemHolder(@NonNull View itemView) {
        // super must come first; RecyclerView.ViewHolder stores itemView and rejects a null view
        // with IllegalArgumentException.
        super(itemView);

        // The generic findViewById casts to each field's type, so a layout element of an
        // incompatible class throws ClassCastException on this assignment.
        nine_item_top_icon =  itemView.findViewById(R.id.nine_item_top_icon);
        nine_item_main_title =  itemView.findViewById(R.id.nine_item_main_title);
        nine_item_sub_title =  itemView.findViewById(R.id.nine_item_sub_title);

        // Each slot block looks up image, wrapper and location using ids that share its position
        // word; renaming one without the others leaves that field null.
        nine_item_first_img =  itemView.findViewById(R.id.nine_item_first_img);
        nine_item_first_position_wrapper =  itemView.findViewById(R.id.nine_item_first_position_wrapper);
        nine_item_first_location =  itemView.findViewById(R.id.nine_item_first_location);

        nine_item_second_img =  itemView.findViewById(R.id.nine_item_second_img);
        nine_item_second_position_wrapper =  itemView.findViewById(R.id.nine_item_second_position_wrapper);
        nine_item_second_location =  itemView.findViewById(R.id.nine_item_second_location);

        nine_item_third_img =  itemView.findViewById(R.id.nine_item_third_img);
        nine_item_third_position_wrapper =  itemView.findViewById(R.id.nine_item_third_position_wrapper);
        nine_item_third_location =  itemView.findViewById(R.id.nine_item_third_location);

        nine_item_fourth_img =  itemView.findViewById(R.id.nine_item_fourth_img);
        nine_item_fourth_position_wrapper =  itemView.findViewById(R.id.nine_item_fourth_position_wrapper);
        nine_item_fourth_location =  itemView.findViewById(R.id.nine_item_fourth_location);

        nine_item_fifth_img =  itemView.findViewById(R.id.nine_item_fifth_img);
        nine_item_fifth_position_wrapper =  itemView.findViewById(R.id.nine_item_fifth_position_wrapper);
        nine_item_fifth_location =  itemView.findViewById(R.id.nine_item_fifth_location);

        nine_item_sixth_img =  itemView.findViewById(R.id.nine_item_sixth_img);
        nine_item_sixth_position_wrapper =  itemView.findViewById(R.id.nine_item_sixth_position_wrapper);
        nine_item_sixth_location =  itemView.findViewById(R.id.nine_item_sixth_location);

        nine_item_seventh_img =  itemView.findViewById(R.id.nine_item_seventh_img);
        nine_item_seventh_position_wrapper =  itemView.findViewById(R.id.nine_item_seventh_position_wrapper);
        nine_item_seventh_location =  itemView.findViewById(R.id.nine_item_seventh_location);

        nine_item_eighth_img =  itemView.findViewById(R.id.nine_item_eighth_img);
        nine_item_eighth_position_wrapper =  itemView.findViewById(R.id.nine_item_eighth_position_wrapper);
        nine_item_eighth_location =  itemView.findViewById(R.id.nine_item_eighth_location);

        // Last lookups; once they finish, every field holds a view from this row or null, and
        // nothing reassigns the fields afterwards.
        nine_item_ninth_img =  itemView.findViewById(R.id.nine_item_ninth_img);
        nine_item_ninth_position_wrapper =  itemView.findViewById(R.id.nine_item_ninth_position_wrapper);
        nine_item_ninth_location =  itemView.findViewById(R.id.nine_item_ninth_location);

    }
}

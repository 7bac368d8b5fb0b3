/*
 * Keeps direct references to a row that shows a header and four image slots. The constructor looks
 * each view up once and exposes it as a public field, so binding code can write to it without
 * searching again. Slot views are grouped by position as an image, a wrapper and a location text.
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

public class FourItemHolder extends RecyclerView.ViewHolder {
    /**
     * In this holder the top icon is the only field typed as a plain ImageView; each slot image is
     * a RoundedImageView, so a slot whose layout element is a plain ImageView would fail its
     * assignment.
     */
    public ImageView four_item_top_icon;
    public TextView four_item_main_title;
    public TextView four_item_sub_title;

    public RoundedImageView four_item_first_img;
    public LinearLayout four_item_first_position_wrapper;
    public TextView four_item_first_location;

    public RoundedImageView four_item_second_img;
    public LinearLayout four_item_second_position_wrapper;
    public TextView four_item_second_location;

    public RoundedImageView four_item_third_img;
    public LinearLayout four_item_third_position_wrapper;
    public TextView four_item_third_location;

    public RoundedImageView four_item_fourth_img;
    public LinearLayout four_item_fourth_position_wrapper;
    public TextView four_item_fourth_location;

    /**
     * 15 lookups: 3 header views and 4 slots of 3 each. Every search is scoped to itemView, so
     * identical ids in other rows of the same list are never picked up.
     */
    public FourItemHolder(@NonNull View itemView) {
        super(itemView);

        // Header lookups come first, but the lookups do not depend on each other, so their order
        // carries no meaning.
        four_item_top_icon =  itemView.findViewById(R.id.four_item_top_icon);
        four_item_main_title =  itemView.findViewById(R.id.four_item_main_title);
        four_item_sub_title =  itemView.findViewById(R.id.four_item_sub_title);

        four_item_first_img =  itemView.findViewById(R.id.four_item_first_img);
        four_item_first_position_wrapper =  itemView.findViewById(R.id.four_item_first_position_wrapper);
        four_item_first_location =  itemView.findViewById(R.id.four_item_first_location);

        four_item_second_img =  itemView.findViewById(R.id.four_item_second_img);
        four_item_second_position_wrapper =  itemView.findViewById(R.id.four_item_second_position_wrapper);
        four_item_second_location =  itemView.findViewById(R.id.four_item_second_location);

        four_item_third_img =  itemView.findViewById(R.id.four_item_third_img);
        four_item_third_position_wrapper =  itemView.findViewById(R.id.four_item_third_position_wrapper);
        four_item_third_location =  itemView.findViewById(R.id.four_item_third_location);

        // The fourth slot ends the set. A layout that defines further slot ids would still have
        // them inflated, but this holder never looks them up.
        four_item_fourth_img =  itemView.findViewById(R.id.four_item_fourth_img);
        four_item_fourth_position_wrapper =  itemView.findViewById(R.id.four_item_fourth_position_wrapper);
        four_item_fourth_location =  itemView.findViewById(R.id.four_item_fourth_location);

    }
}

/*
 * Keeps direct references to a row with a header and seven image slots. The constructor finds
 * every view once, searching only inside the row's own view. Binding code then writes to the
 * public fields instead of searching again on each reuse. Each slot groups a rounded image, a
 * LinearLayout wrapper and a location TextView, and the position words first through seventh match
 * the layout ids one to one.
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

public class SevenItemHolder extends RecyclerView.ViewHolder {

    /**
     * Header fields: a plain icon and two text views. Like all fields here, they are null until
     * the constructor runs.
     */
    public ImageView seven_item_top_icon;
    public TextView seven_item_main_title;
    public TextView seven_item_sub_title;

    /**
     * Slot triples follow in first-to-seventh order, each declared as image, wrapper, location,
     * matching the order of their lookups below.
     */
    public RoundedImageView seven_item_first_img;
    public LinearLayout seven_item_first_position_wrapper;
    public TextView seven_item_first_location;

    public RoundedImageView seven_item_second_img;
    public LinearLayout seven_item_second_position_wrapper;
    public TextView seven_item_second_location;

    public RoundedImageView seven_item_third_img;
    public LinearLayout seven_item_third_position_wrapper;
    public TextView seven_item_third_location;

    public RoundedImageView seven_item_fourth_img;
    public LinearLayout seven_item_fourth_position_wrapper;
    public TextView seven_item_fourth_location;

    public RoundedImageView seven_item_fifth_img;
    public LinearLayout seven_item_fifth_position_wrapper;
    public TextView seven_item_fifth_location;

    public RoundedImageView seven_item_sixth_img;
    public LinearLayout seven_item_sixth_position_wrapper;
    public TextView seven_item_sixth_location;

    public RoundedImageView seven_item_seventh_img;
    public LinearLayout seven_item_seventh_position_wrapper;
    public TextView seven_item_seventh_location;

    /**
     * itemView must be the inflated seven-slot row. The constructor makes 24 lookups (3 header
     * views plus 7 slots of 3), and any id that row lacks leaves its field null without an error
     * here.
     */
    public SevenItemHolder(@NonNull View itemView) {
        // Java requires the super call first; RecyclerView.ViewHolder keeps itemView and throws
        // IllegalArgumentException when it is null.
        super(itemView);

        // findViewById is generic, so each assignment casts to the field type; a layout element of
        // an unrelated class fails here with ClassCastException rather than later during binding.
        seven_item_top_icon =  itemView.findViewById(R.id.seven_item_top_icon);
        seven_item_main_title =  itemView.findViewById(R.id.seven_item_main_title);
        seven_item_sub_title =  itemView.findViewById(R.id.seven_item_sub_title);

        // The slot lookups are independent of each other, so their order has no effect. What
        // matters is that each uses the id with the same position word as its field.
        seven_item_first_img =  itemView.findViewById(R.id.seven_item_first_img);
        seven_item_first_position_wrapper =  itemView.findViewById(R.id.seven_item_first_position_wrapper);
        seven_item_first_location =  itemView.findViewById(R.id.seven_item_first_location);

        seven_item_second_img =  itemView.findViewById(R.id.seven_item_second_img);
        seven_item_second_position_wrapper =  itemView.findViewById(R.id.seven_item_second_position_wrapper);
        seven_item_second_location =  itemView.findViewById(R.id.seven_item_second_location);

        seven_item_third_img =  itemView.findViewById(R.id.seven_item_third_img);
        seven_item_third_position_wrapper =  itemView.findViewById(R.id.seven_item_third_position_wrapper);
        seven_item_third_location =  itemView.findViewById(R.id.seven_item_third_location);

        seven_item_fourth_img =  itemView.findViewById(R.id.seven_item_fourth_img);
        seven_item_fourth_position_wrapper =  itemView.findViewById(R.id.seven_item_fourth_position_wrapper);
        seven_item_fourth_location =  itemView.findViewById(R.id.seven_item_fourth_location);

        seven_item_fifth_img =  itemView.findViewById(R.id.seven_item_fifth_img);
        seven_item_fifth_position_wrapper =  itemView.findViewById(R.id.seven_item_fifth_position_wrapper);
        seven_item_fifth_location =  itemView.findViewById(R.id.seven_item_fifth_location);

        seven_item_sixth_img =  itemView.findViewById(R.id.seven_item_sixth_img);
        seven_item_sixth_position_wrapper =  itemView.findViewById(R.id.seven_item_sixth_position_wrapper);
        seven_item_sixth_location =  itemView.findViewById(R.id.seven_item_sixth_location);

        // Seventh and last slot. Nothing here checks how many slots a bound item actually fills,
        // so a binder with fewer entries must decide what the remaining slots show.
        seven_item_seventh_img =  itemView.findViewById(R.id.seven_item_seventh_img);
        seven_item_seventh_position_wrapper =  itemView.findViewById(R.id.seven_item_seventh_position_wrapper);
        seven_item_seventh_location =  itemView.findViewById(R.id.seven_item_seventh_location);

    }
}

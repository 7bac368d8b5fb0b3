/*
 * Holds ready references to the views of one list row: a header made of an icon, a main title and
 * a subtitle, followed by eight image slots. The constructor finds every view once, searching only
 * the row's own view tree. Binding code then writes to the public fields directly instead of
 * searching the tree again each time RecyclerView reuses the holder for another item. Each slot is
 * a rounded image, a LinearLayout wrapper and a location TextView. The slots are numbered first
 * through eighth, and each position word matches its layout id.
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
JAVA文件：
EightItemHolder

    function:
        有8张图片的ViewHolder。

 */

public class EightItemHolder extends RecyclerView.ViewHolder {

    /**
     * Header views belong to the row as a whole; every field starts null and is set only by the
     * constructor below.
     */
    public ImageView eight_item_top_icon;
    public TextView eight_item_main_title;
    public TextView eight_item_sub_title;

    /**
     * Each position keeps its image, wrapper and location fields side by side so a binder can
     * treat position n as one unit; the same pattern repeats for all eight slots.
     */
    public RoundedImageView eight_item_first_img;
    public LinearLayout eight_item_first_position_wrapper;
    public TextView eight_item_first_location;

    public RoundedImageView eight_item_second_img;
    public LinearLayout eight_item_second_position_wrapper;
    public TextView eight_item_second_location;

    public RoundedImageView eight_item_third_img;
    public LinearLayout eight_item_third_position_wrapper;
    public TextView eight_item_third_location;

    public RoundedImageView eight_item_fourth_img;
    public LinearLayout eight_item_fourth_position_wrapper;
    public TextView eight_item_fourth_location;

    public RoundedImageView eight_item_fifth_img;
    public LinearLayout eight_item_fifth_position_wrapper;
    public TextView eight_item_fifth_location;

    public RoundedImageView eight_item_sixth_img;
    public LinearLayout eight_item_sixth_position_wrapper;
    public TextView eight_item_sixth_location;

    public RoundedImageView eight_item_seventh_img;
    public LinearLayout eight_item_seventh_position_wrapper;
    public TextView eight_item_seventh_location;

    public RoundedImageView eight_item_eighth_img;
    public LinearLayout eight_item_eighth_position_wrapper;
    public TextView eight_item_eighth_location;

    /**
     * itemView must be the inflated row whose layout defines all 27 ids (3 header views plus 8
     * slots of 3). An id missing from that layout leaves its field null without any error here;
     * the failure shows up later as a NullPointerException when a binder touches that field.
     */
    public EightItemHolder(@NonNull View itemView) {
        // Java requires the super call first; RecyclerView.ViewHolder keeps itemView and throws
        // IllegalArgumentException if it is null.
        super(itemView);

        // findViewById is generic, so no cast is written. If the view behind an id has an
        // incompatible type, the assignment throws ClassCastException here, when the holder is
        // created, not later while binding.
        eight_item_top_icon =  itemView.findViewById(R.id.eight_item_top_icon);
        eight_item_main_title =  itemView.findViewById(R.id.eight_item_main_title);
        eight_item_sub_title =  itemView.findViewById(R.id.eight_item_sub_title);

        // The link between field, id and layout element is only the shared position word. Adding
        // or renaming a slot means changing the field, this lookup and the layout id together.
        eight_item_first_img =  itemView.findViewById(R.id.eight_item_first_img);
        eight_item_first_position_wrapper =  itemView.findViewById(R.id.eight_item_first_position_wrapper);
        eight_item_first_location =  itemView.findViewById(R.id.eight_item_first_location);

        eight_item_second_img =  itemView.findViewById(R.id.eight_item_second_img);
        eight_item_second_position_wrapper =  itemView.findViewById(R.id.eight_item_second_position_wrapper);
        eight_item_second_location =  itemView.findViewById(R.id.eight_item_second_location);

        eight_item_third_img =  itemView.findViewById(R.id.eight_item_third_img);
        eight_item_third_position_wrapper =  itemView.findViewById(R.id.eight_item_third_position_wrapper);
        eight_item_third_location =  itemView.findViewById(R.id.eight_item_third_location);

        eight_item_fourth_img =  itemView.findViewById(R.id.eight_item_fourth_img);
        eight_item_fourth_position_wrapper =  itemView.findViewById(R.id.eight_item_fourth_position_wrapper);
        eight_item_fourth_location =  itemView.findViewById(R.id.eight_item_fourth_location);

        eight_item_fifth_img =  itemView.findViewById(R.id.eight_item_fifth_img);
        eight_item_fifth_position_wrapper =  itemView.findViewById(R.id.eight_item_fifth_position_wrapper);
        eight_item_fifth_location =  itemView.findViewById(R.id.eight_item_fifth_location);

        eight_item_sixth_img =  itemView.findViewById(R.id.eight_item_sixth_img);
        eight_item_sixth_position_wrapper =  itemView.findViewById(R.id.eight_item_sixth_position_wrapper);
        eight_item_sixth_location =  itemView.findViewById(R.id.eight_item_sixth_location);

        eight_item_seventh_img =  itemView.findViewById(R.id.eight_item_seventh_img);
        eight_item_seventh_position_wrapper =  itemView.findViewById(R.id.eight_item_seventh_position_wrapper);
        eight_item_seventh_location =  itemView.findViewById(R.id.eight_item_seventh_location);

        // Last slot. The holder always exposes eight slots, whatever number of images a bound item
        // has, so a binder with fewer entries must decide what the leftover slots show.
        eight_item_eighth_img =  itemView.findViewById(R.id.eight_item_eighth_img);
        eight_item_eighth_position_wrapper =  itemView.findViewById(R.id.eight_item_eighth_position_wrapper);
        eight_item_eighth_location =  itemView.findViewById(R.id.eight_item_eighth_location);

    }
}

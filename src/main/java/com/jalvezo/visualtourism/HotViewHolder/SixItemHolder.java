/*
 * Keeps direct references to the views of one list row: a top icon, a main and a sub title, and
 * six slots, each made of a rounded image, a LinearLayout wrapper and a location text. The
 * constructor looks up each view by id once. A binder then sets the public fields straight from
 * outside, so RecyclerView can reuse the holder without searching the view tree again.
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

public class SixItemHolder extends RecyclerView.ViewHolder {
	public ImageView six_item_top_icon;
	public TextView six_item_main_title,six_item_sub_title;
	public RoundedImageView six_item_first_img, six_item_second_img, six_item_third_img,
			six_item_fourth_img, six_item_fifth_img, six_item_sixth_img;
	/**
	 * Slots are matched by ordinal only: first_img, first_position_wrapper and first_location
	 * share that word in their ids and field names. Code filling slot n must use the three fields
	 * with the same ordinal.
	 */
	public LinearLayout six_item_first_position_wrapper ,six_item_second_position_wrapper,six_item_third_position_wrapper,
			six_item_fourth_position_wrapper,six_item_fifth_position_wrapper,six_item_sixth_position_wrapper;
	public TextView six_item_first_location, six_item_second_location, six_item_third_location,
			six_item_fourth_location,six_item_fifth_location,six_item_sixth_location;


	/**
	 * itemView has to be inflated from a layout that holds all twenty-one ids (3 + 6 × 3).
	 * findViewById gives null for any id the layout lacks, and nothing fails until a binder
	 * touches that field.
	 */
	public SixItemHolder(@NonNull View itemView) {
		super(itemView);
		six_item_top_icon = itemView.findViewById(R.id.six_item_top_icon);
		six_item_main_title = itemView.findViewById(R.id.six_item_main_title);
		six_item_sub_title = itemView.findViewById(R.id.six_item_sub_title);
		six_item_first_img = itemView.findViewById(R.id.six_item_first_img);
		six_item_first_position_wrapper = itemView.findViewById(R.id.six_item_first_position_wrapper);
		six_item_first_location = itemView.findViewById(R.id.six_item_first_location);
		six_item_second_img = itemView.findViewById(R.id.six_item_second_img);
		six_item_second_position_wrapper = itemView.findViewById(R.id.six_item_second_position_wrapper);
		six_item_second_location = itemView.findViewById(R.id.six_item_second_location);
		six_item_third_img = itemView.findViewById(R.id.six_item_third_img);
		six_item_third_position_wrapper = itemView.findViewById(R.id.six_item_third_position_wrapper);
		six_item_third_location = itemView.findViewById(R.id.six_item_third_location);
		six_item_fourth_img = itemView.findViewById(R.id.six_item_fourth_img);
		six_item_fourth_position_wrapper = itemView.findViewById(R.id.six_item_fourth_position_wrapper);
		six_item_fourth_location = itemView.findViewById(R.id.six_item_fourth_location);
		six_item_fifth_img = itemView.findViewById(R.id.six_item_fifth_img);
		six_item_fifth_position_wrapper = itemView.findViewById(R.id.six_item_fifth_position_wrapper);
		six_item_fifth_location = itemView.findViewById(R.id.six_item_fifth_location);
		six_item_sixth_img = itemView.findViewById(R.id.six_item_sixth_img);
		six_item_sixth_position_wrapper = itemView.findViewById(R.id.six_item_sixth_position_wrapper);
		six_item_sixth_location = itemView.findViewById(R.id.six_item_sixth_location);
	}
}

/*
 * Caches the views of a row with a top icon, a main and a sub title, and two slots. Each slot is a
 * rounded image, a LinearLayout wrapper and a location text, found by id once so that a reused
 * holder is bound through its public fields alone.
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

public class TwoItemHolder extends RecyclerView.ViewHolder {
	public ImageView two_item_top_icon;
	public TextView two_item_main_title, two_item_sub_title;
	public RoundedImageView two_item_first_img, two_item_second_img;
	public LinearLayout two_item_first_position_wrapper,
			two_item_second_position_wrapper;
	public TextView two_item_first_location, two_item_second_location;

	/**
	 * Needs all nine ids (3 + 2 × 3) in the inflated layout. A missing one leaves its field null
	 * rather than failing here.
	 */
	public TwoItemHolder(@NonNull View itemView) {
		super(itemView);
		two_item_top_icon = itemView.findViewById(R.id.two_item_top_icon);
		two_item_main_title = itemView.findViewById(R.id.two_item_main_title);
		two_item_sub_title = itemView.findViewById(R.id.two_item_sub_title);
		two_item_first_img = itemView.findViewById(R.id.two_item_first_img);
		two_item_first_position_wrapper = itemView.findViewById(R.id.two_item_first_position_wrapper);
		two_item_first_location = itemView.findViewById(R.id.two_item_first_location);
		two_item_second_img = itemView.findViewById(R.id.two_item_second_img);
		two_item_second_position_wrapper = itemView.findViewById(R.id.two_item_second_position_wrapper);
		two_item_second_location = itemView.findViewById(R.id.two_item_second_location);
	}
}

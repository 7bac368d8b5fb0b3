/*
 * Caches the views of a row with a top icon, a main and a sub title, and three slots. Each slot is
 * a rounded image, a LinearLayout wrapper and a location text. All are found by id once, when the
 * holder is made, so a reused holder is bound through its public fields alone.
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

public class ThreeItemHolder extends RecyclerView.ViewHolder {
	public ImageView three_item_top_icon;
	public TextView three_item_main_title, three_item_sub_title;
	public RoundedImageView three_item_first_img, three_item_second_img,
			three_item_third_img;
	/**
	 * As with the images and location texts, the ordinal in the name (first, second, third) is the
	 * only link between a wrapper and the rest of its slot.
	 */
	public LinearLayout three_item_first_position_wrapper,
			three_item_second_position_wrapper,
			three_item_third_position_wrapper;
	public TextView three_item_first_location, three_item_second_location,
			three_item_third_location;

	/**
	 * The layout behind itemView must hold all twelve ids (3 + 3 × 3). An absent id leaves its
	 * field null, as findViewById returns null, and nothing fails until a binder uses that field.
	 */
	public ThreeItemHolder(@NonNull View itemView) {
		super(itemView);
		three_item_top_icon = itemView.findViewById(R.id.three_item_top_icon);
		three_item_main_title = itemView.findViewById(R.id.three_item_main_title);
		three_item_sub_title = itemView.findViewById(R.id.three_item_sub_title);
		three_item_first_img = itemView.findViewById(R.id.three_item_first_img);
		three_item_first_position_wrapper = itemView.findViewById(R.id.three_item_first_position_wrapper);
		three_item_first_location = itemView.findViewById(R.id.three_item_first_location);
		three_item_second_img = itemView.findViewById(R.id.three_item_second_img);
		three_item_second_position_wrapper = itemView.findViewById(R.id.three_item_second_position_wrapper);
		three_item_second_location = itemView.findViewById(R.id.three_item_second_location);
		three_item_third_img = itemView.findViewById(R.id.three_item_third_img);
		three_item_third_position_wrapper = itemView.findViewById(R.id.three_item_third_position_wrapper);
		three_item_third_location = itemView.findViewById(R.id.three_item_third_location);
	}

}

/*
 * Feeds a grid-style AdapterView with feedback screenshot cells plus one trailing "add" cell. Each
 * index below data.size() shows a stored image with a delete control, and the index equal to
 * data.size() shows the add-screenshot image. Taps on delete go to the OnDeleteItemListener set
 * through setOnDeleteItemListener, which receives the cell index.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FeedBackAttachAdapter extends BaseAdapter {

    List<String> data = new ArrayList<>();
    Context context;
    OnDeleteItemListener onDeleteItemListener;

    public FeedBackAttachAdapter(List<String> data, Context context) {
        this.data = data;
        this.context = context;
    }

    // one extra cell for the "add screenshot" slot
    @Override
    public int getCount() {
        return data.size() + 1;
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.feedback_attach_item, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.image = view.findViewById(R.id.feedback_item_img);
        viewHolder.delete = view.findViewById(R.id.feedback_item_delete);

        // Index data.size() is the extra add cell. With 2 screenshots, positions 0 and 1 show
        // images and position 2 shows the add slot.
        if (position < data.size()) {
            Glide.with(context)
                    .load(Utils.getUrl(data.get(position)))
                    .into(viewHolder.image);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only reports the index; the adapter itself does not change data here.
                    onDeleteItemListener.deleteItem(position);
                }
            });

        } else {
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.image.setImageResource(R.mipmap.feedback_screenshot);
        }

        return view;
    }

    static class ViewHolder {
        public ImageView image;
        public RelativeLayout delete;
    }

    public interface OnDeleteItemListener {
        void deleteItem(int pos);
    }

    public void setOnDeleteItemListener(OnDeleteItemListener onDeleteItemListener) {
        this.onDeleteItemListener = onDeleteItemListener;
    }
}

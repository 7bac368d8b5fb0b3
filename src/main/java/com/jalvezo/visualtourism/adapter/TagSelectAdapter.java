/*
 * Shows each string of data as a tappable tag row whose activated state and text color mark it as
 * selected. A tag starts selected when it equals an entry of selectData. A tap flips that row's
 * look and passes the tag text to the OnItemSelectListener, which must be set before the first
 * tap. Neither list is changed here, so after a rebind a row's look is read from selectData again.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;

import java.util.List;

public class TagSelectAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * data gives the rows in order, and selectData lists the tags to show as selected. Both are
     * the caller's lists, kept by reference, so later changes to them show at the next bind.
     */
    List<String> data,selectData;
    OnItemSelectListener listener;
    public TagSelectAdapter(Context context, List<String> datas, List<String> selectData) {
        this.context = context;
        this.data = datas;
        this.selectData = selectData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_name_item, parent, false);
        return new TagSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
       final TagSelectViewHolder tagHolder = (TagSelectViewHolder) holder;
       tagHolder.name.setText(data.get(position));
       // Both branches set the state and the color, because a recycled holder still carries the
       // look of the row it showed before.
       if (isSelect(data.get(position))){
           tagHolder.wrapper.setActivated(true);
           tagHolder.name.setTextColor(Color.parseColor("#f7ce66"));
       }else {
           tagHolder.wrapper.setActivated(false);
           tagHolder.name.setTextColor(Color.parseColor("#72ffffff"));
       }
        tagHolder.wrapper.setOnClickListener(view -> {
            if (tagHolder.wrapper.isActivated()){
                tagHolder.wrapper.setActivated(false);
                tagHolder.name.setTextColor(Color.parseColor("#72ffffff"));
            }else {
                tagHolder.wrapper.setActivated(true);
                tagHolder.name.setTextColor(Color.parseColor("#f7ce66"));
            }
            // The tag text is reported, not the position. For a tag in selectData, the first tap
            // turns it off.
            listener.onItemSelect(tagHolder.name.getText().toString());
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class TagSelectViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        RelativeLayout wrapper;
        public TagSelectViewHolder(@NonNull View v) {
            super(v);
            name = v.findViewById(R.id.tag_name);
            wrapper = v.findViewById(R.id.tag_wrapper);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        this.listener = listener;
    }

    public interface OnItemSelectListener{
        public void onItemSelect(String selectItem);
    }

    /**
     * A linear scan with equals, so tag must be non-null. With selectData [a, c], tag c returns
     * true on the second check.
     */
    private boolean isSelect(String tag){
        for(int m=0;m<selectData.size();m++){
            if(tag.equals(selectData.get(m))){
                return true;
            }
        }
        return false;
    }

}

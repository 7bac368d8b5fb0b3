/*
 * Lists provinces in an area picker from a CityItemBean list. A province with children shows an
 * arrow and calls AreaProvinceActivity.toNext with its name. One without children hides the arrow
 * and returns its name through backData. The clicks cast the context, so it must be an
 * AreaProvinceActivity.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.AreaProvinceActivity;
import com.jalvezo.visualtourism.bean.CityItemBean;

import java.util.List;

public class AreaProvinceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<CityItemBean> data;
    Context context;

    public AreaProvinceAdapter(List<CityItemBean> data, Context context){
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_country, parent, false);
        return new ProvinceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProvinceHolder){
            ProvinceHolder myHolder = (ProvinceHolder) holder;
            myHolder.name.setText(data.get(position).getName());
            // The arrow's visibility and the listener are both set on every bind because holders
            // are recycled between provinces. getChildren must not return null.
            if (data.get(position).getChildren().size()>0){
                myHolder.next.setVisibility(View.VISIBLE);
                myHolder.root.setOnClickListener(v->{
                    ((AreaProvinceActivity)context).toNext(data.get(position).getName());
                });

            } else {
                myHolder.next.setVisibility(View.GONE);
                myHolder.root.setOnClickListener(v->{
                    ((AreaProvinceActivity)context).backData(data.get(position).getName());
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Reads the shared item_area_country layout by its country ids.
     */
    class ProvinceHolder extends RecyclerView.ViewHolder{

        LinearLayout root;

        TextView name;

        ImageView next;

        public ProvinceHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.area_country_ll);
            name = itemView.findViewById(R.id.area_country_text);
            next = itemView.findViewById(R.id.area_country_next);
        }
    }

}

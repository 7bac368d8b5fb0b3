/*
 * Lists city names as the last step of an area picker. Tapping a row hands its name straight back
 * through AreaCityActivity.backData. The click casts the context to AreaCityActivity, so the
 * adapter must be built with that activity.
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
import com.jalvezo.visualtourism.activity.AreaCityActivity;
import com.jalvezo.visualtourism.bean.CityItemBean;

import java.util.List;

public class AreaCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<CityItemBean> data;
    Context context;

    public AreaCityAdapter(List<CityItemBean> data, Context context){
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_country, parent, false);
        // There is a single view type, so every row is a CityHolder built from item_area_country.
        return new CityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CityHolder){
            CityHolder myHolder = (CityHolder) holder;
            // The listener is set again on every bind, so a recycled row reports the name at its
            // current position.
            myHolder.name.setText(data.get(position).getName());

            //不需下一级，设置箭头不可见
            myHolder.next.setVisibility(View.GONE);

            //直接返回城市名
            myHolder.root.setOnClickListener(v->{
                ((AreaCityActivity)context).backData(data.get(position).getName());
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Reuses the country row layout and its ids. The arrow is hidden in every bind because a city
     * has no further level.
     */
    class CityHolder extends RecyclerView.ViewHolder{

        LinearLayout root;

        TextView name;

        ImageView next;

        public CityHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.area_country_ll);
            name = itemView.findViewById(R.id.area_country_text);
            next = itemView.findViewById(R.id.area_country_next);
        }
    }

}

/*
 * Drives the top level of an area picker over a CityItemBean list. Position 0 is a "not set" row,
 * position 1 is the located city, and every later position is a normal area. getItemViewType maps
 * positions to view-type codes, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder wires clicks back to AreaCountryActivity. A click calls backData with a name or
 * an empty string, calls backLocalCity, or calls toNext to descend when an area has children. The
 * list must have entries at positions 0 and 1, and the entry at 1 supplies the located city's
 * name.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.AreaCountryActivity;
import com.jalvezo.visualtourism.bean.CityItemBean;

import java.util.List;

public class AreaCountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view-type codes are returned by getItemViewType and compared in onCreateViewHolder.
     */
    private int NOT_SET_AREA_ITEM = 0;
    private int LOCAL_CITY_ITEM = 1;
    private int NORMAL_ITEM = 3;

    List<CityItemBean> data;
    Context context;

    public AreaCountryAdapter(List<CityItemBean> data, Context context){
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position. For a list of 5 entries the types are 0, 1, 3, 3, 3.
        if (position == 0){
            return NOT_SET_AREA_ITEM;
        } else if (position == 1){
            return LOCAL_CITY_ITEM;
        }
        return NORMAL_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NOT_SET_AREA_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_not_set_area, parent, false);
            return new NotSetAreaHolder(view);
        } else if (viewType == LOCAL_CITY_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_city, parent, false);
            return new LocalCityHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_country, parent, false);
        return new AreaCountryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotSetAreaHolder){
            // No city: an empty value, which the profile saves as its position.
            ((NotSetAreaHolder)holder).not_set_area_text.setOnClickListener(v -> {
                ((AreaCountryActivity)context).backData("");
            });
        } else if (holder instanceof LocalCityHolder){
            //如果定位城市字符串为空，设置默认为未知城市
            LocalCityHolder myHolder = (LocalCityHolder) holder;
            // An empty located name shows 未知城市 and gets no click listener, so only a real city
            // name can be sent back through backLocalCity.
            if (TextUtils.isEmpty(data.get(position).getName())){
                myHolder.local_city_text.setText("未知城市");
            } else{
                myHolder.local_city_text.setText(data.get(position).getName());
                myHolder.local_city_text.setOnClickListener(v -> ((AreaCountryActivity)context).backLocalCity());
            }
        } else if (holder instanceof AnotherAreaHolder){
            AnotherAreaHolder myHolder = (AnotherAreaHolder) holder;
            myHolder.another_area_ll.setOnClickListener(v -> {
            });

            if (TextUtils.isEmpty(data.get(position).getName())){
                myHolder.another_area_text.setText("未知区域");
            } else{
                myHolder.another_area_text.setText(data.get(position).getName());
            }

        } else {
            AreaCountryHolder myHolder = (AreaCountryHolder) holder;
            myHolder.area_country_text.setText(data.get(position).getName());
            // getChildren must not return null here. A non-empty child list shows the arrow and
            // descends through toNext. An empty one hides the arrow and returns the name through
            // backData.
            if (data.get(position).getChildren().size()>0){
                myHolder.next.setVisibility(View.VISIBLE);
                myHolder.area_country_ll.setOnClickListener(v->{
                    ((AreaCountryActivity)context).toNext(data.get(position).getName());
                });
            } else {
                myHolder.next.setVisibility(View.GONE);
                myHolder.area_country_ll.setOnClickListener(v -> {
                    ((AreaCountryActivity)context).backData(data.get(position).getName());
                });
            }

        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The click listener goes on this text view, not on the whole row.
     */
    class NotSetAreaHolder extends RecyclerView.ViewHolder{

        TextView not_set_area_text;

        public NotSetAreaHolder(@NonNull View itemView) {
            super(itemView);
            not_set_area_text = itemView.findViewById(R.id.not_set_area_text);
        }
    }

    class LocalCityHolder extends RecyclerView.ViewHolder{

        TextView local_city_text;

        public LocalCityHolder(@NonNull View itemView) {
            super(itemView);
            local_city_text = itemView.findViewById(R.id.local_city_text);
        }
    }

    class AnotherAreaHolder extends RecyclerView.ViewHolder{

        LinearLayout another_area_ll;

        TextView another_area_text;

        public AnotherAreaHolder(@NonNull View itemView) {
            super(itemView);
            another_area_ll = itemView.findViewById(R.id.another_area_ll);
            another_area_text = itemView.findViewById(R.id.another_area_text);
        }
    }

    /**
     * Holds the layout that AreaCityAdapter, AreaProvinceAdapter and this adapter's normal rows
     * all share.
     */
    class AreaCountryHolder extends RecyclerView.ViewHolder{

        LinearLayout area_country_ll;

        TextView area_country_text;
        ImageView next;

        public AreaCountryHolder(@NonNull View itemView) {
            super(itemView);
            area_country_ll = itemView.findViewById(R.id.area_country_ll);
            area_country_text = itemView.findViewById(R.id.area_country_text);
            next = itemView.findViewById(R.id.area_country_next);
        }
    }

}

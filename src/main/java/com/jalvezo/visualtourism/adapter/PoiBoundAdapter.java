/*
 * Lists place search results for choosing a location, drawing a footer row for any item without a
 * place id. Tapping a place row copies the map SDK's PoiItem into a PoiBean and sends it to the
 * server through DataManager.syncPoiFromAmap. On success it returns the server-assigned id with
 * the city and title to the calling BoundPoiActivity and finishes that activity. setDivide sets
 * how many leading rows show no distance.
 */
package com.jalvezo.visualtourism.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.Photo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.BoundPoiActivity;
import com.jalvezo.visualtourism.bean.LocationBean;
import com.jalvezo.visualtourism.bean.PoiBean;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiBoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PoiItem> mDatas;
    private Context context;
    /**
     * Rows with an index below this show no distance; the default 0 lets every row show one.
     */
    private int divide = 0;

    private int NORMAL = 0;
    private int NO_MORE = 1;

    public PoiBoundAdapter(List<PoiItem> datas, Context context) {
        mDatas = datas;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A PoiItem with a null or empty id is drawn with the no-more layout instead of as a
        // place.
        if (mDatas.get(position).getPoiId() == null || "".equals(mDatas.get(position).getPoiId())) {
            return NO_MORE;
        }
        return NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bound_poi, parent, false);
            return new VH(view);
        } else if (viewType == NO_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new NoMoreHolder(view);
        }

        // Not reached for the two types getItemViewType returns.
        return null;
    }

    public void setDivide(int divide) {
        this.divide = divide;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VH) {
            VH vh = (VH) holder;
            PoiItem pi = mDatas.get(position);
            vh.tv_title.setText(pi.getTitle());
            vh.tv_snippet.setText(pi.getSnippet());
            // Example: with divide 2, rows 0 and 1 show a blank distance; from row 2 on, a
            // negative distance also shows blank and any other value goes through
            // Utils.formatDistance.
            if (position < divide) {
                vh.tv_distance.setText("");
            }
            else {
                if(pi.getDistance()<0)
                    vh.tv_distance.setText("");
                else
                    vh.tv_distance.setText(Utils.formatDistance(pi.getDistance()));
            }

            vh.rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PoiBean poiBean = new PoiBean();
                    poiBean.amapId = pi.getPoiId();
                    poiBean.location = new LocationBean();
                    poiBean.location.coordinates = new ArrayList<>();
                    // Coordinates are stored longitude first, then latitude, each narrowed from
                    // double to float.
                    poiBean.location.coordinates.add((float) pi.getLatLonPoint().getLongitude());
                    poiBean.location.coordinates.add((float) pi.getLatLonPoint().getLatitude());
                    poiBean.name = pi.getTitle();
                    poiBean.address = pi.getSnippet();
                    poiBean.typeCode = pi.getTypeCode();
                    poiBean.type = pi.getTypeDes();
                    poiBean.tags = "";
                    poiBean.telephone = pi.getTel();
                    poiBean.provinceCode = pi.getProvinceCode();
                    poiBean.provinceName = pi.getProvinceName();
                    poiBean.cityCode = pi.getCityCode();
                    poiBean.cityName = pi.getCityName();
                    // The rating is parsed only when the extension's rating string is non-empty;
                    // otherwise the bean keeps its default.
                    if (!pi.getPoiExtension().getmRating().isEmpty()) {
                        poiBean.rating = Float.parseFloat(pi.getPoiExtension().getmRating());
                    }

                    poiBean.photos = new ArrayList<>();
                    Log.d("photos", "" + pi.getPhotos().size());
                    for (Photo photo : pi.getPhotos()) {
                        poiBean.photos.add(photo.getUrl());
                        Log.d("photos", photo.getUrl());
                    }

                    // The id handed back comes from the server reply, not the local PoiItem, so
                    // the result is only set after this request succeeds.
                    DataManager.syncPoiFromAmap(poiBean, context, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // The synced place sits at data.geoMutation.syncPoiFromAmap; a
                                // missing level throws JSONException, which is only printed and
                                // leaves the activity open.
                                String json = response.getJSONObject("data")
                                        .getJSONObject("geoMutation")
                                        .getJSONObject("syncPoiFromAmap")
                                        .toString();

                                Gson gson = new Gson();
                                PoiBean syncedPoi = gson.fromJson(json, PoiBean.class);

                                // The adapter's context must be the BoundPoiActivity expecting
                                // this result, since it is cast directly.
                                BoundPoiActivity activity = (BoundPoiActivity) context;
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("city", pi.getCityName());
                                bundle.putString("title", pi.getTitle());
                                bundle.putString("poiId", syncedPoi.id);
                                intent.putExtras(bundle);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the error is logged and passed to Utils.formatError with
                            // the context; no result is set and the activity stays open.
                            Utils.writeLog(error,"PoiBoundAdapter");
                            Utils.formatError(error, context);
                        }
                    });
                }
            });
        } else if (holder instanceof NoMoreHolder) {
            ((NoMoreHolder) holder).no_more.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Row holder for a place: title, address snippet, distance and the clickable root.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_snippet;
        public TextView tv_distance;
        public RelativeLayout rl_root;

        public VH(@NonNull View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_snippet = (TextView) itemView.findViewById(R.id.tv_snippet);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            rl_root = (RelativeLayout) itemView.findViewById(R.id.rl_root);
        }
    }

    /**
     * Footer holder; binding only makes its text visible.
     */
    class NoMoreHolder extends RecyclerView.ViewHolder {
        TextView no_more;

        public NoMoreHolder(@NonNull View itemView) {
            super(itemView);
            no_more = itemView.findViewById(R.id.no_more_text);
        }
    }
}

// Stand-in for AMap search's com.amap.api.services.poisearch.PoiSearch (a server): searches the POI
// data file /amap/poi.json (on the class path) by keyword (in name, type or address; empty matches
// all) and, when a bound is set, by distance from the bound's centre within its radius, nearest
// first. It returns the page the query asks for (1-based) and delivers the PoiResult to its listener
// asynchronously on the main looper, with code 1000 (success).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static JSONArray data;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        /**
         * This stub never calls onPoiItemSearched.
         */
        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        /**
         * Category and city are stored but never read, so neither one narrows the results, unlike
         * the library's search.
         */
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        // The search runs at once on the calling thread and only the callback is posted. The
        // library searches in the background and can report failure codes, while this stub always
        // reports 1000.
        final PoiResult result = new PoiResult(search());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        List<PoiItem> found = new ArrayList<>();
        JSONArray pois = data();
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            String name = poi.optString("name");
            String type = poi.optString("type");
            String address = poi.optString("address");
            if (!keyword.isEmpty() && !name.contains(keyword) && !type.contains(keyword) && !address.contains(keyword)) {
                continue;
            }
            double lat = poi.optDouble("latitude");
            double lon = poi.optDouble("longitude");
            PoiItem item = new PoiItem(poi.optString("id"), new LatLonPoint(lat, lon), name, address);
            if (bound != null) {
                double distance = distance(bound.center.getLatitude(), bound.center.getLongitude(), lat, lon);
                if (distance > bound.radiusInMeters) {
                    continue;
                }
                item.setDistance((int) Math.round(distance));
            }
            item.setTypeCode(poi.optString("typecode"));
            item.setTypeDes(type);
            item.setTel(poi.optString("tel"));
            item.setProvinceCode(poi.optString("pcode"));
            item.setProvinceName(poi.optString("pname"));
            item.setCityCode(poi.optString("citycode"));
            item.setCityName(poi.optString("cityname"));
            item.setPoiExtension(new PoiItemExtension(poi.optString("opentime"), poi.optString("rating")));
            List<Photo> photos = new ArrayList<>();
            JSONArray photoArray = poi.optJSONArray("photos");
            for (int j = 0; photoArray != null && j < photoArray.length(); j++) {
                JSONObject photo = photoArray.optJSONObject(j);
                photos.add(new Photo(photo.optString("title"), photo.optString("url")));
            }
            item.setPhotos(photos);
            found.add(item);
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        int from = Math.max(0, (query.pageNum - 1) * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        return from < to ? new ArrayList<>(found.subList(from, to)) : new ArrayList<PoiItem>();
    }

    // Great-circle distance in metres.
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static synchronized JSONArray data() {
        if (data == null) {
            try (InputStream in = PoiSearch.class.getResourceAsStream("/amap/poi.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                data = new JSONObject(out.toString("UTF-8")).getJSONArray("pois");
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read /amap/poi.json", e);
            }
        }
        return data;
    }
}

/*
 * Nested area tree loaded from a JSON asset, with lookups by name and by coordinates. getCitys
 * parses the asset once through getJson and caches the root in a static field; getCityByName and
 * getCityByPoint then walk three levels below that root, and getPath rebuilds the dash-joined
 * names from the root's children down to a node. Each node has a name, a code, an optional Point
 * and a list of children that starts empty.
 */
package com.jalvezo.visualtourism.bean;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CityItemBean extends BaseBean {

    private String name;
    private String code;
    public Point point;
    /**
     * Starts as an empty list, so the lookup loops get an empty list rather than null for nodes
     * whose JSON has no children key.
     */
    private List<CityItemBean> children = new ArrayList<>();

    /**
     * Root of the parsed tree, shared by every getCitys caller after the first.
     */
    private static CityItemBean instance;

    public class Point {
        public double lat = 0;
        public double lon = 0;
    }

    /**
     * Returns a new node carrying the matched name and point, or a fallback named 北京 with fixed
     * coordinates when no name matches. Names are compared exactly with equals, checking each
     * top-level node, then its children, then their children.
     */
    public CityItemBean getCityByName(String areaName) {
        CityItemBean city = new CityItemBean();
        city.name = "北京";
        city.point = new Point();
        city.point.lat = 39.90399932861328;
        city.point.lon = 116.39099884033203;
        for (int i = 0; i < children.size(); i++) {
            CityItemBean provincial = children.get(i);
            if (provincial.name.equals(areaName)) {
                city.name = provincial.name;
                city.point = provincial.point;
                break;
            }
            for (int j = 0; j < provincial.children.size(); j++) {
                CityItemBean areaCity = provincial.children.get(j);
                if (areaCity.name.equals(areaName)) {
                    city.name = areaCity.name;
                    city.point = areaCity.point;
                    break;
                }
                for (int k = 0; k < areaCity.children.size(); k++) {
                    CityItemBean regional = areaCity.children.get(k);
                    if (regional.name.equals(areaName)) {
                        city.name = regional.name;
                        city.point = regional.point;
                        break;
                    }
                }
            }
        }

        // A matched node may have no point in its JSON, so the fallback coordinates are put back
        // to keep point non-null for callers.
        if (city.point == null) {
            city.point = new Point();
            city.point.lat = 39.90399932861328;
            city.point.lon = 116.39099884033203;
        }

        return city;
    }

    /**
     * Picks the node whose point has the smallest squared lat/lon difference from the given
     * position, across all three levels; nodes without a point are skipped.
     */
    public CityItemBean getCityByPoint(double lat, double lon) {
        CityItemBean city = new CityItemBean();
        city.name = "北京";
        city.point = new Point();
        city.point.lat = 39.90399932861328;
        city.point.lon = 116.39099884033203;
        // Start value lies above any squared difference of valid degrees, so the first node with a
        // point replaces the fallback. Example: for position (30, 120), a node at (31, 121) scores
        // 1 + 1 = 2 and becomes the best so far.
        double nearest = 100000000;
        for (int i = 0; i < children.size(); i++) {
            CityItemBean provincial = children.get(i);
            if (provincial.point != null) {
                double distance = (provincial.point.lat - lat) * (provincial.point.lat - lat) + (provincial.point.lon - lon) * (provincial.point.lon - lon);
                if (distance < nearest) {
                    nearest = distance;
                    // The tree node itself is returned, not a copy, so caller changes alter the
                    // cached tree; the fallback is returned only when no node has a point.
                    city = provincial;
                }
            }
            for (int j = 0; j < provincial.children.size(); j++) {
                CityItemBean areaCity = provincial.children.get(j);
                if (areaCity.point != null) {
                    double distance = (areaCity.point.lat - lat) * (areaCity.point.lat - lat) + (areaCity.point.lon - lon) * (areaCity.point.lon - lon);
                    if (distance < nearest) {
                        nearest = distance;
                        city = areaCity;
                    }
                }
                for (int k = 0; k < areaCity.children.size(); k++) {
                    CityItemBean regional = areaCity.children.get(k);
                    if (regional.point != null) {
                        double distance = (regional.point.lat - lat) * (regional.point.lat - lat) + (regional.point.lon - lon) * (regional.point.lon - lon);
                        if (distance < nearest) {
                            nearest = distance;
                            city = regional;
                        }
                    }
                }
            }
        }
        return city;
    }


    /**
     * The names from this node's child down to node, joined by "-" (e.g. "中国-浙江-杭州"); null
     * when node is not below this one.
     */
    public String getPath(CityItemBean node) {
        for (CityItemBean child : children) {
            // Nodes are compared by reference, so node must come from this same tree, such as a
            // result of getCityByPoint; getCityByName returns a new node and never matches here.
            if (child == node) {
                return child.name;
            }
            String below = child.getPath(node);
            if (below != null) {
                return child.name + "-" + below;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<CityItemBean> getChildren() {
        return children;
    }

    public void setChildren(List<CityItemBean> children) {
        this.children = children;
    }

    /**
     * path is read only on the first call; later calls return the cached root whatever path they
     * pass.
     */
    public static CityItemBean getCitys(String path, Context context) {
        if (instance == null) {
            String json = getJson(path, context);
            Gson gson = new Gson();
            instance = gson.fromJson(json, CityItemBean.class);
        }
        return instance;
    }

    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // Lines are joined without separators; an IOException is printed and the text read so
            // far is returned.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return "CityItemBean{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", point=" + point +
                ", children=" + children +
                '}';
    }
}

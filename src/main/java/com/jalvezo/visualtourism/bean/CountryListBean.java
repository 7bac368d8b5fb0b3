/*
 * Loads a grouped area-code list from a JSON asset and flattens it into display strings.
 * getCountrysBean parses the asset once through getJson and keeps the groups in a static cache. It
 * then builds a new list on every call, with one entry per AreaCodeBean in group order.
 */
package com.jalvezo.visualtourism.bean;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CountryListBean extends BaseBean {

    public List<CountryBean> countrys;

    /**
     * Parsed once and shared by all callers; the path argument has no effect after the first load.
     */
    private static List<CountryBean> cachedGroups;

    public List<CountryBean> getCountrys() {
        return countrys;
    }

    public void setCountrys(List<CountryBean> countrys) {
        this.countrys = countrys;
    }

    public static List<String> getCountrysBean(String path, Context context) {
        if (cachedGroups == null) {
            String json = getJson(path, context);
            Gson gson = new Gson();
            cachedGroups = gson.fromJson(json, new TypeToken<List<CountryBean>>() {
            }.getType());
        }

        // A fresh list each call, so callers may change it without touching the cached groups.
        List<String> entries = new ArrayList<>();
        for (CountryBean item : cachedGroups) {
            for (AreaCodeBean member : item.countrys) {
                // Each entry is the member's name and number joined by one space, e.g. name X with
                // number 12 gives "X 12".
                entries.add(member.name +" "+ member.number);
            }
        }
        return entries;
    }

    private static String getJson(String fileName, Context context) {

        StringBuilder stringBuilder = new StringBuilder();

        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));

            String line;
            // Lines are concatenated without newlines; on IOException the trace is printed and the
            // text read so far is returned.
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
        return "CountryListBean{" +
                "countrys=" + countrys +
                '}';
    }
}

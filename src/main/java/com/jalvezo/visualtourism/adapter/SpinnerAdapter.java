/*
 * Renders a string array in a Spinner with white 15sp text in both the closed view and the
 * drop-down. The closed view uses the platform simple_spinner_item layout and the drop-down a
 * custom layout. Both reuse convertView when one is given.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
    Context context;
    /**
     * Kept so both views read text by position; it is the same array passed to the superclass.
     */
    String[] strings;
    public SpinnerAdapter(Context context, String[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        this.context = context;
        strings = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.my_spinner_dropdown_item,parent,false);
        TextView tv = convertView.findViewById(R.id.my_spinner_text);
        tv.setText(strings[position]);
        // setTextSize with a plain number uses scaled pixels, so 15 follows the user's font-size
        // setting.
        tv.setTextSize(15);
        tv.setTextColor(Color.WHITE);
        return convertView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item,parent,false);
        TextView tv = convertView.findViewById(android.R.id.text1);
        tv.setText(strings[position]);
        tv.setTextSize(15);
        tv.setTextColor(Color.WHITE);
        return convertView;
    }
}

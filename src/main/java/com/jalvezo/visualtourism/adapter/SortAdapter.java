/*
 * Lists SortModel rows and treats the first character of each row's sort letters as its section.
 * For each row, getView asks getSectionForPosition for the row's character and
 * getPositionForSection for the first row with that character, and shows the letter header only
 * when both are the same position. Every section lookup is a linear scan of the list.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.SortModel;

import java.util.List;

/**
 * Area-code list ("name code" rows) in the order given, with the sort letter shown above the
 * first row of each letter. The order is kept as given: the caller maps the clicked position back
 * to its own source list.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_area_code, parent, false);
            holder = new ViewHolder();
            holder.letter = convertView.findViewById(R.id.area_code_item_letter);
            holder.name = convertView.findViewById(R.id.area_code_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        // With letters A, A, B at positions 0 to 2, position 1 maps to 'A', whose first row is 0,
        // so its header is hidden. Position 2 maps to 'B', first found at 2, so it shows "B".
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(model.getSortLetters());
        } else {
            // Hidden explicitly because a recycled view may come from a row that showed a header.
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(model.getName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * First position whose sort letter is the given character, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            // The char is compared with the int section, so a section is a character code such as
            // 'A' (65).
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Each row needs a non-empty sortLetters, because charAt(0) on an empty string throws.
        return list.get(position).getSortLetters().charAt(0);
    }

    static class ViewHolder {
        TextView letter;
        TextView name;
    }
}

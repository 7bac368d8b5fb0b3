/*
 * Fills a list with one test_item row per entry of data, each row holding a SpectrumView. Only the
 * size of data decides the rows, and each bind makes the view visible and passes 300 to its
 * setMaxLines.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.view.SpectrumView;

import java.util.List;

public class TestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<String> data;
    Context context;

    public TestAdapter(List<String> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_item, parent, false);
        return new TestHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Logs every bind, so scrolling writes one line for each row shown.
        LogF.d("VisualTourism_log", "onBindViewHolder");
        TestHolder h = (TestHolder) holder;
        // These are set on each bind rather than in the holder, so a recycled row gets the same
        // state again.
        h.img.setVisibility(View.VISIBLE);
        h.img.setMaxLines(300);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class TestHolder extends RecyclerView.ViewHolder {

        SpectrumView img;
        public TestHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.test_item_img);

        }
    }
}

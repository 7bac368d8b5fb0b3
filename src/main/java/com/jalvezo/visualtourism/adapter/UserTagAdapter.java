/*
 * Binds each string in tags to the text view of one inflated item_user_tag cell. The count and
 * positions come straight from the list, so a change to it shows only after a notify call.
 */
package com.jalvezo.visualtourism.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;

import java.util.List;

/**
 * The user's qualification tags, one small label per cell of the profile's tag grid.
 */
public class UserTagAdapter extends RecyclerView.Adapter<UserTagAdapter.TagHolder> {

    /**
     * Kept by reference, not copied, so the caller's later changes to the list reach this adapter.
     */
    private final List<String> tags;

    public UserTagAdapter(List<String> tags) {
        this.tags = tags;
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the cell the RecyclerView's layout params
        // without attaching it there.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_tag, parent, false);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        holder.text.setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TextView text;

        TagHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder and reused on every bind.
            text = itemView.findViewById(R.id.user_tag_text);
        }
    }
}

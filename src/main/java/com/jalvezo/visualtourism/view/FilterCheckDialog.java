/*
 * Bottom-sheet dialog that lists the editor's built-in filters in a horizontal strip headed by a
 * "None" entry. Tapping an icon applies that filter to the shared PLShortVideoEditor at once and
 * shows its name. Confirm just closes the dialog, while cancel removes any filter and then closes.
 * onCreate reads the editor, so the dialog must be built with the three-argument constructor.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;

import java.io.IOException;

//滤镜选择dialog
public class FilterCheckDialog extends BottomSheetDialog {

    PLShortVideoEditor mShortVideoEditor;
    /**
     * Name of the applied filter, or null when none is applied.
     */
    String mSelectedFilter;
    Context mContext;
    LinearLayout dialog_check_filter_cancel;
    LinearLayout dialog_check_filter_sure;
    TextView dialog_check_filter_name;

    RecyclerView mRecyclerView;

    /**
     * The only constructor that supplies the editor and the starting filter name.
     */
    public FilterCheckDialog(@NonNull Context context, PLShortVideoEditor shortVideoEditor, String selectedFilter) {
        super(context);
        this.mContext = context;
        this.mShortVideoEditor = shortVideoEditor;
        this.mSelectedFilter = selectedFilter;
    }

    public FilterCheckDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected FilterCheckDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_filter);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mRecyclerView = findViewById(R.id.dialog_check_filter_recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The strip lists whatever built-in filters the editor reports.
        mRecyclerView.setAdapter(new FilterListAdapter(mShortVideoEditor.getBuiltinFilterList()));

        dialog_check_filter_name = findViewById(R.id.dialog_check_filter_name);
        dialog_check_filter_cancel = findViewById(R.id.dialog_check_filter_cancel);
        dialog_check_filter_sure = findViewById(R.id.dialog_check_filter_sure);

        dialog_check_filter_cancel.setOnClickListener((v) -> {
            // Cancel applies no filter at all, whatever was selected before the dialog opened.
            mSelectedFilter = null;
            mShortVideoEditor.setBuiltinFilter(mSelectedFilter);
            dialog_check_filter_name.setText("None");

            dismiss();
        });

        dialog_check_filter_sure.setOnClickListener((v) -> {
            dismiss();
        });
    }


    private class FilterListAdapter extends RecyclerView.Adapter<FilterItemViewHolder> {

        private PLBuiltinFilter[] mFilters;

        public FilterListAdapter(PLBuiltinFilter[] filters) {
            this.mFilters = filters;
        }

        @Override
        public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
            return new FilterItemViewHolder(v);
        }

        /**
         * Position 0 is the added "None" entry, so filter positions shift by one; for example,
         * position 3 shows mFilters[2]. Icons are decoded from the app's assets on every bind.
         */
        @Override
        public void onBindViewHolder(FilterItemViewHolder holder, int position) {
            try {
                if (position == 0) {
                    holder.mName.setText("None");
                    Bitmap bitmap = BitmapFactory.decodeStream(mContext.getAssets().open("filters/none.png"));
                    holder.mIcon.setImageBitmap(bitmap);
                    // Tapping applies the choice to the editor immediately, before confirm is
                    // pressed.
                    holder.mIcon.setOnClickListener((v) -> {
                        mSelectedFilter = null;
                        mShortVideoEditor.setBuiltinFilter(mSelectedFilter);
                        dialog_check_filter_name.setText("None");
                    });
                } else {//其他 开始从index 1
                    // Depends on getItemCount adding exactly one for "None", so the index never
                    // passes the array's end.
                    PLBuiltinFilter filter = mFilters[position - 1];
                    holder.mName.setText(filter.getName());
                    Bitmap bitmap = BitmapFactory.decodeStream(mContext.getAssets().open(filter.getAssetFilePath()));
                    holder.mIcon.setImageBitmap(bitmap);
                    holder.mIcon.setOnClickListener((v) -> {
                        mSelectedFilter = filter.getName();
                        mShortVideoEditor.setBuiltinFilter(mSelectedFilter);
                        dialog_check_filter_name.setText(filter.getName());
                    });
                }
            } catch (IOException e) {
                // An asset that cannot be opened ends this binding early, after only printing the
                // stack trace.
                e.printStackTrace();
            }
        }

        /**
         * A null filter array yields no items at all, not even "None".
         */
        @Override
        public int getItemCount() {
            return mFilters != null ? mFilters.length + 1 : 0;// + None
        }
    }


    private class FilterItemViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public ImageView mIcon;

        public FilterItemViewHolder(View v) {
            super(v);
            mIcon = v.findViewById(R.id.icon);
            mName = v.findViewById(R.id.name);
        }
    }
}

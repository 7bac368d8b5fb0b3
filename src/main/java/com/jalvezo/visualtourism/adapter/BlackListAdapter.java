/*
 * Shows the users on a black list, each with an avatar, a badge and border colour chosen by
 * qualification level, a name, and a button to unblock. The button calls
 * DataManager.upsertBlackList with the user's id. A false upsertBlackList value in the reply is
 * taken as removal: Utils.updateLocalBlackList is called and the row is dropped from the shared
 * list. A true value is only logged. The data list belongs to the caller and is changed in place.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.UpsertBlackListResponse;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<UserBean> data;
    Context context;

    Gson gson = new Gson();

    private String log_from = BlackListAdapter.class.getSimpleName();

    public BlackListAdapter(List<UserBean> data, Context context){
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_black_list, parent, false);
        return new BlackListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BlackListHolder){
            BlackListHolder myHolder = (BlackListHolder) holder;

            //头像
            if (data.get(position).avatar!=null&&!"".equals(data.get(position).avatar)){
                // A null or empty avatar loads the default drawable, and the .error fallback shows
                // that same drawable if the remote load fails.
                Glide.with(context)
                        .load(Utils.getUrl(data.get(position).avatar))
                        .error(R.mipmap.ic_avatar_perfile)
                        .into(myHolder.avatar);
            } else {
                Glide.with(context)
                        .load(R.mipmap.ic_avatar_perfile)
                        .into(myHolder.avatar);
            }

            // With no qualification, neither the badge nor the border is touched in this bind.
            if (data.get(position).qualification!=null){
                // Levels 1, 2 and 3 load the blue, yellow and red badges with matching border
                // colours. Any other level hides the badge and sets a border with zero alpha.
                if (data.get(position).qualification.level == 1){
                    Glide.with(context)
                            .load(R.mipmap.blue_v)
                            .into(myHolder.level);
                    myHolder.avatar.setBorderColor(Color.parseColor("#62bbfc"));
                } else if (data.get(position).qualification.level == 2){
                    Glide.with(context)
                            .load(R.mipmap.yellow_v)
                            .into(myHolder.level);
                    myHolder.avatar.setBorderColor(Color.parseColor("#fccf2f"));
                } else if (data.get(position).qualification.level == 3){
                    Glide.with(context)
                            .load(R.mipmap.red_v)
                            .into(myHolder.level);
                    myHolder.avatar.setBorderColor(Color.parseColor("#f33e62"));
                } else {
                    myHolder.level.setVisibility(View.GONE);
                    myHolder.avatar.setBorderColor(Color.parseColor("#00ffffff"));
                }
            }

            myHolder.name.setText(data.get(position).fullName);

            myHolder.button.setOnClickListener(v -> {
                // The user is captured when the button is clicked, before the asynchronous call,
                // so the reply acts on that user even if the list changes meanwhile.
                UserBean user = data.get(position);
                DataManager.upsertBlackList(context, user.id, response -> {
                    LogF.d("VisualTourism_log", log_from + ", remove from black list response = " + response.toString());
                    // Only a boolean-typed userMutation/upsertBlackList reply is parsed. Anything
                    // else leaves the list unchanged.
                    if (Utils.getResponseType("userMutation", "upsertBlackList", response, Config.BOL_TYPE)){
                        String outData = Utils.parseOutData("userMutation", response);
                        UpsertBlackListResponse res = gson.fromJson(outData, UpsertBlackListResponse.class);
                        if (res.upsertBlackList){
                            LogF.d("VisualTourism_log", "there is something wrong in black list");
                        } else {
                            // The user's row is looked up again: rows above it may have gone (or a
                            // refresh replaced the list) while this reply was pending.
                            int at = this.data.indexOf(user);
                            Utils.updateLocalBlackList(false, user);
                            if (at >= 0) {
                                this.data.remove(at);
                                notifyItemRemoved(at);
                                // This rebinds the rows after the removed one, so their click
                                // lambdas pick up their new positions. For example, removing index
                                // 2 from 5 rows leaves 4, so rows 2 to 3 (a count of 2) are
                                // rebound.
                                notifyItemRangeChanged(at, this.data.size() - at);
                            }
                        }
                    }

                }, error -> {
                    Utils.writeLog(error, log_from);
                    Utils.formatError(error, context);
                });
            });

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the four views of item_black_list. The avatar is a RoundedImageView so its border
     * colour can follow the level.
     */
    class BlackListHolder extends RecyclerView.ViewHolder{

        RoundedImageView avatar;
        ImageView level;
        TextView name;
        Button button;

        public BlackListHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.black_list_item_avatar);
            level = itemView.findViewById(R.id.black_list_item_level_icon);
            name = itemView.findViewById(R.id.black_list_item_name);
            button = itemView.findViewById(R.id.black_list_item_btn);
        }
    }

}

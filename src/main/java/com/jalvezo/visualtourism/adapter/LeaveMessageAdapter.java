/*
 * Shows a message thread with two row layouts: messages whose sender id matches the logged-in user
 * use the sent layout, and all others use the received layout. getItemViewType makes that choice,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder fills avatar, text and
 * formatted time the same way for both kinds.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.MessageBean;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class LeaveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receive must stay 0, since that equals RecyclerView's default view type, which
     * getItemViewType returns when no user is logged in.
     */
    private final int RECEIVE_MESSAGE_TYPE = 0;
    private final int SEND_MESSAGE_TYPE = 1;
    private List<MessageBean> data;
    private Context context;

    public LeaveMessageAdapter(List<MessageBean> data, Context context){
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // With no logged-in user or no id, the default type 0 is returned, so every message shows
        // as received.
        if(MyApplication.userBean == null || MyApplication.userBean.id == null){
            return super.getItemViewType(position);
        } else {
            // equals is called on the user's own id, so a null senderId counts as received instead
            // of throwing.
            if (MyApplication.userBean.id.equals(data.get(position).senderId)){
                return SEND_MESSAGE_TYPE;
            }else {
                return RECEIVE_MESSAGE_TYPE;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two type values are handled; getItemViewType returns no others.
        if (viewType == RECEIVE_MESSAGE_TYPE){
            View viewReceive = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receive_msg, parent, false);
            return new ReceiveMessageHolder(viewReceive);
        } else if(viewType == SEND_MESSAGE_TYPE) {
            View viewSend = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_msg, parent, false);
            return new SendMessageHolder(viewSend);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding branches on the holder's class rather than the view type; the two branches
        // differ only in which holder they fill.
        if(holder instanceof ReceiveMessageHolder){
            ReceiveMessageHolder receiveMessageHolder = (ReceiveMessageHolder)holder;
            // sender must be non-null. A null avatar path loads the default image directly, and a
            // failed load of a given path falls back to the same image.
            if(data.get(position).sender.avatar != null) {
                Glide.with(context).load(Utils.getUrl(data.get(position).sender.avatar)).error(R.mipmap.ic_avatar_perfile).into(receiveMessageHolder.avatar);
            } else {
                Glide.with(context).load(R.mipmap.ic_avatar_perfile).into(receiveMessageHolder.avatar);
            }
            receiveMessageHolder.content.setText(data.get(position).content);
            // Utils.getTime turns createTime into the text shown under the message.
            receiveMessageHolder.time.setText(Utils.getTime(data.get(position).createTime));
        } else if(holder instanceof SendMessageHolder){
            SendMessageHolder sendMessageHolder = (SendMessageHolder)holder;
            if(data.get(position).sender.avatar != null) {
                Glide.with(context).load(Utils.getUrl(data.get(position).sender.avatar)).error(R.mipmap.ic_avatar_perfile).into(sendMessageHolder.avatar);
            } else {
                Glide.with(context).load(R.mipmap.ic_avatar_perfile).into(sendMessageHolder.avatar);
            }
            sendMessageHolder.content.setText(data.get(position).content);
            sendMessageHolder.time.setText(Utils.getTime(data.get(position).createTime));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Views of a message from someone else, looked up once per holder.
     */
    class ReceiveMessageHolder extends RecyclerView.ViewHolder{

        RoundedImageView avatar;
        TextView content;
        TextView time;

        public ReceiveMessageHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.receive_msg_avatar);
            content = itemView.findViewById(R.id.receive_msg_text);
            time = itemView.findViewById(R.id.receive_msg_time);
        }
    }

    /**
     * Views of a message sent by the logged-in user, looked up once per holder.
     */
    class SendMessageHolder extends RecyclerView.ViewHolder{

        RoundedImageView avatar;
        TextView content;
        TextView time;

        public SendMessageHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.send_msg_avatar);
            content = itemView.findViewById(R.id.send_msg_text);
            time = itemView.findViewById(R.id.send_msg_time);
        }
    }
}

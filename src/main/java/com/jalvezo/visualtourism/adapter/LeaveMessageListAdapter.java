/*
 * Shows a conversation list topped by one fixed notice row. Position 0 is the notice header with
 * comment, like and system entries, and each later position p binds data.get(p - 1), so there is
 * always one more row than data holds. Entries whose id is null or empty render as a "no more" row
 * instead of a conversation. The three notice counters are written while the header is bound and
 * cleared by its tap handlers, conversation taps zero the bean's own unread count, and
 * isAllNoticeRead combines both kinds of state.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.CommentNoticeListActivity;
import com.jalvezo.visualtourism.activity.LeaveMessageActivity;
import com.jalvezo.visualtourism.activity.ZanNoticeListActivity;
import com.jalvezo.visualtourism.bean.MessageReadBean;
import com.jalvezo.visualtourism.bean.NoticeReadBean;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class LeaveMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Conversations, offset by one from adapter positions because the header occupies position 0.
     */
    List<MessageReadBean> data;
    /**
     * Per-type unread summaries, read only when the header row is bound.
     */
    List<NoticeReadBean> noticeData;
    Context context;

    /**
     * View type codes compared in onCreateViewHolder; the three values must stay distinct.
     */
    private int NOTICE_ITEM = 0;
    private int NORMAL_ITEM = 1;
    private int NO_MORE_ITEM = 2;

    /**
     * Unread counts taken from noticeData; isAllNoticeRead checks them, and each tap handler in
     * the header resets its own counter to 0.
     */
    private int commentUnread = 0;
    private int zanUnread = 0;
    private int systemUnread = 0;

    public LeaveMessageListAdapter(List<MessageReadBean> data, List<NoticeReadBean> noticeData, Context context){
        this.data = data;
        this.noticeData = noticeData;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whatever data holds; for position 3 the type comes from
        // data.get(2).
        if(position == 0){
            return NOTICE_ITEM;
        }else{
            // An entry with a null or empty id is treated as the end-of-list marker.
            if(data.get(position - 1).id != null && !"".equals(data.get(position - 1).id)){
                return NORMAL_ITEM;
            }else{
                return NO_MORE_ITEM;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(viewType == NOTICE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_msg_list_top, parent, false);
            return new NoticeHolder(view);
        }
        if(viewType == NORMAL_ITEM){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_msg_list, parent, false);
            return new NormalHolder(view);
        }
        if(viewType == NO_MORE_ITEM){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new NoMoreHolder(view);
        }
        // Not reached for the three types that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof NoticeHolder){
            renderNoticeItem((NoticeHolder) holder);
        }else if(holder instanceof NormalHolder){
            // Subtracting one undoes the header offset, so position 1 binds data.get(0).
            renderNormalItem((NormalHolder) holder, data.get(position - 1));
        }else if(holder instanceof NoMoreHolder){
            ((NoMoreHolder) holder).no_more.setVisibility(View.VISIBLE);
        }
    }

    private void renderNoticeItem(NoticeHolder holder){
        // Each entry updates only the dot and counter for its own type, and types other than
        // COMMENT, FAVORITE and SYSTEM are ignored; a null type would throw on equals.
        for(int i = 0; i < noticeData.size(); i++){
            if(noticeData.get(i).type.equals("COMMENT")){
                if(noticeData.get(i).unread > 0){
                    // A counter is written here only when unread is above 0; a count of 0 hides
                    // the dot but leaves the counter's earlier value.
                    commentUnread = noticeData.get(i).unread;
                    holder.commentDot.setVisibility(View.VISIBLE);
                }else{
                    holder.commentDot.setVisibility(View.GONE);
                }
            }else if(noticeData.get(i).type.equals("FAVORITE")){
                if(noticeData.get(i).unread > 0){
                    zanUnread = noticeData.get(i).unread;
                    holder.zanDot.setVisibility(View.VISIBLE);
                }else{
                    holder.zanDot.setVisibility(View.GONE);
                }
            }else if(noticeData.get(i).type.equals("SYSTEM")){
                if(noticeData.get(i).unread > 0){
                    systemUnread = noticeData.get(i).unread;
                    holder.systemDot.setVisibility(View.VISIBLE);
                }else{
                    holder.systemDot.setVisibility(View.GONE);
                }
            }
            // This sits inside the loop, so the system entry is hidden whenever noticeData holds
            // at least one item and keeps its inflated state when noticeData is empty.
            holder.systemll.setVisibility(View.GONE);
        }
        // Each tap hides the dot and zeroes the counter before opening the matching list, so
        // isAllNoticeRead stops counting that type; the system entry only clears its state.
        holder.commentll.setOnClickListener(view -> {
            holder.commentDot.setVisibility(View.GONE);
            commentUnread = 0;
            Intent intent = new Intent(context, CommentNoticeListActivity.class);
            context.startActivity(intent);
        });
        holder.zanll.setOnClickListener(view -> {
            holder.zanDot.setVisibility(View.GONE);
            zanUnread = 0;
            Intent intent = new Intent(context, ZanNoticeListActivity.class);
            context.startActivity(intent);
        });
        holder.systemll.setOnClickListener(view -> {
            holder.systemDot.setVisibility(View.GONE);
            systemUnread = 0;
        });
    }

    private void renderNormalItem(NormalHolder holder, MessageReadBean bean){
        // Only rows with a contact are filled in and made tappable.
        if(bean.contact != null){
            // A null or empty avatar falls back to the bundled default image.
            if(bean.contact.avatar != null && !bean.contact.avatar.equals("")){
                Glide.with(context)
                        .load(Utils.getUrl(bean.contact.avatar))
                        .into(holder.avatar);
            }else{
                Glide.with(context)
                        .load(R.mipmap.ic_avatar_perfile)
                        .into(holder.avatar);
            }
            holder.name.setText(bean.contact.fullName);
            holder.time.setText(Utils.getTime(bean.messageTime));
            holder.content.setText(bean.content);
            if(bean.unread > 0){
                holder.dot.setVisibility(View.VISIBLE);
            }else{
                holder.dot.setVisibility(View.GONE);
            }
            holder.wrapper.setOnClickListener(view -> {
                // The tapped conversation counts as read from now on.
                if(holder.dot.getVisibility() == View.VISIBLE){
                    holder.dot.setVisibility(View.GONE);
                    // Zeroing the bean, and not just hiding the dot, is what lets isAllNoticeRead
                    // count the conversation as read.
                    bean.unread = 0;
                }
                Intent intent = new Intent(context, LeaveMessageActivity.class);
                // The conversation screen receives the contact's id and full name under these
                // keys.
                intent.putExtra("user_id", bean.contact.id);
                intent.putExtra("user_name", bean.contact.fullName);
                context.startActivity(intent);
            });
        }
    }

    /**
     * True only when the three notice counters and the unread counts of all loaded conversations
     * are zero or below.
     */
    public boolean isAllNoticeRead(){
        int messageUnread = 0;
        // Sums the unread counts of all loaded conversations, so values 2 and 0 give 2 and the
        // method returns false.
        for (MessageReadBean bean : data) {
            messageUnread += bean.unread;
        }
        return  commentUnread <= 0 && zanUnread <= 0 && systemUnread <= 0 && messageUnread <= 0;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows position 0.
        return data.size() + 1;
    }

    /**
     * Looks up the three tappable entries and their unread dots in the header layout.
     */
    class NoticeHolder extends RecyclerView.ViewHolder{
        LinearLayout commentll;
        View commentDot;
        LinearLayout zanll;
        View zanDot;
        LinearLayout systemll;
        View systemDot;

        public NoticeHolder(@NonNull View view) {
            super(view);
            commentll = view.findViewById(R.id.leave_msg_list_comment_ll);
            commentDot = view.findViewById(R.id.leave_msg_list_comment_dot);
            zanll = view.findViewById(R.id.leave_msg_list_zan_ll);
            zanDot = view.findViewById(R.id.leave_msg_list_zan_dot);
            systemll = view.findViewById(R.id.leave_msg_list_system_ll);
            systemDot = view.findViewById(R.id.leave_msg_list_system_dot);
        }
    }

    /**
     * Holds the views of one conversation row; wrapper is the view that takes the click.
     */
    class NormalHolder extends RecyclerView.ViewHolder{
        LinearLayout wrapper;
        RoundedImageView avatar;
        TextView name;
        TextView time;
        TextView content;
        View dot;

        public NormalHolder(@NonNull View view) {
            super(view);
            wrapper = view.findViewById(R.id.leave_msg_list_item_ll);
            avatar = view.findViewById(R.id.leave_msg_list_item_avatar);
            name = view.findViewById(R.id.leave_msg_list_item_name);
            time = view.findViewById(R.id.leave_msg_list_item_time);
            content = view.findViewById(R.id.leave_msg_list_item_content);
            dot = view.findViewById(R.id.leave_msg_list_item_dot);
        }
    }

    /**
     * Holds the text of the end-of-list row.
     */
    class NoMoreHolder extends RecyclerView.ViewHolder{

        TextView no_more;

        public NoMoreHolder(@NonNull View view) {
            super(view);
            no_more = view.findViewById(R.id.no_more_text);
        }
    }
}

/*
 * Lists the replies under one comment, followed by a footer row that pages more in. At first the
 * footer asks the OnLoadMoreReplyListener for more from the server and passes this adapter, so the
 * answer can be appended to replyData (VideoCommentAdapter appends it and calls
 * notifyDataSetChanged). Each bind copies replies into allData. Once every reply is present, or
 * the list is empty, or the comment has one reply, isAllLoad stays true, and footer taps instead
 * collapse and regrow the list from allData. Tapping a reply reports it together with this
 * adapter; VideoCommentAdapter builds a new instance, with fresh counters, each time it binds its
 * row.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.CommentBean;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentReplyAdapter extends RecyclerView.Adapter<VideoCommentReplyAdapter.ReplyViewHolder>{
    private static final int NORMAL = 0;
    private static final int FOOTER = 1;

    Context context;
    /**
     * The caller's list, changed in place by clear and addAll, so whoever passed it sees each
     * change.
     */
    List<CommentBean> replyData;
    /**
     * The total number of replies on the server, compared with replyData's size to choose the
     * footer text.
     */
    int replyCount;
    OnReplyItemClickListener itemClickListener;
    OnLoadMoreReplyListener loadMoreReplyListener;

    /**
     * Every reply seen by any bind, in the order first seen; it is the source for the local
     * collapse and regrow.
     */
    List<CommentBean> allData = new ArrayList<>();
    /**
     * The number of the next server request, read by the footer's server path to pick the page
     * size.
     */
    int reqNum = 1;
    int reqSize = 10;// 3 5 10 10
    boolean isAllLoad = false;
    /**
     * Counts local footer taps: tap 1 shows 1 reply, then 4, then 9, then 10 more each time (19,
     * 29, ...).
     */
    int localLoadNum = 1;
    int localLoadSize = 1;// 1 4 9 (+10)

    public VideoCommentReplyAdapter(Context context, List<CommentBean> data,int replyCount) {
        this.context = context;
        this.replyData = data;
        this.replyCount = replyCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, so an empty list still has one row.
        if (position == getItemCount() - 1) return FOOTER;
        else return NORMAL;
    }

    @NonNull
    @Override
    public ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NORMAL){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_comment_reply, null, false);
            return new ReplyViewHolder(view,viewType);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_comment_reply_footer,null,false);
            return new ReplyViewHolder(view,viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ReplyViewHolder holder, int position) {
        //collect all loaded replies
        addAllData();

        int type = getItemViewType(position);
        if (type == NORMAL){
            //load avatar
            if (replyData.get(position).user.avatar != null && !replyData.get(position).user.avatar.equals("")){
                Glide.with(context).load(Utils.getUrl(replyData.get(position).user.avatar))
                        .error(R.mipmap.ic_avatar_perfile).into(holder.avatar);
            }
            holder.userName.setText("@" + replyData.get(position).user.fullName);
            String createTimeStr = Utils.getLongTime(replyData.get(position).createTime);
            UserBean replyUser =  replyData.get(position).replyUser;
            String content = getReplyUserInfo(replyUser) + replyData.get(position).text;
            // The length of the reply target's name, or 0 when there is none, which matches the
            // empty prefix from getReplyUserInfo; for a 3-character name the content starts with
            // that prefix and the length passed is 3.
            int userNameLength = replyUser != null && replyUser.fullName != null?replyUser.fullName.length():0;
            holder.replyContent.setText(Utils.getContent(content,createTimeStr,userNameLength));
            holder.reply_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's current position: a reply inserted above moves it.
                    itemClickListener.onReplyItemClick(replyData.get(holder.getAdapterPosition()),VideoCommentReplyAdapter.this);
                }
            });
        }else {
            //footer
            if (replyData.size() == 1){
                // One reply is shown. With replyCount 1 nothing is left to load; otherwise the
                // footer offers to expand all replyCount replies.
                if (replyCount == 1){
                    holder.footer.setVisibility(View.GONE);
                    isAllLoad = true;
                }else {
                    holder.footer.setVisibility(View.VISIBLE);
                    holder.footer.setText("展开" + replyCount + "条回复");
                }
            }else {
                if (replyData.size() == 0){
                    holder.footer.setVisibility(View.GONE);
                    isAllLoad = true;
                }else if (replyData.size() == replyCount){
                    holder.footer.setVisibility(View.VISIBLE);
                    holder.footer.setText("收起");
                    // Everything is here, so the next tap collapses the list to 1 reply and later
                    // taps regrow it from allData.
                    localLoadNum = 1;
                    localLoadSize = 1;
                    isAllLoad = true;
                }else{
                    holder.footer.setVisibility(View.VISIBLE);
                    holder.footer.setText("展开更多回复");
                }
            }
            holder.footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Local path: rebuild replyData from the head of allData. With 12 replies
                    // loaded, taps show 1, 4, 9, then all 12; 12 matches replyCount, so the footer
                    // turns back to collapse.
                    if (isAllLoad){
                        //local
                        replyData.clear();
                        if (localLoadNum == 1){
                            localLoadSize = 1;
                        }else if (localLoadNum == 2){
                            localLoadSize = 4;
                        }else if (localLoadNum == 3){
                            localLoadSize = 9;
                        }else{
                            localLoadSize = localLoadSize + 10;
                        }
                        replyData.addAll(getLocalData(localLoadSize));
                        localLoadNum ++;
                        notifyDataSetChanged();
                    }else {
                        //server data
                        if (reqNum == 1){
                            // reqNum picks the page size before it is incremented: 3, then 5, then
                            // 10 for every later request.
                            reqSize = 3;
                        }else if (reqNum == 2){
                            reqSize = 5;
                        }else{
                            reqSize = 10;
                        }
                        reqNum++;
                        // The last reply's createTime is the cursor for the next page. position-1
                        // is that same last reply, because the footer sits just after it.
                        loadMoreReplyListener.onLoadMore(
                                replyData.get(replyData.size()-1).createTime,
                                reqSize,
                                replyData.get(position-1).commentId,
                                VideoCommentReplyAdapter.this);
                    }
                }
            });
        }
    }

    private String getReplyUserInfo(UserBean user){
        String info = "";
        if (user != null && user.fullName != null){
            info = "回复 " + user.fullName + "：";
        }
        return info;
    }

    private List<CommentBean> getLocalData(int requestSize){
        // Returns allData itself when it holds no more than requestSize replies; the caller clears
        // replyData first and only copies from the result via addAll.
        if (allData.size() <= requestSize){
            return allData;
        }else{
            List<CommentBean> reqData = new ArrayList<>();
            for(int m=0;m<requestSize;m++){
                reqData.add(allData.get(m));
            }
            return reqData;
        }
    }

    private void addAllData(){
        for(int m=0;m<replyData.size();m++){
            // contains uses CommentBean's equals, so a reply already present is not added twice,
            // and a server page appended to replyData is picked up on the next bind.
            if (!allData.contains(replyData.get(m))){
                allData.add(replyData.get(m));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer.
        return replyData.size() + 1 ;
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView avatar;
        public TextView userName,replyContent,footer;
        public LinearLayout reply_wrapper;
        public ReplyViewHolder(@NonNull View itemView,int type) {
            super(itemView);
            if (type == NORMAL){
                avatar = itemView.findViewById(R.id.reply_user_avatar);
                userName = itemView.findViewById(R.id.reply_user_name);
                replyContent = itemView.findViewById(R.id.reply_content);
                reply_wrapper = itemView.findViewById(R.id.reply_wrapper);
            }else if (type == FOOTER){
                footer = itemView.findViewById(R.id.comment_reply_footer_text);
            }
        }
    }

    public void setOnReplyItemClickListener(OnReplyItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setLoadMoreReplyListener(OnLoadMoreReplyListener listener){
        this.loadMoreReplyListener = listener;
    }


    public interface OnReplyItemClickListener{
        public void onReplyItemClick(CommentBean item,VideoCommentReplyAdapter replies);
    }

    public interface OnLoadMoreReplyListener{
        public void onLoadMore(String createTime,int requestSize,String commentId,VideoCommentReplyAdapter replies);
    }
}

package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.CommentBean;
import com.jalvezo.visualtourism.bean.ReplyResponse;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * Top-level comments, each hosting a nested reply list with its own VideoCommentReplyAdapter.
 * activeReplyAdapter is the nested adapter of the row whose list receives the next insertReply.
 */
public class VideoCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    List<CommentBean> mData;
    Context context;
    Gson gson;
    OnItemClickListener itemClickListener;
    VideoCommentReplyAdapter activeReplyAdapter;
    /** The nested adapter whose footer asked for more replies: the answer goes to its list. */
    VideoCommentReplyAdapter loadMoreReplyAdapter;

    public VideoCommentAdapter(List<CommentBean> mData,Context c) {
        this.mData = mData;
        this.context = c;
        gson = new Gson();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_comment, parent, false);
        return new VideoCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoCommentViewHolder){
            final VideoCommentViewHolder viewHolder = (VideoCommentViewHolder) holder;
            //load avatar
            if (mData.get(position).user.avatar != null && !mData.get(position).user.avatar.equals("")){
                Glide.with(context).load(Utils.getUrl(mData.get(position).user.avatar))
                        .error(R.mipmap.ic_avatar_perfile).into(viewHolder.avatar);
            }
            viewHolder.userName.setText("@" + mData.get(position).user.fullName);
            String createTimeStr = Utils.getLongTime(mData.get(position).createTime);
            // Passes 0 because a top-level comment has no "回复 name：" prefix; the reply adapter
            // passes that name's length here.
            viewHolder.commentContent.setText(Utils.getContent(mData.get(position).text,createTimeStr,0));
            viewHolder.comment_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //评论下面的回复 --> 回复内容
                    activeReplyAdapter = (VideoCommentReplyAdapter) viewHolder.replyRecyclerView.getAdapter();
                    // false marks a reply to the comment itself; itemClickListener must be set
                    // before any click. The row's current position, as rows move when a comment
                    // is inserted above them.
                    itemClickListener.onItemClick(mData.get(viewHolder.getAdapterPosition()),false);
                }
            });
            //嵌套回复列表
            List<CommentBean> reply = mData.get(position).replyList.list;
            // The nested adapter gets the server's total reply count to choose its footer text.
            // reply is the comment bean's own list object, so changes made through the nested
            // adapter show up in mData too.
            VideoCommentReplyAdapter replyAdapter = new VideoCommentReplyAdapter(context,reply,mData.get(position).replyList.count);
            replyAdapter.setOnReplyItemClickListener(onReplyItemClickListener);
            replyAdapter.setLoadMoreReplyListener(onLoadMoreReplyListener);
            viewHolder.replyRecyclerView.setAdapter(replyAdapter);
            // Replies go to the row last tapped, followed through rebinds by its comment's list;
            // before any tap, to the first row (the pinned comment a notice opens with).
            if (activeReplyAdapter == null ? position == 0 : activeReplyAdapter.replyData == reply) {
                activeReplyAdapter = replyAdapter;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class VideoCommentViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView avatar;
        public TextView userName,commentContent;
        public LinearLayout comment_wrapper;
        public RecyclerView replyRecyclerView;
        public VideoCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.comment_user_avatar);
            userName = itemView.findViewById(R.id.comment_user_name);
            commentContent = itemView.findViewById(R.id.comment_content);
            comment_wrapper = itemView.findViewById(R.id.comment_wrapper);
            replyRecyclerView = itemView.findViewById(R.id.reply_recycler);
            LinearLayoutManager manager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false){
                @Override
                public boolean canScrollVertically() {
                    //禁止子RecyclerView滑动，让父RecyclerView滑动完整个子RecyclerView物体
                    return false;
                }
            };
            replyRecyclerView.setLayoutManager(manager);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Prepends to the reply list of activeReplyAdapter's row.
     */
    public void insertReply(CommentBean reply){
        activeReplyAdapter.replyData.add(0,reply);
        activeReplyAdapter.notifyItemInserted(0);
    }

    public interface OnItemClickListener{
        public void onItemClick(CommentBean comment,boolean isReply);// true 是 回复的回复 ， false 是 回复
    }

    private VideoCommentReplyAdapter.OnReplyItemClickListener onReplyItemClickListener
            = new VideoCommentReplyAdapter.OnReplyItemClickListener() {
        @Override
        public void onReplyItemClick(CommentBean data,VideoCommentReplyAdapter replies) {
            //回复的回复
            activeReplyAdapter = replies;
            // true marks a reply to a reply; activeReplyAdapter is now that reply's row.
            itemClickListener.onItemClick(data,true);
        }
    };

    private VideoCommentReplyAdapter.OnLoadMoreReplyListener onLoadMoreReplyListener
            = new VideoCommentReplyAdapter.OnLoadMoreReplyListener() {
        @Override
        public void onLoadMore(String createTime,int reqSize,String commentId,VideoCommentReplyAdapter replies) {
            //加载更多回复
            loadMoreReplyAdapter = replies;
            DataManager.getReplyByCommentId(context,commentId,createTime,reqSize,
                    succListener,errorListener);
        }
    };

    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogF.d("VisualTourism_log","VideoCommentAdapter getData success data = " + response.toString());
            // Returns with no change unless the response is the commentQuery/listByCommentId
            // object type.
            if (!Utils.getResponseType("commentQuery","listByCommentId",response,Config.OBJ_TYPE)) return;
            String data = Utils.parseOutData("commentQuery",response);
            ReplyResponse reply = gson.fromJson(data,ReplyResponse.class);
            if (reply.listByCommentId != null){
                // The page is appended after the replies already shown, and the nested list is
                // redrawn in full since several items arrive at once.
                loadMoreReplyAdapter.replyData.addAll(reply.listByCommentId.list);
                loadMoreReplyAdapter.notifyDataSetChanged();
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Logged, then handed to Utils.formatError; the reply lists are left unchanged.
            Utils.writeLog(error,"VideoCommentAdapter");
            Utils.formatError(error,context);
        }
    };
}

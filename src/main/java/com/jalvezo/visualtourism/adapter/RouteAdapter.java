/*
 * Fills a RecyclerView with route cards, one per RouteDetailBean, and picks one of nine card
 * layouts by how many videos the route's resource.items list holds. getItemViewType turns that
 * count into a view type, and onCreateViewHolder inflates the matching layout and holder.
 * onBindViewHolder then hands the holder and its bean to the render method of the same size. Each
 * render method sets a top icon through setIcon, then the title and description, and for each
 * video a thumbnail, an optional location label and a click handler. A tap calls toPlayVideo,
 * which opens HotVideoListPlayActivity with the whole video list and the tapped index. The data
 * list and context passed to the constructor are shared by all of these calls.
 */
package com.jalvezo.visualtourism.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.HotViewHolder.EightItemHolder;
import com.jalvezo.visualtourism.HotViewHolder.FiveItemHolder;
import com.jalvezo.visualtourism.HotViewHolder.FourItemHolder;
import com.jalvezo.visualtourism.HotViewHolder.NineItemHolder;
import com.jalvezo.visualtourism.HotViewHolder.OneItemHolder;
import com.jalvezo.visualtourism.HotViewHolder.SevenItemHolder;
import com.jalvezo.visualtourism.HotViewHolder.SixItemHolder;
import com.jalvezo.visualtourism.HotViewHolder.ThreeItemHolder;
import com.jalvezo.visualtourism.HotViewHolder.TwoItemHolder;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.HotVideoListPlayActivity;
import com.jalvezo.visualtourism.bean.RouteDetailBean;
import com.jalvezo.visualtourism.bean.RouteVideoItemBean;
import com.jalvezo.visualtourism.utils.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter whose rows are typed by video count: a row with n videos, n from 1 to 9, gets type n and
 * its own layout. Any other count falls back to an empty layout that is never bound.
 */
public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for every Glide load and for starting the player activity, so every card in the list
     * depends on this one context.
     */
    private Context context;
    /**
     * The list is kept by reference, not copied. getItemCount and every bind read it live, so a
     * caller that changes it must tell the adapter through RecyclerView's notify methods before
     * the rows match again.
     */
    private List<RouteDetailBean> mDatas;
    /**
     * View type codes, each equal to the number of videos it stands for: a route with 4 items gets
     * FOUR_ITEM, which is 4. A count outside 1 to 9 gets -1, which matches none of these.
     */
    private final int ONE_ITEM = 1;
    private final int TWO_ITEM = 2;
    private final int THREE_ITEM = 3;
    private final int FOUR_ITEM = 4;
    private final int FIVE_ITEM = 5;
    private final int SIX_ITEM = 6;
    private final int SEVEN_ITEM = 7;
    private final int EIGHT_ITEM = 8;
    private final int NINE_ITEM = 9;

    /**
     * Neither argument is checked. A null list fails later in getItemCount, and a null context
     * fails at the first Glide.with or startActivity call.
     */
    public RouteAdapter(List<RouteDetailBean> datas, Context mContext) {
        this.mDatas = datas;
        this.context = mContext;
    }

    /**
     * Reads the size of the route's resource.items, so resource and items must be non-null at
     * every position. Example: 3 items returns THREE_ITEM, while 0 or 10 items return -1, and
     * onCreateViewHolder maps -1 to the empty layout.
     */
    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, so this get stays within the
        // list as long as the list is not changed without a notify call.
        int videoCount = mDatas.get(position).resource.items.size();
        if (videoCount == 1) {
            return ONE_ITEM;
        } else if (videoCount == 2) {
            return TWO_ITEM;
        } else if (videoCount == 3) {
            return THREE_ITEM;
        } else if (videoCount == 4) {
            return FOUR_ITEM;
        } else if (videoCount == 5) {
            return FIVE_ITEM;
        } else if (videoCount == 6) {
            return SIX_ITEM;
        } else if (videoCount == 7) {
            return SEVEN_ITEM;
        } else if (videoCount == 8) {
            return EIGHT_ITEM;
        } else if (videoCount == 9) {
            return NINE_ITEM;
        } else {
            return -1;
        }
    }

    /**
     * Gives one row per route bean, whatever its video count; routes with 0 or more than 9 videos
     * still take a row and show the empty layout.
     */
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Inflates with the parent so the layout's own size parameters apply, but with attachToRoot
     * false because RecyclerView attaches the view itself. RecyclerView calls this only when it
     * has no spare holder of that view type, so a holder made here may later be bound to any route
     * with the same video count.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch pairs one layout with the holder class of the same count, and
        // onBindViewHolder relies on this pairing to pick the render method.
        if (viewType == ONE_ITEM) {
            View one_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_one, parent, false);
            return new OneItemHolder(one_view);
        } else if (viewType == TWO_ITEM) {
            View two_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_two, parent, false);
            return new TwoItemHolder(two_view);
        } else if (viewType == THREE_ITEM) {
            View three_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_three, parent, false);
            return new ThreeItemHolder(three_view);
        } else if (viewType == FOUR_ITEM) {
            View four_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_four, parent, false);
            return new FourItemHolder(four_view);
        } else if (viewType == FIVE_ITEM) {
            View five_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_five, parent, false);
            return new FiveItemHolder(five_view);
        } else if (viewType == SIX_ITEM) {
            View six_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_six, parent, false);
            return new SixItemHolder(six_view);
        } else if (viewType == SEVEN_ITEM) {
            View seven_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_seven, parent, false);
            return new SevenItemHolder(seven_view);
        } else if (viewType == EIGHT_ITEM) {
            View eight_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_eight, parent, false);
            return new EightItemHolder(eight_view);
        } else if (viewType == NINE_ITEM) {
            View nine_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_nine, parent, false);
            return new NineItemHolder(nine_view);
        } else {
            View none_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hot_none, parent, false);
            return new NoItemHolder(none_view);
        }
    }

    /**
     * Dispatches on the holder's class rather than on getItemViewType; this works because each
     * holder class is created for exactly one type. The render method then reads items 0 to n-1 of
     * the route, so the list must still hold the count it had when the type was chosen. If it
     * shrank without a notify call, get throws IndexOutOfBoundsException. A NoItemHolder matches
     * no branch and is skipped.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each cast follows its own instanceof test, so none of them can throw ClassCastException.
        if (holder instanceof OneItemHolder) {
            renderOneVideoView((OneItemHolder) holder, mDatas.get(position));
        } else if (holder instanceof TwoItemHolder) {
            renderTwoVideoView((TwoItemHolder) holder, mDatas.get(position));
        } else if (holder instanceof ThreeItemHolder) {
            renderThreeVideoView((ThreeItemHolder) holder, mDatas.get(position));
        } else if (holder instanceof FourItemHolder) {
            renderFourVideoView((FourItemHolder) holder, mDatas.get(position));
        } else if (holder instanceof FiveItemHolder) {
            renderFiveVideoView((FiveItemHolder) holder, mDatas.get(position));
        } else if (holder instanceof SixItemHolder) {
            renderSixVideoView((SixItemHolder) holder, mDatas.get(position));
        } else if (holder instanceof SevenItemHolder) {
            renderSevenVideoView((SevenItemHolder) holder, mDatas.get(position));
        } else if (holder instanceof EightItemHolder) {
            renderEightVideoView((EightItemHolder) holder, mDatas.get(position));
        } else if (holder instanceof NineItemHolder) {
            renderNineVideoView((NineItemHolder) holder, mDatas.get(position));
        }
    }

    /**
     * Binds the single-video card. The per-video steps here are the pattern the larger render
     * methods repeat for indexes 0 to n-1: a thumbnail loaded from Utils.getUrl of the video path
     * plus a fixed query suffix, then the location label, then the click handler.
     */
    private void renderOneVideoView(OneItemHolder holder, RouteDetailBean mBean) {
        // The icon code is a string; setIcon loads nothing for an unknown or null code.
        setIcon(holder.one_item_top_icon, mBean.icon);
        // main title
        holder.one_item_main_title.setText(mBean.title);
        // sub title
        holder.one_item_sub_title.setText(mBean.desc);
        // video list content
        List<RouteVideoItemBean> videoList = mBean.resource.items;
        // item- first
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(0).path + "?vframe/jpg/offset/0"))
                .into(holder.one_item_first_img);

        // Both branches set visibility explicitly because holders are recycled. Without the
        // VISIBLE call, a wrapper hidden for one route would stay hidden for the next route bound
        // into the same holder, even when that route has a location.
        if (videoList.get(0).location == null || "".equals(videoList.get(0).location)) {
            holder.one_item_first_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.one_item_first_position_wrapper.setVisibility(View.VISIBLE);
            holder.one_item_first_location.setText(videoList.get(0).location);
        }

        // The lambda captures this route's list and the fixed index 0. setOnClickListener replaces
        // any listener a previous bind left on the recycled view, so a tap opens the route that is
        // currently bound.
        holder.one_item_first_img.setOnClickListener(v -> toPlayVideo(videoList, 0));
    }

    /**
     * Binds a two-video card. Items 0 and 1 fill the first and second slots in order, so slot
     * order on screen follows list order.
     */
    private void renderTwoVideoView(TwoItemHolder holder, RouteDetailBean mBean) {
        setIcon(holder.two_item_top_icon, mBean.icon);
        // main title
        holder.two_item_main_title.setText(mBean.title);
        // sub title
        holder.two_item_sub_title.setText(mBean.desc);
        // video list content
        List<RouteVideoItemBean> videoList = mBean.resource.items;
        // item- first
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(0).path + "?vframe/jpg/offset/0"))
                .into(holder.two_item_first_img);

        // A null location and an empty one both hide the wrapper. A location made only of spaces
        // is not empty and is shown as it is.
        if (videoList.get(0).location == null || "".equals(videoList.get(0).location)) {
            holder.two_item_first_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.two_item_first_position_wrapper.setVisibility(View.VISIBLE);
            holder.two_item_first_location.setText(videoList.get(0).location);
        }

        holder.two_item_first_img.setOnClickListener(v -> toPlayVideo(videoList, 0));
        // item- second
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(1).path + "?vframe/jpg/offset/0"))
                .into(holder.two_item_second_img);

        if (videoList.get(1).location == null || "".equals(videoList.get(1).location)) {
            holder.two_item_second_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.two_item_second_position_wrapper.setVisibility(View.VISIBLE);
            holder.two_item_second_location.setText(videoList.get(1).location);
        }

        // Index 1 must match the slot: the player opens at hotVideoPos, so swapping the indexes
        // would play a different video from the one tapped.
        holder.two_item_second_img.setOnClickListener(v -> toPlayVideo(videoList, 1));
    }

    /**
     * Binds a three-video card from items 0, 1 and 2. The route has at least three items only
     * because getItemViewType chose ThreeItemHolder from the same count.
     */
    private void renderThreeVideoView(ThreeItemHolder holder, RouteDetailBean mBean) {
        setIcon(holder.three_item_top_icon, mBean.icon);
        // main title
        holder.three_item_main_title.setText(mBean.title);
        // sub title
        holder.three_item_sub_title.setText(mBean.desc);
        // video list content
        List<RouteVideoItemBean> videoList = mBean.resource.items;
        // item- first
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(0).path + "?vframe/jpg/offset/0"))
                .into(holder.three_item_first_img);

        if (videoList.get(0).location == null || "".equals(videoList.get(0).location)) {
            holder.three_item_first_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.three_item_first_position_wrapper.setVisibility(View.VISIBLE);
            holder.three_item_first_location.setText(videoList.get(0).location);
        }

        holder.three_item_first_img.setOnClickListener(v -> toPlayVideo(videoList, 0));
        // item- second
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(1).path + "?vframe/jpg/offset/0"))
                .into(holder.three_item_second_img);

        // Applies the same hide-or-show rule as the first slot, here to item 1. Each slot is
        // decided on its own, so one card can mix labelled and unlabelled thumbnails.
        if (videoList.get(1).location == null || "".equals(videoList.get(1).location)) {
            holder.three_item_second_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.three_item_second_position_wrapper.setVisibility(View.VISIBLE);
            holder.three_item_second_location.setText(videoList.get(1).location);
        }

        holder.three_item_second_img.setOnClickListener(v -> toPlayVideo(videoList, 1));
        // item- third
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(2).path + "?vframe/jpg/offset/0"))
                .into(holder.three_item_third_img);

        if (videoList.get(2).location == null || "".equals(videoList.get(2).location)) {
            holder.three_item_third_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.three_item_third_position_wrapper.setVisibility(View.VISIBLE);
            holder.three_item_third_location.setText(videoList.get(2).location);
        }

        // Index 2 is the last one for this card; a route with a fourth item would have been given
        // a different view type.
        holder.three_item_third_img.setOnClickListener(v -> toPlayVideo(videoList, 2));
    }

    /**
     * Binds a four-video card. All four click handlers pass the same list object, so the player
     * gets the full route whichever thumbnail is tapped, and only the start position differs, from
     * 0 to 3.
     */
    private void renderFourVideoView(FourItemHolder holder, RouteDetailBean mBean) {
        setIcon(holder.four_item_top_icon, mBean.icon);
        // main title
        holder.four_item_main_title.setText(mBean.title);
        // sub title
        holder.four_item_sub_title.setText(mBean.desc);
        // video list content
        List<RouteVideoItemBean> videoList = mBean.resource.items;

        // item- first
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(0).path + "?vframe/jpg/offset/0"))
                .into(holder.four_item_first_img);

        // Example: a location "Old Town" makes the wrapper visible with that text. A null or ""
        // location sets it GONE, which also removes its layout space, unlike INVISIBLE.
        if (videoList.get(0).location == null || "".equals(videoList.get(0).location)) {
            holder.four_item_first_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.four_item_first_position_wrapper.setVisibility(View.VISIBLE);
            holder.four_item_first_location.setText(videoList.get(0).location);
        }

        holder.four_item_first_img.setOnClickListener(v -> toPlayVideo(videoList, 0));

        // item- second
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(1).path + "?vframe/jpg/offset/0"))
                .into(holder.four_item_second_img);

        // The rule runs per slot: in a four-video route where only item 1 has a location, only the
        // second wrapper becomes visible.
        if (videoList.get(1).location == null || "".equals(videoList.get(1).location)) {
            holder.four_item_second_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.four_item_second_position_wrapper.setVisibility(View.VISIBLE);
            holder.four_item_second_location.setText(videoList.get(1).location);
        }

        holder.four_item_second_img.setOnClickListener(v -> toPlayVideo(videoList, 1));

        // item- third
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(2).path + "?vframe/jpg/offset/0"))
                .into(holder.four_item_third_img);

        if (videoList.get(2).location == null || "".equals(videoList.get(2).location)) {
            holder.four_item_third_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.four_item_third_position_wrapper.setVisibility(View.VISIBLE);
            holder.four_item_third_location.setText(videoList.get(2).location);
        }

        holder.four_item_third_img.setOnClickListener(v -> toPlayVideo(videoList, 2));

        // item- fourth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(3).path + "?vframe/jpg/offset/0"))
                .into(holder.four_item_fourth_img);

        if (videoList.get(3).location == null || "".equals(videoList.get(3).location)) {
            holder.four_item_fourth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.four_item_fourth_position_wrapper.setVisibility(View.VISIBLE);
            holder.four_item_fourth_location.setText(videoList.get(3).location);
        }

        // The handler for the fourth slot opens the player at index 3, since positions passed to
        // toPlayVideo are zero-based.
        holder.four_item_fourth_img.setOnClickListener(v -> toPlayVideo(videoList, 3));
    }

    /**
     * Binds a five-video card from items 0 to 4. It keeps the same per-slot order as the smaller
     * cards: thumbnail load, location visibility, then click handler.
     */
    private void renderFiveVideoView(FiveItemHolder holder, RouteDetailBean mBean) {
        setIcon(holder.five_item_top_icon, mBean.icon);
        // main title
        holder.five_item_main_title.setText(mBean.title);
        // sub title
        holder.five_item_sub_title.setText(mBean.desc);
        // video list content
        List<RouteVideoItemBean> videoList = mBean.resource.items;

        // item- first
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(0).path + "?vframe/jpg/offset/0"))
                .into(holder.five_item_first_img);

        if (videoList.get(0).location == null || "".equals(videoList.get(0).location)) {
            holder.five_item_first_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.five_item_first_position_wrapper.setVisibility(View.VISIBLE);
            holder.five_item_first_location.setText(videoList.get(0).location);
        }

        holder.five_item_first_img.setOnClickListener(v -> toPlayVideo(videoList, 0));

        // item- second
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(1).path + "?vframe/jpg/offset/0"))
                .into(holder.five_item_second_img);

        if (videoList.get(1).location == null || "".equals(videoList.get(1).location)) {
            holder.five_item_second_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.five_item_second_position_wrapper.setVisibility(View.VISIBLE);
            holder.five_item_second_location.setText(videoList.get(1).location);
        }

        holder.five_item_second_img.setOnClickListener(v -> toPlayVideo(videoList, 1));

        // item- third
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(2).path + "?vframe/jpg/offset/0"))
                .into(holder.five_item_third_img);

        if (videoList.get(2).location == null || "".equals(videoList.get(2).location)) {
            holder.five_item_third_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.five_item_third_position_wrapper.setVisibility(View.VISIBLE);
            holder.five_item_third_location.setText(videoList.get(2).location);
        }

        holder.five_item_third_img.setOnClickListener(v -> toPlayVideo(videoList, 2));

        // item- fourth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(3).path + "?vframe/jpg/offset/0"))
                .into(holder.five_item_fourth_img);

        if (videoList.get(3).location == null || "".equals(videoList.get(3).location)) {
            holder.five_item_fourth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.five_item_fourth_position_wrapper.setVisibility(View.VISIBLE);
            holder.five_item_fourth_location.setText(videoList.get(3).location);
        }

        holder.five_item_fourth_img.setOnClickListener(v -> toPlayVideo(videoList, 3));

        // item- fifth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(4).path + "?vframe/jpg/offset/0"))
                .into(holder.five_item_fifth_img);

        if (videoList.get(4).location == null || "".equals(videoList.get(4).location)) {
            holder.five_item_fifth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.five_item_fifth_position_wrapper.setVisibility(View.VISIBLE);
            holder.five_item_fifth_location.setText(videoList.get(4).location);
        }

        // The index is a literal captured per slot rather than a shared loop variable, so each
        // handler keeps its own position; here 4, the fifth and last slot.
        holder.five_item_fifth_img.setOnClickListener(v -> toPlayVideo(videoList, 4));
    }

    /**
     * Binds a six-video card from items 0 to 5. Glide loads the thumbnails asynchronously, so the
     * method returns before the images appear, while the text, visibility and click handlers are
     * set at once. Starting a Glide load into an ImageView replaces any load still pending for it,
     * so a recycled thumbnail ends up with this route's image.
     */
    private void renderSixVideoView(SixItemHolder holder, RouteDetailBean mBean) {
        setIcon(holder.six_item_top_icon, mBean.icon);
        // main title
        holder.six_item_main_title.setText(mBean.title);
        // sub title
        holder.six_item_sub_title.setText(mBean.desc);
        // video list content
        List<RouteVideoItemBean> videoList = mBean.resource.items;

        // item- first
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(0).path + "?vframe/jpg/offset/0"))
                .into(holder.six_item_first_img);

        // The first slot of every card follows the same null-or-empty rule. A route whose items
        // all lack locations shows six thumbnails with every wrapper GONE.
        if (videoList.get(0).location == null || "".equals(videoList.get(0).location)) {
            holder.six_item_first_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.six_item_first_position_wrapper.setVisibility(View.VISIBLE);
            holder.six_item_first_location.setText(videoList.get(0).location);
        }

        holder.six_item_first_img.setOnClickListener(v -> toPlayVideo(videoList, 0));

        // item- second
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(1).path + "?vframe/jpg/offset/0"))
                .into(holder.six_item_second_img);

        if (videoList.get(1).location == null || "".equals(videoList.get(1).location)) {
            holder.six_item_second_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.six_item_second_position_wrapper.setVisibility(View.VISIBLE);
            holder.six_item_second_location.setText(videoList.get(1).location);
        }

        holder.six_item_second_img.setOnClickListener(v -> toPlayVideo(videoList, 1));

        // item- third
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(2).path + "?vframe/jpg/offset/0"))
                .into(holder.six_item_third_img);

        if (videoList.get(2).location == null || "".equals(videoList.get(2).location)) {
            holder.six_item_third_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.six_item_third_position_wrapper.setVisibility(View.VISIBLE);
            holder.six_item_third_location.setText(videoList.get(2).location);
        }

        holder.six_item_third_img.setOnClickListener(v -> toPlayVideo(videoList, 2));

        // item- fourth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(3).path + "?vframe/jpg/offset/0"))
                .into(holder.six_item_fourth_img);

        if (videoList.get(3).location == null || "".equals(videoList.get(3).location)) {
            holder.six_item_fourth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.six_item_fourth_position_wrapper.setVisibility(View.VISIBLE);
            holder.six_item_fourth_location.setText(videoList.get(3).location);
        }

        holder.six_item_fourth_img.setOnClickListener(v -> toPlayVideo(videoList, 3));

        // item- fifth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(4).path + "?vframe/jpg/offset/0"))
                .into(holder.six_item_fifth_img);

        if (videoList.get(4).location == null || "".equals(videoList.get(4).location)) {
            holder.six_item_fifth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.six_item_fifth_position_wrapper.setVisibility(View.VISIBLE);
            holder.six_item_fifth_location.setText(videoList.get(4).location);
        }

        holder.six_item_fifth_img.setOnClickListener(v -> toPlayVideo(videoList, 4));

        // item- sixth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(5).path + "?vframe/jpg/offset/0"))
                .into(holder.six_item_sixth_img);

        if (videoList.get(5).location == null || "".equals(videoList.get(5).location)) {
            holder.six_item_sixth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.six_item_sixth_position_wrapper.setVisibility(View.VISIBLE);
            holder.six_item_sixth_location.setText(videoList.get(5).location);
        }

        // Opens the player at index 5, the sixth video of the route.
        holder.six_item_sixth_img.setOnClickListener(v -> toPlayVideo(videoList, 5));
    }

    /**
     * Binds a seven-video card from items 0 to 6. The holder fields use ordinal names from first
     * to seventh, and each name pairs with the list index one lower.
     */
    private void renderSevenVideoView(SevenItemHolder holder, RouteDetailBean mBean) {
        setIcon(holder.seven_item_top_icon, mBean.icon);
        // main title
        holder.seven_item_main_title.setText(mBean.title);
        // sub title
        holder.seven_item_sub_title.setText(mBean.desc);
        // video list content
        List<RouteVideoItemBean> videoList = mBean.resource.items;

        // item- first
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(0).path + "?vframe/jpg/offset/0"))
                .into(holder.seven_item_first_img);

        if (videoList.get(0).location == null || "".equals(videoList.get(0).location)) {
            holder.seven_item_first_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.seven_item_first_position_wrapper.setVisibility(View.VISIBLE);
            holder.seven_item_first_location.setText(videoList.get(0).location);
        }

        holder.seven_item_first_img.setOnClickListener(v -> toPlayVideo(videoList, 0));

        // item- second
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(1).path + "?vframe/jpg/offset/0"))
                .into(holder.seven_item_second_img);

        if (videoList.get(1).location == null || "".equals(videoList.get(1).location)) {
            holder.seven_item_second_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.seven_item_second_position_wrapper.setVisibility(View.VISIBLE);
            holder.seven_item_second_location.setText(videoList.get(1).location);
        }

        holder.seven_item_second_img.setOnClickListener(v -> toPlayVideo(videoList, 1));

        // item- third
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(2).path + "?vframe/jpg/offset/0"))
                .into(holder.seven_item_third_img);

        if (videoList.get(2).location == null || "".equals(videoList.get(2).location)) {
            holder.seven_item_third_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.seven_item_third_position_wrapper.setVisibility(View.VISIBLE);
            holder.seven_item_third_location.setText(videoList.get(2).location);
        }

        holder.seven_item_third_img.setOnClickListener(v -> toPlayVideo(videoList, 2));

        // item- fourth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(3).path + "?vframe/jpg/offset/0"))
                .into(holder.seven_item_fourth_img);

        if (videoList.get(3).location == null || "".equals(videoList.get(3).location)) {
            holder.seven_item_fourth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.seven_item_fourth_position_wrapper.setVisibility(View.VISIBLE);
            holder.seven_item_fourth_location.setText(videoList.get(3).location);
        }

        holder.seven_item_fourth_img.setOnClickListener(v -> toPlayVideo(videoList, 3));

        // item- fifth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(4).path + "?vframe/jpg/offset/0"))
                .into(holder.seven_item_fifth_img);

        if (videoList.get(4).location == null || "".equals(videoList.get(4).location)) {
            holder.seven_item_fifth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.seven_item_fifth_position_wrapper.setVisibility(View.VISIBLE);
            holder.seven_item_fifth_location.setText(videoList.get(4).location);
        }

        holder.seven_item_fifth_img.setOnClickListener(v -> toPlayVideo(videoList, 4));

        // item- sixth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(5).path + "?vframe/jpg/offset/0"))
                .into(holder.seven_item_sixth_img);

        if (videoList.get(5).location == null || "".equals(videoList.get(5).location)) {
            holder.seven_item_sixth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.seven_item_sixth_position_wrapper.setVisibility(View.VISIBLE);
            holder.seven_item_sixth_location.setText(videoList.get(5).location);
        }

        holder.seven_item_sixth_img.setOnClickListener(v -> toPlayVideo(videoList, 5));

        // item- seventh
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(6).path + "?vframe/jpg/offset/0"))
                .into(holder.seven_item_seventh_img);

        if (videoList.get(6).location == null || "".equals(videoList.get(6).location)) {
            holder.seven_item_seventh_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.seven_item_seventh_position_wrapper.setVisibility(View.VISIBLE);
            holder.seven_item_seventh_location.setText(videoList.get(6).location);
        }

        // Index 6 reaches the seventh item, the highest index this card reads.
        holder.seven_item_seventh_img.setOnClickListener(v -> toPlayVideo(videoList, 6));
    }

    /**
     * Binds an eight-video card from items 0 to 7. A route gets this card only when it has exactly
     * eight items: nine go to renderNineVideoView and ten or more to the empty layout, so no slot
     * is ever left unfilled.
     */
    private void renderEightVideoView(EightItemHolder holder, RouteDetailBean mBean) {
        setIcon(holder.eight_item_top_icon, mBean.icon);
        // main title
        holder.eight_item_main_title.setText(mBean.title);
        // sub title
        holder.eight_item_sub_title.setText(mBean.desc);
        // video list content
        List<RouteVideoItemBean> videoList = mBean.resource.items;

        // item- first
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(0).path + "?vframe/jpg/offset/0"))
                .into(holder.eight_item_first_img);

        if (videoList.get(0).location == null || "".equals(videoList.get(0).location)) {
            holder.eight_item_first_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.eight_item_first_position_wrapper.setVisibility(View.VISIBLE);
            holder.eight_item_first_location.setText(videoList.get(0).location);
        }

        holder.eight_item_first_img.setOnClickListener(v -> toPlayVideo(videoList, 0));

        // item- second
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(1).path + "?vframe/jpg/offset/0"))
                .into(holder.eight_item_second_img);

        if (videoList.get(1).location == null || "".equals(videoList.get(1).location)) {
            holder.eight_item_second_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.eight_item_second_position_wrapper.setVisibility(View.VISIBLE);
            holder.eight_item_second_location.setText(videoList.get(1).location);
        }

        holder.eight_item_second_img.setOnClickListener(v -> toPlayVideo(videoList, 1));

        // item- third
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(2).path + "?vframe/jpg/offset/0"))
                .into(holder.eight_item_third_img);

        if (videoList.get(2).location == null || "".equals(videoList.get(2).location)) {
            holder.eight_item_third_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.eight_item_third_position_wrapper.setVisibility(View.VISIBLE);
            holder.eight_item_third_location.setText(videoList.get(2).location);
        }

        holder.eight_item_third_img.setOnClickListener(v -> toPlayVideo(videoList, 2));

        // item- fourth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(3).path + "?vframe/jpg/offset/0"))
                .into(holder.eight_item_fourth_img);

        if (videoList.get(3).location == null || "".equals(videoList.get(3).location)) {
            holder.eight_item_fourth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.eight_item_fourth_position_wrapper.setVisibility(View.VISIBLE);
            holder.eight_item_fourth_location.setText(videoList.get(3).location);
        }

        holder.eight_item_fourth_img.setOnClickListener(v -> toPlayVideo(videoList, 3));

        // item- fifth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(4).path + "?vframe/jpg/offset/0"))
                .into(holder.eight_item_fifth_img);

        if (videoList.get(4).location == null || "".equals(videoList.get(4).location)) {
            holder.eight_item_fifth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.eight_item_fifth_position_wrapper.setVisibility(View.VISIBLE);
            holder.eight_item_fifth_location.setText(videoList.get(4).location);
        }

        holder.eight_item_fifth_img.setOnClickListener(v -> toPlayVideo(videoList, 4));

        // item- sixth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(5).path + "?vframe/jpg/offset/0"))
                .into(holder.eight_item_sixth_img);

        if (videoList.get(5).location == null || "".equals(videoList.get(5).location)) {
            holder.eight_item_sixth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.eight_item_sixth_position_wrapper.setVisibility(View.VISIBLE);
            holder.eight_item_sixth_location.setText(videoList.get(5).location);
        }

        holder.eight_item_sixth_img.setOnClickListener(v -> toPlayVideo(videoList, 5));

        // item- seventh
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(6).path + "?vframe/jpg/offset/0"))
                .into(holder.eight_item_seventh_img);

        if (videoList.get(6).location == null || "".equals(videoList.get(6).location)) {
            holder.eight_item_seventh_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.eight_item_seventh_position_wrapper.setVisibility(View.VISIBLE);
            holder.eight_item_seventh_location.setText(videoList.get(6).location);
        }

        holder.eight_item_seventh_img.setOnClickListener(v -> toPlayVideo(videoList, 6));

        // item- eighth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(7).path + "?vframe/jpg/offset/0"))
                .into(holder.eight_item_eighth_img);

        if (videoList.get(7).location == null || "".equals(videoList.get(7).location)) {
            holder.eight_item_eighth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.eight_item_eighth_position_wrapper.setVisibility(View.VISIBLE);
            holder.eight_item_eighth_location.setText(videoList.get(7).location);
        }

        // Index 7 opens the player at the eighth and last video of this route's list.
        holder.eight_item_eighth_img.setOnClickListener(v -> toPlayVideo(videoList, 7));
    }

    /**
     * Binds the largest card, from items 0 to 8. Nine is the upper bound of the scheme, because
     * getItemViewType has no branch above it. A route with more videos therefore shows no
     * thumbnails at all rather than its first nine.
     */
    private void renderNineVideoView(NineItemHolder holder, RouteDetailBean mBean) {
        setIcon(holder.nine_item_top_icon, mBean.icon);
        // main title
        holder.nine_item_main_title.setText(mBean.title);
        // sub title
        holder.nine_item_sub_title.setText(mBean.desc);
        // video list content
        List<RouteVideoItemBean> videoList = mBean.resource.items;

        // item- first
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(0).path + "?vframe/jpg/offset/0"))
                .into(holder.nine_item_first_img);

        // Nine slot blocks follow, one for each index from 0 to 8. Each writes only its own holder
        // fields, so their order does not change the result.
        if (videoList.get(0).location == null || "".equals(videoList.get(0).location)) {
            holder.nine_item_first_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.nine_item_first_position_wrapper.setVisibility(View.VISIBLE);
            holder.nine_item_first_location.setText(videoList.get(0).location);
        }

        holder.nine_item_first_img.setOnClickListener(v -> toPlayVideo(videoList, 0));

        // item- second
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(1).path + "?vframe/jpg/offset/0"))
                .into(holder.nine_item_second_img);

        if (videoList.get(1).location == null || "".equals(videoList.get(1).location)) {
            holder.nine_item_second_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.nine_item_second_position_wrapper.setVisibility(View.VISIBLE);
            holder.nine_item_second_location.setText(videoList.get(1).location);
        }

        holder.nine_item_second_img.setOnClickListener(v -> toPlayVideo(videoList, 1));

        // item- third
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(2).path + "?vframe/jpg/offset/0"))
                .into(holder.nine_item_third_img);

        if (videoList.get(2).location == null || "".equals(videoList.get(2).location)) {
            holder.nine_item_third_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.nine_item_third_position_wrapper.setVisibility(View.VISIBLE);
            holder.nine_item_third_location.setText(videoList.get(2).location);
        }

        holder.nine_item_third_img.setOnClickListener(v -> toPlayVideo(videoList, 2));

        // item- fourth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(3).path + "?vframe/jpg/offset/0"))
                .into(holder.nine_item_fourth_img);

        if (videoList.get(3).location == null || "".equals(videoList.get(3).location)) {
            holder.nine_item_fourth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.nine_item_fourth_position_wrapper.setVisibility(View.VISIBLE);
            holder.nine_item_fourth_location.setText(videoList.get(3).location);
        }

        holder.nine_item_fourth_img.setOnClickListener(v -> toPlayVideo(videoList, 3));

        // item- fifth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(4).path + "?vframe/jpg/offset/0"))
                .into(holder.nine_item_fifth_img);

        if (videoList.get(4).location == null || "".equals(videoList.get(4).location)) {
            holder.nine_item_fifth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.nine_item_fifth_position_wrapper.setVisibility(View.VISIBLE);
            holder.nine_item_fifth_location.setText(videoList.get(4).location);
        }

        holder.nine_item_fifth_img.setOnClickListener(v -> toPlayVideo(videoList, 4));

        // item- sixth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(5).path + "?vframe/jpg/offset/0"))
                .into(holder.nine_item_sixth_img);

        if (videoList.get(5).location == null || "".equals(videoList.get(5).location)) {
            holder.nine_item_sixth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.nine_item_sixth_position_wrapper.setVisibility(View.VISIBLE);
            holder.nine_item_sixth_location.setText(videoList.get(5).location);
        }

        holder.nine_item_sixth_img.setOnClickListener(v -> toPlayVideo(videoList, 5));

        // item- seventh
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(6).path + "?vframe/jpg/offset/0"))
                .into(holder.nine_item_seventh_img);

        if (videoList.get(6).location == null || "".equals(videoList.get(6).location)) {
            holder.nine_item_seventh_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.nine_item_seventh_position_wrapper.setVisibility(View.VISIBLE);
            holder.nine_item_seventh_location.setText(videoList.get(6).location);
        }

        holder.nine_item_seventh_img.setOnClickListener(v -> toPlayVideo(videoList, 6));

        // item- eighth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(7).path + "?vframe/jpg/offset/0"))
                .into(holder.nine_item_eighth_img);

        if (videoList.get(7).location == null || "".equals(videoList.get(7).location)) {
            holder.nine_item_eighth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.nine_item_eighth_position_wrapper.setVisibility(View.VISIBLE);
            holder.nine_item_eighth_location.setText(videoList.get(7).location);
        }

        holder.nine_item_eighth_img.setOnClickListener(v -> toPlayVideo(videoList, 7));

        // item- ninth
        Glide.with(context)
                .load(Utils.getUrl(videoList.get(8).path + "?vframe/jpg/offset/0"))
                .into(holder.nine_item_ninth_img);

        if (videoList.get(8).location == null || "".equals(videoList.get(8).location)) {
            holder.nine_item_ninth_position_wrapper.setVisibility(View.GONE);
        } else {
            holder.nine_item_ninth_position_wrapper.setVisibility(View.VISIBLE);
            holder.nine_item_ninth_location.setText(videoList.get(8).location);
        }

        // Index 8, the ninth video, is the highest position any card passes to toPlayVideo.
        holder.nine_item_ninth_img.setOnClickListener(v -> toPlayVideo(videoList, 8));
    }

    /**
     * Passes the whole list as the extra "hotVideoList" and the tapped index as "hotVideoPos", and
     * the activity must read them under these same keys. The cast to Serializable needs the list's
     * runtime class to be serializable, or it throws ClassCastException. Its RouteVideoItemBean
     * elements must be serializable too, or marshalling the extra fails. Example: tapping the
     * third thumbnail of a five-video card sends all five items and position 2.
     */
    private void toPlayVideo(List<RouteVideoItemBean> videoList, int position) {
        Intent intent = new Intent(context, HotVideoListPlayActivity.class);
        intent.putExtra("hotVideoList", (Serializable) videoList);
        intent.putExtra("hotVideoPos", position);
        // The activity is started from the context stored by the constructor, not from the tapped
        // view's context.
        context.startActivity(intent);
    }

    /**
     * Maps the route's icon code to one of six bundled mipmap images. The codes do not follow the
     * resource names' order: "2" loads hot_first_icon and "1" loads hot_four_icon. Any other
     * string matches no branch, and so does null, since "2".equals(null) is false. In that case no
     * load is started and the ImageView is left as it was.
     */
    private void setIcon(ImageView image_top_icon, String icon) {
        if ("2".equals(icon)) {
            Glide.with(context)
                    .load(R.mipmap.hot_first_icon)
                    .into(image_top_icon);
        } else if ("4".equals(icon)) {
            Glide.with(context)
                    .load(R.mipmap.hot_second_icon)
                    .into(image_top_icon);
        } else if ("5".equals(icon)) {
            Glide.with(context)
                    .load(R.mipmap.hot_three_icon)
                    .into(image_top_icon);
        } else if ("1".equals(icon)) {
            Glide.with(context)
                    .load(R.mipmap.hot_four_icon)
                    .into(image_top_icon);
        } else if ("3".equals(icon)) {
            Glide.with(context)
                    .load(R.mipmap.hot_five_icon)
                    .into(image_top_icon);
        } else if ("6".equals(icon)) {
            Glide.with(context)
                    .load(R.mipmap.hot_six_icon)
                    .into(image_top_icon);
        }
    }

    /**
     * Holder for the empty layout used when a route's video count is outside 1 to 9. It keeps no
     * view references, because nothing is ever bound to it. As a non-static inner class, each
     * instance also holds a reference to this adapter.
     */
    class NoItemHolder extends RecyclerView.ViewHolder {
        public NoItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

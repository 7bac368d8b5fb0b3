/*
 * Plain holder of one video's fields, with its author, ad, place and size as nested beans. The two
 * accessors and toString are its only behaviour, and toString lists every field for logging.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

/**
 * One video of a feed or list. Passed in Intents, alone and in lists.
 */
public class VideoItemBean extends BaseBean {
    public String id;
    public String userId;
    public String createTime;
    public String path;
    public String title;
    public String city;
    public String poiId;
    public boolean isBrand;
    public boolean isFavorite;
    public boolean enabled;
    public int commentCount;
    public int favoriteCount;
    public List<String> tagList;
    public UserBean user;
    public AdBean ad;
    public PoiBean poi;
    public VideoSizeBean videoSize;

    /**
     * Changes only the flag and leaves favoriteCount as it is, so a caller that toggles a like
     * adjusts the count itself.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    @Override
    public String toString() {
        // Nested beans and the tag list print through their own toString, and null fields show as
        // "null".
        return "VideoItemBean{" +
                "id=" + id +
                ", userId=" + userId +
                ", createTime=" + createTime +
                ", path=" + path +
                ", title=" + title +
                ", city=" + city +
                ", poiId=" + poiId +
                ", isBrand=" + isBrand +
                ", isFavorite=" + isFavorite +
                ", enabled=" + enabled +
                ", commentCount=" + commentCount +
                ", favoriteCount=" + favoriteCount +
                ", tagList=" + tagList +
                ", user=" + user +
                ", ad=" + ad +
                ", poi=" + poi +
                ", videoSize=" + videoSize +
                '}';
    }
}

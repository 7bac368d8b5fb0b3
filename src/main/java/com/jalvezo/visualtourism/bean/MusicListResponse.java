/*
 * Wraps one MusicResultBean in the musicList field of a BaseResponse subclass, with a getter, a
 * setter and a toString that delegates to it.
 */
package com.jalvezo.visualtourism.bean;

public class MusicListResponse extends BaseResponse {
    public MusicResultBean musicList;

    public MusicResultBean getMusicList() {
        return musicList;
    }

    public void setMusicList(MusicResultBean musicList) {
        this.musicList = musicList;
    }

    @Override
    public String toString() {
        return "MusicListResponse{" +
                "musicList=" + musicList +
                '}';
    }
}

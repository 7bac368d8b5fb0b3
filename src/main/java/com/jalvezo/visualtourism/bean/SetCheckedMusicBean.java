package com.jalvezo.visualtourism.bean;

/**
 * Event: the row at position of list type was tapped.
 */
public class SetCheckedMusicBean extends BaseBean {
    public int type;
    public int position;
    public MusicBean music;
}

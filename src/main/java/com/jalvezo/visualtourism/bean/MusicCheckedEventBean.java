package com.jalvezo.visualtourism.bean;

/**
 * Event: this track was chosen; lenght in seconds.
 */
public class MusicCheckedEventBean extends BaseBean {
    public String id;
    public String name;
    public int lenght;
}

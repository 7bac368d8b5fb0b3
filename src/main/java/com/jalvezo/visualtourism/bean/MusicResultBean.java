/*
 * Holds a count together with a list of MusicBean tracks.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class MusicResultBean extends BaseBean {
    public int count;
    public List<MusicBean> list;
}

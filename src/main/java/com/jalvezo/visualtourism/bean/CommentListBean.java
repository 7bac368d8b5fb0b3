/*
 * Holds a count plus comments; the list begins as an empty ArrayList, not null.
 */
package com.jalvezo.visualtourism.bean;

import java.util.ArrayList;
import java.util.List;

public class CommentListBean extends BaseBean {
    public int count;
    public List<CommentBean> list = new ArrayList<>();
}

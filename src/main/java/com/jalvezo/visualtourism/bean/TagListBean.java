/*
 * Holds a count and a list of tags, each tag an id, a name and a creation time string.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class TagListBean extends BaseBean {
    public int count;
    public List<Tag> list;

    public static class Tag extends BaseBean {
        public String id;
        public String name;
        public String createTime;
    }
}

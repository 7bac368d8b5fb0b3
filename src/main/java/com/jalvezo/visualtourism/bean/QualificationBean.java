package com.jalvezo.visualtourism.bean;

import java.util.List;

/**
 * Certification of a user. level: 0 ordinary, 1 merchant or scenic spot, 2 yellow V, 3 red V.
 */
public class QualificationBean extends BaseBean {
    public int level;
    public String name;
    public String introduction;
    public String portalName;
    public Portal portal;
    public List<String> tags;

    public static class Portal extends BaseBean {
        public String webSite;
        public String contact;
    }
}

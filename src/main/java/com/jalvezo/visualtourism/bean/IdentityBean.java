package com.jalvezo.visualtourism.bean;

/**
 * A login identity: type MOBILE (name is the number) or WECHAT (extendName is the nickname).
 */
public class IdentityBean extends BaseBean {
    public String type;
    public String name;
    public String extendName;
    public boolean isVerified;
}

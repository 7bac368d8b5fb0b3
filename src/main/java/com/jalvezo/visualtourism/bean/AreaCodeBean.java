/*
 * One area-code entry, holding a name and a number, both as text.
 */
package com.jalvezo.visualtourism.bean;

public class AreaCodeBean extends BaseBean {
    public String name;
    public String number;
}

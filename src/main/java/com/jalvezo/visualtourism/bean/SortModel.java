/*
 * Holds a name with its sort letters; SortAdapter uses the first character of sortLetters as the
 * row's section.
 */
package com.jalvezo.visualtourism.bean;

public class SortModel extends BaseBean {
    public String name;
    public String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}

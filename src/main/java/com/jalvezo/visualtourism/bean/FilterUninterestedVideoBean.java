/*
 * Carries a single uninterestedId string, null until set, with a getter, a setter and a toString
 * that quotes it.
 */
package com.jalvezo.visualtourism.bean;

public class FilterUninterestedVideoBean extends BaseBean {
    public String uninterestedId;

    public String getUninterestedId() {
        return uninterestedId;
    }

    public void setUninterestedId(String uninterestedId) {
        this.uninterestedId = uninterestedId;
    }

    @Override
    public String toString() {
        return "FilterUninterestedVideoBean{" +
                "uninterestedId='" + uninterestedId + '\'' +
                '}';
    }
}

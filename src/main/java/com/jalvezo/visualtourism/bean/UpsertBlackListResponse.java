/*
 * Carries one boolean result, upsertBlackList, in a BaseResponse subclass, with a getter named
 * isUpsertBlackList, a setter and a toString reporting the value.
 */
package com.jalvezo.visualtourism.bean;

public class UpsertBlackListResponse extends BaseResponse{

    public boolean upsertBlackList;

    public boolean isUpsertBlackList() {
        return upsertBlackList;
    }

    public void setUpsertBlackList(boolean upsertBlackList) {
        this.upsertBlackList = upsertBlackList;
    }

    @Override
    public String toString() {
        return "UpsertBlackListResponse{" +
                "upsertBlackList=" + upsertBlackList +
                '}';
    }
}

/*
 * Wraps the list of UserBean results held in findUser; the list is null, not empty, until it is
 * assigned.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class FindUserResponse extends BaseResponse {
    public List<UserBean> findUser;

    public List<UserBean> getFindUser() {
        return findUser;
    }

    public void setFindUser(List<UserBean> findUser) {
        this.findUser = findUser;
    }

    @Override
    public String toString() {
        return "FindUserResponse{" +
        "findUser=" + findUser +
                '}';
    }
}

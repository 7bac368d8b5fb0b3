/*
 * Wraps one UserBean in the viewer field of a BaseResponse subclass, exposed through a getter and
 * setter and printed by toString.
 */
package com.jalvezo.visualtourism.bean;

public class ViewerResponse extends  BaseResponse{
    public UserBean viewer;

    public UserBean getViewer() {
        return viewer;
    }

    public void setViewer(UserBean viewer) {
        this.viewer = viewer;
    }

    @Override
    public String toString() {
        return "ViewerResponse{" +
                "viewer=" + viewer +
                '}';
    }
}

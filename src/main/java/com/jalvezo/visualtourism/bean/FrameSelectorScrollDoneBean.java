/*
 * Carries one flag, isScrollDone, false by default, with a getter, a setter and a toString that
 * report it.
 */
package com.jalvezo.visualtourism.bean;

public class FrameSelectorScrollDoneBean extends BaseBean {
    public boolean isScrollDone;

    public boolean isScrollDone() {
        return isScrollDone;
    }

    public void setScrollDone(boolean scrollDone) {
        isScrollDone = scrollDone;
    }

    @Override
    public String toString() {
        return "FrameSelectorScrollDoneBean{" +
                "isScrollDone=" + isScrollDone +
                '}';
    }
}

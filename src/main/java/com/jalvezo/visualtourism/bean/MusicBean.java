/*
 * Holds a track's server fields plus three flags that the list screens set through the setters.
 * toString prints all seven fields.
 */
package com.jalvezo.visualtourism.bean;

/**
 * A music track; length in seconds. checked, isDown and played are list state, not from JSON.
 */
public class MusicBean extends BaseBean {
    public String id;
    public String name;
    public String path;
    public int length;
    public boolean checked;
    public boolean isDown;
    public boolean played;

    /**
     * The setters only assign the flag; redrawing the list is left to the caller.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    @Override
    public String toString() {
        return "MusicBean{" +
                "id=" + id +
                ", name=" + name +
                ", path=" + path +
                ", length=" + length +
                ", checked=" + checked +
                ", isDown=" + isDown +
                ", played=" + played +
                '}';
    }
}

/*
 * Holds one user's profile fields, flags, counts and nested video, geo, follow, black-list,
 * identity and qualification beans, mostly through plain getters and setters over public fields.
 * Gender is the one field with a mapping: it is stored as a code ("MALE", "FEMALE", "UNKNOWN") but
 * setGender takes and getGender returns the Chinese display labels, so callers work in labels
 * while the field and toString hold codes. The nested result beans start as empty instances, so
 * code reading them gets an object before any setter runs.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class UserBean extends BaseBean {

    public String id;
    public String fullName;
    public String avatar;
    public String createTime;
    public String updateTime;
    public String offset;
    public String gender;
    public String introduction;
    public String birthday;
    public String position;
    public boolean hasPassword;
    public boolean followed;
    public int favoriteCount;
    public List<IdentityBean> identityList;
    /**
     * These six nested beans start as fresh empty instances, so their getters return a non-null
     * object until a setter replaces it, possibly with null; identityList and qualification have
     * no initial value and start null.
     */
    public VideoResultBean videoList = new VideoResultBean();
    public GeoResultBean geoList = new GeoResultBean();
    public FollowBean followingList = new FollowBean();
    public FollowBean followerList = new FollowBean();
    public FollowBean blackList = new FollowBean();
    public FollowBean reverseBlackList = new FollowBean();
    public QualificationBean qualification;




    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * Turns the stored code into a display label: "MALE" gives "男", "FEMALE" gives "女", and
     * "UNKNOWN" or any other non-null value gives "保密". gender has no initial value, and a switch
     * on a null String throws NullPointerException, so gender must be set before this is called.
     */
    public String getGender() {
        switch (gender) {
            case "MALE":
                return "男";
            case "FEMALE":
                return "女";
            case "UNKNOWN":
                return "保密";
            default:
                return "保密";
        }
    }

    /**
     * Does the reverse of getGender, storing the code for a display label: "男" stores "MALE", "女"
     * stores "FEMALE", and "保密" or anything else stores "UNKNOWN". Passing a code such as "MALE"
     * therefore stores "UNKNOWN", and a null argument throws NullPointerException. The public
     * field can also be assigned directly, which skips this mapping.
     */
    public void setGender(String gender) {
        switch (gender) {
            case "男":
                this.gender = "MALE";
                break;
            case "女":
                this.gender = "FEMALE";
                break;
            case "保密":
                this.gender = "UNKNOWN";
                break;
            default:
                this.gender = "UNKNOWN";
        }
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public List<IdentityBean> getIdentityList() {
        return identityList;
    }

    public void setIdentityList(List<IdentityBean> identityList) {
        this.identityList = identityList;
    }

    public VideoResultBean getVideoList() {
        return videoList;
    }

    public void setVideoList(VideoResultBean videoList) {
        this.videoList = videoList;
    }

    public FollowBean getFollowingList() {
        return followingList;
    }

    public void setFollowingList(FollowBean followingList) {
        this.followingList = followingList;
    }

    public FollowBean getFollowerList() {
        return followerList;
    }

    public void setFollowerList(FollowBean followerList) {
        this.followerList = followerList;
    }


    @Override
    public String toString() {
        // Prints the raw gender code, not the label getGender returns, and renders each nested
        // bean and list through its own toString, so output grows with the size of the video, geo
        // and follow lists.
        return "UserBean{" +
                "id='" + id + '\'' +
                ", fullName='" + fullName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", offset='" + offset + '\'' +
                ", gender='" + gender + '\'' +
                ", introduction='" + introduction + '\'' +
                ", birthday='" + birthday + '\'' +
                ", position='" + position + '\'' +
                ", hasPassword=" + hasPassword +
                ", followed=" + followed +
                ", favoriteCount=" + favoriteCount +
                ", identityList=" + identityList +
                ", videoList=" + videoList +
                ", geoList=" + geoList +
                ", followingList=" + followingList +
                ", followerList=" + followerList +
                ", blackList=" + blackList +
                ", reverseBlackList=" + reverseBlackList +
                ", qualification=" + qualification +
                '}';
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public GeoResultBean getGeoList() {
        return geoList;
    }

    public void setGeoList(GeoResultBean geoList) {
        this.geoList = geoList;
    }

    public QualificationBean getQualification() {
        return qualification;
    }

    public void setQualification(QualificationBean qualification) {
        this.qualification = qualification;
    }

    public FollowBean getBlackList() {
        return blackList;
    }

    public void setBlackList(FollowBean blackList) {
        this.blackList = blackList;
    }

    public FollowBean getReverseBlackList() {
        return reverseBlackList;
    }

    public void setReverseBlackList(FollowBean reverseBlackList) {
        this.reverseBlackList = reverseBlackList;
    }
}

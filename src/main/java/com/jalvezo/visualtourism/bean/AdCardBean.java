/*
 * Data holder for an ad card: ids, title, subtitle, image, a card type that defaults to HOT, and a
 * nested AdBean that stays null until set. Its own AdType adds SPLASH and is separate from
 * AdBean.AdType, and AdCardList wraps a gallery list that starts empty.
 */
package com.jalvezo.visualtourism.bean;

import java.util.ArrayList;
import java.util.List;

public class AdCardBean extends BaseBean {

    public enum AdType {
        VIDEO, HOT, SPLASH
    }

    public String id;
    public String portalId;
    public String title;
    public String subTitle;
    public String image;
    public AdType type;
    public String adId;

    public AdBean ad;

    public AdCardBean() {
        id = "";
        portalId = "";
        title = "";
        subTitle = "";
        image = "";
        type = AdType.HOT;
        adId = "";
    }

    @Override
    public String toString() {
        return "AdBean{" +
                "id='" + id + '\'' +
                ", portalId='" + portalId + '\'' +
                ", title=" + title +
                ", subTitle='" + subTitle + '\'' +
                ", image='" + image + '\'' +
                ", type='" + type + '\'' +
                ", adId=" + adId +
                '}';
    }

    public class AdCardList {
        public List<AdCardBean> adCardGallery;

        public AdCardList() {
            adCardGallery = new ArrayList<>();
        }
    }
}

package com.jalvezo.visualtourism.stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of the backend stand-in's in-memory store. The seed file (server/seed.json) is read
 * into these classes by Gson, so the JSON keys are the field names. Times are epoch milliseconds
 * in the store and ISO strings in the seed.
 */
public final class Model {
    private Model() {
    }

    public static class Qualification {
        public int level;
        public String name = "";
        public String introduction = "";
        public String portalName = "";
        public String webSite = "";
        public String contact = "";
        public List<String> tags = new ArrayList<>();
    }

    public static class User {
        public String id;
        public String fullName = "";
        public String avatar = "";
        public String gender = "UNKNOWN";
        public String introduction = "";
        public String birthday = "";
        public String position = "";
        /** "+86:13800000000" or null. */
        public String mobile;
        public String password;
        /** WeChat account name that the code exchange gives, or null. */
        public String wechat;
        public String wechatNick;
        public Qualification qualification;
        public String created;
        transient long createTime;
        transient long updateTime;
    }

    /** A follow or a block: from -> to, at time. */
    public static class Link {
        public String from;
        public String to;
        public String created;
        transient long time;

        Link() {
        }

        Link(String from, String to, long time) {
            this.from = from;
            this.to = to;
            this.time = time;
        }
    }

    public static class Video {
        public String id;
        public String userId;
        public String title = "";
        public String path = "";
        public String city = "";
        public String poiId = "";
        public boolean isBrand;
        public boolean enabled = true;
        public List<String> tagList = new ArrayList<>();
        public int width;
        public int height;
        public String adId;
        public String created;
        transient long createTime;
        /** user ids that like it. */
        public List<String> likes = new ArrayList<>();
    }

    public static class Poi {
        public String id;
        public String amapId = "";
        public double lon;
        public double lat;
        public String name = "";
        public String address = "";
        public String typeCode = "";
        public String type = "";
        public String tags = "";
        public String telephone = "";
        public String provinceCode = "";
        public String provinceName = "";
        public String cityCode = "";
        public String cityName = "";
        public String districtCode = "";
        public String districtName = "";
        public double rating;
        public double cost;
        public List<String> photos = new ArrayList<>();
        public String created;
        transient long createTime;
    }

    public static class City {
        public String id;
        public String name;
        public String created;
        transient long createTime;
    }

    /** A "want to go" entry of a user: a poi id or a city name. */
    public static class Geo {
        public String id;
        public String userId;
        public String type;
        public String value;
        public String created;
        transient long createTime;
    }

    public static class Comment {
        public String id;
        public String userId;
        public String videoId;
        /** "" for a top-level comment, else the id of the top-level comment. */
        public String commentId = "";
        public String replyUserId = "";
        public String text = "";
        public String created;
        transient long createTime;
    }

    public static class Message {
        public String id;
        public String senderId;
        public String receiverId;
        public String content = "";
        public boolean read;
        public String created;
        transient long createTime;
    }

    public static class Notice {
        public String id;
        public String senderId;
        public String receiverId;
        public String type;
        public String content = "";
        public boolean read;
        public String created;
        transient long createTime;
    }

    public static class Report {
        String id;
        String userId;
        String reportedId;
        String videoId;
        String content;
        List<String> attachments;
        String contact;
        long createTime;
    }

    public static class Feedback {
        public String userId;
        public String content;
        public List<String> attachments;
        public String contact;
        public String type;
        public String version;
        long createTime;
    }

    public static class Tag {
        public String id;
        public String name;
        public String created;
        transient long createTime;
    }

    public static class TagCard {
        public String title = "";
        public String subTitle = "";
        public String image = "";
        public int order;
        public List<String> tagList = new ArrayList<>();
        public String created;
        transient long createTime;
    }

    public static class Route {
        public String id;
        public String portalId = "";
        public String title = "";
        public String subTitle = "";
        public String image = "";
        public boolean hot = true;
        /** Each step is an object in the seed; the API hands it out as a JSON string. */
        public List<com.google.gson.JsonObject> detail = new ArrayList<>();
        public List<String> users = new ArrayList<>();
    }

    public static class AdResource {
        public String type = "VIDEO";
        public List<String> ids = new ArrayList<>();
        public List<String> paths = new ArrayList<>();
        public String extendType = "";
        /** An object in the seed; the API hands it out as a JSON string. */
        public com.google.gson.JsonObject extend = new com.google.gson.JsonObject();
    }

    public static class Ad {
        public String id;
        /** SPLASH for the splash screen, VIDEO for an ad attached to a video. */
        public String type = "VIDEO";
        public String name = "";
        public String link = "";
        public String linkType = "NORMAL";
        public boolean noLimitTime;
        public String startTime = "";
        public String endTime = "";
        public String status = "PUBLISHED";
        public List<AdResource> resources = new ArrayList<>();
        public String created;
        transient long createTime;
    }

    public static class Music {
        public String id;
        public int type;
        public String name = "";
        public String path = "";
        public int length;
    }

    public static class Version {
        public String channel;
        public String version;
        public String description = "";
        public String path = "";
    }

    /** The seed file's shape. */
    public static class Seed {
        public List<String> media = new ArrayList<>();
        public List<User> users = new ArrayList<>();
        public List<Link> follows = new ArrayList<>();
        public List<Link> blocks = new ArrayList<>();
        public List<City> cities = new ArrayList<>();
        public List<Poi> pois = new ArrayList<>();
        public List<Video> videos = new ArrayList<>();
        public List<Geo> geos = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
        public List<Notice> notices = new ArrayList<>();
        public List<Tag> tags = new ArrayList<>();
        public List<TagCard> tagCards = new ArrayList<>();
        public List<Route> routes = new ArrayList<>();
        public List<Ad> ads = new ArrayList<>();
        public List<Music> music = new ArrayList<>();
        public List<Version> versions = new ArrayList<>();
    }
}

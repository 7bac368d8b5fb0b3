package com.jalvezo.visualtourism.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvezo.visualtourism.stub.server.Model.Ad;
import com.jalvezo.visualtourism.stub.server.Model.City;
import com.jalvezo.visualtourism.stub.server.Model.Comment;
import com.jalvezo.visualtourism.stub.server.Model.Feedback;
import com.jalvezo.visualtourism.stub.server.Model.Geo;
import com.jalvezo.visualtourism.stub.server.Model.Link;
import com.jalvezo.visualtourism.stub.server.Model.Message;
import com.jalvezo.visualtourism.stub.server.Model.Music;
import com.jalvezo.visualtourism.stub.server.Model.Notice;
import com.jalvezo.visualtourism.stub.server.Model.Poi;
import com.jalvezo.visualtourism.stub.server.Model.Report;
import com.jalvezo.visualtourism.stub.server.Model.Route;
import com.jalvezo.visualtourism.stub.server.Model.Seed;
import com.jalvezo.visualtourism.stub.server.Model.Tag;
import com.jalvezo.visualtourism.stub.server.Model.TagCard;
import com.jalvezo.visualtourism.stub.server.Model.User;
import com.jalvezo.visualtourism.stub.server.Model.Version;
import com.jalvezo.visualtourism.stub.server.Model.Video;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

/**
 * The backend stand-in's data: everything lives here, seeded from one file, and every query and
 * mutation reads or changes it. Callers hold the store's lock (BackendServer runs one request at
 * a time against it).
 */
class Store {
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Link> follows = new ArrayList<>();
    final List<Link> blocks = new ArrayList<>();
    final Map<String, City> cities = new LinkedHashMap<>();
    final Map<String, Poi> pois = new LinkedHashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final List<Geo> geos = new ArrayList<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final List<Tag> tags = new ArrayList<>();
    final List<TagCard> tagCards = new ArrayList<>();
    final Map<String, Route> routes = new LinkedHashMap<>();
    final Map<String, Ad> ads = new LinkedHashMap<>();
    final List<Music> music = new ArrayList<>();
    final Map<String, Version> versions = new HashMap<>();
    /** Likes: video id -> (user id -> time). */
    final Map<String, LinkedHashMap<String, Long>> likes = new HashMap<>();
    /** Upload keys stored through the Qiniu form or block upload. */
    final Set<String> uploadedKeys = new HashSet<>();
    /** Paths handed out by upToken and not yet used by addVideo: path -> user id. */
    final Map<String, String> issuedPaths = new HashMap<>();

    private final Random random = new Random();
    private long lastTime;
    private int nextId = 1000;

    /** Reads the seed JSON; media paths in it start with "/media/" and are made absolute. */
    static Store fromSeed(String seedJson, String baseUrl) {
        String json = seedJson.replace("\"/media/", "\"" + baseUrl + "/media/");
        Seed seed = new Gson().fromJson(json, Seed.class);
        Store s = new Store();
        for (User u : seed.users) {
            u.createTime = parseTime(u.created);
            u.updateTime = u.createTime;
            if (u.qualification == null) {
                u.qualification = new Model.Qualification();
            }
            s.users.put(u.id, u);
        }
        for (Link l : seed.follows) {
            l.time = parseTime(l.created);
            s.follows.add(l);
        }
        for (Link l : seed.blocks) {
            l.time = parseTime(l.created);
            s.blocks.add(l);
        }
        for (City c : seed.cities) {
            c.createTime = parseTime(c.created);
            s.cities.put(cityKey(c.name), c);
        }
        for (Poi p : seed.pois) {
            p.createTime = parseTime(p.created);
            s.pois.put(p.id, p);
        }
        for (Video v : seed.videos) {
            v.createTime = parseTime(v.created);
            LinkedHashMap<String, Long> l = new LinkedHashMap<>();
            for (String uid : v.likes) {
                l.put(uid, v.createTime);
            }
            s.likes.put(v.id, l);
            s.videos.put(v.id, v);
        }
        for (Geo g : seed.geos) {
            g.createTime = parseTime(g.created);
            s.geos.add(g);
        }
        for (Comment c : seed.comments) {
            c.createTime = parseTime(c.created);
            s.comments.put(c.id, c);
        }
        for (Message m : seed.messages) {
            m.createTime = parseTime(m.created);
            s.messages.add(m);
        }
        for (Notice n : seed.notices) {
            n.createTime = parseTime(n.created);
            s.notices.add(n);
        }
        for (Tag t : seed.tags) {
            t.createTime = parseTime(t.created);
            s.tags.add(t);
        }
        for (TagCard c : seed.tagCards) {
            c.createTime = parseTime(c.created);
            s.tagCards.add(c);
        }
        for (Route r : seed.routes) {
            s.routes.put(r.id, r);
        }
        for (Ad a : seed.ads) {
            a.createTime = parseTime(a.created);
            s.ads.put(a.id, a);
        }
        s.music.addAll(seed.music);
        for (Version v : seed.versions) {
            s.versions.put(v.channel, v);
        }
        return s;
    }

    // ---------- time, ids, paging ----------

    static long parseTime(String s) {
        if (s == null || s.isEmpty() || "null".equals(s)) {
            return -1;
        }
        try {
            return OffsetDateTime.parse(s, TIME).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            try {
                return OffsetDateTime.parse(s).toInstant().toEpochMilli();
            } catch (RuntimeException e2) {
                return -1;
            }
        }
    }

    static String formatTime(long ms) {
        if (ms < 0) {
            return "";
        }
        return TIME.format(Instant.ofEpochMilli(ms).atOffset(ZONE));
    }

    /** Now, in ms, never the same value twice: cursors compare times strictly. */
    long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) {
            t = lastTime + 1;
        }
        lastTime = t;
        return t;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    /**
     * One page of a list, newest first: items strictly older than the cursor (a time string as
     * the client echoes it back; "" or "null" start at the newest), at most size of them.
     */
    static <T> List<T> page(List<T> items, ToLongFunction<T> time, String offset, Integer size) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingLong(time).reversed());
        long cursor = parseTime(offset);
        List<T> out = new ArrayList<>();
        int max = size == null ? Integer.MAX_VALUE : size;
        for (T t : sorted) {
            if (out.size() >= max) {
                break;
            }
            if (cursor >= 0 && time.applyAsLong(t) >= cursor) {
                continue;
            }
            out.add(t);
        }
        return out;
    }

    static <T> List<T> filter(Iterable<T> items, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : items) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** City names come as "北京" (city list) or "北京市" (map search): one city either way. */
    static String cityKey(String name) {
        String n = name == null ? "" : name.trim();
        if (n.length() > 1 && n.endsWith("市")) {
            n = n.substring(0, n.length() - 1);
        }
        return n;
    }

    // ---------- users ----------

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    User userByWechat(String account) {
        for (User u : users.values()) {
            if (account != null && account.equals(u.wechat)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String fullName) {
        User u = new User();
        u.id = newId("u");
        u.fullName = fullName;
        u.createTime = now();
        u.updateTime = u.createTime;
        u.qualification = new Model.Qualification();
        users.put(u.id, u);
        return u;
    }

    Link link(List<Link> links, String from, String to) {
        for (Link l : links) {
            if (l.from.equals(from) && l.to.equals(to)) {
                return l;
            }
        }
        return null;
    }

    boolean follows(String from, String to) {
        return from != null && to != null && link(follows, from, to) != null;
    }

    /** Either of the two has blocked the other. */
    boolean blockedEitherWay(String a, String b) {
        return a != null && b != null && (link(blocks, a, b) != null || link(blocks, b, a) != null);
    }

    /** Likes received on the user's videos. */
    int likesReceived(String userId) {
        int n = 0;
        for (Video v : videos.values()) {
            if (v.userId.equals(userId)) {
                n += likes(v.id).size();
            }
        }
        return n;
    }

    LinkedHashMap<String, Long> likes(String videoId) {
        LinkedHashMap<String, Long> l = likes.get(videoId);
        if (l == null) {
            l = new LinkedHashMap<>();
            likes.put(videoId, l);
        }
        return l;
    }

    boolean upsertFollow(User viewer, String userId) {
        User target = user(userId);
        if (target == null) {
            throw ApiError.notFound("用户不存在");
        }
        if (target.id.equals(viewer.id)) {
            throw ApiError.badInput("不能关注自己");
        }
        Link l = link(follows, viewer.id, target.id);
        if (l != null) {
            follows.remove(l);
            return false;
        }
        if (blockedEitherWay(viewer.id, target.id)) {
            throw ApiError.forbidden();
        }
        follows.add(new Link(viewer.id, target.id, now()));
        return true;
    }

    boolean upsertBlackList(User viewer, String userId) {
        User target = user(userId);
        if (target == null) {
            throw ApiError.notFound("用户不存在");
        }
        if (target.id.equals(viewer.id)) {
            throw ApiError.badInput("不能拉黑自己");
        }
        Link l = link(blocks, viewer.id, target.id);
        if (l != null) {
            blocks.remove(l);
            return false;
        }
        blocks.add(new Link(viewer.id, target.id, now()));
        Link f1 = link(follows, viewer.id, target.id);
        Link f2 = link(follows, target.id, viewer.id);
        follows.remove(f1);
        follows.remove(f2);
        return true;
    }

    /** Applies a profile field. */
    void update(User viewer, String field, String value) {
        switch (field) {
            case "avatar":
                viewer.avatar = value;
                break;
            case "birthday":
                viewer.birthday = value;
                break;
            case "gender":
                if (!"MALE".equals(value) && !"FEMALE".equals(value) && !"UNKNOWN".equals(value)) {
                    throw ApiError.badInput("性别无效");
                }
                viewer.gender = value;
                break;
            case "position":
                viewer.position = value;
                break;
            case "fullName":
                if (value.trim().isEmpty()) {
                    throw ApiError.badInput("昵称不能为空");
                }
                viewer.fullName = value;
                break;
            case "introduction":
                viewer.introduction = value;
                break;
            default:
                throw ApiError.badInput("字段无效");
        }
        viewer.updateTime = now();
    }

    List<User> findUser(String name) {
        String n = name == null ? "" : name.trim().toLowerCase();
        List<User> out = new ArrayList<>();
        if (n.isEmpty()) {
            return out;
        }
        for (User u : users.values()) {
            if (u.fullName.toLowerCase().contains(n) || u.id.equals(name)
                    || (u.mobile != null && u.mobile.endsWith(n))) {
                out.add(u);
            }
        }
        return out;
    }

    // ---------- videos ----------

    Video video(String id) {
        return id == null ? null : videos.get(id);
    }

    /** What the viewer may see: enabled videos, and the viewer's own ones. */
    boolean visible(Video v, User viewer) {
        return v.enabled || (viewer != null && viewer.id.equals(v.userId));
    }

    int commentCount(String videoId) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.videoId.equals(videoId)) {
                n++;
            }
        }
        return n;
    }

    /** A random batch of public videos, none of the viewer's own and none of a blocked pair. */
    List<Video> aggregate(User viewer, int size) {
        List<Video> pool = new ArrayList<>();
        for (Video v : videos.values()) {
            if (!v.enabled) {
                continue;
            }
            if (viewer != null && (v.userId.equals(viewer.id) || blockedEitherWay(viewer.id, v.userId))) {
                continue;
            }
            pool.add(v);
        }
        Collections.shuffle(pool, random);
        return new ArrayList<>(pool.subList(0, Math.min(size, pool.size())));
    }

    List<Video> listByTag(User viewer, List<String> tagList, String offset, int size) {
        Set<String> wanted = new HashSet<>(tagList);
        List<Video> hits = new ArrayList<>();
        for (Video v : videos.values()) {
            if (v.enabled && !Collections.disjoint(wanted, v.tagList)) {
                hits.add(v);
            }
        }
        return page(hits, v -> v.createTime, offset, size);
    }

    boolean addVideo(User viewer, String title, String path, String city, String poiId, int width, int height,
                     List<String> tagList) {
        String owner = issuedPaths.get(path);
        if (owner == null || !owner.equals(viewer.id)) {
            throw ApiError.badInput("视频文件无效");
        }
        if (!uploadedKeys.contains(keyOfPath(path))) {
            throw ApiError.badInput("视频文件未上传");
        }
        if (poiId != null && !poiId.isEmpty() && !pois.containsKey(poiId)) {
            throw ApiError.badInput("地点不存在");
        }
        issuedPaths.remove(path);
        Video v = new Video();
        v.id = newId("v");
        v.userId = viewer.id;
        v.title = title;
        v.path = path;
        v.city = city == null ? "" : city;
        v.poiId = poiId == null ? "" : poiId;
        v.width = width;
        v.height = height;
        v.tagList = new ArrayList<>(tagList);
        v.enabled = true;
        v.createTime = now();
        if (!v.city.isEmpty()) {
            city(v.city, true);
        }
        videos.put(v.id, v);
        return true;
    }

    /** "http://host:port/upload/u1/x.mp4" -> "upload/u1/x.mp4". */
    static String keyOfPath(String path) {
        int i = path.indexOf("://");
        int slash = i < 0 ? 0 : path.indexOf('/', i + 3);
        return slash < 0 ? path : path.substring(slash + 1);
    }

    boolean upsertVideoFavorite(User viewer, String videoId) {
        Video v = video(videoId);
        if (v == null || !visible(v, viewer)) {
            throw ApiError.notFound("视频不存在");
        }
        LinkedHashMap<String, Long> l = likes(videoId);
        if (l.containsKey(viewer.id)) {
            l.remove(viewer.id);
            return false;
        }
        l.put(viewer.id, now());
        if (!v.userId.equals(viewer.id)) {
            JsonObject c = new JsonObject();
            c.addProperty("vodeoId", v.id);
            c.addProperty("path", v.path);
            addNotice(viewer.id, v.userId, "FAVORITE", c.toString());
        }
        return true;
    }

    boolean removeVideo(User viewer, String id) {
        Video v = video(id);
        if (v == null) {
            throw ApiError.notFound("视频不存在");
        }
        if (!v.userId.equals(viewer.id)) {
            throw ApiError.forbidden();
        }
        videos.remove(id);
        likes.remove(id);
        comments.values().removeIf(c -> c.videoId.equals(id));
        return true;
    }

    // ---------- places ----------

    City city(String name, boolean create) {
        String key = cityKey(name);
        City c = cities.get(key);
        if (c == null && create && !key.isEmpty()) {
            c = new City();
            c.id = newId("c");
            c.name = key;
            c.createTime = now();
            cities.put(key, c);
        }
        return c;
    }

    List<Video> cityVideos(City c, User viewer) {
        return filter(videos.values(), v -> visible(v, viewer) && !v.city.isEmpty() && cityKey(v.city).equals(c.name));
    }

    List<Video> poiVideos(Poi p, User viewer) {
        return filter(videos.values(), v -> visible(v, viewer) && p.id.equals(v.poiId));
    }

    Geo geo(String userId, String type, String value) {
        for (Geo g : geos) {
            if (g.userId.equals(userId) && g.type.equals(type) && g.value.equals(value)) {
                return g;
            }
        }
        return null;
    }

    int geoCount(String type, String value) {
        int n = 0;
        for (Geo g : geos) {
            if (g.type.equals(type) && g.value.equals(value)) {
                n++;
            }
        }
        return n;
    }

    boolean upsertGeoFavorite(User viewer, String type, String value) {
        String v = value;
        if ("POI".equals(type)) {
            if (!pois.containsKey(value)) {
                throw ApiError.notFound("地点不存在");
            }
        } else {
            City c = city(value, true);
            if (c == null) {
                throw ApiError.badInput("城市无效");
            }
            v = c.name;
        }
        Geo g = geo(viewer.id, type, v);
        if (g != null) {
            geos.remove(g);
            return false;
        }
        g = new Geo();
        g.id = newId("g");
        g.userId = viewer.id;
        g.type = type;
        g.value = v;
        g.createTime = now();
        geos.add(g);
        return true;
    }

    Poi syncPoi(Poi in) {
        Poi p = null;
        for (Poi x : pois.values()) {
            if (x.amapId.equals(in.amapId)) {
                p = x;
            }
        }
        if (p == null) {
            in.id = newId("p");
            in.createTime = now();
            pois.put(in.id, in);
            p = in;
        } else {
            in.id = p.id;
            in.createTime = p.createTime;
            pois.put(p.id, in);
            p = in;
        }
        if (!p.cityName.isEmpty()) {
            city(p.cityName, true);
        }
        return p;
    }

    // ---------- comments ----------

    List<Comment> topComments(String videoId) {
        return filter(comments.values(), c -> c.videoId.equals(videoId) && c.commentId.isEmpty());
    }

    List<Comment> replies(String rootId) {
        return filter(comments.values(), c -> c.commentId.equals(rootId));
    }

    Comment addComment(User viewer, String videoId, String commentId, String replyUserId, String text) {
        Video v = video(videoId);
        if (v == null || !visible(v, viewer)) {
            throw ApiError.notFound("视频不存在");
        }
        if (text == null || text.trim().isEmpty()) {
            throw ApiError.badInput("评论不能为空");
        }
        Comment c = new Comment();
        c.id = newId("cm");
        c.userId = viewer.id;
        c.videoId = videoId;
        c.text = text;
        String receiver = v.userId;
        if (commentId != null && !commentId.isEmpty() && !"null".equals(commentId)) {
            Comment target = comments.get(commentId);
            if (target == null || !target.videoId.equals(videoId)) {
                throw ApiError.notFound("评论不存在");
            }
            c.commentId = target.commentId.isEmpty() ? target.id : target.commentId;
            String ru = replyUserId == null || replyUserId.isEmpty() || "null".equals(replyUserId)
                    ? target.userId : replyUserId;
            if (user(ru) == null) {
                throw ApiError.notFound("用户不存在");
            }
            c.replyUserId = ru;
            receiver = ru;
        }
        c.createTime = now();
        comments.put(c.id, c);
        if (!receiver.equals(viewer.id)) {
            JsonObject n = new JsonObject();
            n.addProperty("vodeoId", v.id);
            n.addProperty("commentId", c.id);
            n.addProperty("commentParentId", c.commentId);
            n.addProperty("commentText", c.text);
            n.addProperty("path", v.path);
            addNotice(viewer.id, receiver, "COMMENT", n.toString());
        }
        return c;
    }

    // ---------- messages and notices ----------

    void addNotice(String senderId, String receiverId, String type, String content) {
        Notice n = new Notice();
        n.id = newId("n");
        n.senderId = senderId;
        n.receiverId = receiverId;
        n.type = type;
        n.content = content;
        n.createTime = now();
        notices.add(n);
    }

    Message sendMessage(User viewer, String receiverId, String content) {
        User r = user(receiverId);
        if (r == null) {
            throw ApiError.notFound("用户不存在");
        }
        if (blockedEitherWay(viewer.id, r.id)) {
            throw ApiError.forbidden();
        }
        if (content == null || content.trim().isEmpty()) {
            throw ApiError.badInput("内容不能为空");
        }
        Message m = new Message();
        m.id = newId("m");
        m.senderId = viewer.id;
        m.receiverId = r.id;
        m.content = content;
        m.createTime = now();
        messages.add(m);
        return m;
    }

    /** The conversation, newest first; what the other one sent is read from now on. */
    List<Message> messageList(User viewer, String userId, String offset, int size) {
        List<Message> conv = filter(messages, m -> (m.senderId.equals(viewer.id) && m.receiverId.equals(userId))
                || (m.senderId.equals(userId) && m.receiverId.equals(viewer.id)));
        List<Message> out = page(conv, m -> m.createTime, offset, size);
        for (Message m : out) {
            if (m.receiverId.equals(viewer.id)) {
                m.read = true;
            }
        }
        return out;
    }

    /** One row per contact: {contactId, last message, unread}, newest conversation first. */
    List<Map<String, Object>> messageSnapshot(User viewer, String offset, int size) {
        Map<String, Message> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (Message m : messages) {
            String other;
            if (m.senderId.equals(viewer.id)) {
                other = m.receiverId;
            } else if (m.receiverId.equals(viewer.id)) {
                other = m.senderId;
                if (!m.read) {
                    unread.put(other, unread.getOrDefault(other, 0) + 1);
                }
            } else {
                continue;
            }
            Message prev = last.get(other);
            if (prev == null || m.createTime > prev.createTime) {
                last.put(other, m);
            }
        }
        List<Message> rows = page(new ArrayList<>(last.values()), m -> m.createTime, offset, size);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Message m : rows) {
            String other = m.senderId.equals(viewer.id) ? m.receiverId : m.senderId;
            Map<String, Object> row = new HashMap<>();
            row.put("id", viewer.id + "-" + other);
            row.put("contactId", other);
            row.put("contact", user(other));
            row.put("userId", viewer.id);
            row.put("content", m.content);
            row.put("unread", unread.getOrDefault(other, 0));
            row.put("offsetTime", formatTime(m.createTime));
            row.put("messageTime", formatTime(m.createTime));
            out.add(row);
        }
        return out;
    }

    List<Map<String, Object>> noticeRead(User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String type : new String[]{"COMMENT", "FAVORITE", "SYSTEM"}) {
            int unread = 0;
            long latest = -1;
            for (Notice n : notices) {
                if (n.receiverId.equals(viewer.id) && n.type.equals(type)) {
                    latest = Math.max(latest, n.createTime);
                    if (!n.read) {
                        unread++;
                    }
                }
            }
            Map<String, Object> row = new HashMap<>();
            row.put("id", viewer.id + "-" + type);
            row.put("userId", viewer.id);
            row.put("type", type);
            row.put("unread", unread);
            row.put("offsetTime", formatTime(latest));
            row.put("noticeTime", formatTime(latest));
            out.add(row);
        }
        return out;
    }

    /** The viewer's notices of one type, newest first; those handed out are read from now on. */
    List<Notice> noticeList(User viewer, String type, String offset, int size) {
        List<Notice> mine = filter(notices, n -> n.receiverId.equals(viewer.id) && n.type.equals(type)
                && users.containsKey(n.senderId));
        List<Notice> out = page(mine, n -> n.createTime, offset, size);
        for (Notice n : out) {
            n.read = true;
        }
        return out;
    }

    // ---------- the rest ----------

    boolean report(User viewer, String reportedId, String videoId, String content, List<String> attachments,
                   String contact) {
        if (user(reportedId) == null) {
            throw ApiError.notFound("用户不存在");
        }
        Report r = new Report();
        r.id = newId("r");
        r.userId = viewer.id;
        r.reportedId = reportedId;
        r.videoId = videoId;
        r.content = content;
        r.attachments = attachments;
        r.contact = contact;
        r.createTime = now();
        reports.add(r);
        return true;
    }

    /** Feedback from the settings screen; the sender may be logged out. */
    boolean feedback(User viewer, String content, List<String> attachments, String contact, String type,
                     String version) {
        if (content == null || content.trim().isEmpty()) {
            throw ApiError.badInput("反馈内容不能为空");
        }
        Feedback f = new Feedback();
        f.userId = viewer == null ? "" : viewer.id;
        f.content = content;
        f.attachments = attachments;
        f.contact = contact;
        f.type = type;
        f.version = version;
        f.createTime = now();
        feedbacks.add(f);
        return true;
    }

    List<Ad> adList(String type, int size) {
        List<Ad> hits = filter(ads.values(), a -> a.type.equals(type) && "PUBLISHED".equals(a.status));
        return page(hits, a -> a.createTime, "", size);
    }

    List<Music> musicOfType(int type) {
        return filter(music, m -> m.type == type);
    }
}

/*
 * Builds a graphql-java instance from the schema text, whose fetchers read and change the
 * in-memory Store and call the SMS, WeChat and Qiniu helpers. Each root Query and Mutation field
 * resolves to one shared marker, so namespace types such as UserQuery work from their arguments
 * alone. Object types such as User and Video add formatted times, counts and viewer-relative flags
 * on top of the Store's objects. Fetchers reach the request only through the Req in the GraphQL
 * context, reading its viewer and writing signedIn, signedOut and status. Time-paged lists are
 * wrapped in Page so that count and list share one item list.
 */
package com.jalvezo.visualtourism.stub.server;

import com.google.gson.JsonObject;
import com.jalvezo.visualtourism.stub.server.Model.Ad;
import com.jalvezo.visualtourism.stub.server.Model.AdResource;
import com.jalvezo.visualtourism.stub.server.Model.City;
import com.jalvezo.visualtourism.stub.server.Model.Comment;
import com.jalvezo.visualtourism.stub.server.Model.Geo;
import com.jalvezo.visualtourism.stub.server.Model.Link;
import com.jalvezo.visualtourism.stub.server.Model.Message;
import com.jalvezo.visualtourism.stub.server.Model.Music;
import com.jalvezo.visualtourism.stub.server.Model.Notice;
import com.jalvezo.visualtourism.stub.server.Model.Poi;
import com.jalvezo.visualtourism.stub.server.Model.Route;
import com.jalvezo.visualtourism.stub.server.Model.Tag;
import com.jalvezo.visualtourism.stub.server.Model.TagCard;
import com.jalvezo.visualtourism.stub.server.Model.User;
import com.jalvezo.visualtourism.stub.server.Model.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import graphql.GraphQL;
import graphql.execution.DataFetcherResult;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeDefinitionRegistry;
import graphql.schema.idl.TypeRuntimeWiring;

/**
 * The GraphQL side of the backend stand-in: the schema (server/schema.graphqls) wired to data
 * fetchers over the {@link Store}. Viewer-relative values (followed, isFavorite, ...) come from
 * the request's session user, found in the GraphQL context under "req".
 */
class Api {
    /** A root namespace object such as userQuery: its fields do the work. */
    private static final Object NS = new Object();

    private final Store store;
    private final SmsGateway sms;
    private final WechatExchange wechat;
    private final QiniuTokens qiniu;
    private final String baseUrl;
    /**
     * Assigned once here; the wiring's lambdas it holds read this instance's fields when a request
     * runs, not when the schema is built.
     */
    final GraphQL graphQL;

    Api(String sdl, Store store, SmsGateway sms, WechatExchange wechat, QiniuTokens qiniu, String baseUrl) {
        this.store = store;
        this.sms = sms;
        this.wechat = wechat;
        this.qiniu = qiniu;
        this.baseUrl = baseUrl;
        // SchemaParser and SchemaGenerator throw on SDL they cannot parse or build, so a broken
        // schema fails at construction rather than on the first request.
        TypeDefinitionRegistry registry = new SchemaParser().parse(sdl);
        GraphQLSchema schema = new SchemaGenerator().makeExecutableSchema(registry, wiring());
        graphQL = GraphQL.newGraphQL(schema).build();
    }

    // ---------- helpers ----------

    private static Req req(DataFetchingEnvironment env) {
        // Precondition for every session-aware fetcher: the code executing the query must have put
        // a Req under "req" in the GraphQL context.
        return env.getGraphQlContext().get("req");
    }

    /** The session's user; in a sign-in request, the one signing in (its reply carries own lists). */
    private static User viewer(DataFetchingEnvironment env) {
        Req r = req(env);
        // signedIn is checked first, so within a sign-in request the fields under the reply
        // (followed, blackList, isFavorite) answer for the user who just signed in, while the
        // session's viewer is still the earlier one or null.
        return r.signedIn != null ? r.signedIn : r.viewer;
    }

    private static User need(DataFetchingEnvironment env) {
        // Unlike viewer(), this ignores signedIn: a field calling need in the same request as a
        // sign-in still sees the session's old state and throws when no one was signed in before.
        User u = req(env).viewer;
        if (u == null) {
            throw ApiError.notLoggedIn();
        }
        return u;
    }

    private static String arg(DataFetchingEnvironment env, String name) {
        // IDs, numbers and strings all come back as their toString text; a missing argument stays
        // null, which later checks such as checkMobile reject.
        Object v = env.getArgument(name);
        return v == null ? null : v.toString();
    }

    private static int intArg(DataFetchingEnvironment env, String name, int dflt) {
        // A missing argument gives dflt, e.g. an omitted size becomes 10 in most calls below; a
        // present value is cast to Number, so a non-numeric one throws ClassCastException.
        Object v = env.getArgument(name);
        return v == null ? dflt : ((Number) v).intValue();
    }

    /** A list that pages by time: UserPage, VideoPage, GeoPage, CommentPage. */
    static final class Page<T> {
        /**
         * The whole filtered list: count reports its size, while list returns only one page of it.
         */
        final List<T> items;
        /**
         * Gives each item's time, which Store.page pages by and which becomes the row's offset
         * text.
         */
        final ToLongFunction<T> time;
        /**
         * Maps an item to what the schema returns for it, e.g. a follow link to the followed User.
         */
        final Function<T, Object> row;
        /** The rows carry the item's time as User.offset (follow lists). */
        final boolean rowOffsets;

        Page(List<T> items, ToLongFunction<T> time, Function<T, Object> row, boolean rowOffsets) {
            this.items = items;
            this.time = time;
            this.row = row;
            this.rowOffsets = rowOffsets;
        }

        /**
         * Rows are keyed by identity rather than equals, so each row object handed to graphql-java
         * is the exact key the User.offset fetcher later looks up with env.getSource(); if the
         * same object appears twice on a page, the later time wins.
         */
        Object list(String offset, Integer size) {
            List<T> page = Store.page(items, time, offset, size);
            List<Object> rows = new ArrayList<>();
            Map<Object, String> offsets = new IdentityHashMap<>();
            for (T t : page) {
                Object r = row.apply(t);
                rows.add(r);
                // Recorded on every page, but used only when rowOffsets is true.
                offsets.put(r, Store.formatTime(time.applyAsLong(t)));
            }
            if (!rowOffsets) {
                return rows;
            }
            // The map rides along as local context for the rows' fields, so a user followed at
            // time t reports offset formatTime(t) in a follow list instead of the user's own
            // createTime.
            return DataFetcherResult.newResult().data(rows).localContext(offsets).build();
        }
    }

    private static <T> Page<T> plain(List<T> items, ToLongFunction<T> time) {
        // Rows are the items themselves, with no per-row offsets.
        return new Page<>(items, time, t -> t, false);
    }

    private Page<Link> userPage(List<Link> links, boolean toSide) {
        // toSide true makes each row the link's target user (l.to), false its source (l.from);
        // rows are paged by, and report, the link's time rather than the user's.
        return new Page<>(links, l -> l.time, l -> store.user(toSide ? l.to : l.from), true);
    }

    private Page<Link> emptyUserPage() {
        // Keeps the UserPage shape with count 0 where a list must not be shown to the viewer.
        return userPage(new ArrayList<Link>(), true);
    }

    private Page<Video> videoPage(List<Video> videos) {
        // Videos page by their createTime.
        return plain(videos, v -> v.createTime);
    }

    private static Map<String, Object> map(Object... kv) {
        // Arguments alternate key and value, e.g. map("width", 720, "height", 1280); keys must be
        // Strings and an odd count throws ArrayIndexOutOfBoundsException. graphql-java's default
        // fetcher reads Map entries by field name, so these maps stand in for schema objects that
        // have no model class.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static TypeRuntimeWiring.Builder type(String name) {
        return TypeRuntimeWiring.newTypeWiring(name);
    }

    private User signIn(DataFetchingEnvironment env, User u) {
        // The returned user becomes the field's value, and through viewer() its sub-fields resolve
        // as seen by that user.
        req(env).signedIn = u;
        return u;
    }

    private static String checkMobile(String mobile) {
        // matches() needs the whole string to fit: a 1-4 digit country code, a colon, then 5-15
        // digits, so "+86:13800001234" passes while "13800001234" fails.
        if (mobile == null || !mobile.matches("\\+\\d{1,4}:\\d{5,15}")) {
            throw ApiError.badInput("手机号格式不正确");
        }
        return mobile;
    }

    // ---------- wiring ----------

    private RuntimeWiring wiring() {
        RuntimeWiring.Builder w = RuntimeWiring.newRuntimeWiring();
        // Every root field answers with the same marker object; the namespace types' fetchers
        // never read their source, only their arguments.
        DataFetcher<Object> ns = env -> NS;
        TypeRuntimeWiring.Builder query = type("Query");
        // These names must match the root fields declared in the SDL.
        for (String f : new String[]{"userQuery", "videoQuery", "geoQuery", "commentQuery", "tagQuery", "routeQuery",
                "appVersionQuery", "adQuery", "appQuery", "messageQuery", "noticeQuery"}) {
            query.dataFetcher(f, ns);
        }
        w.type(query);
        TypeRuntimeWiring.Builder mutation = type("Mutation");
        for (String f : new String[]{"userMutation", "videoMutation", "geoMutation", "commentMutation", "appMutation",
                "messageMutation"}) {
            mutation.dataFetcher(f, ns);
        }
        w.type(mutation);

        w.type(type("UserQuery")
                .dataFetcher("authMobileCode", env -> {
                    // The format is checked before the app token, and both before any SMS goes
                    // out, so a rejected request sends nothing.
                    String mobile = checkMobile(arg(env, "mobile"));
                    AppToken.check(mobile, arg(env, "timestamp"), arg(env, "token"));
                    sms.send(mobile);
                    return true;
                })
                .dataFetcher("authMobile", env -> {
                    String mobile = checkMobile(arg(env, "mobile"));
                    if (!sms.check(mobile, arg(env, "mobileCode"))) {
                        throw ApiError.badInput("验证码错误");
                    }
                    // A correct code both signs in and registers: an unknown number gets a fresh
                    // user named with the prefix plus its last four digits, e.g. "+86:13800001234"
                    // gives the suffix "1234".
                    User u = store.userByMobile(mobile);
                    if (u == null) {
                        // checkMobile guarantees at least five trailing digits, so the last four
                        // characters are always digits.
                        u = store.newUser("用户" + mobile.substring(mobile.length() - 4));
                        u.mobile = mobile;
                    }
                    return signIn(env, u);
                })
                .dataFetcher("auth", env -> {
                    User u = store.userByMobile(arg(env, "identity"));
                    String password = arg(env, "password");
                    // The identity is looked up only as a mobile number. An unknown user, a wrong
                    // password and an account with no password (null or empty) all give the same
                    // error, so password sign-in needs a password set first, e.g. through
                    // updatePassword.
                    if (u == null || u.password == null || u.password.isEmpty() || !u.password.equals(password)) {
                        throw ApiError.badInput("账号或密码错误");
                    }
                    return signIn(env, u);
                })
                .dataFetcher("authWechat", env -> {
                    // The code is exchanged for a WeChat account, whose openId finds an existing
                    // user or, the first time, a new one named after the WeChat nickname.
                    WechatExchange.Account a = wechat.exchange(arg(env, "code"));
                    User u = store.userByWechat(a.openId);
                    if (u == null) {
                        u = store.newUser(a.nickname);
                        u.wechat = a.openId;
                        u.wechatNick = a.nickname;
                    }
                    return signIn(env, u);
                })
                .dataFetcher("quit", env -> {
                    // Only flags the request; the viewer stays as it was for the rest of this
                    // query.
                    req(env).signedOut = true;
                    return true;
                })
                .dataFetcher("viewer", env -> viewer(env))
                .dataFetcher("user", env -> store.user(arg(env, "id")))
                .dataFetcher("findUser", env -> store.findUser(arg(env, "name"))));

        w.type(type("UserMutation")
                .dataFetcher("sendMobileCode", env -> {
                    // With a mobile (the password reset from the login screen) the code goes to
                    // that account's phone; without one, to the session user's phone.
                    String mobile = arg(env, "mobile");
                    if (mobile != null) {
                        // Checked in this order: format, app token, then registration, so an
                        // unregistered number gets notFound only after a valid token.
                        AppToken.check(checkMobile(mobile), arg(env, "timestamp"), arg(env, "token"));
                        if (store.userByMobile(mobile) == null) {
                            throw ApiError.notFound("该手机号未注册");
                        }
                        sms.send(mobile);
                        return true;
                    }
                    // The session branch requires login before the token check, and a user with no
                    // bound mobile gets an error rather than an SMS.
                    User u = need(env);
                    AppToken.check("", arg(env, "timestamp"), arg(env, "token"));
                    if (u.mobile == null) {
                        throw ApiError.badInput("未绑定手机号");
                    }
                    sms.send(u.mobile);
                    return true;
                })
                .dataFetcher("updatePassword", env -> {
                    String mobile = arg(env, "mobile");
                    // With a mobile argument no login is needed, since the code sent to that
                    // account's phone serves as proof; without one the session user is used.
                    User u = mobile != null ? store.userByMobile(mobile) : need(env);
                    if (u == null || u.mobile == null || !sms.check(u.mobile, arg(env, "mobileCode"))) {
                        throw ApiError.badInput("验证码错误");
                    }
                    String pw = arg(env, "newPassword");
                    // The SMS code is checked before the new password, and anything under six
                    // characters, e.g. "12345", is refused.
                    if (pw == null || pw.length() < 6) {
                        throw ApiError.badInput("密码至少6位");
                    }
                    u.password = pw;
                    u.updateTime = store.now();
                    return true;
                })
                .dataFetcher("bindMobileCode", env -> {
                    // Login is checked before the number's format, so a signed-out caller gets
                    // notLoggedIn whatever the number.
                    need(env);
                    String mobile = checkMobile(arg(env, "mobile"));
                    AppToken.check(mobile, arg(env, "timestamp"), arg(env, "token"));
                    sms.send(mobile);
                    return true;
                })
                .dataFetcher("bindMobile", env -> {
                    User u = need(env);
                    String mobile = checkMobile(arg(env, "mobile"));
                    if (!sms.check(mobile, arg(env, "mobileCode"))) {
                        throw ApiError.badInput("验证码错误");
                    }
                    User owner = store.userByMobile(mobile);
                    // Rebinding the number the user already has passes, since owner is then u
                    // itself; only another account's number is refused.
                    if (owner != null && owner != u) {
                        throw ApiError.badInput("该手机号已被其他账号绑定");
                    }
                    u.mobile = mobile;
                    u.updateTime = store.now();
                    return true;
                })
                .dataFetcher("upToken", env -> {
                    User u = need(env);
                    String fileName = arg(env, "fileName");
                    // The extension is what follows the last dot, with non-alphanumerics stripped:
                    // "clip.MP4" keeps "MP4", "a.b/c" gives "bc", and a missing name or one
                    // without a dot gets "bin".
                    int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
                    String ext = dot < 0 ? "bin" : fileName.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
                    // A dashless random UUID keeps each upload's key distinct, under a folder per
                    // user id.
                    String key = "upload/" + u.id + "/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
                    String path = baseUrl + "/" + key;
                    // Remembers which user each issued URL was handed to.
                    store.issuedPaths.put(path, u.id);
                    // The Qiniu token's deadline is an hour ahead in Unix seconds: at
                    // currentTimeMillis 1,000,000,000 it is 1,003,600.
                    return map("path", path, "key", key,
                            "token", qiniu.issue(key, System.currentTimeMillis() / 1000 + 3600));
                })
                .dataFetcher("upsertFollow", env -> store.upsertFollow(need(env), arg(env, "userId")))
                .dataFetcher("update", env -> {
                    String field = arg(env, "field");
                    // store.update runs first, so a failing update throws before status is set to
                    // 202.
                    store.update(need(env), field, arg(env, "value"));
                    // Nickname, introduction and avatar go through review (HTTP 202: the app says
                    // "请等待审核"); the stand-in's review passes them at once.
                    if ("avatar".equals(field) || "fullName".equals(field) || "introduction".equals(field)) {
                        req(env).status = 202;
                    }
                    return true;
                })
                .dataFetcher("bindWechat", env -> {
                    User u = need(env);
                    // Same ownership rule as bindMobile: the user's own openId may be bound again,
                    // another account's is refused.
                    WechatExchange.Account a = wechat.exchange(arg(env, "code"));
                    User owner = store.userByWechat(a.openId);
                    if (owner != null && owner != u) {
                        throw ApiError.badInput("该微信已被其他账号绑定");
                    }
                    u.wechat = a.openId;
                    u.wechatNick = a.nickname;
                    return true;
                })
                .dataFetcher("unBindWechat", env -> {
                    User u = need(env);
                    // Clears the openId and nickname together, so identityList drops the WECHAT
                    // entry.
                    u.wechat = null;
                    u.wechatNick = null;
                    return true;
                })
                .dataFetcher("upsertBlackList", env -> store.upsertBlackList(need(env), arg(env, "userId"))));

        w.type(type("User")
                .dataFetcher("hasPassword", env -> {
                    User u = env.getSource();
                    // Same rule auth uses: a null or empty password counts as none.
                    return u.password != null && !u.password.isEmpty();
                })
                .dataFetcher("identityList", env -> {
                    User u = env.getSource();
                    // Mobile comes before WeChat in the list; both are reported as verified, and
                    // the mobile entry's extendName is empty.
                    List<Object> out = new ArrayList<>();
                    if (u.mobile != null) {
                        out.add(map("type", "MOBILE", "name", u.mobile, "isVerified", true, "extendName", ""));
                    }
                    if (u.wechat != null) {
                        out.add(map("type", "WECHAT", "name", u.wechat, "isVerified", true,
                                "extendName", u.wechatNick == null ? "" : u.wechatNick));
                    }
                    return out;
                })
                .dataFetcher("createTime", env -> Store.formatTime(((User) env.getSource()).createTime))
                .dataFetcher("updateTime", env -> Store.formatTime(((User) env.getSource()).updateTime))
                .dataFetcher("offset", env -> {
                    // Local context is a map only for rows of a Page built with rowOffsets (follow
                    // and block lists); a user reached any other way, e.g. through viewer, reports
                    // its createTime.
                    Object ctx = env.getLocalContext();
                    if (ctx instanceof Map && ((Map<?, ?>) ctx).containsKey(env.getSource())) {
                        return ((Map<?, ?>) ctx).get(env.getSource());
                    }
                    return Store.formatTime(((User) env.getSource()).createTime);
                })
                .dataFetcher("followed", env -> {
                    User v = viewer(env);
                    // Viewer-relative: false when no one is signed in.
                    return v != null && store.follows(v.id, ((User) env.getSource()).id);
                })
                .dataFetcher("favoriteCount", env -> store.likesReceived(((User) env.getSource()).id))
                .dataFetcher("qualification", env -> {
                    // Flattens the model into maps, with webSite and contact nested under portal.
                    Model.Qualification q = ((User) env.getSource()).qualification;
                    return map("level", q.level, "name", q.name, "introduction", q.introduction,
                            "portalName", q.portalName, "portal", map("webSite", q.webSite, "contact", q.contact),
                            "tags", q.tags);
                })
                .dataFetcher("blackList", env -> {
                    User u = env.getSource();
                    User v = viewer(env);
                    // Compared by identity, so only the store's own object for the viewer matches;
                    // anyone else sees an empty page with count 0. Rows are the users this user
                    // blocked.
                    if (v == null || v != u) {
                        return emptyUserPage();
                    }
                    return userPage(Store.filter(store.blocks, l -> l.from.equals(u.id)), true);
                })
                .dataFetcher("reverseBlackList", env -> {
                    User u = env.getSource();
                    User v = viewer(env);
                    if (v == null || v != u) {
                        return emptyUserPage();
                    }
                    // Here rows come from each link's from side: the users who blocked this user.
                    return userPage(Store.filter(store.blocks, l -> l.to.equals(u.id)), false);
                })
                .dataFetcher("followingList", env -> {
                    User u = env.getSource();
                    // Follow lists have no viewer check; rows are the followed users and report
                    // the follow time as offset.
                    return userPage(Store.filter(store.follows, l -> l.from.equals(u.id)), true);
                })
                .dataFetcher("followerList", env -> {
                    User u = env.getSource();
                    // Rows are the followers, taken from each link's from side.
                    return userPage(Store.filter(store.follows, l -> l.to.equals(u.id)), false);
                })
                .dataFetcher("videoList", env -> {
                    User u = env.getSource();
                    User v = viewer(env);
                    // Each video must also pass store.visible for the current viewer, which may be
                    // null.
                    return videoPage(Store.filter(store.videos.values(),
                            x -> x.userId.equals(u.id) && store.visible(x, v)));
                })
                .dataFetcher("geoList", env -> {
                    User u = env.getSource();
                    // Plain page: rows are the Geo records, paged by their createTime, with no
                    // offsets.
                    return plain(Store.filter(store.geos, g -> g.userId.equals(u.id)), (Geo g) -> g.createTime);
                }));

        // count is the whole filtered list, not the page, and both fetchers are shared by the four
        // page types.
        DataFetcher<Object> count = env -> ((Page<?>) env.getSource()).items.size();
        // size stays null when omitted and is passed to Store.page as is.
        DataFetcher<Object> list = env -> ((Page<?>) env.getSource()).list(arg(env, "offset"),
                (Integer) env.getArgument("size"));
        for (String t : new String[]{"UserPage", "VideoPage", "GeoPage", "CommentPage"}) {
            w.type(type(t).dataFetcher("count", count).dataFetcher("list", list));
        }

        // aggregate and listByTag default to 10 rows and pass the viewer, which may be null.
        w.type(type("VideoQuery")
                .dataFetcher("aggregate", env -> store.aggregate(viewer(env), intArg(env, "size", 10)))
                .dataFetcher("listByTag", env -> {
                    List<String> tags = env.getArgument("tagList");
                    return store.listByTag(viewer(env), tags, arg(env, "offset"), intArg(env, "size", 10));
                })
                .dataFetcher("video", env -> {
                    Video v = store.video(arg(env, "id"));
                    // A video hidden from this viewer answers null, the same as one that does not
                    // exist.
                    return v != null && store.visible(v, viewer(env)) ? v : null;
                }));
        w.type(type("VideoMutation")
                .dataFetcher("addVideo", env -> {
                    // graphql-java hands input objects over as maps, so width and height are read
                    // from videoSize as Numbers.
                    Map<String, Object> size = env.getArgument("videoSize");
                    List<String> tags = env.getArgument("tagList");
                    return store.addVideo(need(env), arg(env, "title"), arg(env, "path"), arg(env, "city"),
                            arg(env, "poiId"), ((Number) size.get("width")).intValue(),
                            ((Number) size.get("height")).intValue(), tags);
                })
                .dataFetcher("upsertFavorite", env -> store.upsertVideoFavorite(need(env), arg(env, "videoId")))
                .dataFetcher("removeVideo", env -> store.removeVideo(need(env), arg(env, "id"))));
        w.type(type("Video")
                .dataFetcher("user", env -> store.user(((Video) env.getSource()).userId))
                .dataFetcher("createTime", env -> Store.formatTime(((Video) env.getSource()).createTime))
                .dataFetcher("poi", env -> {
                    Video v = env.getSource();
                    // An empty poiId means the video has no POI.
                    return v.poiId.isEmpty() ? null : store.pois.get(v.poiId);
                })
                .dataFetcher("isBrand", env -> ((Video) env.getSource()).isBrand)
                .dataFetcher("enabled", env -> ((Video) env.getSource()).enabled)
                .dataFetcher("commentCount", env -> store.commentCount(((Video) env.getSource()).id))
                .dataFetcher("favoriteCount", env -> store.likes(((Video) env.getSource()).id).size())
                .dataFetcher("isFavorite", env -> {
                    User v = viewer(env);
                    // favoriteCount and isFavorite read the same likes map: its size, and whether
                    // the viewer's id is one of its keys.
                    return v != null && store.likes(((Video) env.getSource()).id).containsKey(v.id);
                })
                .dataFetcher("videoSize", env -> {
                    Video v = env.getSource();
                    return map("width", v.width, "height", v.height);
                })
                .dataFetcher("ad", env -> {
                    Video v = env.getSource();
                    // No ad id gives null without a lookup.
                    return v.adId == null ? null : store.ads.get(v.adId);
                }));

        w.type(type("GeoQuery")
                .dataFetcher("poiById", env -> store.pois.get(arg(env, "id")))
                .dataFetcher("cityByName", env -> store.city(arg(env, "name"), true)));
        w.type(type("GeoMutation")
                .dataFetcher("upsertFavorite", env -> store.upsertGeoFavorite(need(env), arg(env, "type"),
                        arg(env, "value")))
                .dataFetcher("syncPoiFromAmap", env -> {
                    // Login is required before anything is read from the arguments.
                    need(env);
                    Poi p = new Poi();
                    p.amapId = arg(env, "amapId");
                    Map<String, Object> loc = env.getArgument("location");
                    List<?> c = (List<?>) loc.get("coordinates");
                    // Coordinates are longitude first, then latitude, as in GeoJSON: [116.4, 39.9]
                    // stores lon 116.4 and lat 39.9; fewer than two values are refused.
                    if (c == null || c.size() < 2) {
                        throw ApiError.badInput("坐标无效");
                    }
                    p.lon = ((Number) c.get(0)).doubleValue();
                    p.lat = ((Number) c.get(1)).doubleValue();
                    // Missing text arguments become "" through str, so a synced Poi gets no null
                    // strings from here.
                    p.name = str(env, "name");
                    p.address = str(env, "address");
                    p.typeCode = str(env, "typeCode");
                    p.type = str(env, "type");
                    p.tags = str(env, "tags");
                    p.telephone = str(env, "telephone");
                    p.provinceCode = str(env, "provinceCode");
                    p.provinceName = str(env, "provinceName");
                    p.cityCode = str(env, "cityCode");
                    p.cityName = str(env, "cityName");
                    p.districtCode = str(env, "districtCode");
                    p.districtName = str(env, "districtName");
                    Object rating = env.getArgument("rating");
                    Object cost = env.getArgument("cost");
                    // A missing rating or cost becomes 0.
                    p.rating = rating == null ? 0 : ((Number) rating).doubleValue();
                    p.cost = cost == null ? 0 : ((Number) cost).doubleValue();
                    List<String> photos = env.getArgument("photos");
                    // Null entries in photos are dropped; a missing list gives an empty one.
                    p.photos = new ArrayList<>();
                    if (photos != null) {
                        for (String ph : photos) {
                            if (ph != null) {
                                p.photos.add(ph);
                            }
                        }
                    }
                    return store.syncPoi(p);
                }));
        w.type(type("Poi")
                .dataFetcher("location", env -> {
                    Poi p = env.getSource();
                    // Rebuilt as a GeoJSON Point in the same longitude, latitude order it was
                    // stored in.
                    return map("type", "Point", "coordinates", Arrays.asList(p.lon, p.lat));
                })
                .dataFetcher("isFavorite", env -> {
                    User v = viewer(env);
                    // POI favorites are keyed by type "POI" and the POI id; cities below use
                    // "CITY" and the city name.
                    return v != null && store.geo(v.id, "POI", ((Poi) env.getSource()).id) != null;
                })
                .dataFetcher("favoriteCount", env -> store.geoCount("POI", ((Poi) env.getSource()).id))
                .dataFetcher("videoCount", env -> store.poiVideos(env.getSource(), viewer(env)).size())
                .dataFetcher("createTime", env -> Store.formatTime(((Poi) env.getSource()).createTime))
                .dataFetcher("videoList", env -> videoPage(store.poiVideos(env.getSource(), viewer(env)))));
        w.type(type("City")
                .dataFetcher("isFavorite", env -> {
                    User v = viewer(env);
                    return v != null && store.geo(v.id, "CITY", ((City) env.getSource()).name) != null;
                })
                .dataFetcher("favoriteCount", env -> store.geoCount("CITY", ((City) env.getSource()).name))
                .dataFetcher("videoCount", env -> store.cityVideos(env.getSource(), viewer(env)).size())
                .dataFetcher("createTime", env -> Store.formatTime(((City) env.getSource()).createTime))
                .dataFetcher("videoList", env -> videoPage(store.cityVideos(env.getSource(), viewer(env)))));
        w.type(type("Geo")
                .dataFetcher("city", env -> {
                    Geo g = env.getSource();
                    // Only the field that matches the record's type answers; the other gives null.
                    return "CITY".equals(g.type) ? store.city(g.value, false) : null;
                })
                .dataFetcher("poi", env -> {
                    Geo g = env.getSource();
                    return "POI".equals(g.type) ? store.pois.get(g.value) : null;
                })
                .dataFetcher("createTime", env -> Store.formatTime(((Geo) env.getSource()).createTime)));

        w.type(type("CommentQuery")
                .dataFetcher("getComment", env -> store.comments.get(arg(env, "commentId")))
                .dataFetcher("listByVideoId", env -> plain(store.topComments(arg(env, "videoId")),
                        (Comment c) -> c.createTime))
                .dataFetcher("listByCommentId", env -> plain(store.replies(arg(env, "commentId")),
                        (Comment c) -> c.createTime)));
        w.type(type("CommentMutation")
                .dataFetcher("addComment", env -> store.addComment(need(env), arg(env, "videoId"),
                        arg(env, "commentId"), arg(env, "replyUserId"), arg(env, "text"))));
        w.type(type("Comment")
                .dataFetcher("user", env -> store.user(((Comment) env.getSource()).userId))
                .dataFetcher("replyUser", env -> {
                    Comment c = env.getSource();
                    // An empty replyUserId means the comment is addressed to no one in particular.
                    return c.replyUserId.isEmpty() ? null : store.user(c.replyUserId);
                })
                .dataFetcher("createTime", env -> Store.formatTime(((Comment) env.getSource()).createTime))
                .dataFetcher("replyList", env -> {
                    Comment c = env.getSource();
                    // Only a top-level comment (empty commentId) lists replies, so a reply's
                    // replyList is always empty and threads are one level deep.
                    List<Comment> replies = c.commentId.isEmpty() ? store.replies(c.id) : new ArrayList<Comment>();
                    return plain(replies, (Comment x) -> x.createTime);
                }));

        w.type(type("TagQuery")
                .dataFetcher("tagCardList", env -> {
                    // Sorted on a copy, so store.tagCards keeps its order; List.sort is stable, so
                    // cards with equal order keep their store order.
                    List<TagCard> cards = new ArrayList<>(store.tagCards);
                    cards.sort((a, b) -> Integer.compare(a.order, b.order));
                    return cards;
                })
                .dataFetcher("tagList", env -> {
                    String name = arg(env, "name");
                    // A missing or empty name lists every tag; otherwise each tag whose name
                    // contains it.
                    return Store.filter(store.tags, t -> name == null || name.isEmpty() || t.name.contains(name));
                }));
        w.type(type("TagCard")
                .dataFetcher("createTime", env -> Store.formatTime(((TagCard) env.getSource()).createTime)));
        w.type(type("TagPage")
                .dataFetcher("count", env -> ((List<?>) env.getSource()).size())
                .dataFetcher("list", env -> {
                    // The source is a plain List, and pages are 1-based.
                    List<?> all = env.getSource();
                    // A page below 1 becomes 1 and a negative size becomes 0. With 25 tags, page 3
                    // of size 10 gives from 20 and rows 20..24; page 4 gives from 30, past the
                    // end, so an empty list.
                    int page = Math.max(1, intArg(env, "page", 1));
                    int size = Math.max(0, intArg(env, "size", 10));
                    // Multiplied in long so a large page times size cannot wrap around int.
                    long from = (long) (page - 1) * size;
                    if (from >= all.size()) {
                        return Collections.emptyList();
                    }
                    // subList is a view over the source list, not a copy.
                    return all.subList((int) from, (int) Math.min(all.size(), from + size));
                }));
        w.type(type("Tag")
                .dataFetcher("createTime", env -> Store.formatTime(((Tag) env.getSource()).createTime)));

        // hotRouteList keeps only routes flagged hot; route looks one up by id.
        w.type(type("RouteQuery")
                .dataFetcher("hotRouteList", env -> Store.filter(store.routes.values(), r -> r.hot))
                .dataFetcher("route", env -> store.routes.get(arg(env, "id"))));
        w.type(type("Route")
                .dataFetcher("detail", env -> {
                    List<String> out = new ArrayList<>();
                    // Each step object goes out as its JSON text.
                    for (JsonObject step : ((Route) env.getSource()).detail) {
                        out.add(step.toString());
                    }
                    return out;
                })
                .dataFetcher("users", env -> {
                    List<User> out = new ArrayList<>();
                    for (String id : ((Route) env.getSource()).users) {
                        // User ids the store does not know are dropped from the list.
                        if (store.user(id) != null) {
                            out.add(store.user(id));
                        }
                    }
                    return out;
                }));

        w.type(type("AdQuery")
                .dataFetcher("adList", env -> store.adList(arg(env, "type"), intArg(env, "size", 10))));
        w.type(type("Ad")
                .dataFetcher("createTime", env -> Store.formatTime(((Ad) env.getSource()).createTime))
                .dataFetcher("resources", env -> {
                    List<Object> out = new ArrayList<>();
                    for (AdResource r : ((Ad) env.getSource()).resources) {
                        // extend is sent as its toString text.
                        out.add(map("type", r.type, "ids", r.ids, "paths", r.paths, "extendType", r.extendType,
                                "extend", r.extend.toString()));
                    }
                    return out;
                }));

        w.type(type("AppVersionQuery")
                .dataFetcher("getVersion", env -> store.versions.get(arg(env, "type"))));
        w.type(type("AppQuery")
                .dataFetcher("musicList", env -> {
                    // Same 1-based paging as TagPage, but count and list come back together in one
                    // map: 12 tracks, page 2, size 10 give count 12 and two rows.
                    List<Music> all = store.musicOfType(intArg(env, "type", 0));
                    int page = Math.max(1, intArg(env, "page", 1));
                    int size = Math.max(0, intArg(env, "size", 10));
                    long from = (long) (page - 1) * size;
                    List<Music> rows = from >= all.size() ? new ArrayList<Music>()
                            : all.subList((int) from, (int) Math.min(all.size(), from + size));
                    return map("count", all.size(), "list", rows);
                }));
        // report requires login; feedback passes viewer, which may be null, so it needs no login
        // here.
        w.type(type("AppMutation")
                .dataFetcher("report", env -> store.report(need(env), arg(env, "reportedId"), arg(env, "videoId"),
                        arg(env, "content"), env.getArgument("attachments"), arg(env, "contact")))
                .dataFetcher("feedback", env -> store.feedback(viewer(env), arg(env, "content"),
                        env.getArgument("attachments"), arg(env, "contact"), arg(env, "type"), arg(env, "version"))));

        // Both need login; messageList defaults to 50 rows, messageSnapshot to 10.
        w.type(type("MessageQuery")
                .dataFetcher("messageList", env -> store.messageList(need(env), arg(env, "userId"),
                        arg(env, "offset"), intArg(env, "size", 50)))
                .dataFetcher("messageSnapshot", env -> store.messageSnapshot(need(env), arg(env, "offset"),
                        intArg(env, "size", 10))));
        w.type(type("MessageMutation")
                .dataFetcher("sendMessage", env -> store.sendMessage(need(env), arg(env, "receiverId"),
                        arg(env, "content"))));
        w.type(type("Message")
                .dataFetcher("sender", env -> store.user(((Message) env.getSource()).senderId))
                .dataFetcher("createTime", env -> Store.formatTime(((Message) env.getSource()).createTime)));

        // Both notice fields need login; noticeList defaults to 10 rows.
        w.type(type("NoticeQuery")
                .dataFetcher("noticeRead", env -> store.noticeRead(need(env)))
                .dataFetcher("noticeList", env -> store.noticeList(need(env), arg(env, "type"), arg(env, "offset"),
                        intArg(env, "size", 10))));
        w.type(type("Notice")
                .dataFetcher("sender", env -> store.user(((Notice) env.getSource()).senderId))
                .dataFetcher("createTime", env -> Store.formatTime(((Notice) env.getSource()).createTime)));
        return w.build();
    }

    private static String str(DataFetchingEnvironment env, String name) {
        // Lets syncPoiFromAmap fill its text fields with "" rather than null when an argument is
        // omitted.
        String s = arg(env, name);
        return s == null ? "" : s;
    }
}

package com.jalvezo.visualtourism.stub;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvezo.appsdk.Appsdk;
import com.jalvezo.visualtourism.bean.LocationBean;
import com.jalvezo.visualtourism.bean.PoiBean;
import com.jalvezo.visualtourism.stub.server.BackendServer;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every GraphQL operation that the app's screens send through DataManager is accepted by the
 * backend stand-in's schema and answered from its store; the social ones change what later
 * queries show.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendOperationsTest {
    private BackendServer server;
    private Context context;
    private String apiUrl;

    private interface Call {
        void send(Response.Listener<JSONObject> ok, Response.ErrorListener err);
    }

    private static Object await(Call call) {
        AtomicReference<Object> value = new AtomicReference<>();
        call.send(value::set, value::set);
        long end = System.currentTimeMillis() + 15000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no reply in time", value.get());
        return value.get();
    }

    /** The data object of a 2xx reply. */
    private static JSONObject ok(Call call) throws Exception {
        Object v = await(call);
        if (v instanceof VolleyError) {
            VolleyError e = (VolleyError) v;
            throw new AssertionError("request failed: " + (e.networkResponse == null ? e
                    : new String(e.networkResponse.data, StandardCharsets.UTF_8)));
        }
        return ((JSONObject) v).getJSONObject("data");
    }

    /** The status and first message of a refused request. */
    private static String refused(Call call) throws Exception {
        Object v = await(call);
        assertTrue("expected a refusal, got " + v, v instanceof VolleyError);
        VolleyError e = (VolleyError) v;
        return e.networkResponse.statusCode + " " + new JSONObject(new String(e.networkResponse.data,
                StandardCharsets.UTF_8)).getJSONArray("errors").getJSONObject(0).getString("message");
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        apiUrl = Config.API_URL;
        server = BackendServer.start(0);
        Config.API_URL = server.url();
    }

    @After
    public void tearDown() {
        Config.API_URL = apiUrl;
        server.stop();
    }

    private void login(String phone) throws Exception {
        ok((o, e) -> DataManager.login(context, "+86:" + phone, "123456", o, e));
    }

    private void smsLogin(String mobile) throws Exception {
        String ts = "2026-12-17T10:00:00.000+08:00";
        ok((o, e) -> DataManager.authMobileCode(context, mobile, ts, Appsdk.generateToken(mobile, ts), o, e));
        String code = server.lastSmsCode(mobile);
        ok((o, e) -> DataManager.authMobile(context, mobile, code, o, e));
    }

    @Test
    public void anonymousScreensAreAnswered() throws Exception {
        JSONObject splash = ok((o, e) -> DataManager.getSplashData(context, "normal", 10, "SPLASH", 999, o, e));
        assertTrue(splash.getJSONObject("userQuery").isNull("viewer"));
        assertEquals("1.0.0", splash.getJSONObject("appVersionQuery").getJSONObject("getVersion").getString("version"));
        JSONObject ad = splash.getJSONObject("adQuery").getJSONArray("adList").getJSONObject(0);
        assertEquals("ad1", ad.getJSONArray("resources").getJSONObject(0).getJSONArray("ids").getString(0));
        assertTrue(new JSONObject(ad.getJSONArray("resources").getJSONObject(0).getString("extend")).has("title"));
        assertTrue(splash.getJSONObject("videoQuery").getJSONArray("aggregate").length() > 0);

        assertEquals(3, ok((o, e) -> DataManager.tagCardList(context, o, e)).getJSONObject("tagQuery")
                .getJSONArray("tagCardList").length());
        assertEquals(8, ok((o, e) -> DataManager.tagList(context, o, e)).getJSONObject("tagQuery")
                .getJSONObject("tagList").getInt("count"));
        JSONArray byTag = ok((o, e) -> DataManager.listByTag(context, Arrays.asList("美食", "古镇"), "", 10, o, e))
                .getJSONObject("videoQuery").getJSONArray("listByTag");
        assertEquals(3, byTag.length());
        String cursor = byTag.getJSONObject(1).getString("createTime");
        assertEquals(1, ok((o, e) -> DataManager.listByTag(context, Arrays.asList("美食", "古镇"), cursor, 10, o, e))
                .getJSONObject("videoQuery").getJSONArray("listByTag").length());

        assertEquals(2, ok((o, e) -> DataManager.hotRouteList(context, o, e)).getJSONObject("routeQuery")
                .getJSONArray("hotRouteList").length());
        JSONObject route = ok((o, e) -> DataManager.routeQuery("r1", context, o, e)).getJSONObject("routeQuery")
                .getJSONObject("route");
        assertEquals("1", new JSONObject(route.getJSONArray("detail").getString(0)).getString("icon"));
        assertEquals(1, ok((o, e) -> DataManager.getVersion(context, "normal", o, e)).length());
        JSONObject music = ok((o, e) -> DataManager.musicList(context, 0, 2, o, e)).getJSONObject("appQuery")
                .getJSONObject("musicList");
        assertEquals(11, music.getInt("count"));
        assertEquals(1, music.getJSONArray("list").length());

        JSONObject poi = ok((o, e) -> DataManager.getPoi("p1", "", context, o, e)).getJSONObject("geoQuery")
                .getJSONObject("poiById");
        assertEquals(116.397026, poi.getJSONObject("location").getJSONArray("coordinates").getDouble(0), 1e-6);
        assertFalse(poi.getBoolean("isFavorite"));
        // "北京市" from the map search and "北京" from the city list are one city.
        JSONObject city = ok((o, e) -> DataManager.getCityByName("北京市", "null", context, o, e))
                .getJSONObject("geoQuery").getJSONObject("cityByName");
        assertEquals("北京", city.getString("name"));
        assertEquals(2, city.getInt("videoCount"));

        assertEquals("v1", ok((o, e) -> DataManager.video(context, "v1", o, e)).getJSONObject("videoQuery")
                .getJSONObject("video").getString("id"));
        JSONObject both = ok((o, e) -> DataManager.getNoticeAndVideoComment(context, "v1", "cm1", o, e))
                .getJSONObject("commentQuery");
        assertEquals(2, both.getJSONObject("listByVideoId").getInt("count"));
        assertEquals(1, both.getJSONObject("getComment").getJSONObject("replyList").getInt("count"));
        assertEquals("cm2", ok((o, e) -> DataManager.getReplyByCommentId(context, "cm1", "", 3, o, e))
                .getJSONObject("commentQuery").getJSONObject("listByCommentId").getJSONArray("list")
                .getJSONObject(0).getString("id"));
        assertEquals("", ok((o, e) -> DataManager.getComment(context, "cm1", o, e)).getJSONObject("commentQuery")
                .getJSONObject("getComment").getString("commentId"));
        assertEquals("u2", ok((o, e) -> DataManager.findUser(context, "阿杰", o, e)).getJSONObject("userQuery")
                .getJSONArray("findUser").getJSONObject(0).getString("id"));

        assertEquals("401 请先登录", refused((o, e) -> DataManager.upsertVideoFavorite("v1", context, o, e)));
        assertEquals("401 请先登录", refused((o, e) -> DataManager.getNoticeAndMessage(context, o, e)));
    }

    @Test
    public void userListsPageByTheirCursors() throws Exception {
        JSONObject followers = ok((o, e) -> DataManager.getUserFollowerList("u2", "", 2, context, o, e))
                .getJSONObject("userQuery").getJSONObject("user").getJSONObject("followerList");
        assertEquals(3, followers.getInt("count"));
        JSONArray first = followers.getJSONArray("list");
        assertEquals(Arrays.asList("u4", "u3"), Arrays.asList(first.getJSONObject(0).getString("id"),
                first.getJSONObject(1).getString("id")));
        String offset = first.getJSONObject(1).getString("offset");
        JSONArray next = ok((o, e) -> DataManager.getUserFollowerList("u2", offset, 2, context, o, e))
                .getJSONObject("userQuery").getJSONObject("user").getJSONObject("followerList").getJSONArray("list");
        assertEquals(1, next.length());
        assertEquals("u1", next.getJSONObject(0).getString("id"));

        assertEquals(1, ok((o, e) -> DataManager.getUserFollowingList("u1", "", 10, context, o, e))
                .getJSONObject("userQuery").getJSONObject("user").getJSONObject("followingList").getInt("count"));
        JSONArray geos = ok((o, e) -> DataManager.getUserGeoList("u1", "", 10, context, o, e))
                .getJSONObject("userQuery").getJSONObject("user").getJSONObject("geoList").getJSONArray("list");
        assertEquals("CITY", geos.getJSONObject(0).getString("type"));
        assertEquals("p2", geos.getJSONObject(1).getJSONObject("poi").getString("id"));
        // The disabled video is not shown to others.
        assertEquals(1, ok((o, e) -> DataManager.getUserVideoList("u4", "", 10, context, o, e))
                .getJSONObject("userQuery").getJSONObject("user").getJSONObject("videoList").getInt("count"));
    }

    @Test
    public void socialMutationsChangeTheStore() throws Exception {
        login("13800000001");
        assertTrue(ok((o, e) -> DataManager.upsertVideoFavorite("v5", context, o, e)).getJSONObject("videoMutation")
                .getBoolean("upsertFavorite"));
        assertTrue(ok((o, e) -> DataManager.video(context, "v5", o, e)).getJSONObject("videoQuery")
                .getJSONObject("video").getBoolean("isFavorite"));
        assertTrue(ok((o, e) -> DataManager.upsertPoiFavorite("POI", "p1", context, o, e))
                .getJSONObject("geoMutation").getBoolean("upsertFavorite"));
        assertTrue(ok((o, e) -> DataManager.getPoi("p1", "", context, o, e)).getJSONObject("geoQuery")
                .getJSONObject("poiById").getBoolean("isFavorite"));

        PoiBean amap = new PoiBean();
        amap.amapId = "B0TEST";
        amap.name = "灵隐寺";
        amap.cityName = "杭州市";
        amap.rating = 4.5f;
        amap.location = new LocationBean();
        amap.location.type = "Point";
        amap.location.coordinates = Arrays.asList(120.101f, 30.241f);
        amap.photos = Arrays.asList("http://127.0.0.1/p.jpg");
        JSONObject synced = ok((o, e) -> DataManager.syncPoiFromAmap(amap, context, o, e)).getJSONObject("geoMutation")
                .getJSONObject("syncPoiFromAmap");
        assertEquals("B0TEST", synced.getString("amapId"));

        // Messages: the other side sees an unread conversation, reading it clears the count.
        ok((o, e) -> DataManager.sendMessage(context, "u2", "周末一起去灵隐寺？", o, e));
        login("13800000002");
        JSONArray snap = ok((o, e) -> DataManager.messageSnapshot(context, "", o, e)).getJSONObject("messageQuery")
                .getJSONArray("messageSnapshot");
        assertEquals("u1", snap.getJSONObject(0).getString("contactId"));
        assertEquals(1, snap.getJSONObject(0).getInt("unread"));
        assertEquals("周末一起去灵隐寺？", ok((o, e) -> DataManager.messageList(context, "u1", "", 50, o, e))
                .getJSONObject("messageQuery").getJSONArray("messageList").getJSONObject(0).getString("content"));
        JSONObject both = ok((o, e) -> DataManager.getNoticeAndMessage(context, o, e));
        assertEquals(0, both.getJSONObject("messageQuery").getJSONArray("messageSnapshot").getJSONObject(0)
                .getInt("unread"));
        assertEquals(3, both.getJSONObject("noticeQuery").getJSONArray("noticeRead").length());

        // u1 liked u4's video: u4 has a FAVORITE notice naming it.
        smsLogin("+86:13800000004");
        JSONArray zan = ok((o, e) -> DataManager.noticeList(context, "FAVORITE", "", o, e))
                .getJSONObject("noticeQuery").getJSONArray("noticeList");
        assertEquals("v5", new JSONObject(zan.getJSONObject(0).getString("content")).getString("vodeoId"));
        assertEquals("u1", zan.getJSONObject(0).getJSONObject("sender").getString("id"));

        // A block ends follows both ways and refuses messages.
        assertTrue(ok((o, e) -> DataManager.upsertBlackList(context, "u2", o, e)).getJSONObject("userMutation")
                .getBoolean("upsertBlackList"));
        assertEquals("403 FORBIDDEN", refused((o, e) -> DataManager.sendMessage(context, "u2", "hi", o, e)));
        JSONObject me = ok((o, e) -> DataManager.getUserInfo(context, o, e)).getJSONObject("userQuery")
                .getJSONObject("viewer");
        assertEquals("u2", me.getJSONObject("blackList").getJSONArray("list").getJSONObject(0).getString("id"));
        assertEquals(0, ok((o, e) -> DataManager.getUserFollowingList("u4", "", 10, context, o, e))
                .getJSONObject("userQuery").getJSONObject("user").getJSONObject("followingList").getInt("count"));
        assertTrue(ok((o, e) -> DataManager.report(context, "u2", "null", "[其他]测试", o, e))
                .getJSONObject("appMutation").getBoolean("report"));

        ok((o, e) -> DataManager.removeVideo(context, "v5", o, e));
        assertTrue(ok((o, e) -> DataManager.video(context, "v5", o, e)).getJSONObject("videoQuery").isNull("video"));
        assertEquals("403 FORBIDDEN", refused((o, e) -> DataManager.removeVideo(context, "v1", o, e)));
    }

    @Test
    public void accountBindingsAndPasswordChange() throws Exception {
        login("13800000001");
        String ts = "2026-12-17T10:00:00.000+08:00";
        ok((o, e) -> DataManager.sendMobileCode(context, ts, Appsdk.generateToken("", ts), o, e));
        String code = server.lastSmsCode("+86:13800000001");
        ok((o, e) -> DataManager.updatePassword(context, code, "654321", o, e));
        ok((o, e) -> DataManager.quit(context, o, e));
        assertEquals("400 账号或密码错误", refused((o, e) ->
                DataManager.login(context, "+86:13800000001", "123456", o, e)));
        ok((o, e) -> DataManager.login(context, "+86:13800000001", "654321", o, e));

        // WeChat: the code names the account; binding it lets it sign in as this user.
        ok((o, e) -> DataManager.bindWechat(context, "xiaolu", o, e));
        ok((o, e) -> DataManager.quit(context, o, e));
        JSONObject wx = ok((o, e) -> DataManager.wxLogin(context, "xiaolu", o, e)).getJSONObject("userQuery")
                .getJSONObject("authWechat");
        assertEquals("u1", wx.getString("id"));
        ok((o, e) -> DataManager.unBindWechat(context, o, e));
        assertEquals(1, ok((o, e) -> DataManager.getUserInfo(context, o, e)).getJSONObject("userQuery")
                .getJSONObject("viewer").getJSONArray("identityList").length());

        // A WeChat-only account binds a phone number another account does not own.
        ok((o, e) -> DataManager.wxLogin(context, "newcomer", o, e));
        String mobile = "+86:13700000000";
        ok((o, e) -> DataManager.bindMobileCode(context, mobile, ts, Appsdk.generateToken(mobile, ts), o, e));
        String bindCode = server.lastSmsCode(mobile);
        ok((o, e) -> DataManager.bindMobile(context, mobile, bindCode, o, e));
        JSONArray ids = ok((o, e) -> DataManager.getUserInfo(context, o, e)).getJSONObject("userQuery")
                .getJSONObject("viewer").getJSONArray("identityList");
        assertEquals(2, ids.length());
        String taken = "+86:13800000002";
        ok((o, e) -> DataManager.bindMobileCode(context, taken, ts, Appsdk.generateToken(taken, ts), o, e));
        String takenCode = server.lastSmsCode(taken);
        assertEquals("400 该手机号已被其他账号绑定", refused((o, e) ->
                DataManager.bindMobile(context, taken, takenCode, o, e)));
    }
}

package com.jalvezo.visualtourism.places;

import com.jalvezo.visualtourism.stub.server.BackendServer;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Another person's phone: sends GraphQL to the backend stand-in with its own session (OkHttp with
 * no cookie jar, so the app's cookie store is left alone).
 */
final class Peer {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final BackendServer server;
    private String session = "";
    final String id;

    /** Signs in with mobile "+86:1380000000N" and the seed password; null signs in nobody. */
    Peer(BackendServer server, String mobile) throws Exception {
        this.server = server;
        if (mobile == null) {
            id = null;
            return;
        }
        JSONObject r = call("{userQuery{auth(identity:\"" + mobile + "\",password:\"123456\"){id}}}");
        id = r.getJSONObject("data").getJSONObject("userQuery").getJSONObject("auth").getString("id");
    }

    /** A new person who signs up with an SMS code on the mobile (e.g. "+86:13900000001"). */
    static Peer signUp(BackendServer server, String mobile) throws Exception {
        Peer p = new Peer(server, null);
        String time = "2026-12-01T10:00:00.000+08:00";
        p.call("{userQuery{authMobileCode(mobile:\"" + mobile + "\",timestamp:\"" + time + "\",token:\""
                + com.jalvezo.appsdk.Appsdk.generateToken(mobile, time) + "\")}}");
        JSONObject r = p.call("{userQuery{authMobile(mobile:\"" + mobile + "\",mobileCode:\""
                + server.lastSmsCode(mobile) + "\"){id}}}");
        return new Peer(p, r.getJSONObject("data").getJSONObject("userQuery").getJSONObject("authMobile").getString("id"));
    }

    private Peer(Peer signedIn, String id) {
        this.server = signedIn.server;
        this.session = signedIn.session;
        this.id = id;
    }

    /** A query's data under its root, e.g. query("userQuery", "{userQuery{...}}"). */
    JSONObject query(String root, String query) throws Exception {
        return call(query).getJSONObject("data").getJSONObject(root);
    }

    JSONObject call(String query) throws Exception {
        JSONObject body = new JSONObject().put("query", query);
        Request.Builder req = new Request.Builder().url(server.url())
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (!session.isEmpty()) {
            req.header("Cookie", session);
        }
        try (Response resp = HTTP.newCall(req.build()).execute()) {
            for (String c : resp.headers("Set-Cookie")) {
                session = c.split(";")[0];
            }
            String text = resp.body().string();
            if (!resp.isSuccessful()) {
                throw new IOException(resp.code() + " " + text);
            }
            return new JSONObject(text);
        }
    }

    void send(String to, String text) throws Exception {
        call("mutation{messageMutation{sendMessage(receiverId:\"" + to + "\",content:\"" + text + "\"){id}}}");
    }

    /** Likes the video, or takes the like back when there is one. */
    void like(String videoId) throws Exception {
        call("mutation{videoMutation{upsertFavorite(videoId:\"" + videoId + "\")}}");
    }

    void comment(String videoId, String text) throws Exception {
        call("mutation{commentMutation{addComment(videoId:\"" + videoId + "\",commentId:\"\",replyUserId:\"\",text:\""
                + text + "\"){id}}}");
    }

    void block(String userId) throws Exception {
        call("mutation{userMutation{upsertBlackList(userId:\"" + userId + "\")}}");
    }
}

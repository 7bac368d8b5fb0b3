/*
 * Builds GraphQL query and mutation texts for the app's backend and sends each one as a Volley
 * JSON POST, and also runs OkHttp downloads and a two-step image upload. Almost every public
 * method passes its string arguments through escape, splices them into a fixed document and hands
 * it to getDataBaseMethod; addComment and modifyUserInfo use getExDataBaseMethod instead. Both
 * helpers wrap the document as {"query": ...} and POST it to Config.API_URL with a 60-second
 * timeout and no retry. The Volley queue and the music OkHttp client are static and built lazily
 * on first use. No method returns data: results arrive only through the listeners or callbacks the
 * caller passes in.
 */
package com.jalvezo.visualtourism.utils;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.bean.PoiBean;
import com.jalvezo.visualtourism.bean.UpTokenResponse;
import com.jalvezo.visualtourism.request.DownloadListener;
import com.jalvezo.visualtourism.request.DownloadResponseBody;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 网络请求管理类
 */
public class DataManager {
    /**
     * Shared Volley queue for every GraphQL request. It stays null until the first
     * getDataBaseMethod or getExDataBaseMethod call, which builds it through Utils.getRequestQueue
     * with that call's Context. Later calls reuse it whatever Context they pass.
     */
    private static RequestQueue requestQueue;

    /**
     * OkHttp client shared by downloadMusic and cancelDownloadMusic. It is created lazily by
     * whichever of the two runs first. downloadVideo never uses it, so video downloads are not
     * affected by cancelDownloadMusic.
     */
    private static OkHttpClient okHttpClient;


    /**
     * Starts an asynchronous ranged download. The body of the response that reaches callback is
     * wrapped in a DownloadResponseBody, which receives the start offset and the listener. The
     * method returns at once, and callback gets the wrapped response or the failure.
     */
    public static void downloadVideo(String url, DownloadListener downloadListener, long startsPoint, Callback callback) {
        // The RANGE header asks the server for everything from startsPoint to the end. For
        // example, startsPoint 1024 gives "bytes=1024-", and startsPoint 0 asks for the whole file
        // from its first byte.
        final Request request = new Request.Builder()
                .url(url)
                .header("RANGE", "bytes=" + startsPoint + "-")
                .build();
        // A network interceptor sees the real response from the server. Replacing its body here
        // means every read the callback makes goes through DownloadResponseBody.
        Interceptor interceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // proceed performs the actual HTTP exchange. Only the body of the result is
                // swapped; status and headers are kept by newBuilder.
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse, startsPoint, downloadListener))
                        .build();
            }
        };
        // A fresh client is built on every call so that the interceptor, which captures this
        // call's startsPoint and listener, applies to this download alone. Putting it on the
        // shared client would wrap every other request too.
        final OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads. The Callback methods therefore run
        // off the main thread, so UI work in them must be posted back by the caller.
        client.newCall(request).enqueue(callback);

    }

    /**
     * Plain asynchronous GET on the shared client, with no range header and no body wrapping. The
     * raw response goes straight to callback on an OkHttp background thread.
     */
    public static void downloadMusic(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Lazy creation of the shared client. Any code that reads okHttpClient directly has to
        // check for null the same way.
        if (okHttpClient == null) {
            okHttpClient = Utils.getOkHttpClient();
        }
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Cancels downloads by cancelling every call on the shared client's dispatcher. It creates the
     * client first when none exists yet, so calling it before any download is harmless.
     */
    public static void cancelDownloadMusic() {
        if (okHttpClient == null) {
            okHttpClient = Utils.getOkHttpClient();
        }
        // cancelAll stops every queued and running call on this client, not just the music
        // download. Anything else sent through okHttpClient is cancelled as well, and its Callback
        // receives onFailure.
        okHttpClient.dispatcher().cancelAll();
    }


    /**
     * Common transport for the GraphQL calls. It takes an already-built document, wraps it in a
     * JSON body and queues a POST. Volley later calls responseListener with the parsed JSON, or
     * errorListener on a network error, timeout or HTTP error.
     */
    private static void getDataBaseMethod(Context context, String query, Response.Listener<JSONObject> responseListener,
                                          Response.ErrorListener errorListener) {

        // The first request decides the queue. The Context given here is used only when the queue
        // does not exist yet.
        if (requestQueue == null) {
            requestQueue = Utils.getRequestQueue(context);
        }
        String url = Config.API_URL;
        // The document becomes the single "query" field of the JSON body, so JSONObject performs a
        // second, JSON-level escaping of its newlines and quotes. For example, {userQuery{quit}}
        // is sent as {"query":"{userQuery{quit}}"}. The escape method only handles values inside
        // GraphQL string literals.
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("query", query);
        JSONObject params = new JSONObject(jsonParams);

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, params,
                responseListener, errorListener);
        // DefaultRetryPolicy(60000, 0, 0) gives a 60000 ms socket timeout, zero retries and a
        // backoff multiplier of 0. A slow mutation therefore fails once after a minute instead of
        // being sent a second time, which would repeat its side effect.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                0));
        // add only queues the request. The method returns before any network work happens, and the
        // listeners are invoked later by Volley.
        requestQueue.add(request);
    }

    /**
     * Same body, endpoint and retry policy as getDataBaseMethod. The only difference is that the
     * request object is an ExJsonObjectRequest, so any special handling it does applies only to
     * callers that choose this path.
     */
    private static void getExDataBaseMethod(Context context, String query, Response.Listener<JSONObject> responseListener,
                                            Response.ErrorListener errorListener) {

        if (requestQueue == null) {
            requestQueue = Utils.getRequestQueue(context);
        }
        String url = Config.API_URL;
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("query", query);
        JSONObject params = new JSONObject(jsonParams);

        // ExJsonObjectRequest takes the same constructor arguments as JsonObjectRequest, so the
        // two helpers are interchangeable at the call site.
        ExJsonObjectRequest request = new ExJsonObjectRequest(com.android.volley.Request.Method.POST, url, params,
                responseListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                0));
        requestQueue.add(request);
    }

    /**
     * Makes any value fit between the double quotes of a GraphQL string literal. It relies on JSON
     * string escaping, whose backslash escapes for quotes, backslashes and control characters are
     * also valid in GraphQL strings. String.valueOf turns a null argument into the four letters
     * null, so a null never reaches quote but is sent as that text.
     */
    private static String escape(Object value) {
        // quote returns the escaped text wrapped in quotes. For example, say "hi" becomes "say
        // \"hi\"", and a line break becomes \n.
        String quoted = JSONObject.quote(String.valueOf(value));
        // Strips the quote pair that quote always adds, leaving only the escaped body. The call
        // sites write their own surrounding quotes, so keeping the pair would double them. An
        // empty value comes back as an empty string.
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Sent as a query, not a mutation, under userQuery. It passes mobile, timestamp and token and
     * selects no subfields, so the response carries a scalar result for authMobileCode.
     */
    public static void authMobileCode(Context context, String mobile, String timestamp, String token, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   userQuery{\n" +
                "       authMobileCode(mobile:\"" + escape(mobile) + "\",timestamp:\"" + escape(timestamp) + "\",token:\"" + escape(token) + "\")\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Overload without a mobile argument: sendMobileCode receives only timestamp and token. Java
     * picks this version for three strings and the next one for four. Keep the string order in
     * mind when calling, because every parameter is a String.
     */
    public static void sendMobileCode(Context context, String timestamp, String token, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       sendMobileCode(timestamp:\"" + escape(timestamp) + "\",token:\"" + escape(token) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Overload that sends only the code and the new password, with no mobile field. The password
     * goes through escape like every other value, so it may contain quotes or backslashes.
     */
    public static void updatePassword(Context context, String mobileCode, String newPassword, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       updatePassword(mobileCode:\"" + escape(mobileCode) + "\",newPassword:\"" + escape(newPassword) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Four-string overload, which adds the mobile number to the sendMobileCode mutation. Otherwise
     * it is the same as the three-string version above.
     */
    public static void sendMobileCode(Context context, String mobile, String timestamp, String token, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       sendMobileCode(mobile:\"" + escape(mobile) + "\",timestamp:\"" + escape(timestamp) + "\",token:\"" + escape(token) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Overload that adds mobile ahead of mobileCode and newPassword. The caller must keep the
     * argument order, since swapping the two code strings still compiles.
     */
    public static void updatePassword(Context context, String mobile, String mobileCode, String newPassword, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       updatePassword(mobile:\"" + escape(mobile) + "\",mobileCode:\"" + escape(mobileCode) + "\",newPassword:\"" + escape(newPassword) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }


    /**
     * Mutation bindMobileCode with mobile, timestamp and token, the same argument set as the
     * four-string sendMobileCode. The result is a scalar with no selection.
     */
    public static void bindMobileCode(Context context, String mobile, String timestamp, String token, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       bindMobileCode(mobile:\"" + escape(mobile) + "\",timestamp:\"" + escape(timestamp) + "\",token:\"" + escape(token) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Mutation bindMobile with the mobile number and the code. Both are escaped, and the mutation
     * returns a scalar.
     */
    public static void bindMobile(Context context, String mobile, String mobileCode, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       bindMobile(mobile:\"" + escape(mobile) + "\",mobileCode:\"" + escape(mobileCode) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Queries authMobile and selects the full profile that login and wxLogin also select:
     * identities, counts, and both block lists capped at 999 entries each, with blocked users
     * including their qualification level. Code that parses one of these three responses can parse
     * the others.
     */
    public static void authMobile(Context context, String mobile, String mobileCode, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   userQuery{\n" +
                "       authMobile(mobile:\"" + escape(mobile) + "\",mobileCode:\"" + escape(mobileCode) + "\"){\n" +
                "           id\n" +
                "           fullName\n" +
                "           avatar\n" +
                "           gender\n" +
                "           introduction\n" +
                "           birthday\n" +
                "           position\n" +
                "           hasPassword\n" +
                "           identityList{\n" +
                "               name\n" +
                "               type\n" +
                "               isVerified\n" +
                "               extendName\n" +
                "           }\n" +
                "           createTime\n" +
                "           updateTime\n" +
                "           offset\n" +
                "           followed\n" +
                "           favoriteCount\n" +
                "           blackList{\n" +
                "               count\n" +
                "               list(offset:\"\",size:999){                   id\n" +
                "                   fullName\n" +
                "                   avatar\n" +
                "                   qualification{\n" +
                "                       level\n" +
                "                   }\n" +
                "               }\n" +
                "           }\n" +
                "           reverseBlackList{\n" +
                "               count\n" +
                "               list(offset:\"\",size:999){\n" +
                "                   id\n" +
                "                   fullName\n" +
                "                   avatar\n" +
                "               }\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    // 登录方法
    public static void login(Context context, String identity, String password, Response.Listener<JSONObject> responseListener,
                             Response.ErrorListener errorListener) {
        // Sends identity and password to the auth field of userQuery. It selects the same user
        // shape as authMobile and wxLogin, so the listener can share their response handling.
        String query = "{\n" +
                "   userQuery{\n" +
                "       auth(identity:\"" + escape(identity) + "\",password:\"" + escape(password) + "\"){\n" +
                "           id\n" +
                "           fullName\n" +
                "           avatar\n" +
                "           gender\n" +
                "           introduction\n" +
                "           birthday\n" +
                "           position\n" +
                "           hasPassword\n" +
                "           identityList{\n" +
                "               name\n" +
                "               type\n" +
                "               isVerified\n" +
                "               extendName\n" +
                "           }\n" +
                "           createTime\n" +
                "           updateTime\n" +
                "           offset\n" +
                "           followed\n" +
                "           favoriteCount\n" +
                "           blackList{\n" +
                "               count\n" +
                "               list(offset:\"\",size:999){\n" +
                "                   id\n" +
                "                   fullName\n" +
                "                   avatar\n" +
                "                   qualification{\n" +
                "                       level\n" +
                "                   }\n" +
                "               }\n" +
                "           }\n" +
                "           reverseBlackList{\n" +
                "               count\n" +
                "               list(offset:\"\",size:999){\n" +
                "                   id\n" +
                "                   fullName\n" +
                "                   avatar\n" +
                "               }\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        // Like the other login paths, this goes through the plain helper with its single-attempt
        // retry policy.
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    //微信登录方法
    public static void wxLogin(Context context, String code, Response.Listener<JSONObject> responseListener,
                               Response.ErrorListener errorListener) {
        // Passes the code argument to authWechat. The selection set matches login and authMobile,
        // including both block lists limited to 999 entries.
        String query = "{\n" +
                "   userQuery{\n" +
                "       authWechat(code:\"" + escape(code) + "\"){\n" +
                "           id\n" +
                "           fullName\n" +
                "           avatar\n" +
                "           gender\n" +
                "           introduction\n" +
                "           birthday\n" +
                "           position\n" +
                "           hasPassword\n" +
                "           identityList{\n" +
                "               name\n" +
                "               type\n" +
                "               isVerified\n" +
                "               extendName\n" +
                "           }\n" +
                "           createTime\n" +
                "           updateTime\n" +
                "           offset\n" +
                "           followed\n" +
                "           favoriteCount\n" +
                "           blackList{\n" +
                "               count\n" +
                "               list(offset:\"\",size:999){                   id\n" +
                "                   fullName\n" +
                "                   avatar\n" +
                "                   qualification{\n" +
                "                       level\n" +
                "                   }\n" +
                "               }\n" +
                "           }\n" +
                "           reverseBlackList{\n" +
                "               count\n" +
                "               list(offset:\"\",size:999){\n" +
                "                   id\n" +
                "                   fullName\n" +
                "                   avatar\n" +
                "               }\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    // 获取主页视频列表
    public static void getVideoList(Context context, int size, Response.Listener<JSONObject> responseListener,
                                    Response.ErrorListener errorListener) {
        // The body of the home feed comes from RequestStrFormatUtil.getAggregateRequest; this
        // method only wraps it in braces. getSplashData embeds the same fragment, so changing the
        // fragment changes both responses.
        String query = "{\n" + RequestStrFormatUtil.getAggregateRequest(size) + "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    // 退出登录接口方法
    public static void quit(Context context, Response.Listener<JSONObject> responseListener,
                            Response.ErrorListener errorListener) {
        // Logout is sent as a query with no arguments, so without parentheses: GraphQL allows no
        // empty argument list.
        String query = "{userQuery{quit}}";
        // The query has no arguments to escape and no selection, so the response holds one scalar
        // under userQuery.quit.
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    //返回指定格式token和path
    public static void upToken(Context context, String path, Response.Listener<JSONObject> responseListener,
                               Response.ErrorListener errorListener) {
        // Asks for an upload credential for the given file name and selects path, key and token.
        // uploadImage reads the key and token from this response through UpTokenResponse, so
        // renaming a selected field breaks that parsing.
        String query = "mutation{userMutation{upToken(fileName:\"" + escape(path) + "\"){path\nkey\ntoken}}}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    // 添加发布视频
    public static void addVideo(Context context, String title, String path, String city, String poiId, int width, int height, List<String> tags, Response.Listener<JSONObject> responseListener,
                                Response.ErrorListener errorListener) {
        // Builds the tag list by putting each escaped tag in quotes and placing them one after
        // another with no separator. For tags ["sea","hill"], tagStr becomes "sea""hill", and an
        // empty list gives tagList:[].
        String tagStr = "";
        for (int i = 0; i < tags.size(); i++) {
            tagStr += ("\"" + escape(tags.get(i)) + "\"");
        }
        // poiId is the only argument checked for null: a null poiId is sent as an empty string,
        // while any other null argument would be sent as the text null. width and height go in as
        // bare integers inside the videoSize input object.
        String query = "mutation{videoMutation{addVideo(title:\"" + escape(title) + "\",path:\"" + escape(path) + "\",city:\"" + escape(city) + "\",poiId:\"" + (poiId == null ? "" : escape(poiId)) + "\",videoSize:{width:" + width + ",height:" + height + "},tagList:[" + tagStr + "])}}";
        // Writes the full mutation, including the user's title and tags, to the debug log before
        // sending it.
        LogF.d("VisualTourism_log", query);
        getDataBaseMethod(context, query, responseListener, errorListener);
    }


    //获取个人信息
    public static void getUserInfo(Context context, Response.Listener<JSONObject> responseListener,
                                   Response.ErrorListener errorListener) {
        // Current-user profile. The selection comes from RequestStrFormatUtil.getViewerRequest,
        // which getUserStatisticCount and getSplashData also use.
        String query = "{\n" + RequestStrFormatUtil.getViewerRequest() + "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Combines two top-level fields in one document, the viewer fragment and the user-by-id
     * fragment, so one round trip returns both. The listener gets both in the same JSON response.
     */
    public static void getUserStatisticCount(String userId, Context context, Response.Listener<JSONObject> responseListener,
                                             Response.ErrorListener errorListener) {
        String query = "{\n" + RequestStrFormatUtil.getViewerRequest() +
                "\n" + RequestStrFormatUtil.getUserInfoByIdRequest(userId) +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    //关注个人
    public static void userFollow(String userId, Context context, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        // Mutation follow with only the escaped userId. It has no selection, so the response is a
        // scalar.
        String query = "mutation{\n" +
                "  userMutation{\n" +
                "    follow(userId:\"" + escape(userId) + "\")\n" +
                "  }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    //接口取关个人
    public static void userRemoveFollow(String userId, Context context, Response.Listener<JSONObject> responseListener,
                                        Response.ErrorListener errorListener) {
        // Mutation removeFollow, the counterpart of follow, with the same single argument and a
        // scalar result.
        String query = "mutation{\n" +
                "  userMutation{\n" +
                "    removeFollow(userId:\"" + escape(userId) + "\")\n" +
                "  }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    //接口关注或取关个人
    public static void upsertFollow(String userId, Context context, Response.Listener<JSONObject> responseListener,
                                    Response.ErrorListener errorListener) {
        // Mutation upsertFollow; whether it follows or unfollows is decided by the server. It is
        // separate from the follow and removeFollow methods above, and the caller chooses which to
        // use.
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       upsertFollow(userId:\"" + escape(userId) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    //获取关注人列表
    public static void getUserFollowingList(String userId, String offSet, int size, Context context, Response.Listener<JSONObject> responseListener,
                                            Response.ErrorListener errorListener) {
        // Pages through the users that userId follows, using the caller's offset string and size.
        // Each followed user also brings their first three videos (size:3), with author, ad, poi
        // and video size, so one page can fill a list of users with previews.
        String query = "{\n" +
                "  userQuery{\n" +
                "    user(id:\"" + escape(userId) + "\"){\n" +
                "      id\n" +
                "      createTime\n" +
                "      followingList{\n" +
                "        count\n" +
                "        list(offset:\"" + escape(offSet) + "\", size:" + size + "){\n" +
                "          id\n" +
                "          createTime\n" +
                "          fullName\n" +
                "          avatar\n" +
                "          introduction\n" +
                "          followed\n" +
                "          offset\n" +
                "          videoList{\n" +
                "            list(offset:\"\", size:3){\n" +
                "              id\n" +
                "              userId\n" +
                "              user{\n" +
                "                id\n" +
                "                avatar\n" +
                "                followed\n" +
                "                fullName  \n" +
                "              }\n" +
                "              ad{\n" +
                "                id\n" +
                "                name\n" +
                "                link\n" +
                "              }\n" +
                "              favoriteCount\n" +
                "              commentCount\n" +
                "              isFavorite\n" +
                "              title\n" +
                "              path\n" +
                "              city\n" +
                "              poiId\n" +
                "              poi{\n" +
                "                id\n" +
                "                name\n" +
                "                address\n" +
                "              }\n" +
                "              videoSize{\n" +
                "                width\n" +
                "                height\n" +
                "              }\n" +
                "            }\n" +
                "          }\n" +
                "        }\n" +
                "      } \n" +
                "    }\n" +
                "  }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }


    //获取粉丝列表
    public static void getUserFollowerList(String userId, String offset, int size, Context context, Response.Listener<JSONObject> responseListener,
                                           Response.ErrorListener errorListener) {
        // Same paging as the following list but over followerList. Each follower carries a
        // followed flag, and the per-user offset field can be passed back as the next offset.
        String query = "{\n" +
                "  userQuery{\n" +
                "    user(id:\"" + escape(userId) + "\"){\n" +
                "      id\n" +
                "      createTime\n" +
                "      followerList{\n" +
                "        count\n" +
                "        list(offset:\"" + escape(offset) + "\", size:" + size + "){\n" +
                "          id\n" +
                "          createTime\n" +
                "          fullName\n" +
                "          followed\n" +
                "          avatar\n" +
                "          introduction\n" +
                "          offset\n" +
                "        }\n" +
                "      }\n" +
                "    }\n" +
                "  }\n" +
                "  \n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }


    //获取个人所有备案城市列表
    public static void getUserGeoList(String userId, String offset, int size, Context context, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        // Pages through the user's geoList. Each entry can carry both a city block and a poi block
        // with coordinates, rating, cost and photos. The caller decides which block applies, using
        // the entry's type and value.
        String query = "{\n" +
                "  userQuery{\n" +
                "    user(id:\"" + escape(userId) + "\"){\n" +
                "      id\n" +
                "      geoList{\n" +
                "        count\n" +
                "        list(offset:\"" + escape(offset) + "\", size:" + size + "){\n" +
                "          id\n" +
                "          type\n" +
                "          value\n" +
                "          city{\n" +
                "            id\n" +
                "            name\n" +
                "            isFavorite\n" +
                "            favoriteCount\n" +
                "            videoCount\n" +
                "          }\n" +
                "          poi{\n" +
                "            id\n" +
                "            location{\n" +
                "              type\n" +
                "              coordinates\n" +
                "            }\n" +
                "            name\n" +
                "            address\n" +
                "            typeCode\n" +
                "            type\n" +
                "            tags\n" +
                "            cityName\n" +
                "            rating\n" +
                "            cost\n" +
                "            photos\n" +
                "            isFavorite\n" +
                "            favoriteCount\n" +
                "            videoCount\n" +
                "          }\n" +
                "          createTime\n" +
                "        }\n" +
                "      }\n" +
                "    }\n" +
                "  }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    // 获取个人视频列表
    public static void getUserVideoList(String userId, String offset, int size, Context context, Response.Listener<JSONObject> responseListener,
                                        Response.ErrorListener errorListener) {
        // Pages through the user's own videos. Unlike the home feed, it selects enabled, which
        // lets the owner's screen mark videos that are switched off. The outer braces are closed
        // by the final "}}}" text, so edits must keep the brace count balanced.
        String query = "{userQuery{" +
                "    user(id:\"" + escape(userId) + "\"){\n" +
                "videoList{\n" +
                "        count\n" +
                "        list(offset:\"" + escape(offset) + "\", size:" + size + "){\n" +
                "          id\n" +
                "          userId\n" +
                "          createTime\n" +
                "          user{\n" +
                "            id\n" +
                "            avatar\n" +
                "            followed\n" +
                "            fullName  \n" +
                "          }\n" +
                "          ad{\n" +
                "            id\n" +
                "            name\n" +
                "            link\n" +
                "          }\n" +
                "          favoriteCount\n" +
                "          commentCount\n" +
                "          isFavorite\n" +
                "          title\n" +
                "          path\n" +
                "          city\n" +
                "          poiId\n" +
                "          poi{\n" +
                "            id\n" +
                "            name\n" +
                "            address\n" +
                "          }\n" +
                "          videoSize{\n" +
                "            width\n" +
                "            height\n" +
                "          }\n" +
                "          enabled\n" +
                "        }\n" +
                "      }" +
                "}}}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    //收藏某一视频
    public static void upsertVideoFavorite(String videoId, Context context, Response.Listener<JSONObject> responseListener,
                                           Response.ErrorListener errorListener) {
        // Mutation upsertFavorite under videoMutation with the escaped video id. It returns a
        // scalar.
        String query = "mutation{\n" +
                "  videoMutation{\n" +
                "    upsertFavorite(videoId:\"" + escape(videoId) + "\")\n" +
                "  }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    //收藏某一地理位置
    public static void upsertPoiFavorite(String type, String value, Context context, Response.Listener<JSONObject> responseListener,
                                         Response.ErrorListener errorListener) {
        // type is spliced in unquoted and unescaped, so GraphQL reads it as an enum value. It must
        // be a bare identifier, while value goes in as an escaped string.
        String query = "mutation{\n" +
                "  geoMutation{\n" +
                "    upsertFavorite(type:" + type + ",value:\"" + escape(value) + "\")\n" +
                "  }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Loads one POI with its full detail and the first 30 of its videos after the given offset.
     * The page size is fixed at 30 here, and each video carries its ad's resources block for
     * rendering.
     */
    public static void getPoi(String poiId, String offset, Context context, Response.Listener<JSONObject> responseListener,
                              Response.ErrorListener errorListener) {
        String query = "{\n" +
                "  geoQuery {\n" +
                "    poiById (id:\"" + escape(poiId) + "\") {\n" +
                "      districtCode\n" +
                "      id\n" +
                "      amapId\n" +
                "      location {\n" +
                "        type\n" +
                "        coordinates\n" +
                "      }\n" +
                "      name\n" +
                "      address\n" +
                "      typeCode\n" +
                "      type\n" +
                "      tags\n" +
                "      isFavorite\n" +
                "      favoriteCount\n" +
                "      videoCount\n" +
                "      telephone\n" +
                "      provinceCode\n" +
                "      provinceName\n" +
                "      cityCode\n" +
                "      cityName\n" +
                "      districtCode\n" +
                "      districtName\n" +
                "      rating\n" +
                "      cost\n" +
                "      photos\n" +
                "      createTime \n" +
                "      videoList {\n" +
                "        count\n" +
                "        list(offset:\"" + escape(offset) + "\",size:30) {\n" +
                "      id\n" +
                "       createTime\n" +
                "      path\n" +
                "      userId\n" +
                "      title\n" +
                "      city\n" +
                "      poiId\n" +
                "      isBrand\n" +
                "      commentCount\n" +
                "      enabled\n" +
                "      poi{\n" +
                "        id\n" +
                "        name\n" +
                "        address\n" +
                "      }\n" +
                "      isFavorite\n" +
                "      favoriteCount\n" +
                "      user{\n" +
                "        id\n" +
                "        avatar\n" +
                "        followed\n" +
                "        fullName  \n" +
                "      }\n" +
                "      ad{\n" +
                "        id\n" +
                "        name\n" +
                "        link\n" +
                "        linkType\n" +
                "        resources{\n" +
                "          ids\n" +
                "          type\n" +
                "          extendType\n" +
                "          extend\n" +
                "        }\n" +
                "      }\n" +
                "      videoSize{\n" +
                "        width\n" +
                "        height\n" +
                "      }\n" +
                "       }\n" +
                "      }\n" +
                "    }\n" +
                "  }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Loads a city by its exact name plus a fixed page of nine of its videos after offset. It uses
     * the same video fields as getPoi, so both screens can share one video parser.
     */
    public static void getCityByName(String name, String offset, Context context, Response.Listener<JSONObject> responseListener,
                                     Response.ErrorListener errorListener) {
        String query = "{\n" +
                "  geoQuery{\n" +
                "    cityByName(name:\"" + escape(name) + "\"){\n" +
                "      id\n" +
                "      name\n" +
                "      isFavorite\n" +
                "      favoriteCount\n" +
                "      videoCount\n" +
                "      createTime\n" +
                "      videoList{\n" +
                "        count\n" +
                "        list(offset:\"" + escape(offset) + "\", size:9){\n" +
                "      id\n" +
                "      createTime\n" +
                "      path\n" +
                "      userId\n" +
                "      title\n" +
                "      city\n" +
                "      poiId\n" +
                "      isBrand\n" +
                "      commentCount\n" +
                "      enabled\n" +
                "      poi{\n" +
                "        id\n" +
                "        name\n" +
                "        address\n" +
                "      }\n" +
                "      isFavorite\n" +
                "      favoriteCount\n" +
                "      user{\n" +
                "        id\n" +
                "        avatar\n" +
                "        followed\n" +
                "        fullName  \n" +
                "      }\n" +
                "      ad{\n" +
                "        id\n" +
                "        name\n" +
                "        link\n" +
                "        linkType\n" +
                "        resources{\n" +
                "          ids\n" +
                "          type\n" +
                "          extendType\n" +
                "          extend\n" +
                "        }\n" +
                "      }\n" +
                "      videoSize{\n" +
                "        width\n" +
                "        height\n" +
                "      }\n" +
                "        }\n" +
                "      }\n" +
                "    }\n" +
                "\t}\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Fetches one comment with its reply count and only the first reply (size:1), enough to show a
     * preview with a more-replies indicator.
     */
    public static void getComment(Context context, String commentId, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   commentQuery{\n" +
                "       getComment(commentId:\"" + escape(commentId) + "\"){\n" +
                "           id\n" +
                "           user{\n" +
                "               id\n" +
                "               fullName\n" +
                "               avatar\n" +
                "           }\n" +
                "           videoId\n" +
                "           commentId\n" +
                "           text\n" +
                "           createTime\n" +
                "           replyList{\n" +
                "               count\n" +
                "               list(offset:\"\",size:1){\n" +
                "                   id\n" +
                "                   user{\n" +
                "                       id\n" +
                "                       fullName\n" +
                "                       avatar\n" +
                "                   }\n" +
                "                   videoId\n" +
                "                   commentId\n" +
                "                   text\n" +
                "                   replyUser{\n" +
                "                       id\n" +
                "                       fullName\n" +
                "                   }\n" +
                "                   createTime\n" +
                "               }\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Two-level paging: size comments after offset for the video, and for each of them replySize
     * replies after replyOffset. The same replyOffset applies to every comment on the page.
     */
    public static void getCommentByVideoId(String id, String offset, int size, String replyOffset, int replySize, Context context, Response.Listener<JSONObject> responseListener,
                                           Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   commentQuery{\n" +
                "       listByVideoId(videoId:\"" + escape(id) + "\") {\n" +
                "           count\n" +
                "           list(offset:\"" + escape(offset) + "\",size:" + size + ") {\n" +
                "               id\n" +
                "               user{\n" +
                "                   id\n" +
                "                   fullName\n" +
                "                   avatar\n" +
                "               }\n" +
                "               videoId\n" +
                "               commentId\n" +
                "               text\n" +
                "               createTime\n" +
                "               replyList{\n" +
                "                   count\n" +
                "                   list(offset:\"" + escape(replyOffset) + "\",size:" + replySize + ") {\n" +
                "                       id\n" +
                "                       user{\n" +
                "                           id\n" +
                "                           fullName\n" +
                "                           avatar\n" +
                "                       }\n" +
                "                           videoId\n" +
                "                           commentId\n" +
                "                           text\n" +
                "                           replyUser{\n" +
                "                               id\n" +
                "                               fullName\n" +
                "                           }\n" +
                "                           createTime\n" +
                "                   }\n" +
                "               }\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Packs two commentQuery fields into one request: the first 10 comments of the video with one
     * reply each, and one specific comment. The specific comment's reply list has size 0, so only
     * its count comes back. This lets a notice jump to a comment while the list loads.
     */
    public static void getNoticeAndVideoComment(Context context, String videoId, String commentId, Response.Listener<JSONObject> responseListener,
                                                Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   commentQuery{\n" +
                "       listByVideoId(videoId:\"" + escape(videoId) + "\") {\n" +
                "           count\n" +
                "           list(offset:\"\",size:10) {\n" +
                "               id\n" +
                "               user{\n" +
                "                   id\n" +
                "                   fullName\n" +
                "                   avatar\n" +
                "               }\n" +
                "               videoId\n" +
                "               commentId\n" +
                "               text\n" +
                "               createTime\n" +
                "               replyList{\n" +
                "                   count\n" +
                "                   list(offset:\"\",size:1) {\n" +
                "                       id\n" +
                "                       user{\n" +
                "                           id\n" +
                "                           fullName\n" +
                "                           avatar\n" +
                "                       }\n" +
                "                           videoId\n" +
                "                           commentId\n" +
                "                           text\n" +
                "                           replyUser{\n" +
                "                               id\n" +
                "                               fullName\n" +
                "                           }\n" +
                "                           createTime\n" +
                "                   }\n" +
                "               }\n" +
                "           }\n" +
                "       }\n" +
                "       getComment(commentId:\"" + escape(commentId) + "\"){\n" +
                "           id\n" +
                "           user{\n" +
                "               id\n" +
                "               fullName\n" +
                "               avatar\n" +
                "           }\n" +
                "           videoId\n" +
                "           commentId\n" +
                "           text\n" +
                "           createTime\n" +
                "           replyList{\n" +
                "               count\n" +
                "               list(offset:\"\",size:0){\n" +
                "                   id\n" +
                "               }\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        // Logs the combined query, which contains both ids, before sending.
        LogF.d("VisualTourism_log", query);
        getDataBaseMethod(context, query, responseListener, errorListener);

    }

    /**
     * Pages through the replies to one comment. Each reply includes replyUser, the user it
     * answers, so nested reply targets can be shown.
     */
    public static void getReplyByCommentId(Context context, String commentId, String offset, int size, Response.Listener<JSONObject> responseListener,
                                           Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   commentQuery{\n" +
                "       listByCommentId(commentId:\"" + escape(commentId) + "\") {\n" +
                "           count\n" +
                "           list(offset:\"" + escape(offset) + "\",size:" + size + ") {\n" +
                "               id\n" +
                "               user{\n" +
                "                   id\n" +
                "                   fullName\n" +
                "                   avatar\n" +
                "               }\n" +
                "               videoId\n" +
                "               commentId\n" +
                "               text\n" +
                "               replyUser{\n" +
                "                   id\n" +
                "                   fullName\n" +
                "               }\n" +
                "               createTime\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Posts a comment or a reply. Every id argument is always written as a quoted string, so a
     * null commentId or replyUserId would be sent as the text null rather than left out. The
     * selection returns the new comment with up to 10 replies.
     */
    public static void addComment(Context context, String videoId, String commentId, String replyUserId, String text, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   commentMutation {\n" +
                "       addComment(videoId:\"" + escape(videoId) + "\",commentId:\"" + escape(commentId) + "\",replyUserId:\"" + escape(replyUserId) + "\",text:\"" + escape(text) + "\") {\n" +
                "           id\n" +
                "           userId\n" +
                "           user{\n" +
                "               id\n" +
                "               fullName\n" +
                "               avatar\n" +
                "           }\n" +
                "           videoId\n" +
                "           commentId\n" +
                "           replyUserId\n" +
                "           replyUser{\n" +
                "               id\n" +
                "               fullName\n" +
                "           }\n" +
                "           replyList{\n" +
                "               count\n" +
                "               list(offset:\"\",size:10) {\n" +
                "                   id\n" +
                "                   user{\n" +
                "                       id\n" +
                "                       fullName\n" +
                "                       avatar\n" +
                "                   }\n" +
                "                   videoId\n" +
                "                       commentId\n" +
                "                       text\n" +
                "                       replyUser{\n" +
                "                           id\n" +
                "                           fullName\n" +
                "                       }\n" +
                "                       createTime\n" +
                "               }\n" +
                "           }\n" +
                "           text\n" +
                "           createTime\n" +
                "       }\n" +
                "   }\n" +
                "}";
        // Goes through the Ex helper rather than the plain one. It shares the same endpoint, body
        // shape and single-attempt policy.
        getExDataBaseMethod(context, query, responseListener, errorListener);
    }


    /**
     * Two-step upload. First upToken asks for a key and token for the fixed name a.jpg; then the
     * file at path is pushed with the storage SDK. A failure of the token request goes straight to
     * errListener. On success, succListener receives the token response JSON string, not the SDK's
     * result.
     */
    public static void uploadImage(Context context, String path, Response.Listener<String> succListener, Response.ErrorListener errListener) {
        DataManager.upToken(context, "a.jpg", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A new UploadManager is built on each response. With no Config.UPLOAD_HOST it
                // uses the SDK defaults; otherwise it pins a FixedZone to that single host over
                // plain HTTP.
                UploadManager uploadManager = Config.UPLOAD_HOST == null ? new UploadManager() : new UploadManager(new com.qiniu.android.storage.Configuration.Builder().zone(new com.qiniu.android.common.FixedZone(new String[]{Config.UPLOAD_HOST})).useHttps(false).build());
                // Utils.parseOutData extracts the userMutation part of the response as a JSON
                // string. That string is both parsed here and handed to succListener at the end.
                final String upTokenJson = Utils.parseOutData("userMutation", response);
                Gson gson = new Gson();
                // Gson maps the string onto UpTokenResponse, whose upToken holds the key and token
                // selected in upToken. If the mutation returned no upToken, the next lines
                // dereference a null.
                UpTokenResponse upTokenResponse = gson.fromJson(upTokenJson, UpTokenResponse.class);
                String key = upTokenResponse.upToken.key;
                String token = upTokenResponse.upToken.token;
                // The final null is the upload options argument, so the SDK uses its default
                // options. The complete callback's own key parameter hides the outer key variable.
                uploadManager.put(path, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // Only ResponseInfo.isOK counts as success. Any other outcome, such as a
                        // cancel or an HTTP error, becomes a VolleyError so callers handle both
                        // steps through the same error listener.
                        if (info.isOK()) {
                            // Hands over the token JSON, which includes path, so the caller can
                            // learn where the file was stored.
                            succListener.onResponse(upTokenJson);
                        } else {
                            errListener.onErrorResponse(new VolleyError("qiniu upload Error"));
                        }
                    }
                }, null);
            }
        }, errListener);
    }

    /**
     * Resolves the Uri to a file path with FileUtils.getFilePathByUri and then runs the path-based
     * upload. Both uploads share the same listeners.
     */
    public static void uploadImage(Context context, Uri uri, Response.Listener<String> responseListener,
                                   Response.ErrorListener errorListener) {
        String path = FileUtils.getFilePathByUri(context, uri);
        uploadImage(context, path, responseListener, errorListener);
    }

    /**
     * Copies a POI object into the backend with syncPoiFromAmap and selects back id, amapId and
     * cityName. Most fields go in as escaped strings; location type is the bare enum Point,
     * coordinates is a list literal, and rating and cost are raw numbers.
     */
    public static void syncPoiFromAmap(PoiBean poiBean, Context context, Response.Listener<JSONObject> responseListener,
                                       Response.ErrorListener errorListener) {
        // Each photo is quoted and followed by a comma. For ["p1","p2"] this builds "p1","p2",
        // with a trailing comma that is cut off below.
        StringBuilder quotedPhotos = new StringBuilder();
        for (int i = 0; i < poiBean.photos.size(); i++) {
            quotedPhotos.append("\"").append(escape(poiBean.photos.get(i))).append("\"");
            quotedPhotos.append(",");
        }
        String photosStr = "";
        // Removes only the last character, the trailing comma. An empty photo list leaves the
        // builder empty, photosStr stays "" and the mutation sends photos:[].
        if (quotedPhotos.length() > 0) {
            photosStr = quotedPhotos.toString().substring(0, (quotedPhotos.length() - 1));
        }
        // Arrays.toString on the coordinates gives text such as [120.1, 30.2], which is also a
        // valid GraphQL list literal. Arguments are separated by newlines instead of commas, which
        // GraphQL accepts. rating and cost are printed with Java's toString, so they must hold
        // numeric values.
        String query = "mutation{\n" +
                "  geoMutation{\n" +
                "    syncPoiFromAmap(\n" +
                "      amapId:\"" + escape(poiBean.amapId) + "\"\n" +
                "      location:{\n" +
                "        type:Point\n" +
                "        coordinates:" + Arrays.toString(poiBean.location.coordinates.toArray()) + "\n" +
                "      }\n" +
                "      name:\"" + escape(poiBean.name) + "\"\n" +
                "      address:\"" + escape(poiBean.address) + "\"\n" +
                "      typeCode:\"" + escape(poiBean.typeCode) + "\"\n" +
                "      type:\"" + escape(poiBean.type) + "\"\n" +
                "      tags:\"" + escape(poiBean.tags) + "\"\n" +
                "      telephone:\"" + escape(poiBean.telephone) + "\"\n" +
                "      provinceCode:\"" + escape(poiBean.provinceCode) + "\"\n" +
                "      provinceName:\"" + escape(poiBean.provinceName) + "\"\n" +
                "      cityCode:\"" + escape(poiBean.cityCode) + "\"\n" +
                "      cityName:\"" + escape(poiBean.cityName) + "\"\n" +
                "      districtCode:\"" + escape(poiBean.districtCode) + "\"\n" +
                "      districtName:\"" + escape(poiBean.districtName) + "\"\n" +
                "      rating:" + poiBean.rating + "\n" +
                "      cost:" + poiBean.cost + "\n" +
                "      photos:[" + photosStr + "]\n" +
                "    ){\n" +
                "      id\n" +
                "      amapId\n" +
                "      cityName\n" +
                "    }\n" +
                "  }\n" +
                "}";
        // Plain helper, the same single POST with a 60-second timeout and no retry as the rest.
        getDataBaseMethod(context, query, responseListener, errorListener);
    }


    /**
     * Updates one profile field. field is spliced in unquoted and unescaped as an enum name, while
     * value is escaped into a string. It uses the Ex helper, like addComment.
     */
    public static void modifyUserInfo(String field, String value, Context context, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "  userMutation{\n" +
                "    update(field:" + field + ", value:\"" + escape(value) + "\")\n" +
                "  }\n" +
                "}";
        getExDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Loads the tag cards with their titles, image, order and tagList. It takes no arguments, so
     * the document is constant.
     */
    public static void tagCardList(Context context, Response.Listener<JSONObject> responseListener,
                                   Response.ErrorListener errorListener) {
        String query = "{tagQuery{\n" +
                "               tagCardList{\n" +
                "                   title\n" +
                "                   subTitle\n" +
                "                   image\n" +
                "                   order\n" +
                "                   createTime\n" +
                "                   tagList\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Lists videos matching any or all of the given tags, as the server decides, with offset and
     * size paging. Tags are quoted and placed back to back with no separator, as in addVideo.
     */
    public static void listByTag(Context context, List<String> tagList, String offset, int size, Response.Listener<JSONObject> responseListener,
                                 Response.ErrorListener errorListener) {
        String tagString = "";
        for (int j = 0; j < tagList.size(); j++) {
            tagString += ("\"" + escape(tagList.get(j)) + "\"");
        }
        String query = "{\n" +
                "               videoQuery{\n" +
                "                   listByTag(tagList:[" + tagString + "],offset:\"" + escape(offset) + "\",size:" + size + ") {\n" +
                "                       id\n" +
                "                       path\n" +
                "                       createTime\n" +
                "                       userId\n" +
                "                       title\n" +
                "                       city\n" +
                "                       tagList\n" +
                "                       poiId\n" +
                "                       isBrand\n" +
                "                       commentCount\n" +
                "                       poi{\n" +
                "                           id\n" +
                "                           name\n" +
                "                           address\n" +
                "                       }\n" +
                "                       isFavorite\n" +
                "                       favoriteCount\n" +
                "                       user{\n" +
                "                           id\n" +
                "                           avatar\n" +
                "                           followed\n" +
                "                           fullName  \n" +
                "                       }\n" +
                "                       ad{\n" +
                "                           id\n" +
                "                           name\n" +
                "                           link\n" +
                "                       }\n" +
                "                       videoSize{\n" +
                "                           width\n" +
                "                           height\n" +
                "                       }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Fetches up to 999 tags in one page. This field is paged by page:1 rather than by an offset
     * string, unlike the other lists here.
     */
    public static void tagList(Context context, Response.Listener<JSONObject> responseListener,
                               Response.ErrorListener errorListener) {
        String query = "{\n" +
                "               tagQuery{\n" +
                "                   tagList(name:\"\") {" +
                "                       count\n" +
                "                       list(page:1,size:999) {\n" +
                "                           id\n" +
                "                           name\n" +
                "                           createTime\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Loads the ad card gallery of the HOT type. HOT is a fixed enum literal, and each card
     * carries its ad link and link type.
     */
    public static void adCardList(Context context, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "{\n" +
                "  adCardQuery{\n" +
                "    adCardGallery(type:HOT){\n" +
                "      id\n" +
                "      portalId\n" +
                "      title\n" +
                "      subTitle\n" +
                "      image\n" +
                "      type\n" +
                "      adId\n" +
                "      ad{\n" +
                "        link\n" +
                "        linkType\n" +
                "        id\n" +
                "      }\n" +
                "    }\n" +
                "  }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Lists hot routes with the card fields only. The details of a route come from routeQuery.
     */
    public static void hotRouteList(Context context, Response.Listener<JSONObject> responseListener,
                                    Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   routeQuery{\n" +
                "       hotRouteList{\n" +
                "           id\n" +
                "           portalId\n" +
                "           title\n" +
                "           subTitle\n" +
                "           image\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Loads one route by id, with its detail and the users attached to it, including their
     * qualification.
     */
    public static void routeQuery(String id, Context context, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   routeQuery{\n" +
                "       route(id:\"" + escape(id) + "\"){\n" +
                "           id\n" +
                "           title\n" +
                "           image\n" +
                "           detail\n" +
                "           users{\n" +
                "               id\n" +
                "               avatar\n" +
                "               qualification{\n" +
                "                   name\n" +
                "                   introduction\n" +
                "                   level\n" +
                "               }\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * The version check body comes from RequestStrFormatUtil.getVersionRequest(type).
     * getSplashData embeds the same fragment.
     */
    public static void getVersion(Context context, String type, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "{\n" + RequestStrFormatUtil.getVersionRequest(type) + "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Mutation bindWechat with the escaped code. It returns a scalar, like the other bind
     * mutations.
     */
    public static void bindWechat(Context context, String code, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       bindWechat(code:\"" + escape(code) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Mutation removeVideo with the escaped id. It returns a scalar.
     */
    public static void removeVideo(Context context, String id, Response.Listener<JSONObject> responseListener,
                                   Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   videoMutation{\n" +
                "       removeVideo(id:\"" + escape(id) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * unBindWechat takes no arguments, so neither parentheses nor an escape step are needed.
     */
    public static void unBindWechat(Context context, Response.Listener<JSONObject> responseListener,
                                    Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       unBindWechat" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Sends feedback with content, contact, type and version as escaped strings. Attachments are
     * quoted and placed back to back inside [ ], so an empty list sends attachments:[].
     */
    public static void feedback(Context context, String content, List<String> attachments, String contact, String type, String version, Response.Listener<JSONObject> responseListener,
                                Response.ErrorListener errorListener) {
        String attachmentStr = "";
        for (int i = 0; i < attachments.size(); i++) {
            attachmentStr += ("\"" + escape(attachments.get(i)) + "\"");
        }
        String query = "mutation{\n" +
                "   appMutation{\n" +
                "       feedback(content:\"" + escape(content) + "\",attachments:[" + attachmentStr + "],contact:\"" + escape(contact) + "\",type:\"" + escape(type) + "\",version:\"" + escape(version) + "\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Asks for an upload credential for a log file. type and version are not taken from arguments
     * but from Utils.getDeviceInfo and Utils.getVerName(context). It selects path, key and token,
     * the same shape as upToken.
     */
    public static void appLogUpToken(Context context, String fileName, Response.Listener<JSONObject> responseListener,
                                     Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   appMutation{\n" +
                "       appLogUpToken(type:\"" + escape(Utils.getDeviceInfo()) + "\",version:\"" + escape(Utils.getVerName(context)) + "\",fileName:\"" + escape(fileName) + "\"){\n" +
                "           path\n" +
                "           key\n" +
                "           token\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Pages through the messages exchanged with userId, after offset and limited to size. Each
     * message carries the sender's id and avatar.
     */
    public static void messageList(Context context, String userId, String offset, int size, Response.Listener<JSONObject> responseListener,
                                   Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   messageQuery{\n" +
                "       messageList(userId:\"" + escape(userId) + "\",offset:\"" + escape(offset) + "\",size:" + size + "){\n" +
                "           id\n" +
                "           senderId\n" +
                "           sender{\n" +
                "               id\n" +
                "               avatar\n" +
                "           }\n" +
                "           receiverId\n" +
                "           content\n" +
                "           createTime\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Sends content to the receiver userId and selects the stored message back, so the caller can
     * append it with server ids and timestamps.
     */
    public static void sendMessage(Context context, String userId, String content, Response.Listener<JSONObject> responseListener,
                                   Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   messageMutation{\n" +
                "       sendMessage(receiverId:\"" + escape(userId) + "\",content:\"" + escape(content) + "\"){\n" +
                "           id\n" +
                "           senderId\n" +
                "           sender{\n" +
                "               id\n" +
                "               avatar\n" +
                "           }\n" +
                "           receiverId\n" +
                "           content\n" +
                "           createTime\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Two top-level queries in one document: unread notice counters, and the first 10 message
     * snapshots requested with an empty offset. Their fields match noticeRead and messageSnapshot,
     * so their parsers can be reused.
     */
    public static void getNoticeAndMessage(Context context, Response.Listener<JSONObject> responseListener,
                                           Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   noticeQuery{\n" +
                "       noticeRead{\n" +
                "           id\n" +
                "           userId\n" +
                "           type\n" +
                "           unread\n" +
                "           offsetTime\n" +
                "           noticeTime\n" +
                "       }\n" +
                "   }\n" +
                "   messageQuery{\n" +
                "       messageSnapshot(offset:\"\",size:10){\n" +
                "           id\n" +
                "           contactId\n" +
                "           contact{\n" +
                "               id\n" +
                "               avatar\n" +
                "               fullName\n" +
                "           }\n" +
                "           userId\n" +
                "           content\n" +
                "           unread\n" +
                "           offsetTime\n" +
                "           messageTime\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Pages through conversation snapshots 10 at a time, with offsetTime passed as the offset
     * argument. The page size is fixed here.
     */
    public static void messageSnapshot(Context context, String offsetTime, Response.Listener<JSONObject> responseListener,
                                       Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   messageQuery{\n" +
                "       messageSnapshot(offset:\"" + escape(offsetTime) + "\",size:10){\n" +
                "           id\n" +
                "           contactId\n" +
                "           contact{\n" +
                "               id\n" +
                "               avatar\n" +
                "               fullName\n" +
                "           }\n" +
                "           userId\n" +
                "           content\n" +
                "           unread\n" +
                "           offsetTime\n" +
                "           messageTime\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * The same noticeRead selection that getNoticeAndMessage includes, sent alone.
     */
    public static void noticeRead(Context context, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   noticeQuery{\n" +
                "       noticeRead{\n" +
                "           id\n" +
                "           userId\n" +
                "           type\n" +
                "           unread\n" +
                "           offsetTime\n" +
                "           noticeTime\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * type is spliced in unquoted as an enum value. offsetId is escaped into the offset string,
     * and each page is fixed at 10 notices.
     */
    public static void noticeList(Context context, String type, String offsetId, Response.Listener<JSONObject> responseListener,
                                  Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   noticeQuery{\n" +
                "       noticeList(type:" + type + ",offset:\"" + escape(offsetId) + "\",size:10){\n" +
                "           id\n" +
                "           senderId\n" +
                "           sender{\n" +
                "               id\n" +
                "               avatar\n" +
                "               fullName\n" +
                "           }\n" +
                "           receiverId\n" +
                "           type\n" +
                "           content\n" +
                "           createTime\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Loads one video by id with its poi, author, ad resources and size. These are the fields the
     * list queries select, plus ad linkType and resources.
     */
    public static void video(Context context, String videoId, Response.Listener<JSONObject> responseListener,
                             Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   videoQuery{\n" +
                "       video(id:\"" + escape(videoId) + "\"){\n" +
                "           id\n" +
                "           path\n" +
                "           userId\n" +
                "           title\n" +
                "           city\n" +
                "           poiId\n" +
                "           isBrand\n" +
                "           commentCount\n" +
                "           poi{\n" +
                "               id\n" +
                "               name\n" +
                "               address\n" +
                "           }\n" +
                "           isFavorite\n" +
                "           favoriteCount\n" +
                "           user{\n" +
                "               id\n" +
                "               avatar\n" +
                "               followed\n" +
                "               fullName  \n" +
                "           }\n" +
                "           ad{\n" +
                "               id\n" +
                "               name\n" +
                "               link\n" +
                "               linkType\n" +
                "               resources{\n" +
                "                   ids\n" +
                "                   type\n" +
                "                   extendType\n" +
                "                   extend\n" +
                "               }\n" +
                "           }\n" +
                "           videoSize{\n" +
                "               width\n" +
                "               height\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Searches users by name using the identity argument and returns their profile preview with
     * qualification.
     */
    public static void findUser(Context context, String identity, Response.Listener<JSONObject> responseListener,
                                Response.ErrorListener errorListener) {
        String query = "{\n" +
                "   userQuery{\n" +
                "       findUser(name:\"" + escape(identity) + "\"){\n" +
                "           id\n" +
                "           avatar\n" +
                "           fullName\n" +
                "           introduction\n" +
                "           qualification{\n" +
                "               level\n" +
                "               introduction\n" +
                "           }\n" +
                "       }\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Reports a user and video with free-form content. Attachments and contact are sent as fixed
     * empty values, so no input for them is taken.
     */
    public static void report(Context context, String reportedId, String videoId, String content, Response.Listener<JSONObject> responseListener,
                              Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   appMutation{\n" +
                "       report(reportedId:\"" + escape(reportedId) + "\",videoId:\"" + escape(videoId) + "\",content:\"" + escape(content) + "\",attachments:[],contact:\"\")" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * Mutation upsertBlackList with the escaped userId. Its result is a scalar; block lists are
     * read back through the login and authMobile selections.
     */
    public static void upsertBlackList(Context context, String userId, Response.Listener<JSONObject> responseListener,
                                       Response.ErrorListener errorListener) {
        String query = "mutation{\n" +
                "   userMutation{\n" +
                "       upsertBlackList(userId:\"" + escape(userId) + "\")\n" +
                "   }\n" +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }

    /**
     * The ad list body comes from RequestStrFormatUtil.getAdListRequest(type, size); this method
     * only wraps it in braces.
     */
    public static void adList(Context context, String type, int size, Response.Listener<JSONObject> responseListener,
                              Response.ErrorListener errorListener) {
        String queryStr = "{\n" +
                RequestStrFormatUtil.getAdListRequest(type, size) +
                "}";
        getDataBaseMethod(context, queryStr, responseListener, errorListener);
    }

    /**
     * Sends four fragments in one document: version, home feed, viewer and ad list. A single POST
     * returns everything the splash screen needs. Each fragment sits on its own line inside one
     * top-level selection, so the fragments must not repeat a top-level field name unless they use
     * aliases.
     */
    public static void getSplashData(Context context, String type, int feedSize, String adType, int adSize, Response.Listener<JSONObject> responseListener,
                            Response.ErrorListener errorListener){
        String queryStr = "{\n" +
                RequestStrFormatUtil.getVersionRequest(type) +
                "\n" + RequestStrFormatUtil.getAggregateRequest(feedSize) +
                "\n" + RequestStrFormatUtil.getViewerRequest() +
                "\n" + RequestStrFormatUtil.getAdListRequest(adType, adSize) +
                "}";
        getDataBaseMethod(context, queryStr, responseListener, errorListener);
    }

    /**
     * The music list body comes from RequestStrFormatUtil.getMusicListRequest(type, page), which
     * is paged by page number. The tracks themselves are fetched later through downloadMusic.
     */
    public static void musicList(Context context, int type, int page, Response.Listener<JSONObject> responseListener,
                                 Response.ErrorListener errorListener) {
        String query = "{\n" +
                RequestStrFormatUtil.getMusicListRequest(type, page) +
                "}";
        getDataBaseMethod(context, query, responseListener, errorListener);
    }
}

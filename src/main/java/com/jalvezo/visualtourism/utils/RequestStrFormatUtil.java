/*
 * Each method returns a fixed multi-line selection with its arguments spliced in. String arguments
 * pass through escape, so a quote or backslash in them stays inside the quoted argument. Int
 * arguments are concatenated as decimal digits. No state is kept, so the methods can be called in
 * any order, and each call builds a new string.
 */
package com.jalvezo.visualtourism.utils;

import org.json.JSONObject;

/**
 * Query texts shared by several DataManager requests. Each is a root selection without outer
 * braces; DataManager wraps it in { }.
 */
public class RequestStrFormatUtil {

    /** Same escaping as DataManager: a JSON string literal without its outer quotes. */
    private static String escape(Object value) {
        // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
        // control characters; String.valueOf turns a null into the text null, so no exception is
        // thrown. Example: a"b becomes "a\"b" here.
        String quoted = JSONObject.quote(String.valueOf(value));
        // Cutting the first and last characters removes only the added outer quotes, so the result
        // fits inside the query's own quotes: "a\"b" becomes a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * The nested blackList and reverseBlackList each ask for offset "" and size 999, so up to 999
     * entries arrive in one page, with no paging by the caller.
     */
    public static String getViewerRequest() {
        return "userQuery{\n" +
                "   viewer{\n" +
                "       id fullName avatar gender introduction birthday position hasPassword\n" +
                "       identityList{ name type isVerified extendName }\n" +
                "       createTime updateTime offset followed favoriteCount\n" +
                "       qualification{ level name introduction portalName portal{ webSite contact } tags }\n" +
                "       blackList{ count list(offset:\"\",size:999){ id fullName avatar qualification{ level } } }\n" +
                "       reverseBlackList{ count list(offset:\"\",size:999){ id fullName avatar } }\n" +
                "   }\n" +
                "}";
    }

    /**
     * userId is escaped, so a null id is sent as the text null inside the quotes rather than
     * failing here; geoList uses the same single 999-entry page.
     */
    public static String getUserInfoByIdRequest(String userId) {
        return "userQuery{\n" +
                "   user(id:\"" + escape(userId) + "\"){\n" +
                "       id fullName avatar gender introduction birthday position followed favoriteCount createTime\n" +
                "       qualification{ level name introduction portalName portal{ webSite contact } tags }\n" +
                "       followingList{ count } followerList{ count } videoList{ count }\n" +
                "       geoList{ count list(offset:\"\",size:999){ id type poi{ id } } }\n" +
                "   }\n" +
                "}";
    }

    /**
     * size is inserted unchecked, so zero or a negative number goes into the query exactly as
     * given.
     */
    public static String getAggregateRequest(int size) {
        return "videoQuery{\n" +
                "   aggregate(size:" + size + "){\n" +
                "       id createTime path userId title city tagList poiId isBrand commentCount enabled\n" +
                "       poi{ id name address } isFavorite favoriteCount user{ id avatar followed fullName }\n" +
                "       ad{ id name link linkType resources{ ids type extendType extend } }\n" +
                "       videoSize{ width height }\n" +
                "   }\n" +
                "}";
    }

    /**
     * type is escaped before it is placed inside the quoted argument.
     */
    public static String getVersionRequest(String type) {
        return "appVersionQuery{\n" +
                "   getVersion(type:\"" + escape(type) + "\"){ version description path }\n" +
                "}";
    }

    /**
     * type is escaped and quoted, while size is written unquoted as a number.
     */
    public static String getAdListRequest(String type, int size) {
        return "adQuery{\n" +
                "   adList(type:\"" + escape(type) + "\", size:" + size + "){\n" +
                "       id name link linkType noLimitTime startTime endTime status\n" +
                "       resources{ type ids paths extendType extend }\n" +
                "   }\n" +
                "}";
    }

    /** The first int is the music type (tab), the second the 1-based page of 10. */
    public static String getMusicListRequest(int type, int page) {
        // page is inserted unchecked; page 2 covers items 11 to 20, and a page of 0 or less is
        // sent as written.
        return "appQuery{\n" +
                "   musicList(type:" + type + ", page:" + page + ", size:10){ count list{ id name path length } }\n" +
                "}";
    }
}

/*
 * Each persisted cookie is one SharedPreferences entry keyed name|domain|path, holding JSON with
 * its URI, its attributes and an absolute expiry in milliseconds. The constructor reloads live
 * entries into memory and deletes expired or unreadable ones. add, remove and removeAll write both
 * stores, while the get methods read memory only.
 */
package com.jalvezo.visualtourism.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * The app's cookie jar. Cookies are held in memory as CookieManager holds them; those with a
 * lifetime (Max-Age) are also kept in the app's SharedPreferences until they expire, so the login
 * session outlives the process. A cookie that ends (Max-Age=0, as at logout) is dropped from both.
 */
public class PrefsCookieStore implements CookieStore {
    private final CookieStore memory = new CookieManager().getCookieStore();
    private final SharedPreferences sp;

    public PrefsCookieStore(Context context) {
        sp = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            try {
                JSONObject o = new JSONObject((String) entry.getValue());
                // Remaining lifetime in seconds. Example: a cookie saved with Max-Age 3600 and
                // reloaded 600 s later gets left = 3000 and is restored with Max-Age 3000.
                long left = (o.getLong("expires") - System.currentTimeMillis()) / 1000;
                if (left <= 0) {
                    sp.edit().remove(entry.getKey()).apply();
                    continue;
                }
                HttpCookie cookie = new HttpCookie(o.getString("name"), o.getString("value"));
                cookie.setDomain(o.optString("domain", null));
                cookie.setPath(o.optString("path", null));
                cookie.setHttpOnly(o.optBoolean("httpOnly"));
                cookie.setSecure(o.optBoolean("secure"));
                // The version is not stored, so every restored cookie is version 0.
                cookie.setVersion(0);
                cookie.setMaxAge(left);
                // Re-added under the URI recorded when it was saved.
                memory.add(new URI(o.getString("uri")), cookie);
            } catch (JSONException | URISyntaxException e) {
                sp.edit().remove(entry.getKey()).apply();
            }
        }
    }

    /**
     * Cookies with the same name, domain and path share one entry, so a later one replaces the
     * earlier. A null domain or path appears as "null" in the key.
     */
    private static String key(HttpCookie cookie) {
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        // Max-Age 0 ends the cookie, and a session cookie keeps HttpCookie's default of -1 and
        // stays in memory only. In both cases any saved copy is removed.
        if (cookie.getMaxAge() <= 0) {
            sp.edit().remove(key(cookie)).apply();
            return;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("uri", uri.toString());
            o.put("name", cookie.getName());
            o.put("value", cookie.getValue());
            o.put("domain", cookie.getDomain());
            o.put("path", cookie.getPath());
            o.put("httpOnly", cookie.isHttpOnly());
            o.put("secure", cookie.getSecure());
            // Max-Age in seconds becomes an absolute time in milliseconds, so 3600 gives now +
            // 3,600,000.
            o.put("expires", System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            sp.edit().putString(key(cookie), o.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        sp.edit().remove(key(cookie)).apply();
        return memory.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        // Wipes every saved entry in the "cookies" preferences as well as the memory store.
        sp.edit().clear().apply();
        return memory.removeAll();
    }
}

// Stand-in for OkGo 3 (com.lzy.okgo.cookie.store.DBCookieStore): cookies kept in SharedPreferences,
// so they outlive the process until they expire.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore implements CookieStore {

    private static final String PREFS = "okgo_cookie_store";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public DBCookieStore(Context context) {
        // This stub keeps each cookie in SharedPreferences under its own key, whereas OkGo's
        // DBCookieStore keeps them in its SQLite database.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path() + (cookie.hostOnly() ? "|host" : "");
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : newCookies) {
            String key = key(cookie);
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                editor.putString(key, encode(cookie));
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            Cookie cookie = entry.getValue();
            if (cookie.expiresAt() < now) {
                it.remove();
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        editor.apply();
        return result;
    }

    private static String encode(Cookie cookie) {
        try {
            return new JSONObject()
                    .put("name", cookie.name())
                    .put("value", cookie.value())
                    .put("expiresAt", cookie.expiresAt())
                    .put("persistent", cookie.persistent())
                    .put("domain", cookie.domain())
                    .put("hostOnly", cookie.hostOnly())
                    .put("path", cookie.path())
                    .put("secure", cookie.secure())
                    .put("httpOnly", cookie.httpOnly())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(o.getString("name"))
                    .value(o.getString("value"))
                    .path(o.getString("path"));
            if (o.getBoolean("persistent")) {
                builder.expiresAt(o.getLong("expiresAt"));
            }
            if (o.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(o.getString("domain"));
            } else {
                builder.domain(o.getString("domain"));
            }
            if (o.getBoolean("secure")) {
                builder.secure();
            }
            if (o.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }
}

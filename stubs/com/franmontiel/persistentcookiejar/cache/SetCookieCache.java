// Stand-in for PersistentCookieJar's SetCookieCache: one cookie per name, domain and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements CookieCache {
    private final Map<String, Cookie> mCookies = new LinkedHashMap<>();

    private static String key(Cookie cookie) {
        // Unlike the library, ignores hostOnly: cookies differing only in it replace each other.
        return (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public void addAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            mCookies.put(key(cookie), cookie);
        }
    }

    @Override
    public void clear() {
        mCookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return mCookies.values().iterator();
    }
}

/*
 * Stores a response's cookies through the persistent cookie jar, then reloads the cookies the jar
 * would send to the same URL and logs the loaded list, the received list and the URL whenever any
 * received cookie is missing from that reload.
 */
package com.dravibex.iwop.net;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.utils.LoggerFile;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieJarExt extends PersistentCookieJar {
    public PersistentCookieJarExt(CookieCache cache, CookiePersistor persistor) {
        super(cache, persistor);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        super.saveFromResponse(url, cookies);
        List<Cookie> cachedCookies = loadForRequest(url);
        // This check runs after the save, so it compares the jar's state after storing against the
        // cookies just received.
        if(!cachedCookies.containsAll(cookies)){
            Logger.i(1,"cookieChanged");
            LoggerFile.i("cookieJar", "cookieChanged,old:" + cachedCookies.toString());
            LoggerFile.i("cookieJar", "cookieChanged,new:" + cookies.toString());
            LoggerFile.i("cookieJar", "cookieChanged,url:" + url.toString());
        }
    }
}

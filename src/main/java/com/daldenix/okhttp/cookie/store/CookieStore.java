package com.daldenix.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie容器
 */
public interface CookieStore {

    /**
     * 保存url对应所有cookie
     */
    void add(HttpUrl url, List<Cookie> cookies);

    /**
     * 加载url所有的cookie
     */
    List<Cookie> get(HttpUrl url);

    /**
     * 获取当前所有保存的cookie
     */
    List<Cookie> getCookies();

    /**
     * 移除url对应的指定cookie
     */
    boolean remove(HttpUrl url, Cookie cookie);

    /**
     * 移除所有的cookie
     */
    boolean removeAll();

}

/*
 * Implemented by whatever can hand out the CookieStore that saves and loads cookies for each URL.
 */
package com.daldenix.okhttp.cookie.store;

/**
 * <p>描述：提供CookieStore</p>
 */
public interface HasCookieStore {
    CookieStore getCookieStore();
}

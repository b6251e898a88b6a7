/*
 * Process-wide registry of NewPageFragment instances keyed by page name, created lazily with
 * double-checked locking. Lookups treat a null or empty key as "default", and registration keeps
 * only the first fragment stored for each key.
 */
package com.dravibex.iwop.general;

import android.support.v4.util.ArrayMap;

import com.dravibex.iwop.fragment.NewPageFragment;

import java.util.Map;

public class WebViewManager {

    private static WebViewManager mInstance = null;
    private WebViewManager() {}

    private Map<String,NewPageFragment> mWebVMap = null;

    public static WebViewManager getInstance() {
        if (mInstance == null) {
            synchronized (WebViewManager.class) {
                if (mInstance == null) {
                    mInstance = new WebViewManager();
                    mInstance.mWebVMap = new ArrayMap<>();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns a new, unregistered fragment when the key is absent, so callers must pass it to
     * setWebPageView to reuse it later.
     */
    public NewPageFragment getWebPageView(String pageKey) {
        if (pageKey == null || pageKey.length() == 0)
            pageKey = "default";

        if (mWebVMap.get(pageKey) != null) {
            return mWebVMap.get(pageKey);
        } else {
            return new NewPageFragment();
        }
    }

    public Boolean canFindWebPageView(String pageKey) {
        Boolean isExist = false;

        if (pageKey == null || pageKey.length() == 0)
            pageKey = "default";

        if (mWebVMap.get(pageKey) != null)
            isExist = true;

        return isExist;
    }

    /**
     * Returns the live map, so changes made through it change the registry.
     */
    public Map<String,NewPageFragment> getAllPageView() {
        return mWebVMap;
    }

    public void removeAllPageView() {
       mWebVMap.clear();
    }

    /**
     * Unlike the lookups, an empty key is ignored rather than mapped to "default", and a null key
     * fails on length().
     */
    public void setWebPageView(String pageKey,NewPageFragment pageView) {
        if (mWebVMap == null)
            return;

        if (pageKey.length() > 0 && mWebVMap.get(pageKey) == null) {
            mWebVMap.put(pageKey,pageView);
        }
    }
}

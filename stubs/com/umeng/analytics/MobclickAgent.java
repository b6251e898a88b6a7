// Stand-in for the Umeng analytics SDK (not served): nothing is collected here.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
    }
}

// Stand-in for the Umeng push SDK: this device's push tags, kept in memory.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    private final Set<String> mTags = new LinkedHashSet<>();

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> result);
    }

    public void addTags(TCallBack callback, String... tags) {
        synchronized (mTags) {
            Collections.addAll(mTags, tags);
        }
        // Reports success every time, at once and on the caller's thread, whereas Umeng's SDK
        // sends tag changes to its server and can report failure.
        callback.onMessage(true, new ITagManager.Result());
    }

    public void deleteTags(TCallBack callback, String... tags) {
        synchronized (mTags) {
            mTags.removeAll(Arrays.asList(tags));
        }
        callback.onMessage(true, new ITagManager.Result());
    }

    /** A new list each call: the caller may change it. */
    public void getTags(TagListCallBack callback) {
        List<String> tags;
        synchronized (mTags) {
            tags = new ArrayList<>(mTags);
        }
        callback.onMessage(true, tags);
    }
}

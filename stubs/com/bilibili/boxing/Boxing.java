// Stand-in for the bilibili boxing library: sets the picker's config and builds and starts the
// intent of a picker or viewer; getResult reads the chosen media from its result.
package com.bilibili.boxing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public class Boxing {
    public static final String EXTRA_SELECTED_MEDIA = "com.bilibili.boxing.Boxing.selected_media";
    public static final String EXTRA_ALBUM_ID = "com.bilibili.boxing.Boxing.album_id";
    public static final String EXTRA_START_POS = "com.bilibili.boxing.Boxing.start_pos";
    private Intent mIntent;

    public static Boxing of(BoxingConfig config) {
        BoxingManager.getInstance().setBoxingConfig(config);
        return new Boxing();
    }

    /** For the viewers: a plain preview config. */
    public static Boxing get() {
        // This always replaces the shared config, while the library's get keeps one already set.
        return of(new BoxingConfig(BoxingConfig.Mode.MULTI_IMG));
    }

    public static ArrayList<BaseMedia> getResult(Intent data) {
        return data == null ? null : data.<BaseMedia>getParcelableArrayListExtra(EXTRA_SELECTED_MEDIA);
    }

    public Boxing withIntent(Context context, Class<?> cls) {
        return withIntent(context, cls, null, 0);
    }

    public Boxing withIntent(Context context, Class<?> cls, ArrayList<? extends BaseMedia> selected) {
        return withIntent(context, cls, selected, 0);
    }

    public Boxing withIntent(Context context, Class<?> cls, ArrayList<? extends BaseMedia> selected, int startPos) {
        mIntent = new Intent(context, cls);
        if (selected != null) {
            mIntent.putParcelableArrayListExtra(EXTRA_SELECTED_MEDIA, selected);
        }
        mIntent.putExtra(EXTRA_START_POS, startPos);
        return this;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(mIntent, requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(mIntent, requestCode);
    }
}

// Stand-in for the bilibili boxing library (the app's fork, whose finish also passes the "original
// image" choice): a picker activity hosting the picker fragment that onCreateBoxingView gives.
package com.bilibili.boxing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsBoxingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment transaction runs after onCreate, once the subclass has set its layout.
        ArrayList<BaseMedia> selected = getIntent().getParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA);
        // Unlike the library, the returned fragment is given no presenter or config here.
        onCreateBoxingView(selected != null ? selected : new ArrayList<BaseMedia>());
    }

    public BoxingConfig getBoxingConfig() {
        return BoxingManager.getInstance().getBoxingConfig();
    }

    public abstract AbsBoxingViewFragment onCreateBoxingView(ArrayList<BaseMedia> medias);

    public abstract void onBoxingFinish(Intent intent, List<BaseMedia> medias);

    /** Called by the picker fragment; the intent carries the medias under Boxing.EXTRA_SELECTED_MEDIA. */
    public abstract void onBoxingFinish(Intent intent, List<BaseMedia> medias, boolean isOriginal);
}

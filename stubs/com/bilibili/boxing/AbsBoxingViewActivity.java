// Stand-in for the bilibili boxing library: a viewer activity over the media list it is started with.
package com.bilibili.boxing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsBoxingViewActivity extends AppCompatActivity {
    private ArrayList<BaseMedia> mSelectedImages;
    private String mAlbumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (state != null) {
            mSelectedImages = state.getParcelableArrayList(Boxing.EXTRA_SELECTED_MEDIA);
            mAlbumId = state.getString(Boxing.EXTRA_ALBUM_ID);
        }
        if (mSelectedImages == null) {
            mSelectedImages = new ArrayList<>();
        }
    }

    public ArrayList<BaseMedia> getSelectedImages() {
        return mSelectedImages;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public int getStartPos() {
        return getIntent().getIntExtra(Boxing.EXTRA_START_POS, 0);
    }

    public int getMaxCount() {
        // A null config throws here, while the library's activity falls back to its default count.
        return BoxingManager.getInstance().getBoxingConfig().getMaxCount();
    }

    /** Hands the page to showMedia on the main thread. */
    public void loadMedias(int page, String albumId) {
        BoxingManager.getInstance().loadMedia(getContentResolver(), page, albumId, this::showMedia);
    }

    /** Marks each media of all as selected or not, by whether selected holds it. */
    public void checkSelectedMedia(List<BaseMedia> all, List<BaseMedia> selected) {
        for (BaseMedia media : all) {
            media.setSelected(selected.contains(media));
        }
    }

    public abstract void startLoading();

    public void showMedia(List<BaseMedia> medias, int totalCount) {
    }
}

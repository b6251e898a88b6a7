// Stand-in for the bilibili boxing library: the picker fragment's base, holding the media chosen so far.
package com.bilibili.boxing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public abstract class AbsBoxingViewFragment extends Fragment {

    public AbsBoxingViewFragment setSelectedBundle(ArrayList<BaseMedia> selected) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(Boxing.EXTRA_SELECTED_MEDIA, selected);
        setArguments(args);
        return this;
    }

    protected ArrayList<BaseMedia> getSelectedBundle() {
        ArrayList<BaseMedia> selected = getArguments() == null ? null
                : getArguments().<BaseMedia>getParcelableArrayList(Boxing.EXTRA_SELECTED_MEDIA);
        return selected != null ? selected : new ArrayList<BaseMedia>();
    }

    /** Returns the choice through the hosting AbsBoxingActivity. */
    protected void onFinish(ArrayList<BaseMedia> medias, boolean isOriginal) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA, medias);
        ((AbsBoxingActivity) getActivity()).onBoxingFinish(intent, medias, isOriginal);
    }
}

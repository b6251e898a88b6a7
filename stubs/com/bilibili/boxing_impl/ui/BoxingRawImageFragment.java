// Stand-in for the bilibili boxing-impl library: one page of the viewer, the media at full size.
package com.bilibili.boxing_impl.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.R;

public class BoxingRawImageFragment extends Fragment {
    private static final String KEY_MEDIA = "media";

    public static BoxingRawImageFragment newInstance(BaseMedia media) {
        BoxingRawImageFragment fragment = new BoxingRawImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_MEDIA, media);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.boxing_raw_image_fragment, container, false);
        BaseMedia media = getArguments().getParcelable(KEY_MEDIA);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        BoxingMediaLoader.getInstance().displayRaw((ImageView) view.findViewById(R.id.image_item), media.getPath(),
                dm.widthPixels, dm.heightPixels, new IBoxingCallback() {
                    @Override
                    public void onSuccess() {
                        view.findViewById(R.id.image_loading).setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        view.findViewById(R.id.image_loading).setVisibility(View.GONE);
                    }
                });
        return view;
    }
}

// Stand-in for the bilibili boxing-impl library: the picker. A grid of the device's media as the
// config's mode asks; in single-image mode a tap picks (and crops, when the config has a crop
// option and the app has set a cropper), otherwise a tap selects or unselects, "预览" shows the
// choice in BoxingViewActivity and "确定" returns it, with the "原图" (original image) choice.
package com.bilibili.boxing_impl.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bilibili.boxing.AbsBoxingViewFragment;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;
import com.bilibili.boxing_impl.BoxingResHelper;
import com.bilibili.boxing_impl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoxingViewFragment extends AbsBoxingViewFragment {
    private static final int REQUEST_PREVIEW = 9087;
    private static final int REQUEST_CROP = 9088;
    private final ArrayList<BaseMedia> mMedias = new ArrayList<>();
    private ArrayList<BaseMedia> mSelected;
    private BoxingConfig mConfig;
    private boolean mSingle;
    private int mPage;
    private MediaAdapter mAdapter;
    private View mLoading;
    private View mEmpty;
    private Button mPreviewBtn;
    private Button mOkBtn;
    private CheckBox mOriginal;

    public static BoxingViewFragment newInstance() {
        return new BoxingViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.boxing_fragment, container, false);
        mMedias.clear();
        mPage = 0;
        mConfig = BoxingManager.getInstance().getBoxingConfig();
        mSingle = mConfig.getMode() == BoxingConfig.Mode.SINGLE_IMG;
        mSelected = getSelectedBundle();
        mLoading = view.findViewById(R.id.loading);
        mEmpty = view.findViewById(R.id.empty_txt);
        mPreviewBtn = (Button) view.findViewById(R.id.choose_preview_btn);
        mOkBtn = (Button) view.findViewById(R.id.choose_ok_btn);
        mOriginal = (CheckBox) view.findViewById(R.id.original_cb);
        view.findViewById(R.id.multi_picker_layout).setVisibility(mSingle ? View.GONE : View.VISIBLE);
        mOriginal.setVisibility(mConfig.getMode() == BoxingConfig.Mode.VIDEO ? View.GONE : View.VISIBLE);
        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfig.withViewer(BoxingConfig.ViewMode.EDIT);
                Intent intent = new Intent(getActivity(), BoxingViewActivity.class)
                        .putParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA, mSelected);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish(mSelected, mOriginal.isChecked());
            }
        });
        // The grid has no camera cell even when the config asks for a camera, unlike the library's
        // picker, which puts a camera cell first and starts the camera from it.
        GridView grid = (GridView) view.findViewById(R.id.media_grid);
        mAdapter = new MediaAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onMediaClick(mMedias.get(position));
            }
        });
        updateButtons();
        loadPage();
        return view;
    }

    private void loadPage() {
        // Every page is fetched in turn from the whole media store (the album id is null) without
        // waiting for any scrolling, unlike the library's picker, which loads the next page as the
        // grid nears its end and lets the user switch albums.
        BoxingManager.getInstance().loadMedia(getActivity().getContentResolver(), mPage, null, new BoxingManager.MediaCallback() {
            @Override
            public void onMedias(List<BaseMedia> medias, int totalCount) {
                if (getView() == null) {
                    return;
                }
                mMedias.addAll(medias);
                mAdapter.notifyDataSetChanged();
                if (!medias.isEmpty() && mMedias.size() < totalCount) {
                    mPage++;
                    loadPage();
                    return;
                }
                mLoading.setVisibility(View.GONE);
                mEmpty.setVisibility(mMedias.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void onMediaClick(BaseMedia media) {
        boolean selected = mSelected.contains(media);
        if (!selected && media instanceof ImageMedia && ((ImageMedia) media).isGifOverSize()) {
            Toast.makeText(getActivity(), R.string.boxing_gif_too_big, Toast.LENGTH_SHORT).show();
        } else if (mSingle) {
            IBoxingCrop crop = BoxingCrop.getInstance().getCrop();
            if (mConfig.getCropOption() != null && crop != null) {
                crop.onStartCrop(getActivity(), this, mConfig.getCropOption(), media.getPath(), REQUEST_CROP);
            } else {
                onFinish(new ArrayList<>(Collections.singletonList(media)), false);
            }
        } else if (selected) {
            mSelected.remove(media);
        } else if (mSelected.size() >= mConfig.getMaxCount()) {
            Toast.makeText(getActivity(), getString(R.string.boxing_max_image_over_fmt, mConfig.getMaxCount()), Toast.LENGTH_SHORT).show();
        } else {
            mSelected.add(media);
        }
        mAdapter.notifyDataSetChanged();
        updateButtons();
    }

    private void updateButtons() {
        mOkBtn.setText(getString(R.string.boxing_image_preview_ok_fmt,
                String.valueOf(mSelected.size()), String.valueOf(mConfig.getMaxCount())));
        mOkBtn.setEnabled(!mSelected.isEmpty());
        mPreviewBtn.setEnabled(!mSelected.isEmpty());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CROP) {
            Uri uri = BoxingCrop.getInstance().getCrop().onCropFinish(resultCode, data);
            if (uri != null) {
                onFinish(new ArrayList<BaseMedia>(Collections.singletonList(new ImageMedia("", uri.getPath()))), false);
            }
        } else if (requestCode == REQUEST_PREVIEW && data != null) {
            ArrayList<BaseMedia> result = new ArrayList<>(Boxing.getResult(data));
            mSelected.clear();
            mSelected.addAll(result);
            if (data.getBooleanExtra(BoxingViewActivity.EXTRA_TYPE_BACK, true)) {
                mAdapter.notifyDataSetChanged();
                updateButtons();
            } else {
                onFinish(mSelected, mOriginal.isChecked());
            }
        }
    }

    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMedias.size();
        }

        @Override
        public Object getItem(int position) {
            return mMedias.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.boxing_grid_item, parent, false);
            }
            int size = parent.getWidth() / 3;
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            BaseMedia media = mMedias.get(position);
            ImageView thumb = (ImageView) view.findViewById(R.id.media_thumb);
            thumb.setImageResource(R.drawable.ic_boxing_default_image);
            BoxingMediaLoader.getInstance().displayThumbnail(thumb,
                    media instanceof ImageMedia ? ((ImageMedia) media).getThumbnailPath() : media.getPath(), size, size);
            view.findViewById(R.id.media_video).setVisibility(media instanceof VideoMedia ? View.VISIBLE : View.GONE);
            ImageView check = (ImageView) view.findViewById(R.id.media_check);
            check.setVisibility(mSingle ? View.GONE : View.VISIBLE);
            check.setImageResource(mSelected.contains(media)
                    ? BoxingResHelper.getMediaCheckedRes() : BoxingResHelper.getMediaUncheckedRes());
            return view;
        }
    }
}

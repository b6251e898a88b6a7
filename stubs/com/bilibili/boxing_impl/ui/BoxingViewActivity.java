// Stand-in for the bilibili boxing-impl library: the viewer. It pages through the media it is
// started with; in edit mode a menu check adds or removes the shown one and OK returns the choice.
// Every close returns RESULT_OK with the choice, EXTRA_TYPE_BACK and the callbackId it was given.
package com.bilibili.boxing_impl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bilibili.boxing.AbsBoxingViewActivity;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing_impl.BoxingDefine;
import com.bilibili.boxing_impl.BoxingResHelper;
import com.bilibili.boxing_impl.R;

import java.util.ArrayList;

public class BoxingViewActivity extends AbsBoxingViewActivity {
    public static final String EXTRA_TYPE_BACK = "com.bilibili.boxing_impl.ui.BoxingViewActivity.type_back";
    private ArrayList<BaseMedia> mMedias;
    private ArrayList<BaseMedia> mSelectedImages;
    private boolean mNeedEdit;
    private ViewPager mPager;
    private Button mOkBtn;
    private MenuItem mSelectedMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boxing_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.nav_top_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSelectedImages = getSelectedImages();
        mMedias = new ArrayList<>(mSelectedImages);
        mNeedEdit = BoxingManager.getInstance().getBoxingConfig().isNeedEdit();
        checkSelectedMedia(mMedias, mSelectedImages);
        mOkBtn = (Button) findViewById(R.id.image_items_ok);
        mOkBtn.setVisibility(mNeedEdit ? View.VISIBLE : View.GONE);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
                invalidateOptionsMenu();
            }
        });
        startLoading();
    }

    @Override
    public void startLoading() {
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return BoxingRawImageFragment.newInstance(mMedias.get(position));
            }

            @Override
            public int getCount() {
                return mMedias.size();
            }
        });
        mPager.setCurrentItem(getStartPos(), false);
        updateTitle();
        updateOkButton();
    }

    private void updateTitle() {
        getSupportActionBar().setTitle(getString(R.string.boxing_image_preview_title_fmt,
                String.valueOf(mPager.getCurrentItem() + 1), String.valueOf(mMedias.size())));
    }

    private void updateOkButton() {
        mOkBtn.setText(getString(R.string.boxing_image_preview_ok_fmt,
                String.valueOf(mSelectedImages.size()), String.valueOf(getMaxCount())));
        mOkBtn.setEnabled(!mSelectedImages.isEmpty());
    }

    private BaseMedia currentMedia() {
        return mMedias.isEmpty() ? null : mMedias.get(mPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNeedEdit || currentMedia() == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.activity_boxing_image_viewer, menu);
        mSelectedMenuItem = menu.findItem(R.id.menu_image_item_selected);
        mSelectedMenuItem.setIcon(currentMedia().isSelected()
                ? BoxingResHelper.getMediaCheckedRes() : BoxingResHelper.getMediaUncheckedRes());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BaseMedia media = currentMedia();
        if (item.getItemId() != R.id.menu_image_item_selected || media == null) {
            return super.onOptionsItemSelected(item);
        }
        if (media.isSelected()) {
            mSelectedImages.remove(media);
        } else if (mSelectedImages.size() >= getMaxCount()) {
            Toast.makeText(this, getString(R.string.boxing_max_image_over_fmt, getMaxCount()), Toast.LENGTH_SHORT).show();
            return true;
        } else if (media instanceof ImageMedia && ((ImageMedia) media).isGifOverSize()) {
            Toast.makeText(this, R.string.boxing_gif_too_big, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            mSelectedImages.add(media);
        }
        media.setSelected(!media.isSelected());
        mSelectedMenuItem.setIcon(media.isSelected()
                ? BoxingResHelper.getMediaCheckedRes() : BoxingResHelper.getMediaUncheckedRes());
        updateOkButton();
        return true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult(true);
    }

    private void finishWithResult(boolean isBack) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA, mSelectedImages);
        intent.putExtra(EXTRA_TYPE_BACK, isBack);
        intent.putExtra(BoxingDefine.KEY_CALLBACK_ID, getIntent().getStringExtra(BoxingDefine.KEY_CALLBACK_ID));
        BoxingManager.getInstance().getBoxingConfig().withViewer(BoxingConfig.ViewMode.PREVIEW);
        setResult(RESULT_OK, intent);
        finish();
    }
}

/*
 * Hosts the media picker fragment and returns the picked media to the caller as an activity
 * result. onCreate reads a callback id and a params string from the launching intent. Both finish
 * callbacks copy those two values into the result intent, so the caller can match a result to its
 * request. The picker fragment is looked up by tag before one is created, so a fragment restored
 * after the activity is recreated is reused instead of being added a second time.
 */
package com.bilibili.boxing_impl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bilibili.boxing.AbsBoxingActivity;
import com.bilibili.boxing.AbsBoxingViewFragment;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker activity that returns the callback id and params with its result.
 */
public class BoxingPreviewActivity extends AbsBoxingActivity {
    /**
     * Extra key that is read from the launching intent and written back into the result intent.
     */
    public static final String KEY_PARAMS = "params";
    public static final String KEY_CALLBACK_ID = "callbackId";
    private BoxingViewFragment mPickerFragment;
    private String mCallbackId;
    private String mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are built so that both finish callbacks can echo them. If the
        // extra is absent the value is null, and null is put back into the result.
        mCallbackId = getIntent().getStringExtra(KEY_CALLBACK_ID);
        mParams = getIntent().getStringExtra(KEY_PARAMS);
        setContentView(R.layout.activity_boxing);
        createToolbar();
        setTitleTxt(getBoxingConfig());
    }

    @Override
    public AbsBoxingViewFragment onCreateBoxingView(ArrayList<BaseMedia> medias) {
        // The tag must match the one given to replace below. If they differ, a second fragment is
        // added after recreation.
        mPickerFragment = (BoxingViewFragment) getSupportFragmentManager().findFragmentByTag("BoxingViewFragment");
        if (mPickerFragment == null) {
            mPickerFragment = (BoxingViewFragment) BoxingViewFragment.newInstance().setSelectedBundle(medias);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, mPickerFragment,
                    "BoxingViewFragment").commit();
        }
        return mPickerFragment;
    }

    private void createToolbar() {
        Toolbar naviTop = (Toolbar) findViewById(R.id.nav_top_bar);
        setSupportActionBar(naviTop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Makes the toolbar's navigation arrow behave like the system back key.
        naviTop.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setTitleTxt(BoxingConfig boxingConfig) {
    }

    @Override
    public void onBoxingFinish(Intent intent, List<BaseMedia> medias) {
        intent.putExtra(KEY_CALLBACK_ID, mCallbackId);
        intent.putExtra(KEY_PARAMS, mParams);
        // A null or empty selection reports RESULT_CANCELED, but the extras are still attached.
        // For example, 0 items gives canceled and 2 items gives OK.
        setResult(medias == null || medias.size() == 0 ? RESULT_CANCELED : RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBoxingFinish(Intent intent, List<BaseMedia> medias, boolean boo) {
        intent.putExtra(KEY_CALLBACK_ID, mCallbackId);
        intent.putExtra(KEY_PARAMS, mParams);
        // Same as the other overload, but also records the boolean flag under "isOriginal".
        intent.putExtra("isOriginal", boo);
        setResult(medias == null || medias.size() == 0 ? RESULT_CANCELED : RESULT_OK, intent);
        finish();
    }
}

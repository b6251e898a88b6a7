/*
 * Previews images full-size in a swipeable pager, showing either the selection handed in or an
 * album loaded page by page, and lets the user toggle selection in edit mode. On the OK tap it
 * saves the captured file to the device gallery, broadcasts the image list, or uploads the file
 * and posts the returned key. onCreate runs createToolbar, initData, initView and startLoading in
 * that order, because initView binds the mImages list built by initData, and startLoading reads
 * views and fields that both set up. In loading mode, showMedia appends each page, positions the
 * pager once the start item exists, and requests the next page until the album total is held.
 * mIsUpdate blocks repeated OK taps while a save or upload runs, and back, the toolbar arrow and
 * each successful save, broadcast or key post end in finishByBackPressed, which returns the
 * selection.
 */
package com.bilibili.boxing_impl.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bilibili.boxing.AbsBoxingViewActivity;
import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing_impl.BoxingDefine;
import com.bilibili.boxing_impl.BoxingResHelper;
import com.bilibili.boxing_impl.R;
import com.bilibili.boxing_impl.view.HackyViewPager;
import com.daldenix.utils.Logger;
import com.daldenix.utils.ToastUtils;
import com.dravibex.networking.models.AttachmentBean;
import com.dravibex.networking.network.NetUploadHandler;
import com.dravibex.networking.utils.FileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single Activity which provides the capacity of preview origin image and selecting.
 *
 */
public class BoxingCameraViewActivity extends AbsBoxingViewActivity {

    /**
     * Result extra: true when the screen was left with back or the toolbar arrow, false when it
     * closed after an OK action.
     */
    public static final String EXTRA_TYPE_BACK = "com.bilibili.boxing_impl.ui.BoxingViewActivity.type_back";
    /**
     * The list the pager shows: in preview mode it is filled from the handed-in selection in
     * initData, and in loading mode it starts empty and showMedia grows it page by page.
     */
    private ArrayList<BaseMedia> mImages;
    private ImageMedia mCurrentImageItem;
    HackyViewPager mGallery;
    ProgressBar mProgressBar;
    /**
     * Current selection; the menu toggle adds and removes items, and the list is returned in the
     * result Intent and saved in instance state.
     */
    private ArrayList<BaseMedia> mSelectedImages;
    private MenuItem mSelectedMenuItem;
    private ImagesAdapter mAdapter;
    /**
     * Becomes true the first time setupGallery jumps to the start item, so later pages do not move
     * the pager again.
     */
    private boolean mFinishLoading = false;
    private int mStartPos;
    private Toolbar mToolbar;
    private boolean mNeedLoading;
    private String mAlbumId;
    private boolean mNeedEdit;
    private int mMaxCount;
    private String mCallbackId;
    /**
     * Start position used for the first title; showMedia pre-increments it to a 1-based number,
     * e.g. start 4 is shown as 5.
     */
    private int mPos;
    /**
     * Stays true until the first accepted page sets the title, so later pages never overwrite the
     * position shown.
     */
    private boolean mNeedAllCount = true;
    /**
     * Zero-based page index passed to loadMedias; only loadOtherPagesInAlbum advances it.
     */
    private int mCurrentPage;
    /**
     * Album total from showMedia, used by the page listener as the title's denominator while
     * loading.
     */
    private int mTotalCount;

    private String mAppId;

    private String mServer;
    private String mUserId;
    private String mBaseUrl;
    private String mUpdateUrl;
    private ArrayList<Long> mSelectedIdsList;
    /**
     * When true, the gallery save is skipped and the OK tap uploads the file instead, unless the
     * broadcast branch applies.
     */
    private boolean mIsNotSaveInLocal;

    private Button mOkBtn;

    private boolean mIsbackMsg;
    private String mMain;

    private String mLocalBaseUrl;
    private String mTenantId;
    private String mFilePath;
    private String mProduct;
    /**
     * Re-entry guard for the OK button; it is set on the first tap and cleared by the outcomes of
     * the save, broadcast and key-post steps.
     */
    private boolean mIsUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boxing_view);

        createToolbar();
        initData();
        initView();
        startLoading();
    }

    private void createToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.nav_top_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Fills the fields from the base class, the global Boxing config and the Intent; absent string
     * extras stay null and absent boolean extras read as false.
     */
    private void initData() {
        mSelectedImages = getSelectedImages();
        mAlbumId = getAlbumId();
        mStartPos = getStartPos();
        mNeedLoading = BoxingManager.getInstance().getBoxingConfig().isNeedLoading();
        mNeedEdit = BoxingManager.getInstance().getBoxingConfig().isNeedEdit();

        mCallbackId = getIntent().getStringExtra(BoxingDefine.KEY_CALLBACK_ID);
        mMain = getIntent().getStringExtra(BoxingDefine.CAM_MAIN);

        mAppId = getIntent().getStringExtra(BoxingDefine.CAM_APPID);

        mServer = getIntent().getStringExtra(BoxingDefine.CAM_SERVER);
        mUserId = getIntent().getStringExtra(BoxingDefine.CAM_USER_ID);

        mBaseUrl = getIntent().getStringExtra(BoxingDefine.CAM_BASE_URL);
        mUpdateUrl = getIntent().getStringExtra(BoxingDefine.CAM_UPDATE_URL);
        mLocalBaseUrl = getIntent().getStringExtra(BoxingDefine.CAM_LOCAL_BASE_URL);

        mFilePath = getIntent().getStringExtra(BoxingDefine.CAM_FILEPATH);
        mProduct = getIntent().getStringExtra(BoxingDefine.CAM_PRODUCT);
        mTenantId = getIntent().getStringExtra(BoxingDefine.CAM_TENANT_ID);

        mSelectedIdsList = (ArrayList<Long>) getIntent().getSerializableExtra(BoxingDefine.CAM_AlbumIds);

        mIsNotSaveInLocal = getIntent().getBooleanExtra(BoxingDefine.CAM_IS_NOT_SAVE_IN_LOCAL, false);

        mIsbackMsg = getIntent().getBooleanExtra(BoxingDefine.CAM_IS_BACK_MSG, false);

        mMaxCount = getMaxCount();
        mImages = new ArrayList<>();
        // Without loading, the pager is fed from the handed-in selection; with loading, mImages
        // stays empty here and is filled by showMedia.
        if (!mNeedLoading && mSelectedImages != null) {
            mImages.addAll(mSelectedImages);
        }
    }

    private void initView() {
        mAdapter = new ImagesAdapter(getSupportFragmentManager());
        mOkBtn = (Button) findViewById(R.id.image_items_ok);
        mGallery = (HackyViewPager) findViewById(R.id.pager);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        mGallery.setAdapter(mAdapter);
        mGallery.addOnPageChangeListener(new OnPagerChangeListener());

        // In edit mode, setOkTextNumber just below replaces this label with the count text.
        if (mIsbackMsg) {
            mOkBtn.setText("插入");
        }

        setOkTextNumber();

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps arriving while mIsUpdate is set are ignored, so only one save or upload
                // runs at a time.
                if (!mIsUpdate) {
                    mIsUpdate = true;

                    // The file path is routed through this JSON object, and both the gallery save
                    // and update() read it back with optString.
                    JSONObject object = new JSONObject();
                    try {
                        object.put(BoxingDefine.CAM_PRODUCT, mProduct);
                        object.put(BoxingDefine.CAM_FILEPATH, mFilePath);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //保存至相册
                    if (!mIsNotSaveInLocal) {
                        // Runs first and may itself close the screen and reset mIsUpdate:
                        // synchronously on API 29 and above, and on a background thread below, so
                        // the branches that follow can run before that copy ends.
                        saveImageToAlbum(BoxingCameraViewActivity.this.getApplication().getApplicationContext(), object.optString(BoxingDefine.CAM_FILEPATH)
                                , mLocalBaseUrl,mTenantId, mServer, mUserId, mAppId);
                    }

                    // Independent of the save: with mIsbackMsg, the whole mImages list is
                    // broadcast and the screen closes at once, with no upload.
                    if (mIsbackMsg) {
                        Intent intent = new Intent();
                        intent.setAction("action.backUrlList");
                        intent.putParcelableArrayListExtra("backList" ,mImages);
                        getApplication().getApplicationContext().sendBroadcast(intent);
                        mIsUpdate = false;
                        finishByBackPressed(false);

                    } else if (mIsNotSaveInLocal) {
                        update(object, BoxingCameraViewActivity.this.getApplication().getApplicationContext(), mServer, mUserId, mAppId, mBaseUrl, mMain,
                                new NetUploadHandler.OnUploadListener() {
                                    @Override
                                    public void onUploadSuccess(String result, JSONObject response) {
                                        // The returned savedKey becomes one attachment, which is
                                        // posted with the selected album ids to mUpdateUrl; only
                                        // the success of that second call closes the screen.
                                        ArrayList<Object> list = new ArrayList<>();
                                        AttachmentBean attachmentBean = new AttachmentBean();
                                        attachmentBean.name = mFilePath;
                                        attachmentBean.resourceKey = response.optString("savedKey");
                                        // Case-sensitive suffix test: "clip.mp4" gives video,
                                        // while "photo.jpg" or "CLIP.MP4" give image.
                                        if (mFilePath.endsWith(".mp4")) {
                                            attachmentBean.resourceType = "video";
                                        } else {
                                            attachmentBean.resourceType = "image";
                                        }
                                        list.add(attachmentBean);

                                        String updateUrl = mUpdateUrl;
                                        NetUploadHandler.getInstance().uploadKey(BoxingCameraViewActivity.this.getApplication().getApplicationContext(), updateUrl,
                                                mSelectedIdsList, list, mBaseUrl, new NetUploadHandler.OnListener() {
                                                    @Override
                                                    public void onSuccess(String result, JSONObject response) {
                                                        //上传成功之后关闭当前界面
                                                        ToastUtils.showToast(getApplicationContext(), "保存成功");

                                                        mIsUpdate = false;
                                                        finishByBackPressed(false);

                                                    }

                                                    @Override
                                                    public void onFailed(String key, String errorCode, String errorMessage) {
                                                        //toast 失败
                                                        ToastUtils.showToast(getApplicationContext(), "保存失败");
                                                        // The screen stays open and the OK button works
                                                        // again.
                                                        mIsUpdate = false;
                                                    }
                                                });
                                    }

                                    @Override
                                    public void inProgress(String key, float progress, long uploadSize) {
                                        // Progress callbacks only hide a progress dialog if one is
                                        // showing, and log the values.
                                        disPrg();
                                        Logger.i(1, "inProgress", progress, uploadSize);
                                    }

                                    @Override
                                    public void onUploadFailed(String s, String s1, String s2) {
                                        Logger.i(1, "onUploadFailed", s1, s2);
                                    }
                                });
                    }
                }
            }
        });

    }

    /**
     * Converts the stored path with fixUrlToPath2 and hands that one-element path list to getKey
     * together with the JSON object and the session values; results come back only through the
     * listener.
     */
    private void update(JSONObject object, Context context, String server, String userId, String appId, String baseUrl, String main, NetUploadHandler.OnUploadListener listener) {
        String path = FileHandler.fixUrlToPath2(object.optString(BoxingDefine.CAM_FILEPATH));
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        NetUploadHandler.getInstance().getKey(BoxingDefine.KEY_CALLBACK_ID, object, list, context, server, userId, appId, baseUrl, main, listener);
    }

    /**
     * Creates the dialog on first use and reuses it on later calls; it returns without showing
     * when no application context is available.
     */
    private void showPrg() {
        if (getApplicationContext() == null) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(getApplication().getApplicationContext());
        }
        mDialog.show();
    }

    private ProgressDialog mDialog;
    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void disPrg() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Works in edit mode only, where mSelectedImages must be non-null. The maximum shown is raised
     * to the selection size when that is larger, e.g. 5 selected with mMaxCount 3 shows 5 and 5,
     * and the button is disabled while nothing is selected.
     */
    private void setOkTextNumber() {
        if (mNeedEdit) {
            int selCount = mSelectedImages.size();
            int maxCount = Math.max(mSelectedImages.size(), mMaxCount);
            mOkBtn.setText(getString(R.string.boxing_image_preview_ok_fmt, String.valueOf(selCount), String.valueOf(maxCount)));
            mOkBtn.setEnabled(selCount > 0);
        }
    }

    /**
     * Keeps the title and mCurrentImageItem in step with the visible page; position 2 of a 10-item
     * preview shows 3 and 10, and in loading mode the denominator is mTotalCount. Positions past
     * the end of mImages are ignored, and invalidateOptionsMenu rebuilds the check icon for the
     * new item.
     */
    private class OnPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (mToolbar != null && position < mImages.size()) {
                mToolbar.setTitle(getString(R.string.boxing_image_preview_title_fmt, String.valueOf(position + 1), String.valueOf(mNeedLoading ? mTotalCount : mImages.size())));
                mCurrentImageItem = (ImageMedia) mImages.get(position);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Keeps a reference to the list given to setMedias rather than a copy, so appending to mImages
     * and calling notifyDataSetChanged is how new pages reach the pager.
     */
    private class ImagesAdapter extends FragmentStatePagerAdapter {

        private ArrayList<BaseMedia> mMedias;

        ImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.i(1, "getItem:" + position);
            // Every item must be an ImageMedia, or this cast throws ClassCastException.
            return BoxingRawImageFragment.newInstance((ImageMedia) mMedias.get(position));
        }

        @Override
        public int getCount() {
            return mMedias == null ? 0 : mMedias.size();
        }

        public void setMedias(ArrayList<BaseMedia> medias) {
            mMedias = medias;
            notifyDataSetChanged();
        }
    }

    /**
     * Reports RESULT_OK even for back, carrying the current selection, the back flag and the
     * callback id, and switches the shared Boxing config back to PREVIEW viewer mode before
     * finishing.
     */
    private void finishByBackPressed(boolean isBackPressed) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("com.bilibili.boxing.Boxing.selected_media", mSelectedImages);
        intent.putExtra(EXTRA_TYPE_BACK, isBackPressed);
        intent.putExtra(BoxingDefine.KEY_CALLBACK_ID, mCallbackId);
        BoxingManager.getInstance().getBoxingConfig().withViewer(BoxingConfig.ViewMode.PREVIEW);
        setResult(BoxingDefine.RESULT_OK, intent);
        finish();
    }

    /**
     * Outside edit mode it returns false, so no menu is shown and mSelectedMenuItem stays null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (mNeedEdit) {
            getMenuInflater().inflate(R.menu.activity_boxing_image_viewer, menu);
            mSelectedMenuItem = menu.findItem(R.id.menu_image_item_selected);
            if (mCurrentImageItem != null) {
                setMenuIcon(mCurrentImageItem.isSelected());
            } else {
                setMenuIcon(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Refuses to add once the selection holds mMaxCount items, e.g. 9 of 9, but still lets a
     * selected item be removed; oversize GIFs are refused with a toast, and after any change the
     * OK text and the icon are refreshed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_image_item_selected) {
            if (mCurrentImageItem == null) {
                return false;
            }
            int size = mSelectedImages.size();
            if (size >= mMaxCount && !mCurrentImageItem.isSelected()) {
                Toast.makeText(this, getString(R.string.boxing_max_image_over_fmt, mMaxCount), Toast.LENGTH_SHORT).show();
                return true;
            }
            if (mCurrentImageItem.isSelected()) {
                cancelImage();
            } else if (!mSelectedImages.contains(mCurrentImageItem)) {
                if (mCurrentImageItem.isGifOverSize()) {
                    Toast.makeText(getApplicationContext(), R.string.boxing_gif_too_big, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    mCurrentImageItem.setSelected(true);
                    mSelectedImages.add(mCurrentImageItem);
                }
            }
            setOkTextNumber();
            setMenuIcon(mCurrentImageItem.isSelected());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the flag even when the item was not in the list, so the flag and the list end up
     * consistent.
     */
    private void cancelImage() {
        if (mSelectedImages.contains(mCurrentImageItem)) {
            mSelectedImages.remove(mCurrentImageItem);
        }
        mCurrentImageItem.setSelected(false);
    }

    /**
     * Relies on onCreateOptionsMenu having set mSelectedMenuItem, which happens only in edit mode.
     */
    private void setMenuIcon(boolean isSelected) {
        if (mNeedEdit) {
            mSelectedMenuItem.setIcon(isSelected ? BoxingResHelper.getMediaCheckedRes() : BoxingResHelper.getMediaUncheckedRes());
        }
    }

    /**
     * Preview mode needs mStartPos to be a valid index into mSelectedImages, otherwise get throws;
     * the pager is moved only for positions above 0, because 0 is already its current item.
     * Loading mode requests the first page and binds the still-empty list.
     */
    @Override
    public void startLoading() {
        if (!mNeedLoading) {
            mCurrentImageItem = (ImageMedia) mSelectedImages.get(mStartPos);
            mToolbar.setTitle(getString(R.string.boxing_image_preview_title_fmt, String.valueOf(mStartPos + 1), String.valueOf(mSelectedImages.size())));
            mProgressBar.setVisibility(View.GONE);
            mGallery.setVisibility(View.VISIBLE);
            mAdapter.setMedias(mImages);
            if (mStartPos > 0 && mStartPos < mSelectedImages.size()) {
                mGallery.setCurrentItem(mStartPos, false);
            }
        } else {
            loadMedia(mAlbumId, mStartPos, mCurrentPage);
            mAdapter.setMedias(mImages);
        }
    }

    /**
     * Records the start position for the first title, then asks the base class for the given page;
     * results return through showMedia.
     */
    private void loadMedia(String albumId, int startPos, int currentPage) {
        mPos = startPos;
        loadMedias(currentPage, albumId);
    }

    /**
     * A null list or a total of 0 or less is dropped without requesting more. Example: a total of
     * 250 with pages of 100 appends 100, 200, then 250 items and stops; an empty page ends the
     * chain even if the total is not reached.
     */
    @Override
    public void showMedia(List<BaseMedia> medias, int totalCount) {
        if (medias == null || totalCount <= 0) {
            return;
        }
        mImages.addAll(medias);
        mAdapter.notifyDataSetChanged();
        // Runs over the whole held list on every page, not only the newly appended items.
        checkSelectedMedia(mImages, mSelectedImages);
        setupGallery();
        if (mToolbar != null && mNeedAllCount) {
            mToolbar.setTitle(getString(R.string.boxing_image_preview_title_fmt, String.valueOf(++mPos), String.valueOf(totalCount)));
            mNeedAllCount = false;
        }
        if (!medias.isEmpty()) {
            loadOtherPagesInAlbum(totalCount);
        }
    }

    /**
     * A negative start position leaves the pager alone. While mStartPos is beyond the loaded items
     * the spinner stays up; e.g. start 150 with pages of 100 shows the spinner after the first
     * page and jumps to item 150 after the second.
     */
    private void setupGallery() {
        final int startPos = mStartPos;
        if (mGallery == null || startPos < 0) {
            return;
        }

        if (startPos < mImages.size() && !mFinishLoading) {
            mGallery.setCurrentItem(mStartPos, false);
            mCurrentImageItem = (ImageMedia) mImages.get(mStartPos);
            mProgressBar.setVisibility(View.GONE);
            mGallery.setVisibility(View.VISIBLE);
            mFinishLoading = true;
            invalidateOptionsMenu();
        } else if (startPos >= mImages.size()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mGallery.setVisibility(View.GONE);
        }
    }

    private void loadOtherPagesInAlbum(int totalCount) {
        // Stored for the page listener's title before deciding whether another page is needed.
        mTotalCount = totalCount;
        // The next page is requested until every item of the album has been loaded.
        if (mImages.size() < totalCount) {
            mCurrentPage++;
            loadMedia(mAlbumId, mStartPos, mCurrentPage);
        }
    }

    /**
     * Uses the same selection key as the result Intent in finishByBackPressed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mSelectedImages != null) {
            outState.putParcelableArrayList("com.bilibili.boxing.Boxing.selected_media", mSelectedImages);
        }
        outState.putString("com.bilibili.boxing.Boxing.album_id", mAlbumId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        finishByBackPressed(true);
    }

    /**
     * API 29 and above writes through a MediaStore entry, while lower versions copy into a folder
     * on external storage; both resolve the path with FileHandler.fixUrlToPath first.
     */
    private void saveImageToAlbum(final Context context, final String filePath, final String localBaseUrl, final String tenantId, final String server, final String userId, final String appId) {
        // Android Q(sdk_version=29)以上
        if (Build.VERSION.SDK_INT >= 29) {
            saveImageToAlbumNew(context, filePath, localBaseUrl,tenantId, server, userId, appId);
        } else {
            saveImageToAlbumOld(context, filePath, localBaseUrl,tenantId, server, userId, appId);
        }
    }

    /**
     * Inserts a new MediaStore row named after the file and returns its Uri, or null when the
     * insert fails. Only the exact extension "mp4" goes to the video table; anything else is
     * treated as an image, with the MIME type taken from MimeTypeMap or built from the extension,
     * e.g. "a.png" gives image/png.
     */
    private static Uri getFileMimeType(String filePath, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        String fileType = "";
        String fileType1 = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (!fileType1.equals("mp4")) {
            fileType = "image";

            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filePath);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType1.toLowerCase());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mime != null ? mime : fileType+"/"+fileType1.toLowerCase());
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } else {
            fileType = "video";
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, filePath);
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, fileType+"/mp4");
            return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Copies the file bytes into the new entry in 1024-byte chunks, then requests a media scan of
     * the Uri and closes the screen; a null Uri or an IOException leaves the screen open with the
     * guard cleared.
     */
    private void saveImageToAlbumNew(Context context, String filePath, String localBaseUrl, String tenantId, String server, String userId, String appId) {
        String path = FileHandler.fixUrlToPath(filePath, localBaseUrl,tenantId, server, userId, appId);
        ContentResolver resolver = context.getContentResolver();

        File file = new File(path);
        Uri uri = getFileMimeType(file.getName(), resolver);
        if (uri != null) {
            try {
                OutputStream ops = resolver.openOutputStream(uri);
                if (ops != null) {
                    InputStream is = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        ops.write(buffer, 0, byteCount);
                    }
                    is.close();
                    ops.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy leaves the screen open and allows another tap.
                mIsUpdate = false;
                return;
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            finishByBackPressed(false);
            mIsUpdate = false;
        } else {
            mIsUpdate = false;
        }
    }


    /**
     * The work runs on a new single-thread executor, so this method returns at once, and the close
     * and the mIsUpdate updates happen on that background thread. The target is a fixed folder
     * under the external storage root, created if missing.
     */
    private void saveImageToAlbumOld(final Context context, String filePath, String localBaseUrl, String tenantId, String server, String userId, String appId) {
        final String path = FileHandler.fixUrlToPath(filePath,localBaseUrl,tenantId, server, userId, appId);
        final String fileName = FileHandler.getFileName(path);

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File sourceFile = FileHandler.getFileByPath(path);
                try {
                    //保存的路径(可以改为指定文件名）
                    String path = Environment.getExternalStorageDirectory().toString() + File.separator + "iwop" + File.separator;
                    String state = Environment.getExternalStorageState();    // 获取SDCard的状态
                    File root = new File(path);
                    if (!root.exists()) {
                        root.mkdirs();
                    }

                    //本地保存文件的路径与名字
                    FileInputStream openStream = new FileInputStream(sourceFile);
                    openStream.close();
                    File file = FileHandler.createFileWithAntiRepeatName(path, fileName);
                    String targetFileName = file.getName();//要保存的文件名
                    file.createNewFile();

                    // The copy result decides whether the screen closes; the media scan below runs
                    // either way, so the new path is offered to the gallery.
                    Boolean aBoolean = FileHandler.fileCopy(sourceFile, root.getAbsolutePath(), targetFileName);
                    if (aBoolean) {
                        finishByBackPressed(false);
                        mIsUpdate = false;
                    } else {
                        mIsUpdate = false;
                    }
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    mIsUpdate = false;
                }
            }
        });

    }
}

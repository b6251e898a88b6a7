/*
 * Hosts a four-pane live camera viewer that logs in to a video management server and plays a
 * camera stream in each pane. The login address built from the launching Intent goes to
 * HikPlayerPresenter, and its callbacks then feed the default camera list into the panes. Camera
 * picks from the expandable list arrive as HikEvent messages, and sharpness picks come from a
 * dialog fragment; both replay a pane through VideoBox.play with a live index from getLiveCount.
 * The index of the selected pane (mSelectIndex) and the pane list are shared by every handler, all
 * of which go through stateless PlayerListCallback instances.
 */
package com.dravibex.iwop.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldenix.utils.DifWorker;
import com.daldenix.utils.Logger;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.dravibex.iwop.R;
import com.dravibex.iwop.fragment.ExpandListFragment;
import com.dravibex.iwop.fragment.HikPlayerPresenter;
import com.dravibex.iwop.fragment.SharpnessSelectFragment;
import com.dravibex.iwop.handler.GuidBoxHandler;
import com.dravibex.iwop.handler.HikControlBoxHandler;
import com.dravibex.iwop.hk_go.helper.HikEvent;
import com.dravibex.iwop.hk_go.surface.CustomSurfaceView;
import com.dravibex.iwop.hk_go.view.IVideoBox;
import com.dravibex.iwop.hk_go.view.SnappingBoxLayout;
import com.dravibex.iwop.hk_go.view.SnappingScrollView;
import com.dravibex.iwop.hk_go.view.VideoBox;
import com.dravibex.iwop.hk_go.view.VideoConfig;
import com.dravibex.iwop.widget.TitleSecondary;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HikPlayActivity extends AppBaseActivity implements SharpnessSelectFragment.OnSharpnessFragmentCallback {

    /**
     * Performs the login and delivers its results to a PlayerListCallback.
     */
    private HikPlayerPresenter mPresenterPlayer;

    private TitleSecondary mTitleBar;

    /**
     * Panes in the order the adapter created them; a pane's index in this list is the index given
     * to setIndex and the value used by mSelectIndex and HikEvent.targetIndex.
     */
    private List<VideoBox> mBoxList;
    private SnappingScrollView mSnapSc;
    private SnappingScrollView.HorizontalScrollViewAdapter mAdapter;
    private SnappingBoxLayout mSnappingBoxLayout;


    private SurfaceView mTargetSS;

    private SubResourceNodeBean mCamera;

    /**
     * Index of the selected pane in mBoxList; a negative value means no pane is selected, and the
     * handlers that use it check for that.
     */
    private int mSelectIndex;

    // 清晰度
    private TextView mViewSdLevel;
    private TextView mTvCamList;

    private View mViewCamList;
    private GuidBoxHandler mGuidBoxHandler;
    private HikControlBoxHandler mControlBoxHandler;

    private FrameLayout mFLayoutSortGrid, mFLayoutSortLine;
    /**
     * Rotates the camera-list arrow; start() runs it as the list opens and reverse() runs it back
     * as the list closes.
     */
    private ObjectAnimator mAnimArrow;
    private ImageView mIvCamArrow;
    private LinearLayout mLLayoutGuid;


    /**
     * Packs the server endpoint and credentials into the extras that loadData reads back under the
     * same keys.
     */
    public static void actionStart(Context context, String address, int port, String account,
                                   String pwd, String mac) {
        Intent starter = new Intent(context, HikPlayActivity.class);
        starter.putExtra("address", address);
        starter.putExtra("port", port);
        starter.putExtra("account", account);
        starter.putExtra("pwd", pwd);
        starter.putExtra("mac", mac);
        context.startActivity(starter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and removal in onStop mean HikEvent messages reach onMsgGet only
        // between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBoxList!=null) {
            for (VideoBox box : mBoxList) {
                // Stops every pane's playback while the activity is in the background; onResume
                // restarts them with resumePlay.
                box.stop();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBoxList!=null) {
            for (VideoBox box : mBoxList) {
                box.resumePlay();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMsgGet(HikEvent events) {


        // Plays the chosen camera in the pane given by targetIndex, or in the selected pane when
        // targetIndex is negative.
        SubResourceNodeBean camera = events.nodeBean;
        Logger.i(1, "cam:" + camera);

        VideoBox box;

        if (events.targetIndex >= 0) {
            box = mBoxList.get(events.targetIndex);
        } else {
            //noinspection ConstantConditions
            box = mBoxList.get(mSelectIndex);
        }

        // The pane's sharpness is read before its camera is replaced, so the new stream keeps the
        // sharpness the pane already had.
        int sdLevel = box.getVideoConfig().mSdLevel;
        box.setCameraNode(camera);

        // A negative mSelectIndex does not stop a HikEvent whose targetIndex is set; both must be
        // negative for playback to be skipped, though the camera node is still stored.
        if (mSelectIndex >= 0 || events.targetIndex >= 0) {
            box.play(getLiveCount(box), camera, box.getSurfaceView(), sdLevel);
        }
        // 避免 已经显示了 又 走一下 隐藏
        hideExpandListFragment();
    }

    @Override
    protected void initVar() {
        mBoxList = new ArrayList<>();

        // 从0开始
        mSelectIndex = 0;

        // PlayerListCallback has no fields and reads only activity state, so each new instance
        // made here and below acts the same.
        mPresenterPlayer = HikPlayerPresenter.create(new PlayerListCallback());

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hik_play);
        mSnapSc = (SnappingScrollView) findViewById(R.id.snap_sc);


        // title bar
        mTitleBar = initTitleSecondary("监控");
        mTitleBar.setOnNavigationBtnClickListener(new OnTitleClick());

        // Supplies exactly four panes to the snapping scroll view, each made by createView and
        // appended to mBoxList.
        mAdapter = new SnappingScrollView.HorizontalScrollViewAdapter() {

            @Override
            public int getCount() {
                return 4;
            }

            @SuppressWarnings({"CodeBlock2Expr", "ConstantConditions"})
            @Override
            public View getViewAtPosition(int pos) {

                VideoBox box = createView(pos);
                mBoxList.add(box);
                // The index comes from the list size after the append, so it follows the order in
                // which the adapter requests views rather than pos.
                box.setIndex(mBoxList.size() - 1);
                box.setCallback(new PlayerListCallback());
                return box;
            }
        };

        mSnapSc.setAdapter(mAdapter);
        mSnapSc.setScChangeListener(new PlayerListCallback());


        // 清晰度
        mViewSdLevel = (TextView) findViewById(R.id.btn_clear_level);
        mViewSdLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showSharpFragment();
            }
        });

        mTvCamList = (TextView) findViewById(R.id.tv_came);
        mViewCamList = findViewById(R.id.l_layout_came_select);
        mViewCamList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showExpandListFragment(-1);
            }
        });


        // guid box
        mGuidBoxHandler = GuidBoxHandler.create(mLLayoutGuid = (LinearLayout) findViewById(R.id.l_layout_guid_bar));
        mGuidBoxHandler.setGuidBoxCallback(new PlayerListCallback());
        mGuidBoxHandler.setSortState(1);

        // control box
        mControlBoxHandler = HikControlBoxHandler.create((LinearLayout) findViewById(R.id.l_layout_control_box));
        mControlBoxHandler.setHikControllerBoxCallback(new PlayerListCallback());



        mFLayoutSortGrid = (FrameLayout) findViewById(R.id.f_layout_sort_grid);
        mFLayoutSortLine = (FrameLayout) findViewById(R.id.f_layout_sort_line);



        mIvCamArrow = (ImageView) findViewById(R.id.iv_cam_arrow);
        // Spins the arrow from 90 to -450 degrees, one and a half turns, over 400 ms with an
        // overshoot at the end.
        mAnimArrow = ObjectAnimator.ofFloat(mIvCamArrow, "rotation", 90f, -450f);
        mAnimArrow.setDuration(400).setInterpolator(new OvershootInterpolator());

        // Puts the sharpness label and control buttons in step with the initial selection of pane
        // 0.
        updatePlayerStateView();
    }

    /**
     * Gives each pane a stable live index: the one it already has, or one past the largest index
     * held by any pane. For example, panes holding -1, 2 and 1 give a new pane 3, and the first
     * pane ever assigned gets 1 because the search starts at 0. Synchronized so the worker task in
     * onDefaultNodeListGet and UI-thread callers cannot hand out the same number twice.
     */
    private synchronized int getLiveCount(VideoBox boxSelected) {

        if (boxSelected == null) return 0;

        if (boxSelected.getLiveCountIndex() >= 0) {
            return boxSelected.getLiveCountIndex();
        }
        int p = 0;
        for (VideoBox videoBox: mBoxList) {

            if (videoBox.getLiveCountIndex() > p) {
                p = videoBox.getLiveCountIndex();
            }
        }
        p++;
        // Storing the number on the pane makes later calls for the same pane return it, so a
        // replay reuses the same live index.
        boxSelected.setLiveCountIndex(p);
        Logger.i(1, "liveCount:" + p);
        return p;
    }

    @SuppressWarnings("CodeBlock2Expr")
    private VideoBox createView(final int position) {

        final VideoBox box = new VideoBox(mContext);

        CustomSurfaceView sf = (CustomSurfaceView) box.getSurfaceView();
        sf.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.i(212);

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.i(213);
                Logger.i(1, "sv;", format, width, height);
                // Fixes the surface buffer to the size the view now has, so the decoded video
                // fills the resized pane.
                holder.setFixedSize(width, height);

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the pane's live stream when its surface goes away; panes that never played
                // have a negative index and are skipped, and any exception from the SDK is printed
                // and ignored.
                boolean result = false;
                try {
                    if (box.getLiveCountIndex() >= 0) {
                        result = VMSNetSDK.getInstance().stopLiveOpt(box.getLiveCountIndex());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result) {
                    Logger.i(1, "stop success");
                }

            }
        });

        return box;

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        String ip = intent.getStringExtra("address");
        // The port defaults to 443 when the extra is absent.
        int port = intent.getIntExtra("port", 443);
        String account = intent.getStringExtra("account");
        String pwd = intent.getStringExtra("pwd");
        String mac = intent.getStringExtra("mac");

        if (!ip.startsWith("http")) {
            ip = "https://" + ip;
        }

        ip += ":" + port;

        // The progress dialog is closed by onLoginSuccess, onLoginFailure or onDefaultNodeListGet.
        showProgressDialog("登录中...");
        mPresenterPlayer.login(ip, account, pwd, mac);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Treats a camera list that was never created the same as a hidden one.
     */
    private boolean isExpandListFragmentHidden() {

        ExpandListFragment fg = (ExpandListFragment) getSupportFragmentManager().findFragmentByTag("fg");

        if (fg == null) {
            return true;
        } else {
            return fg.isHidden();
        }
    }

    private void hideExpandListFragment() {

        ExpandListFragment fg = (ExpandListFragment) getSupportFragmentManager().findFragmentByTag("fg");
        // Reverses the arrow only when the list was actually visible, so the arrow is not turned
        // back when it is already in its closed position.
        if (fg == null) return;

        if (!fg.isHidden()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fg)
                    .commit();

            mAnimArrow.reverse();
        }
    }

    /**
     * Toggles the camera list. If the fragment does not exist yet, it is created with the target box
     * and shown. If it exists, the target box is updated, then the fragment is shown when hidden and
     * hidden when visible.
     */
    private void showExpandListFragment(int targetVideoIndex) {
        ExpandListFragment fg = (ExpandListFragment) getSupportFragmentManager().findFragmentByTag("fg");
        if (fg == null) {
            fg = new ExpandListFragment();
            fg.setTargetIndex(targetVideoIndex);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            FragmentTransaction added = transaction.add(R.id.fragment_box, fg, "fg");
            VdsAgent.onFragmentTransactionAdd(transaction, R.id.fragment_box, fg, "fg", added);
            FragmentTransaction shown = added.show(fg);
            VdsAgent.onFragmentShow(added, fg, shown);
            shown.commit();
            // A newly created list is always shown, so the arrow turns to its open position.
            mAnimArrow.start();

        } else {
            Logger.i(1, fg.isHidden());
            fg.setTargetIndex(targetVideoIndex);

            int count = getSupportFragmentManager().getBackStackEntryCount();

            if (fg.isHidden()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                FragmentTransaction shown = transaction.show(fg);
                VdsAgent.onFragmentShow(transaction, fg, shown);
                shown.commit();

                mAnimArrow.start();

            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(fg)
                        .commit();
                mAnimArrow.reverse();
            }
        }
    }

    private void showSharpFragment() {

        // No sharpness choice is offered while no pane is selected.
        if (mSelectIndex < 0) return;

        // Reuses the dialog fragment tagged "sharp" if one exists, and seeds it with the selected
        // pane's current sharpness before showing it.
        SharpnessSelectFragment fg = (SharpnessSelectFragment) getSupportFragmentManager().findFragmentByTag("sharp");

        if (fg==null) fg = new SharpnessSelectFragment();
        int sdLevel = mBoxList.get(mSelectIndex).getVideoConfig().mSdLevel;
        fg.setSdLevel(sdLevel);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        fg.show(supportFragmentManager, "sharp");
        VdsAgent.showDialogFragment(fg, supportFragmentManager, "sharp");
    }

    private void updatePlayerStateView() {

        // With a pane selected, the label shows its sharpness and every control is enabled, with
        // zoom marked as on when that pane has zoom enabled; with no selection, all controls are
        // disabled and deselected.
        if (mSelectIndex >= 0) {
            VideoBox box = mBoxList.get(mSelectIndex);

            VideoConfig videoConfig = box.getVideoConfig();

            // clear select level
            mViewSdLevel.setText(videoConfig.getSdLevelDesc());

            // zoom in button
            mControlBoxHandler.setBtnEnabled(true, HikControlBoxHandler.TAG_ALL);
            mControlBoxHandler.setBtnSelected(videoConfig.mIsZoomEnable, HikControlBoxHandler.TAG_ZOOM);

        } else {
            mControlBoxHandler.setBtnEnabled(false, HikControlBoxHandler.TAG_ALL);
            mControlBoxHandler.setBtnSelected(false, HikControlBoxHandler.TAG_ALL);

        }

    }

    private void showLoginFailDialog() {

        Logger.i(1, "showLoginFailedDialog");

        // Skips the dialog when the activity is already closing, since it could not be shown.
        if (isFinishing()) return;

        // login failed
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("登录失败")
                .setMessage("登录失败,请重试")
                .setNegativeButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // exit
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }

    @Override
    public void onSharpnessSelected(int sharpness) {

        VideoBox box = mBoxList.get(mSelectIndex);
        // The new sharpness is stored on the pane first so updatePlayerStateView shows it and
        // later replays keep it.
        box.UpdateConfig().sdLevel(sharpness);
        updatePlayerStateView();

        // A pane with no camera assigned only records the setting; one with a camera replays at
        // once under its existing live index.
        if (box.getCameraNode() != null) {
            box.play(getLiveCount(box), box.getCameraNode(), box.getSurfaceView(), sharpness);
        }

    }

    private class PlayerListCallback implements HikPlayerPresenter.HikPlayerViewCallback, GuidBoxHandler.GuidBoxCallback, HikControlBoxHandler.HikControllerBoxCallback, VideoBox.VideoBoxCallback, SnappingScrollView.OnScChangeListener {


        @Override
        public void onLoginSuccess(Object result) {
            closeProgressDialog();
            toastGo("登录成功");
        }

        @Override
        public void onLoginFailure(String msg) {
            closeProgressDialog();
            showLoginFailDialog();
        }

        @Override
        public void onDefaultNodeListGet(final List<SubResourceNodeBean> nodes) {

            closeProgressDialog();

            if (nodes == null) return;

            // Starts the default cameras off the UI thread through DifWorker, pairing the i-th
            // camera with the i-th pane.
            DifWorker.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {

                    // fewer cameras than boxes leaves the remaining boxes empty
                    for (int i = 0; i < mBoxList.size() && i < nodes.size(); i++) {
                        VideoBox box = mBoxList.get(i);
                        // Panes that already hold a live index are left untouched, so a camera the
                        // user picked for a pane is not replaced.
                        if (box.getLiveCountIndex() < 0) {

                            SubResourceNodeBean node = nodes.get(i);
                            int p = getLiveCount(box);
                            Logger.i(1, "p:" + p);
                            box.play(p, node, box.getSurfaceView(), 3);
                        }

                    }
                }
            });


        }

        @Override
        public void onSortLineClick(View v) {
            // 刷新(重新排列所有的屏幕)
            mSnapSc.sortToLine();

        }

        @Override
        public void onSortGridClick(View v) {
            // Switches the layout of the panes; the resulting layout type reaches the guide bar
            // through onSorted.
            mSnapSc.sortToGrid();

        }

        @Override
        public void onZoomClick(View v) {
            if (mSelectIndex >= 0) {
                VideoBox videoBox = mBoxList.get(mSelectIndex);
                // Flips the selected pane's zoom setting based on the button's current selected
                // state, then refreshes the buttons so the button shows the new value.
                videoBox.UpdateConfig().isZoomEnable(!v.isSelected());
                updatePlayerStateView();
            }
        }

        @Override
        public void onVideoStateChange(int state) {

        }

        @Override
        public void onVideoAddClick(View v, int videoIndex) {

            showExpandListFragment(videoIndex);
        }

        @Override
        public void onSorted(List<View> views, int type) {

            // Keeps the guide bar's sort indicator in step with the layout the scroll view
            // applied.
            mGuidBoxHandler.setSortState(type);
        }

        @Override
        public void onPageChange(int i) {
            Logger.i(1, "onPageChange:" + i);
            // Makes the pane scrolled into view the selected one, which drives the sharpness
            // label, the controls and the guide bar.
            mSelectIndex = i;
            updatePlayerStateView();

            // update guid box info
            mGuidBoxHandler.setSelectIndex(i);

        }

        @Override
        public void onPageClick(View v, int position) {
        }


        @Override
        public void onZoomChange(IVideoBox box, CustomRect oRect, CustomRect curRect) {

            // Passes the original and current zoom rectangles to the SDK for the pane's stream;
            // panes with no live index are ignored.
            VideoBox vb = (VideoBox) box;
            if (vb.getLiveCountIndex() >= 0) {
                Logger.i(1, "zoomChange");
                Logger.i(1, "o:", oRect.getWidth(), curRect.getWidth());

                boolean result = VMSNetSDK.getInstance().zoomLiveOpt(vb.getLiveCountIndex(), true, oRect, curRect);

                Logger.i(1, "zoomOk:" + result);


            }

        }

        @Override
        public void onPageDoubleClick(View v, int position) {

        }

    }

    private class OnTitleClick implements TitleSecondary.OnNavigationBtnClickListener {

        @Override
        public void onNavigationClick(View v) {
            // With back-stack entries and a visible camera list, the title button closes the list;
            // in every other case it ends the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                Fragment fg = getSupportFragmentManager().findFragmentByTag("fg");
                if (!fg.isHidden()) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(fg)
                            .commit();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed(){

        // A visible camera list is hidden first when back-stack entries exist, and the press goes
        // no further.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment fg = getSupportFragmentManager().findFragmentByTag("fg");
            if (!fg.isHidden()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fg)
                        .commit();
                return;
            }
        }

        // With the list hidden or never created, back proceeds normally; otherwise the press only
        // hides the list and turns the arrow back.
        if (isExpandListFragmentHidden()) {
            super.onBackPressed();
        } else {
            hideExpandListFragment();
        }


    }

}

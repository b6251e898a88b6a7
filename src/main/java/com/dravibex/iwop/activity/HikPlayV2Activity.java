/*
 * Hosts a four-page snapping strip of video boxes that play live camera feeds, with a camera-list
 * fragment, a sharpness dialog, a guide bar and a control bar all reporting back to it. Launch
 * extras choose the camera list: an org id alone leads to the V2 list, while an API host plus key,
 * secret, name and channels builds a holder for the V3 list. Pages are created through the scroll
 * view's adapter and appended to mBoxList in creation order. Page changes set mSelectIndex, which
 * drives the control bar, the sharpness label and which box a picked camera plays in. Every
 * created box stops on pause and resumes on resume.
 */
package com.dravibex.iwop.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldenix.utils.Logger;
import com.dravibex.hk_v2.entityV2.VmCameraBean;
import com.dravibex.hk_v2.surface.CustomHikTextureView;
import com.dravibex.hk_v2.utils.CustomRect;
import com.dravibex.hk_v2.view.IVideoBox;
import com.dravibex.hk_v2.view.SnappingScrollView;
import com.dravibex.hk_v2.view.VideoBoxTexture;
import com.dravibex.hk_v2.view.VideoConfig;
import com.dravibex.iwop.R;
import com.dravibex.iwop.fragment.AppBaseV4Fragment;
import com.dravibex.iwop.fragment.HikV2ExpandListFragment;
import com.dravibex.iwop.fragment.HikV3ExpandListFragment;
import com.dravibex.iwop.fragment.IExpandListFragmentListener;
import com.dravibex.iwop.fragment.SharpnessSelectFragment;
import com.dravibex.iwop.handler.GuidBoxHandler;
import com.dravibex.iwop.handler.HikControlBoxHandler;
import com.dravibex.iwop.widget.TitleSecondary;

import java.util.ArrayList;
import java.util.List;

public class HikPlayV2Activity extends AppBaseActivity implements IExpandListFragmentListener, SharpnessSelectFragment.OnSharpnessFragmentCallback {
    /**
     * Boxes in the order the adapter created them; mSelectIndex and targetIndex values are
     * positions in this list.
     */
    private List<VideoBoxTexture> mBoxList;
    private SnappingScrollView mSnapSc;
    private GuidBoxHandler mGuidBoxHandler;
    private HikControlBoxHandler mControlBoxHandler;
    private FrameLayout mFLayoutSortGrid;
    private FrameLayout mFLayoutSortLine;

    /**
     * Holds -1 when the launch intent carried no orgId extra, as with the credential-based launch.
     */
    private long mOrgId;
    /**
     * Starts at 0 and then follows onPageChange; a negative value disables the control buttons and
     * makes sharpness and zoom do nothing.
     */
    private int mSelectIndex;
    private TextView mViewSdLevel;
    private View mViewCamList;
    private ImageView mIvCamArrow;
    private LinearLayout mLLayoutGuid;
    private ObjectAnimator mAnimArrow;
    /**
     * Set only when launched with the apiHost extra, and its presence decides whether the camera
     * list is the V3 fragment or the V2 one.
     */
    private HikV3ExpandListFragment.VmInfoHolder mVmInfoHolder;

    public static void actionStart(Context context,long orgId){
        Intent intent = new Intent(context,HikPlayV2Activity.class);
        intent.putExtra("orgId",orgId);
        context.startActivity(intent);
    }

    /**
     * The non-null apiHost makes initVar build mVmInfoHolder, and vmName replaces the default
     * title in initView.
     */
    public static void actionStart(Context context,String apiHost,String appKey,String appSecrete,String vmName,String channels){
        Intent intent = new Intent(context,HikPlayV2Activity.class);
        intent.putExtra("apiHost",apiHost);
        intent.putExtra("appKey",appKey);
        intent.putExtra("appSecrete",appSecrete);
        intent.putExtra("vmName",vmName);
        intent.putExtra("channels",channels);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBoxList!=null){
            for(VideoBoxTexture box:mBoxList){
                box.stop();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mBoxList!=null){
            for(VideoBoxTexture box:mBoxList){
                box.resumePlay();
            }
        }
    }

    @Override
    protected void initVar() {
        mBoxList = new ArrayList<>();
        mSelectIndex = 0;
        mOrgId = getIntent().getLongExtra("orgId",-1);

        Intent intent = getIntent();
        String apiHost = intent.getStringExtra("apiHost");
        // The apiHost extra alone selects V3 mode; the other four extras are passed as read, and
        // any of them may be null.
        if(apiHost!=null){
            mVmInfoHolder = new HikV3ExpandListFragment.VmInfoHolder(
                    apiHost,
                    intent.getStringExtra("appKey"),
                    intent.getStringExtra("appSecrete"),
                    intent.getStringExtra("vmName"),
                    intent.getStringExtra("channels")
            );
        }

        Logger.i(1,"orgId:"+mOrgId);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hik_play_v2);
        mSnapSc = (SnappingScrollView) findViewById(R.id.snap_sc);
        // 标题
        TitleSecondary titleSecondary = this.initTitleSecondary("监控");
        String vmName = getIntent().getStringExtra("vmName");
        if(vmName!=null){
            titleSecondary.setTitle(vmName);
        }
        titleSecondary.setOnNavigationBtnClickListener(new OnTitleClick());

        // Each requested page becomes a new box that is appended to mBoxList and given its list
        // position as index, so a box's index matches its page only if pages are requested in
        // order.
        SnappingScrollView.HorizontalScrollViewAdapter adapter = new SnappingScrollView.HorizontalScrollViewAdapter() {
            @Override
            public View getViewAtPosition(int position) {
                VideoBoxTexture box = createView(position);
                mBoxList.add(box);
                box.setIndex(mBoxList.size()-1);
                box.setCallback(new PlayerListCallback());
                return box;
            }

            @Override
            public int getCount() {
                // The strip always holds four video boxes.
                return 4;
            }
        };

        mSnapSc.setAdapter(adapter);
        // A fresh PlayerListCallback per registration works because the inner class has no fields
        // of its own and acts only on the activity's state.
        mSnapSc.setScChangeListener(new PlayerListCallback());

        mViewSdLevel = (TextView) findViewById(R.id.btn_clear_level);
        mViewSdLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharpFragment();
            }
        });
        mViewCamList = findViewById(R.id.l_layout_came_select);
        mViewCamList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means a camera picked from this list plays into the currently selected box.
                showExpandListFragment(-1);
            }
        });

        mLLayoutGuid = (LinearLayout) findViewById(R.id.l_layout_guid_bar);

        mGuidBoxHandler = GuidBoxHandler.create(mLLayoutGuid);
        mGuidBoxHandler.setGuidBoxCallback(new PlayerListCallback());
        mGuidBoxHandler.setSortState(1);


        mControlBoxHandler = HikControlBoxHandler.create((LinearLayout) findViewById(R.id.l_layout_control_box));
        mControlBoxHandler.setHikControllerBoxCallback(new PlayerListCallback());

        mFLayoutSortGrid = (FrameLayout) findViewById(R.id.f_layout_sort_grid);
        mFLayoutSortLine = (FrameLayout) findViewById(R.id.f_layout_sort_line);

        mIvCamArrow = (ImageView) findViewById(R.id.iv_cam_arrow);
        // Rotates the arrow from 90 to -450 degrees over 400 ms with overshoot; start runs when
        // the list opens and reverse when it closes, so every show and hide below pairs with one
        // of them.
        mAnimArrow = ObjectAnimator.ofFloat(mIvCamArrow,"rotation",90,-450);
        mAnimArrow.setDuration(400).setInterpolator(new OvershootInterpolator());

        // With mSelectIndex at 0 this reads the first box, so that box must already be in mBoxList
        // at this point.
        updatePlayerStateView();
    }

    /**
     * Gives a box a live count once and then reuses it: a box already holding a non-negative value
     * keeps it, otherwise it gets one more than the highest value among all boxes, starting from
     * 0. For example, with the other boxes at -1, 1 and 2, a new box gets 3; if all are negative
     * it gets 1. Synchronized on the activity so two callers cannot compute the same next number.
     */
    private synchronized int getLiveCount(VideoBoxTexture box){
        if(box==null) return 0;
        if(box.getLiveCountIndex()>=0) return box.getLiveCountIndex();
        int liveCount = 0;

        for(VideoBoxTexture tBox:mBoxList){
            if(tBox.getLiveCountIndex()>liveCount){
                liveCount = tBox.getLiveCountIndex();
            }
        }
        liveCount++;
        box.setLiveCountIndex(liveCount);
        Logger.i(1,"liveCount:"+liveCount);
        return liveCount;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    private VideoBoxTexture createView(int position) {
        VideoBoxTexture layout = new VideoBoxTexture(mContext);
        CustomHikTextureView hikTextureView = (CustomHikTextureView) layout.getSurfaceView();
        return layout;
    }

    private boolean isExpandListFragmentHidden(){
        HikV2ExpandListFragment fragment = (HikV2ExpandListFragment) getSupportFragmentManager().findFragmentByTag("fg");
        return fragment==null||fragment.isHidden();
    }

    /**
     * Returns true only when it actually hid a showing list, which lets back and title navigation
     * close the list instead of leaving the screen.
     */
    private boolean hideExpandListFragment(){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fg");
        // A fragment that is hidden or not yet attached is not visible, so no transaction is made
        // and the arrow animation is left alone.
        if(fragment==null||!fragment.isVisible()){
            return false;
        }
        if(fragment.isHidden()){
            return false;
        }
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        mAnimArrow.reverse();
        return true;
    }

    /**
     * Toggles the camera list, creating it under tag "fg" on first use. targetIndex -1 means "use
     * the selected box", and it is passed to the fragment before the toggle.
     */
    private void showExpandListFragment(int targetIndex) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fg");
        if(fragment==null){
            AppBaseV4Fragment f;
            if(mVmInfoHolder==null){
                f = HikV2ExpandListFragment.getInstance(mOrgId);
                ((HikV2ExpandListFragment) f).setTargetIndex(targetIndex);
            }else {
                f = HikV3ExpandListFragment.getInstance(mVmInfoHolder);
                ((HikV3ExpandListFragment) f).setTargetIndex(targetIndex);
            }

            // The first open adds the list under tag fg and starts the arrow animation.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_box,f,"fg").show(f).commit();
            mAnimArrow.start();
        }else {
            Logger.i(1,fragment.isHidden());
            // The target index is updated before toggling, so a list reopened from a box's add
            // button plays into that box.
            if(fragment instanceof  HikV2ExpandListFragment){
                ((HikV2ExpandListFragment) fragment).setTargetIndex(targetIndex);
            }else if((fragment instanceof HikV3ExpandListFragment)){
                ((HikV3ExpandListFragment) fragment).setTargetIndex(targetIndex);
            }
            if(fragment.isHidden()){
                getSupportFragmentManager().beginTransaction().show(fragment).commit();
                mAnimArrow.start();
            }else {
                getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                mAnimArrow.reverse();
            }

        }
    }

    private void showSharpFragment() {
        if(mSelectIndex<0) return;
        // The dialog is reused while still registered under tag sharp, and it is seeded with the
        // selected box's current level each time.
        SharpnessSelectFragment fragment = (SharpnessSelectFragment) getSupportFragmentManager().findFragmentByTag("sharp");
        if(fragment==null){
            fragment = new SharpnessSelectFragment();
        }
        fragment.setSdLevel(mBoxList.get(mSelectIndex).getVideoConfig().mSdLevel);
        fragment.show(getSupportFragmentManager(),"sharp");
    }

    private void updatePlayerStateView() {
        // With no selection every control button is disabled and deselected; otherwise all are
        // enabled, and only the zoom button's selected state mirrors the box config.
        if(mSelectIndex<0){
            mControlBoxHandler.setBtnEnabled(false, HikControlBoxHandler.TAG_ALL);
            mControlBoxHandler.setBtnSelected(false, HikControlBoxHandler.TAG_ALL);
        }else {
            VideoConfig config = mBoxList.get(mSelectIndex).getVideoConfig();
            mViewSdLevel.setText(config.getSdLevelDesc());

            mControlBoxHandler.setBtnEnabled(true, HikControlBoxHandler.TAG_ALL);
            mControlBoxHandler.setBtnSelected(config.mIsZoomEnable, HikControlBoxHandler.TAG_ZOOM);
        }
    }

    @Override
    public void onGoLive(VmCameraBean vmCameraBean,int targetIndex) {
        VideoBoxTexture box;
        // A non-negative targetIndex from a box's add button takes precedence over the selection;
        // for example, targetIndex 2 plays in the third box even when page 0 is selected.
        if(targetIndex>=0){
            box = mBoxList.get(targetIndex);
        }else {
            box = mBoxList.get(mSelectIndex);
        }
        // The box keeps its current sharpness level for the new camera.
        int sdLevel = box.getVideoConfig().mSdLevel;
        box.setCameraNode(vmCameraBean);
        if(mSelectIndex>=0||targetIndex>=0){
            // The camera is stored on the box first, and play then uses the box's live count,
            // assigned on its first play and reused after that.
            box.play(getLiveCount(box),vmCameraBean,box.getSurfaceView(),sdLevel);
        }

        hideExpandListFragment();
    }

    @Override
    public void onSharpnessSelected(int sdLevel) {
        VideoBoxTexture box = mBoxList.get(mSelectIndex);
        // The level is saved to the config before the label refresh; a box without a camera only
        // keeps the level for its next play.
        box.UpdateConfig().sdLevel(sdLevel);
        updatePlayerStateView();

        if(box.getCameraNode()!=null){
            // Replays the same camera at the new level with the box's existing live count.
            box.play(getLiveCount(box),box.getCameraNode(),box.getSurfaceView(),sdLevel);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open camera list and leaves the screen only when there was no list
        // to hide.
        if(hideExpandListFragment()) return;
        super.onBackPressed();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * One class gathers the guide bar, control bar, video box and scroll callbacks, so all of them
     * act on the same activity state.
     */
    private class PlayerListCallback implements
            GuidBoxHandler.GuidBoxCallback,
            HikControlBoxHandler.HikControllerBoxCallback,
            VideoBoxTexture.VideoBoxCallback,
            SnappingScrollView.OnScChangeListener {


        @Override
        public void onPageClick(View v, int poi) {

        }

        @Override
        public void onPageDoubleClick(View v, int poi) {

        }

        @Override
        public void onSortLineClick(View v) {
            mSnapSc.sortToLine();
        }

        @Override
        public void onSortGridClick(View v) {
            mSnapSc.sortToGrid();
        }

        @Override
        public void onZoomChange(IVideoBox customHikTextureView, CustomRect aim_praVideoRect, CustomRect aim_olcPraVideoRect) {

        }

        @Override
        public void onVideoStateChange(int videoState) {

        }

        @Override
        public void onZoomClick(View v) {
            if(mSelectIndex<0) return;
            // v is the zoom button: its selected state is flipped into the config, and
            // updatePlayerStateView then sets the button to match.
            mBoxList.get(mSelectIndex).UpdateConfig().
                    isZoomEnable(!v.isSelected());

            updatePlayerStateView();
        }

        @Override
        public void onVideoAddClick(View v,int targetIndex) {
            showExpandListFragment(targetIndex);
        }

        @Override
        public void onSorted(List<View> list, int sort_state) {
            // Keeps the guide bar's sort buttons in step with the layout the strip actually
            // reached.
            mGuidBoxHandler.setSortState(sort_state);
        }

        @Override
        public void onPageChange(int currentPage) {
            Logger.i(1,"onPageChange:"+currentPage);
            // The page number is used directly as the mBoxList index.
            mSelectIndex = currentPage;
            updatePlayerStateView();
            mGuidBoxHandler.setSelectIndex(currentPage);
        }
    }

    private class OnTitleClick implements TitleSecondary.OnNavigationBtnClickListener {

        @Override
        public void onNavigationClick(View view) {
            // Title navigation behaves like back: it closes an open list and finishes otherwise.
            if(hideExpandListFragment()) return;
            finish();
        }

    }
}

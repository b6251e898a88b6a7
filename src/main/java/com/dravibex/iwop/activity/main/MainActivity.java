/*
 * Hosts the app's three-tab main screen. A ViewPager of home, notification-group and personal
 * pages is kept in step with a bottom navigation bar, and the header grows and fades as the user
 * swipes toward the personal page. Static start helpers pass an offline flag, a tenant name, a
 * page state and an optional target app in the intent. The state is NEW for a fresh start and
 * becomes OLD after the first onPause, and only a NEW start runs the pre-check and opening of the
 * target. Offline state comes from the intent, from the application on each resume and from
 * EventBus messages, and it drives the offline banner and the home fragment. The activity also
 * launches avatar picking with cropping under request code 2048 and checks for updates at most
 * every twelve hours.
 */
package com.dravibex.iwop.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daldenix.utils.DifSystemUtils;
import com.daldenix.utils.DifViewUtils;
import com.daldenix.utils.DifWindowUtils;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.CommonDefine;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.activity.TestActivity;
import com.dravibex.iwop.activity.UpdateActivity;
import com.dravibex.iwop.activity.phone.SmsForResetActivity;
import com.dravibex.iwop.fragment.MainHomeFragment;
import com.dravibex.iwop.fragment.MainMyFragment;
import com.dravibex.iwop.fragment.MainNotifyGroupFragment;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.EventMsgSimple;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.AppPreCheckHandler;
import com.dravibex.iwop.handler.MyFragmentListener;
import com.dravibex.iwop.handler.PageTaskHandler;
import com.dravibex.iwop.image_selector.impl.BoxingGlideLoader;
import com.dravibex.iwop.image_selector.impl.BoxingUcrop;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.presenter.HandShakeHandler;
import com.dravibex.iwop.presenter.NotifyPresenter;
import com.dravibex.iwop.presenter.UpdatePresenter;
import com.dravibex.iwop.widget.TitlePrimary;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppBaseActivity implements MyFragmentListener {
    /**
     * Values of mPageState; a missing extra reads as 0, which onCreate folds into NEW.
     */
    private static final int PAGE_STATE_NEW = 1;
    private static final int PAGE_STATE_OLD = 2;

    /**
     * Current connectivity flag, shown through mTvOffline and handed to the home fragment by
     * setFragmentOffLine.
     */
    private boolean mIsOffLine;
    private ViewPager mViewPager;
    /**
     * Offset and position from the latest onPageScrolled call, rewritten on every scroll callback.
     */
    private float mLastOffset;
    private int mLastPagePosition;
    private BottomNavigationView mNavigation;
    private TitlePrimary mTitlePaimary;
    private View mTitleMy;
    /**
     * Header heights in pixels: the 130dp collapsed height and a 16:9 height derived from the
     * screen width; checkTitleOnPageScrolled blends between the two.
     */
    private int mOriginHeaderHeight;
    private int mTargetHeaderHeight;
    private TextView mTvOffline;

    /**
     * Set in onStop from the foreground check, so onResume knows whether to run a fresh handshake.
     */
    private boolean mIsInBackground;
    private UpdatePresenter mPresenterUpdate;
    private NotifyPresenter mNotifyPresenter;

    /**
     * 未传入或为NEW时按NEW处理,onPause后置为OLD
     */
    private int mPageState;
    /**
     * Time in ms of the last back press or slide that showed the exit toast; it starts at 0, so
     * the first press always just shows the toast.
     */
    private long exitTime;

    /**
     * 以前的
     */
    private long mOldTenantId = -1;
    private String mCurrentTenant;

    public MainActivity() {
    }

    /**
     * @param isOffLine true离线标志
     */
    public static void actionStart(Context context, boolean isOffLine, String tenantName, AppsBean target) {
        // Starts on top of the caller's task without clearing it. The target, when present,
        // travels as a Parcelable so initView can read it back with getParcelableExtra.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isOffLine", isOffLine);
        intent.putExtra("tenantName", tenantName);
        intent.putExtra("pageState", PAGE_STATE_NEW);
        if (target != null) {
            intent.putExtra("target", (Parcelable) target);
        }
        context.startActivity(intent);
    }

    /**
     * Like actionStart, but NEW_TASK with CLEAR_TASK removes the other activities of the task,
     * leaving this screen as its only activity.
     */
    public static void actionStartSingle(Context context, boolean isOffLine, String tenantName, AppsBean target) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isOffLine", isOffLine);
        intent.putExtra("tenantName", tenantName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //新扫码记录作为mPageState标记
        intent.putExtra("pageState", PAGE_STATE_NEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (target != null) {
            intent.putExtra("target", (Parcelable) target);
        }
        context.startActivity(intent);
    }

    public static void actionStartSingleStateOld(Context context,
                                                 boolean isOffLine,
                                                 String tenantName) {
        // Restarts the screen as the only activity in its task, with state OLD and no target, so
        // initView runs no app pre-check.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isOffLine", isOffLine);
        intent.putExtra("tenantName", tenantName);
        //标记为old
        intent.putExtra("pageState", PAGE_STATE_OLD);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so onEvent receives messages only while the
        // screen is started; non-sticky events posted in between are not delivered to it.
        EventBus.getDefault().register(this);
        Logger.i(1, "onActivityStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads connectivity on each resume because EventBus messages sent while the screen was
        // stopped never reached it. This uses mTvOffline, so initView must already have run.
        mIsOffLine = ApplicationIWOP.getInstance().isOffLine();
        mTvOffline.setVisibility(mIsOffLine ? View.VISIBLE : View.GONE);
        setFragmentOffLine(mIsOffLine);
        // Runs only when the app had left the foreground at the last stop; passing null means the
        // handshake result is not handled here.
        if (mIsInBackground) {
            HandShakeHandler.getInstance().handShakeWithLogin(null);
        }
        ApplicationIWOP.getInstance().registerNetWorkReceiver();
        if (mOldTenantId >= 0) {
            long newTenantId = UserManager.getInstance().getUser().mTenantId;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From the first pause on, the screen counts as OLD. The value saved later in
        // onSaveInstanceState is therefore normally OLD, so a recreated activity does not repeat
        // the target pre-check.
        mPageState = PAGE_STATE_OLD;
        ApplicationIWOP.getInstance().enablePush();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Recomputed on every stop, so a later stop while still in the foreground clears a
        // background flag set earlier.
        mIsInBackground = !DifSystemUtils.isRunningForeground();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onRestoreInstanceState, and pageState is also read in
        // onCreate before super.onCreate.
        outState.putBoolean("isOffLine", mIsOffLine);
        outState.putInt("pageState", mPageState);

        Logger.i(1, "onActivitySaveIns");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.i(1, "onActivityRestore");
        mIsOffLine = savedInstanceState.getBoolean("isOffLine", false);
        // A missing key gives 0 here and is not normalised again, unlike in onCreate.
        mPageState = savedInstanceState.getInt("pageState");
    }

    @Subscribe
    public void onEvent(EventMsgSimple event) {
        // Each connectivity message updates the flag, the banner and the home fragment together,
        // the same steps onResume takes.
        switch (event.status) {
            case EventMsgSimple.MSG_CONNECTED:
                mIsOffLine = false;
                mTvOffline.setVisibility(View.GONE);
                setFragmentOffLine(mIsOffLine);
                break;
            case EventMsgSimple.MSG_OFFLINE:
                mIsOffLine = true;
                mTvOffline.setVisibility(View.VISIBLE);
                setFragmentOffLine(mIsOffLine);
                break;
            case EventMsgSimple.MSG_SHOULD_LOGIN:
                showNeedLoginDialog();
                break;
            // Delegates to the notify presenter, whose results arrive in NotifyViewCallback.
            case EventMsgSimple.MSG_SHOULD_CHECK_DOT:
                checkNotifyDot();
                break;
            default:
        }
    }

    @Subscribe(sticky = true)
    public void onEventSticy(EventMsgSimple event) {
        // Removing the sticky event first means it is handled once and not replayed on the next
        // register in onStart; the switch has only a default branch.
        EventBus.getDefault().removeStickyEvent(event);
        switch (event.status) {
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fresh launches read the state from the intent and recreated ones from the saved bundle.
        // Either way it is settled before super.onCreate, so code reached from the base onCreate
        // sees NEW or OLD rather than 0.
        if (savedInstanceState == null) {
            mPageState = getIntent().getIntExtra("pageState", 0);
        } else {
            mPageState = savedInstanceState.getInt("pageState");
        }
        // Example: an intent without pageState gives 0, which becomes NEW; a value of 2 stays OLD.
        if (mPageState == 0 || mPageState == PAGE_STATE_NEW) {
            mPageState = PAGE_STATE_NEW;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVar() {
        // This is only the starting value; onResume and onEvent keep the flag current afterwards.
        mIsOffLine = getIntent().getBooleanExtra("isOffLine", false);
        mCurrentTenant = getIntent().getStringExtra("tenantName");
        Logger.i(1, "isOffLine:" + mIsOffLine);
        mPresenterUpdate = UpdatePresenter.create(mContext, new ViewCallback());
        // Creates the IWXAPI instance and registers the app id with it; the boolean result is only
        // logged.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "aaa", true);
        boolean isRegister = api.registerApp("aaa");
        Logger.i(1, "isRegister:" + isRegister);
        // Captures the user's tenant id when the screen is created.
        mOldTenantId = UserManager.getInstance().getUser().mTenantId;
        mNotifyPresenter = NotifyPresenter.create(mContext, new NotifyViewCallback());
        ApplicationIWOP.getInstance().updateAlias();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        Logger.i(551);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(1, "onActivityResult", requestCode, resultCode);
        // 2048 is the request code passed to Boxing in onChooseAvatar. Only the first picked
        // medium is used, matching the single-image limit set there, and nothing happens if the
        // personal page fragment does not exist.
        if (requestCode == 2048) {
            final List<BaseMedia> medias = Boxing.getResult(data);
            Logger.i(1, "medias:" + medias);
            if (medias != null && medias.size() > 0 && getMainMyFragment() != null) {
                getMainMyFragment().setSelectedImg(medias.get(0));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The user must press back twice within 2000 ms to leave. Example: with exitTime 0, a
        // press at t=10000 gives 10000 > 2000, so it toasts and sets exitTime=10000; a press at
        // 11500 gives 1500, so the activity finishes normally.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            toastGo("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSlideBack() {
        // Same two-step rule as onBackPressed and shares exitTime with it, so a slide followed by
        // a back press within two seconds also exits.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            toastGo("再次滑动退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            super.onSlideBack();
        }
    }

    @Override
    protected void initView() {
        Logger.i(1, "initView");
        AppsBean target = getIntent().getParcelableExtra("target");
        // The target app is opened only on a NEW start; a recreated or OLD screen skips this even
        // if the intent still carries a target.
        if (target != null && mPageState == PAGE_STATE_NEW) {
            new AppPreCheckHandler().checkApp(mContext,
                    target,
                    new AppPreCheckHandler.AppCheckCallback() {
                        @Override
                        public void onNormalAppGo(AppsBean newTarget, String psd) {
                            // Opens the app page with the target returned by the check, which may
                            // differ from the one passed in, together with its id and SSO url,
                            // plus -1L as the last argument.
                            PageActivity.Companion.actionStart(MainActivity.this.mContext, newTarget,
                                    psd,
                                    newTarget.mId,
                                    newTarget.mSsoUrl, -1L);
                        }

                        @Override
                        public void onTargetChecked(AppsBean target) {
                        }
                    });
        }
        // isAutoSetStatusBar returns false below, so the status bar is set up by hand here before
        // the layout is inflated.
        getStatusHandler().initNormalStatusBar(getWindow());
        setContentView(R.layout.activity_sections_main);
        mTitlePaimary = initTitlePrimary("首页");
        setGioPageVariable("首页");
        mViewPager = (ViewPager) findViewById(R.id.sections_main_viewpager);
        // The adapter builds the fragments; the activity later finds them by type through the
        // fragment manager instead of keeping references.
        mViewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        initTitle();
        // A limit of 2 with three pages keeps every created page alive from any tab, so the type
        // lookups below can still find them.
        mViewPager.setOffscreenPageLimit(2);
        // Example: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px with integer division, the
        // height the header grows to on the personal page.
        mTargetHeaderHeight = DifWindowUtils.getScreenWidth2(mContext) * 9 / 16;
        mOriginHeaderHeight = DifViewUtils.dp2px(mContext, 130);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mLastOffset = positionOffset;
                mLastPagePosition = position;
                checkTitleOnPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar in step with swipes. The bar's listener then sets the pager
                // to the item it already shows and updates the title. mNavigation is read only
                // when this fires, so assigning it below is in time.
                switch (position) {
                    case 0:
                        mNavigation.setSelectedItemId(R.id.navigation_home);
                        break;
                    case 1:
                        mNavigation.setSelectedItemId(R.id.navigation_notify);
                        break;
                    case 2:
                        mNavigation.setSelectedItemId(R.id.navigation_my);
                        break;
                    default:
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 当点击一个导航栏的时候，让主区域滑动到相应的Fragment页面
        mNavigation = (BottomNavigationView) findViewById(R.id.sections_main_navigation);
        // Maps each menu id to its pager index and title; true marks the item selected, while
        // false for an unknown id leaves the selection unchanged.
        mNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        mViewPager.setCurrentItem(0);
                        mTitlePaimary.setTitle(R.string.title_home);
                        return true;
                    case R.id.navigation_notify:
                        mViewPager.setCurrentItem(1);
                        mTitlePaimary.setTitle(R.string.title_notify);
                        return true;
                    case R.id.navigation_my:
                        mViewPager.setCurrentItem(2);
                        mTitlePaimary.setTitle(R.string.title_my);
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Fires the listener above at start, putting the pager on page 0 with the home title.
        mNavigation.setSelectedItemId(R.id.navigation_home);

        // Reaches into the support library's internal views: the bar's first child is the menu
        // view and that view's second child is the notify tab; the badge layout is inflated
        // against the bar without being attached.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) mNavigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(1);
        View badge = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_badge_nav, mNavigation, false);

        // Debug builds only: reveals a shortcut view that opens TestActivity.
        if (CommonDefine.INSTANCE.getIS_DEBUG()) {
            View goTest = findViewById(R.id.view_go_test);
            goTest.setVisibility(View.VISIBLE);
            goTest.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, TestActivity.class)));
        }

        mTvOffline = (TextView) findViewById(R.id.tv_offline);
        // Tapping the offline banner starts a handshake with no callback.
        mTvOffline.setOnClickListener(v -> {
            HandShakeHandler.getInstance().handShakeWithLogin(null);
        });
        if (mIsOffLine) {
            mTvOffline.setVisibility(View.VISIBLE);
            setFragmentOffLine(true);
        }

        // Asks for a password change only when the user is flagged for reset, is online and has a
        // phone number on record. setCancelable(false) means back or an outside tap cannot dismiss
        // it, so only its buttons close it.
        if (UserManager.getInstance().getUser().mIsReset && !mIsOffLine && !TextUtils.isEmpty(UserManager.getInstance().getUser().mPhone)) {
            new AlertDialog.Builder(mContext)
                    .setTitle("请重置密码")
                    .setMessage("您的帐号使用的是默认密码,为了帐号安全应尽快修改,现在去修改吗?")
                    .setNegativeButton("取消",
                            (dialog, which) -> {

                            })
                    .setPositiveButton("去修改",
                            (dialog, which) -> HandShakeHandler.getInstance().handShakeWithLogin(new HandShakeHandler.shakeResultCallback() {
                                // The reset screen opens only after a successful handshake. On
                                // failure a toast appears only for a network error, and other
                                // failures show nothing.
                                @Override
                                protected void onSuccess() {
                                    SmsForResetActivity.actionStart(mContext);
                                }

                                @Override
                                protected void onCheckFailed(boolean isNetworkError, boolean shouldForceLogout) {
                                    if (isNetworkError) {
                                        toastGo("网络不畅,请稍后重试");
                                    }
                                }
                            }))
                    .setCancelable(false)
                    .create().show();
        }
    }

    /**
     * Fills the personal-page header with the user's avatar, name and masked phone number; it
     * looks up title_my, so it must run after setContentView.
     */
    private void initTitle() {
        mTitleMy = findViewById(R.id.title_my);
        UserBean user = UserManager.getInstance().getUser();
        loadHeadImg(user.mHeadImgUrl);
        TextView tvAccount = (TextView) mTitleMy.findViewById(R.id.tv_account);
        tvAccount.setText(user.userName);
        //显示中间打码的手机号
        ((TextView) mTitleMy.findViewById(R.id.tv_phone)).setText(user.getPhoneWithX());
    }

    /**
     * Relative paths are resolved against the configured base url. Example: "/img/a.png" is
     * appended to baseURL, and "img/a.png" is appended to baseURL_SERPARATOR. Anything starting
     * with http, including https, is used unchanged.
     */
    private void loadHeadImg(String url) {
        final ImageView ivHeader = (ImageView) mTitleMy.findViewById(R.id.iv_head);
        if (!url.startsWith("http")) {
            if (url.startsWith("/")) {
                url = AppSettingManager.getInstance().getUrlInfo().baseURL + url;
            } else {
                url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR + url;
            }
        }
        // Returns before Glide is called if the header layout has no image view.
        if (ivHeader == null) {
            Logger.i(1, "ivHeader null!");
            return;
        }
        // Loads with the application context, so the request is not tied to this activity's
        // lifecycle.
        Glide.with(ApplicationIWOP.getInstance())
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        Logger.i(1, "glide exception:" + model);
                        if (e != null) {
                            Logger.i(1, "e:" + e.toString());
                        }
                        // Returning false lets Glide carry on with its default error handling, so
                        // this listener only logs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        return false;
                    }
                }).into(ivHeader);
    }

    /**
     * ViewPager reports the left page index and an offset in [0,1) toward the next page, so
     * position 1 means a swipe between the notify and personal pages. There the personal header
     * fades in and both headers grow toward the target height. Position 2 shows the personal
     * header fully, and position 0 hides it and resets both heights.
     */
    private void checkTitleOnPageScrolled(int position,
                                          float positionOffset,
                                          int positionOffsetPixels) {
        if (mTitleMy != null) {
            if (position == 1) {
                mTitleMy.setAlpha(positionOffset);
                ViewGroup.LayoutParams layoutParamsMy = mTitleMy.getLayoutParams();
                // Linear blend. Example: origin 390, target 607 and offset 0.5 give 390 + 217 *
                // 0.5 = 498.5, cast to 498.
                layoutParamsMy.height = (int) (mOriginHeaderHeight + (mTargetHeaderHeight - mOriginHeaderHeight) * positionOffset);
                ViewGroup.LayoutParams layoutParams = mTitlePaimary.getLayoutParams();
                layoutParams.height = (int) (mOriginHeaderHeight + (mTargetHeaderHeight - mOriginHeaderHeight) * positionOffset);
                mTitlePaimary.setLayoutParams(layoutParams);
            }
            if (position == 2) {
                mTitleMy.setAlpha(1);
            }
            if (position == 0) {
                mTitleMy.setAlpha(0);
                ViewGroup.LayoutParams layoutParams = mTitleMy.getLayoutParams();
                layoutParams.height = mOriginHeaderHeight;

                ViewGroup.LayoutParams layoutParamsHome = mTitlePaimary.getLayoutParams();
                layoutParamsHome.height = mOriginHeaderHeight;
                mTitlePaimary.setLayoutParams(layoutParamsHome);
            }
        }
    }

    /**
     * Only the home fragment receives the offline flag; nothing happens if it has not been created
     * yet.
     */
    private void setFragmentOffLine(boolean isOff) {
        if (getMainHomFragment() != null) {
            getMainHomFragment().setIsOffLine(isOff);
        }
    }

    private void checkNotifyDot() {
        mNotifyPresenter.refreshNotifyGroup();
    }

    @Override
    public void onChooseAvatar() {

        // Sets up the picker's image loader and crop engine each time, before the picker is
        // opened.
        BoxingMediaLoader.getInstance().init(new BoxingGlideLoader());
        BoxingCrop.getInstance().init(new BoxingUcrop());

        // The crop result goes to a new file in the app's files directory, named by the current
        // time in milliseconds plus .png, so each pick gets its own file. Locale.US keeps the
        // digits ASCII whatever the device locale.
        Uri uri = new Uri.Builder()
                .scheme("file")
                .appendPath(getFilesDir().getAbsolutePath())
                .appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis()))
                .build();

        BoxingCropOption cropOption = new BoxingCropOption(uri);
        // Square crop, capped at 1000 x 1000 px.
        cropOption.aspectRatio(1.0f, 1.0f)
                .withMaxResultSize(1000, 1000);
        BoxingConfig boxingConfig = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);
        boxingConfig.needGif().withMaxCount(1)
                .withCropOption(cropOption);
        // Single-image mode with a max count of 1 and needGif set; the result returns to
        // onActivityResult under request code 2048.
        Boxing.of(boxingConfig).withIntent(mContext, BoxingActivity.class).start((Activity) mContext, 2048);
    }

    @Override
    public void onAvatarUpdate(final String headImgUrl) {
        // Moves the header reload onto the UI thread, so this may be called from any thread.
        runOnUiThread(() -> loadHeadImg(headImgUrl));
    }

    private List<Fragment> getFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Returns an empty list instead of null, so the lookup loops below need no null check.
        return fragments != null ? fragments : new ArrayList<>();
    }

    /**
     * Returns the first fragment of this type that the fragment manager holds, or null with a
     * warning if the page has not been created yet.
     */
    private MainHomeFragment getMainHomFragment() {

        for (Fragment fragment : getFragments()) {
            if (fragment instanceof MainHomeFragment) {
                return (MainHomeFragment) fragment;
            }
        }
        Logger.w(1, "没有找到MainHomeFragment");
        return null;
    }

    private MainMyFragment getMainMyFragment() {

        for (Fragment fragment : getFragments()) {
            if (fragment instanceof MainMyFragment) {
                return (MainMyFragment) fragment;
            }
        }
        Logger.w(1, "没有找到MainMyFragment");
        return null;
    }

    private MainNotifyGroupFragment getNotifyFragment() {

        for (Fragment fragment : getFragments()) {
            if (fragment instanceof MainNotifyGroupFragment) {
                return (MainNotifyGroupFragment) fragment;
            }
        }
        Logger.w(1, "没有找到MainMyFragment");
        return null;
    }

    @Override
    protected void loadData() {
        // A pending page task takes over, and the update check is skipped for this start.
        if (PageTaskHandler.getInstance().hasType()) {
            PageTaskHandler.getInstance().pushGoOn(mContext);
            return;
        }
        //检测自动更新,间隔12小时
        long lastCheckTime = AppSettingManager.getInstance().getLastUpdateNoticeTime();
        // 43200000 ms is 12 h. Example: a last notice 13 h ago gives 46800000 > 43200000, so
        // checkUpdate runs.
        if (System.currentTimeMillis() - lastCheckTime > 43200000L) {
            mPresenterUpdate.checkUpdate();
        }
    }

    @Override
    protected boolean isAutoSetStatusBar() {
        return false;
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Creates each page on demand. FragmentPagerAdapter calls getItem only for positions whose
     * fragment the manager does not already hold, so pages are not rebuilt on every swipe. Any
     * position other than 0 or 1 gives the personal page.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return MainHomeFragment.newInstance("");
            } else if (position == 1) {
                return new MainNotifyGroupFragment();
            } else {
                return new MainMyFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Only onNeedUpdate acts; the other update callbacks do nothing on this screen.
     */
    private class ViewCallback implements UpdatePresenter.UpdateViewCallback {

        @Override
        public void onChecking() {

        }

        @Override
        public void onNoNeedUpdate() {

        }

        @Override
        public void onProgressUpdate(float progress) {
        }

        @Override
        public void onDownloaded(File file) {

        }

        @Override
        public void onDownloadFailed() {

        }

        @Override
        public void onDownloadCancel() {

        }

        @Override
        public void onNeedUpdate(String newVersionCode, String versionName, String updateInfo, String channel) {
            // Skips the dialog once the activity is destroyed, because a dialog cannot be shown on
            // a window that is gone.
            if (MainActivity.this.isDestroyed()) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this.mContext)
                    .setTitle("发现新版本:" + versionName)
                    .setMessage(updateInfo)
                    .setPositiveButton("去更新", (dialog, which) -> {
                        // Tries the app market for the given channel first and falls back to
                        // UpdateActivity when there is no channel or goMarketByChannel returns
                        // false.
                        if (channel == null || !mPresenterUpdate.goMarketByChannel(mContext, channel)) {
                            UpdateActivity.Companion.actionStart(MainActivity.this);
                        }
                    })
                    .setNegativeButton("不了", (dialog, which) -> onNoNeedUpdate()).create();
            alertDialog.show();
            // A cancel by back or outside tap is handled like the negative button.
            alertDialog.setOnCancelListener(dialog -> onNoNeedUpdate());
        }
    }

    /**
     * Receives the results of checkNotifyDot's refreshNotifyGroup call; every callback here is
     * empty, so this screen shows none of the results.
     */
    private class NotifyViewCallback implements NotifyPresenter.ViewCallback {
        @Override
        public void onNotifyListGet(List<NotifyBean> result) {

        }

        @Override
        public void onGroupGet(List<NotifyGroupBean> result) {

        }

        @Override
        public void onCachedNotifyListGet(List<NotifyBean> result) {

        }

        @Override
        public void onCachedNotifyListUpdate(List<NotifyBean> result) {

        }

        @Override
        public void onCachedGroupGet(List<NotifyGroupBean> result) {

        }

        @Override
        public void onDeleteMsg(boolean success, String msgId, int position) {

        }

        @Override
        public void onFinishRefresh() {

        }

        @Override
        public void onFinishLoadMore() {

        }

        @Override
        public void onLoadMoreNotifyList(List<NotifyBean> result, boolean needUpdate) {

        }

        @Override
        public void onSetLoadMoreFinish(boolean status) {

        }
    }

}

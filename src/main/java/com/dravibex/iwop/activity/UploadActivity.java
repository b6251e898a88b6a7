/*
 * Shows how many upload tasks are waiting, uploaded or terminated, with a button that starts or
 * pauses UploadTaskContainer and switches for auto-upload and isUploadOn3G. Counts and the button
 * label are first read from the container in initVar and initView. After that they follow EventBus
 * events, which arrive only between onStart and onStop. loadData shows a progress dialog and
 * starts a handshake, and both handshake callbacks close the dialog.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.general.EventTaskCountChange;
import com.dravibex.iwop.general.EventTaskStateChange;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.general.UserSetting;
import com.dravibex.iwop.handler.UploadTaskContainer;
import com.dravibex.iwop.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadActivity extends AppBaseActivity{
    private SwitchCompat mSwitchAuto;
    private SwitchCompat mSwitch3G;
    private TextView mTvToUp;
    private TextView mTvUploaded;
    private TextView mTvEndup;
    private View mBtnStartPause;
    /**
     * Index 0 feeds the waiting view, 1 the uploaded view and 2 the terminated view, so the array
     * needs at least three entries.
     */
    private int[] mTaskCount;
    /**
     * The switches change this object and pass it to updateSetting after every toggle.
     */
    private UserSetting mTempSetting;

    public static void actionStart(Context ctx){
        Intent i = new Intent(ctx,UploadActivity.class);
        ctx.startActivity(i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs the launchParam extra when an existing instance receives a new intent.
        Logger.i(1, "intent:" + intent.getStringExtra("launchParam"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the subscriber methods below run only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    /**
     * MAIN mode lets the handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTaskCountChange event){
        // The counts come straight from the event, whereas the state-3 path in the other handler
        // asks the container again.
        mTvToUp.setText(String.valueOf(event.mToUpCount));
        mTvUploaded.setText(String.valueOf(event.mUploadedCount));
        mTvEndup.setText(String.valueOf(event.mTerminatedCount));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTaskStateChange event){
        String msg = "event!";
        msg += event.state;
        Logger.i(1, msg);
        // 1: stopped, 0: running, 3: task count changed
        if(event.state == 1){
            // The button is assigned only in initView, so this guards against an event arriving
            // before it exists.
            if(mBtnStartPause != null){
                ((TextView)mBtnStartPause).setText("开始上传");
            }
        }else if(event.state == 0){
            if(mBtnStartPause != null){
                ((TextView)mBtnStartPause).setText("暂停上传");
            }
        }else if(event.state == 3){
            String msg1 = "countChange!";
            Logger.i(1, msg1);
            // Re-reads all three counts from the container rather than taking them from the event.
            updateTaskCount();
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initVar() {
        // 统计各种任务类型的数量
        mTaskCount = UploadTaskContainer.getInstance().getTaskCount(true);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_upload);
        initTitleSecondary("数据上传");

        mSwitchAuto = (SwitchCompat) findViewById(R.id.switch_is_auto);
        mSwitch3G = (SwitchCompat) findViewById(R.id.switch_is_3G);
        mTvToUp = (TextView) findViewById(R.id.tv_to_up_count);
        // Relies on initVar having filled mTaskCount before initView runs.
        mTvToUp.setText(String.valueOf(mTaskCount[0]));
        mTvUploaded = (TextView) findViewById(R.id.tv_has_up_count);
        mTvUploaded.setText(String.valueOf(mTaskCount[1]));
        mTvEndup = (TextView) findViewById(R.id.tv_end_up_count);
        mTvEndup.setText(String.valueOf(mTaskCount[2]));
        mBtnStartPause = findViewById(R.id.btn_start_or_pause_update);
        // Sets the starting label from the container's running state. Later labels come from
        // EventTaskStateChange.
        if(UploadTaskContainer.getInstance().isRunning()){
            ((TextView)mBtnStartPause).setText("暂停上传");
        }else{
            ((TextView)mBtnStartPause).setText("开始上传");
        }
        mBtnStartPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查网络连接
                if(!NetworkUtils.isNetworkConnected(mContext)){
                    // The label is not changed in this listener. It changes only when the
                    // container posts a state event.
                    toastGo("检测到未连接网络,请联网后重试");
                }else{
                    // 开始或者暂停
                    UploadTaskContainer.getInstance().startOrPause();
                }
            }
        });

        mTempSetting = UserManager.getInstance().getSetting();
        mSwitchAuto.setChecked(mTempSetting.isAutoUpload);
        mSwitch3G.setChecked(mTempSetting.isUploadOn3G);
        // The 3G switch is hidden while auto-upload is off. Hiding it leaves isUploadOn3G as it
        // was.
        if(!mSwitchAuto.isChecked()){
            mSwitch3G.setVisibility(View.GONE);
        }
        mSwitchAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visiblity = isChecked?View.VISIBLE:View.GONE;
                mSwitch3G.setVisibility(visiblity);
                mTempSetting.isAutoUpload = isChecked;
                // Each toggle updates the running container and also persists the setting, so the
                // two stay in step.
                UploadTaskContainer.getInstance().setIsAuto(isChecked);
                UserManager.getInstance().updateSetting(mTempSetting);
            }
        });
        mSwitch3G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTempSetting.isUploadOn3G = isChecked;
                UploadTaskContainer.getInstance().setIsUpOn3G(isChecked);
                UserManager.getInstance().updateSetting(mTempSetting);
            }
        });
    }

    @Override
    protected void initListener() {
    }

    private void updateTaskCount(){
        mTaskCount = UploadTaskContainer.getInstance().getTaskCount(true);
        mTvToUp.setText(String.valueOf(mTaskCount[0]));
        mTvUploaded.setText(String.valueOf(mTaskCount[1]));
        mTvEndup.setText(String.valueOf(mTaskCount[2]));
    }

    @Override
    protected void loadData() {
        // The dialog is closed in both onHandShakeSuccess and onHandShakeFailure, after each has
        // run the base handling.
        showProgressDialog();
        handShakeWithLogin();
    }

    @Override
    protected void onHandShakeSuccess() {
        super.onHandShakeSuccess();
        closeProgressDialog();
    }

    @Override
    protected void onHandShakeFailure(boolean flag_is_compare_iccid, boolean isShowError) {
        super.onHandShakeFailure(flag_is_compare_iccid, isShowError);
        closeProgressDialog();
    }

}

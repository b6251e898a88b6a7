/*
 * Runs a countdown on a button-like TextView after a verification code request. The view is
 * disabled and shows the seconds left; when the count runs out it is enabled again with its prompt
 * text. Ticks are one-second delayed messages on a WeakHandler, and handleMessage updates the
 * view. recycle cancels them and drops the view and handler, so other methods must not be called
 * after it.
 */
package com.dravibex.iwop.handler;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.daldenix.utils.Logger;
import com.daldenix.utils.WeakHandler;
import com.dravibex.iwop.R;

/**
 * 获取验证码按钮
 */

public class VerificationBtnHandler implements WeakHandler.IHandler {
    private static final int MSG_UPDATE_COUNT_DOWN = 11;
    private static final int MSG_SET_VIEW_ENABLE = 20;
    private static final int MSG_SET_VIEW_ENABLE_FALSE = 21;

    /**
     * Seconds used when startCountdown is given 0.
     */
    public static final int DEFAULT_COUNT = 60;

    private TextView mTargetView;
    private int mDefaultColor;
    private int mAccentColor;

    private int mCount;


    private WeakHandler mHandler = new WeakHandler(this);

    public static VerificationBtnHandler create(TextView targetView){
        return new VerificationBtnHandler(targetView);
    }

    private VerificationBtnHandler(TextView targetView) {
        this.mTargetView = targetView;
        init();
    }

    private void init(){
        this.mDefaultColor = ContextCompat.getColor(mTargetView.getContext(), R.color.text_secondary);
        this.mAccentColor = ContextCompat.getColor(mTargetView.getContext(), R.color.text_secondary);
        // The default color ends up as the view's current text color, replacing the resource value
        // read above.
        this.mDefaultColor = mTargetView.getCurrentTextColor();
        // The view starts disabled until a countdown ends or setEnable(true) is called.
        setEnable(false);
    }

    public void startCountdown(int count){
        Logger.i(1, "startCount!");
        // 0 selects DEFAULT_COUNT, so startCountdown() first shows "60s".
        if(count==0) {
            mCount = DEFAULT_COUNT;
        } else {
            mCount = count;
        }
        setEnable(false);
        mTargetView.setAllCaps(false);
        String value = String.valueOf(mCount + "s后重新获取");
        mTargetView.setText(value);

        // Removing pending ticks first keeps a restart from running two countdowns at once.
        mHandler.removeMessages(MSG_UPDATE_COUNT_DOWN);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT_DOWN,1000);
    }

    public void startCountdown(){
        startCountdown(0);
    }

    public boolean isCounting(){
        // Positive while counting; recycle sets it to 0.
        return mCount>0;
    }

    public void recycle(){
        mCount = 0;
        mHandler.removeMessages(MSG_UPDATE_COUNT_DOWN);
        mHandler.removeMessages(MSG_SET_VIEW_ENABLE);
        mHandler.removeMessages(MSG_SET_VIEW_ENABLE_FALSE);
        mHandler = null;
        mTargetView = null;
    }

    public void setEnable(boolean enable){
        Logger.i(1, "setEnable:"+enable);
        if(enable){
            mTargetView.setTextColor(mAccentColor);
        } else {
            mTargetView.setTextColor(mDefaultColor);
        }
        mTargetView.setEnabled(enable);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case MSG_UPDATE_COUNT_DOWN:
                // Each tick schedules the next and counts down, e.g. from 60 the first tick shows
                // 59; a tick that finds 0 queues the enable message with no delay, which runs
                // before the next delayed tick, restores the prompt text and cancels that tick.
                if(mCount<=0){
                    mHandler.sendEmptyMessage(MSG_SET_VIEW_ENABLE);
                }
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT_DOWN,1000);
                mCount--;
                String value = String.valueOf(mCount) + "s后重新获取";
                mTargetView.setText(value);
                break;
            case MSG_SET_VIEW_ENABLE:
                setEnable(true);
                mTargetView.setText("获取验证码");
                mHandler.removeMessages(MSG_UPDATE_COUNT_DOWN);
                break;
            case MSG_SET_VIEW_ENABLE_FALSE:
                setEnable(false);
                break;
        }
    }
}

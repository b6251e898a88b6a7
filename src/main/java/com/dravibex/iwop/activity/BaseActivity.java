package com.dravibex.iwop.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.anthonycr.grant.PermissionsManager;
import com.daldenix.utils.ToastUtils;
import com.daldenix.utils.WeakHandler;

/**
 * 所有页面的基类：onCreate 中依次调用 initVar → initView → initListener → loadData
 */
public abstract class BaseActivity extends AppCompatActivity implements WeakHandler.IHandler {

    protected Context mContext;
    protected WeakHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mHandler = new WeakHandler(this);
        initVar();
        initView();
        initListener();
        loadData();
    }

    protected abstract void initVar();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void loadData();

    public void showProgressDialog(String... msg) {
    }

    public void closeProgressDialog() {
    }

    public void toastGo(String msg) {
        ToastUtils.showToast(this, msg);
    }

    /**
     * True: a touch outside the focused view hides the soft keyboard.
     */
    protected boolean isDispatchForInput() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (isDispatchForInput() && v != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect r = new Rect();
            v.getGlobalVisibleRect(r);
            if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}

/*
 * A base activity that fixes the setup order: onCreate sets mContext and mHandler, then calls
 * initVar, initView, initListener and loadData. Subclasses call setContentView in initView, so
 * views exist before initListener wires them. It also passes permission results to
 * PermissionsManager, hides the soft keyboard when a touch lands outside the focused EditText, and
 * offers a system-bar helper. The progress dialog methods are empty here.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.anthonycr.grant.PermissionsManager;
import com.daldenix.utils.ToastUtils;
import com.daldenix.utils.WeakHandler;

/**
 * 所有页面的基类：onCreate 中依次调用 initVar → initView → initListener → loadData
 */
public abstract class BaseActivity extends AppCompatActivity implements WeakHandler.IHandler {

    protected Context mContext;
    /**
     * Passes messages to this activity's handleMessage, which the subclasses implement.
     */
    protected WeakHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Created before the four hooks so that any of them can post to it.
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

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void showProgressDialog(String... msg) {
    }

    public void closeProgressDialog() {
    }

    public void toastGo(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permission library so its pending requests receive their
        // outcome.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 点击输入框以外的区域时收起软键盘
     */
    protected boolean isDispatchForInput() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focus = getCurrentFocus();
        // Acts only on the first touch of a gesture, and only while an EditText has focus;
        // subclasses can turn this off through isDispatchForInput.
        if (isDispatchForInput() && ev.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
            int[] l = new int[2];
            focus.getLocationOnScreen(l);
            // Compares screen coordinates with the field's on-screen box, so a touch on the field
            // itself keeps the keyboard open.
            if (ev.getRawX() < l[0] || ev.getRawX() > l[0] + focus.getWidth()
                    || ev.getRawY() < l[1] || ev.getRawY() > l[1] + focus.getHeight()) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        // Hiding the keyboard does not consume the touch; it always reaches the views.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 状态栏、导航栏是否透明,状态栏是否深色图标,不透明时状态栏的颜色
     */
    protected void setSystemBarTranslucent(boolean status, boolean navigation, boolean darkIcon, int color) {
        int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (status) {
            getWindow().addFlags(flags);
        } else {
            getWindow().clearFlags(flags);
            // The color is set only when the status bar is not translucent.
            getWindow().setStatusBarColor(color);
        }
        if (navigation) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        View decor = getWindow().getDecorView();
        int ui = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared; other visibility flags are kept.
        decor.setSystemUiVisibility(darkIcon ? ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

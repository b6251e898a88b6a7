/*
 * An activity that exists only to show a non-cancelable relogin dialog as soon as its view is
 * built. The dialog's positive button hands logout to PageTaskHandler, and any dismissal finishes
 * the activity. Back presses are swallowed, so the dialog is the only way out.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.dravibex.iwop.R;
import com.dravibex.iwop.handler.PageTaskHandler;

/**
 * 系统警告展示activity
 */

public class AlertActivity extends AppBaseActivity {

    private AlertDialog mAlertDialog;


    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes a repeat start reuse the instance already on top instead of
     * stacking a second alert.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void initVar() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_alert);

        mAlertDialog = new AlertDialog.Builder(this).setTitle("重新登录").setMessage("登录信息已失效,请重新登录")
                .setCancelable(false)
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PageTaskHandler.getInstance().logOut(AlertActivity.this.mContext);
                    }
                })
                .create();
        mAlertDialog.show();

        // The listener is attached after show(), and whatever closes the dialog also finishes the
        // activity.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    private void changeTenant(){
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * The empty override keeps back from closing the activity without going through the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}

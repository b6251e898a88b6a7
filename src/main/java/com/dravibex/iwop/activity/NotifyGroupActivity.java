/*
 * Hosts the notification group list in a single fragment under a secondary title bar. initView
 * attaches MainNotifyGroupFragment, created with true, under the tag "notify", and
 * onActivityResult reads the group extras returned for REQUEST_CODE_NOTIFY.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dravibex.iwop.R;
import com.dravibex.iwop.fragment.MainNotifyGroupFragment;

public class NotifyGroupActivity extends AppBaseActivity {
    /**
     * Request code that onActivityResult matches together with result code 1.
     */
    public static final int REQUEST_CODE_NOTIFY = 2011;

    private FragmentManager mFm;

    public static void actionStart(Context context) {
        Intent i = new Intent(context, NotifyGroupActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initVar() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notify_group);
        initTitleSecondary(getString(R.string.title_notify));
        mFm = getSupportFragmentManager();
        // After the activity is recreated the fragment manager restores the fragment under its
        // tag, so reusing it avoids building a second instance.
        Fragment notifyFm = mFm.findFragmentByTag("notify");
        if (notifyFm == null) {
            notifyFm = MainNotifyGroupFragment.newInstance(true);
        }
        mFm.beginTransaction()
                .replace(R.id.l_layout_notify, notifyFm, "notify")
                .commit();

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NOTIFY && resultCode == 1) {
            // group defaults to 0 when the result carries no such extra.
            int index = data.getIntExtra("group", 0);
            String groupType = data.getStringExtra("groupType");
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }


}

/*
 * Handles a tapped push notification by parsing its JSON body and passing the nested custom extras
 * to the page task handler for navigation. It finishes itself when those extras are missing or
 * parsing fails.
 */
package com.dravibex.iwop.activity;

import android.content.Intent;
import android.os.Bundle;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.handler.PageTaskHandler;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushReceiveActivity extends UmengNotifyClickActivity {
    private static String TAG = MiPushReceiveActivity.class.getName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_push_recive);
    }

    @Override
    public void onMessage(Intent intent) {
        // The base class delivers the notification intent here, and the body extra carries the
        // message JSON.
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Logger.i(1,"body:"+body);
        try {
            JSONObject object = new JSONObject(body);
            // Expects "body.custom" nested inside the JSON. A missing extra or inner "body" throws
            // a NullPointerException, handled like a bad JSON.
            JSONObject ext = object.optJSONObject("body").optJSONObject("custom");
            if(ext!=null){
                NotifyExtraBean bean = new NotifyExtraBean(ext);
                Logger.i(1,"goPage~");
                // The activity is passed as the starting context and is not finished on this path;
                // only the missing-extras and failure paths finish it here.
                PageTaskHandler.getInstance().pushGoPage(this,bean);
            }else {
                finish();
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            finish();
        }
    }
}

// Stand-in for the Umeng push SDK (not served). There is no push service here: register gives this
// device a token (kept across starts, with the aliases set), tags are kept in memory, and a message
// reaches the app when the host or a test delivers it:
// getMessageHandler().handleMessage(context, new UMessage(json)).
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushAgent {
    static final String ACTION_CLICK = ".UMENG_NOTIFICATION_CLICK";
    private static final String KEY_TOKEN = "device_token";
    private static PushAgent sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final TagManager mTagManager = new TagManager();
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();
    int mDisplayNumber;

    /** One per application (a test host may start several in one process). */
    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Taps on the notifications that UmengMessageHandler shows come back here. */
    private PushAgent(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        BroadcastReceiver clicks = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                try {
                    mClickHandler.handleMessage(ctx, new UMessage(new JSONObject(intent.getStringExtra("body"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter = new IntentFilter(context.getPackageName() + ACTION_CLICK);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(clicks, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(clicks, filter);
        }
    }

    public void register(IUmengRegisterCallback callback) {
        String token = mPrefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString(KEY_TOKEN, token).apply();
        }
        // The callback runs at once on the calling thread; Umeng calls it later, off the main
        // thread.
        callback.onSuccess(token);
    }

    /** "" until register has run. */
    public String getRegistrationId() {
        return mPrefs.getString(KEY_TOKEN, "");
    }

    public void enable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public void onAppStart() {
    }

    /** At most this many notifications of the app are shown at once (0: no limit). */
    public void setDisplayNotificationNumber(int number) {
        mDisplayNumber = number;
    }

    /** The stand-in's notifications use no resources of that package. */
    public void setResourcePackageName(String packageName) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mClickHandler;
    }

    public TagManager getTagManager() {
        return mTagManager;
    }

    /** Kept as "alias_<type>" in the preferences "umeng_push". */
    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        mPrefs.edit().putString("alias_" + type, alias).apply();
        // Always reports success, at once; Umeng reports the server's result later.
        callback.onMessage(true, alias);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        mPrefs.edit().remove("alias_" + type).apply();
        callback.onMessage(true, alias);
    }
}

package com.dravibex.iwop.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.message.DDMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.dravibex.iwop.activity.MiPushReceiveActivity;
import com.dravibex.iwop.ddshare.DDShareActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;

import server.StubServer;

/**
 * The Android host for the start and the tests: Robolectric runs the app from its manifest; this class
 * does what the device and its user do: starts the activities the app starts, returns results, finishes
 * what the app finishes, taps, types, lets time pass, and tells what is in front.
 */
public class AppHost {

    /** The maker's signing certificate, of the installed app and of its releases. */
    private static final String MAKER_KEY = "30820122300d06092a864886f70d0101";
    private static StubServer sServer;
    private static AutoCloseable sRunning;

    /** One started activity: its controller, and the caller waiting for its result. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * The entry that was on top when this one started, or null for the first.
         */
        final Entry caller;
        final Intent intent;
        final boolean forResult;

        Entry(ActivityController<? extends Activity> controller, Entry caller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.forResult = forResult;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application mApp;
    private final List<Entry> mStack = new ArrayList<>();
    private final StringBuilder mLog = new StringBuilder();
    /**
     * How many of the shown toasts news() has already logged.
     */
    private int mToastsSeen;
    private int mCallbackIds;
    /**
     * Holders whose callbacks have been told of their surface.
     */
    private final Map<SurfaceHolder, Boolean> mSurfaces = new IdentityHashMap<>();
    private final List<Notification> mNotifications = new ArrayList<>();

    /**
     * Before the app runs: the server stand-in (started once per JVM, its data reset), its login key
     * in the app's settings, its certificate trusted, the manifest's permissions granted, the device's
     * MediaStore, and the app's singletons of an earlier run in this JVM dropped.
     */
    public AppHost() {
        mApp = RuntimeEnvironment.getApplication();
        try {
            // One server per JVM: a test class in another sandbox (other shadows) loads its own copy of
            // this class, and its server must give up port 443 to this one
            Object running = System.getProperties().get("stub.server.running");
            // The property holds the closer of whichever copy of this class started the running
            // server. When it is not this copy's own, that server is closed and a new one is
            // started here. Otherwise the existing server is only reset.
            if (sServer == null || running != sRunning) {
                if (running instanceof AutoCloseable) ((AutoCloseable) running).close();
                // The port comes from the start.port property, 0 when unset.
                sServer = StubServer.start(Integer.getInteger("start.port", 0));
                // Stored as a plain AutoCloseable so that a copy of this class in another class
                // loader can stop this server through a JDK interface that every loader shares,
                // without needing its own StubServer class.
                sRunning = sServer::stop;
                System.getProperties().put("stub.server.running", sRunning);
            } else {
                sServer.reset();
            }
            // JVM-wide: every HttpsURLConnection opened after this line trusts the server's
            // certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.clientTls().getSocketFactory());
            PackageInfo info = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(mApp).grantPermissions(info.requestedPermissions);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs first, so retrofit2.Platform is initialized under the swapped VM name before
        // anything else in this class loader loads it.
        androidRetrofit();
        dropSingletons();
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        HostAudio.install();
        // The update archive starts with the same key as the installed app; a test calls signed()
        // again for another key.
        signed(MAKER_KEY);
        // After dropSingletons, so the settings instance is a new one.
        AppSettingManager.getInstance().saveLoginPublicKey(StubServer.publicKey());
        // Recorders shared by all tests in the JVM, emptied so news() reports nothing from an
        // earlier test.
        RecordingWebViewShadow.sScripts.clear();
        WeChatClientShadow.sRequests.clear();
    }

    /**
     * The package manager reads the installed app as signed with the maker's key, and the archive
     * that an update downloads (iwop/iwop.apk on the external storage) as signed with the key given.
     */
    public AppHost signed(String archiveKey) {
        PackageManager pm = mApp.getPackageManager();
        // Set again on every call, so the installed app always reads as signed with the maker's
        // key.
        shadowOf(pm).getInternalMutablePackageInfo(mApp.getPackageName()).signatures = new Signature[]{new Signature(MAKER_KEY)};
        PackageInfo archive = new PackageInfo();
        archive.packageName = mApp.getPackageName();
        archive.signatures = new Signature[]{new Signature(archiveKey)};
        File apk = new File(Environment.getExternalStorageDirectory(), "iwop/iwop.apk");
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        return this;
    }

    public StubServer server() {
        return sServer;
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).activity();
    }

    /** Starts the LAUNCHER activity of the manifest, as the launcher does. */
    public AppHost launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        // Throws if the manifest has no launcher activity.
        ResolveInfo ri = mApp.getPackageManager().queryIntentActivities(main, 0).get(0);
        // start() needs an explicit class name to load the activity class.
        main.setClassName(mApp, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main, false);
        settle();
        return this;
    }

    /** Installs another maker's app on the device (e.g. WeChat, com.tencent.mm), opening links of the schemes given. */
    public AppHost install(String packageName, String... schemes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if ("com.tencent.mm".equals(packageName)) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", WeChatClientShadow.API_LEVEL);
            Robolectric.setupContentProvider(WeChatClientShadow.Provider.class, "com.tencent.mm.sdk.comm.provider");
        }
        shadowOf(mApp.getPackageManager()).installPackage(info);
        for (String scheme : schemes) {
            // Every scheme adds a filter to the same component, which is added only once.
            ComponentName c = new ComponentName(packageName, packageName + ".Main");
            IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addDataScheme(scheme);
            shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(c, f);
        }
        return this;
    }

    /** The app's process ends and the launcher starts it again: its stored data stays. */
    public AppHost restart() {
        // Activities are destroyed without results; files and preferences stay.
        end();
        dropSingletons();
        return launch();
    }

    /**
     * The device's network goes away, or comes back on Wi-Fi: the stand-in stops or starts
     * answering, and the app is told (CONNECTIVITY_ACTION).
     */
    public AppHost network(boolean up) {
        // The server changes state before the broadcast, so requests the app makes in reaction
        // already see it.
        sServer.offline(!up);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        return this;
    }

    /** The device's GPS has a fix at (lat, lng). */
    public AppHost location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        settle();
        return this;
    }

    /** Umeng's push service delivers a message (JSON) to the handler that the app registered. */
    public AppHost push(String json) {
        try {
            PushAgent.getInstance(mApp).getMessageHandler().handleMessage(mApp, new UMessage(new JSONObject(json)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        settle();
        return this;
    }

    /** A tap on notification n (1 the first) that the app posted, in the shade: its content intent is sent. */
    public AppHost notification(int n) throws PendingIntent.CanceledException {
        news();
        // news() first takes in notifications posted since the last call, so n counts as the
        // "notification n" lines do.
        mNotifications.get(n - 1).contentIntent.send();
        settle();
        return this;
    }

    /** The phone maker's push channel opens the app's landing screen with a tapped message (JSON). */
    public AppHost vendor(String json) {
        return deliver(new Intent(mApp, MiPushReceiveActivity.class).putExtra("body", json));
    }

    /** DingTalk answers the app's auth request with code: the reply built and sent by the DingTalk SDK. */
    public AppHost dingTalk(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        ContextWrapper dingTalk = new ContextWrapper(mApp) {
            @Override
            public String getPackageName() {
                return "com.alibaba.android.rimet";
            }
        };
        // The wrapper makes the SDK see the DingTalk package as the sender.
        DDMessage.send(dingTalk, mApp.getPackageName(), DDShareActivity.class.getName(), "auth", b);
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The last broadcast is the one DDMessage.send just made. Its extras are copied into an
        // explicit start of DDShareActivity.
        return deliver(new Intent(mApp, DDShareActivity.class).putExtras(sent.get(sent.size() - 1)));
    }

    /** A finger moving over the screen from (x1, y1) to (x2, y2), e.g. a swipe from the left edge. */
    public AppHost swipe(float x1, float y1, float x2, float y2) {
        View decor = top().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Twenty moves 16 ms apart, about 320 ms of looper time. Move i is i/20 of the way, e.g.
        // x1 = 0 and x2 = 400 gives 20, 40, up to 400.
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        settle();
        return this;
    }

    private void end() {
        while (!mStack.isEmpty()) {
            remove(mStack.get(mStack.size() - 1), false);
        }
    }

    /** An ACTION_VIEW intent to the app, as a browser or another app sends it. */
    public AppHost view(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(mApp.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo ri = mApp.getPackageManager().resolveActivity(intent, 0);
        if (ri == null) {
            throw new IllegalArgumentException("no activity for " + uri);
        }
        intent.setClassName(mApp, ri.activityInfo.name);
        start(intent, false);
        settle();
        return this;
    }

    /** Starts an activity with an intent another app would send (e.g. WeChat's or DingTalk's reply). */
    public AppHost deliver(Intent intent) {
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), false);
        settle();
        return this;
    }

    public AppHost tap(String id) {
        View v = find(id);
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getEditText() != null) {
            v = ((TextInputLayout) v).getEditText();
        }
        if (!v.isEnabled()) {
            throw new IllegalStateException(id + " is disabled");
        }
        // a touch on a view that takes no clicks goes to the clickable view around it
        View t = v;
        // When no ancestor is clickable, the tap goes to v itself.
        while (!t.isClickable() && t.getParent() instanceof View) {
            t = (View) t.getParent();
        }
        v = t.isClickable() ? t : v;
        // Read before the click, so a toggle made inside performClick can be told apart.
        boolean checked = v instanceof Checkable && ((Checkable) v).isChecked();
        // a CompoundButton toggles itself in performClick
        if (!v.performClick() && v instanceof Checkable && ((Checkable) v).isChecked() == checked) {
            ((Checkable) v).toggle();
        }
        settle();
        return this;
    }

    /** Taps row n of a list or grid, or child n of another view group. */
    public AppHost item(String id, int n) {
        View v = find(id);
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            // The row must be laid out and bound before findViewHolderForAdapterPosition gives it.
            // A position that still has no holder fails here with a NullPointerException.
            rv.scrollToPosition(n);
            settle();
            View row = rv.findViewHolderForAdapterPosition(n).itemView;
            // A row with no listener of its own gets a real touch, so listeners inside it or on
            // the RecyclerView receive it.
            if (row.hasOnClickListeners()) {
                row.performClick();
            } else {
                touch(row);
            }
        } else if (!(v instanceof AdapterView)) {
            ((ViewGroup) v).getChildAt(n).performClick();
        } else {
            AdapterView<?> av = (AdapterView<?>) v;
            av.setSelection(n);
            settle();
            // Children are counted from the first visible row, e.g. n = 12 with row 10 first shown
            // is child 2.
            av.performItemClick(av.getChildAt(n - av.getFirstVisiblePosition()), n, av.getItemIdAtPosition(n));
        }
        settle();
        return this;
    }

    /**
     * Touches a view: down at (x, y), fractions of its size (default its centre), through the further
     * points, held ms in all, then up.
     */
    public AppHost press(String id, long ms, float... xy) {
        View v = find(id);
        // With fewer than two numbers the press is at the centre. Each point is held ms divided by
        // the number of points. For example, {0.1, 0.5, 0.9, 0.5} with ms = 600 goes down at 10%
        // of the width, holds 300 ms, moves to 90%, holds 300 ms, then goes up there.
        float[] p = xy.length >= 2 ? xy : new float[]{0.5f, 0.5f};
        long down = SystemClock.uptimeMillis();
        int last = p.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[i] * v.getWidth(), p[i + 1] * v.getHeight(), 0));
            waitMs(ms / (p.length / 2));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[last] * v.getWidth(), p[last + 1] * v.getHeight(), 0));
        settle();
        return this;
    }

    /** Creates the surfaces of the shown SurfaceViews that have none yet, as a device's compositor does. */
    public AppHost surfaces() {
        List<View> views = new ArrayList<>();
        collect(top().getWindow().getDecorView(), SurfaceView.class::isInstance, views);
        for (View v : views) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            // Keyed by holder identity, so each holder's callbacks hear surfaceCreated only once
            // across calls. The callbacks are copied, so one that removes itself does not break
            // the loop.
            if (mSurfaces.put(holder, true) == null) {
                for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                    c.surfaceCreated(holder);
                    c.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
                }
            }
        }
        settle();
        return this;
    }

    /** The camera screen in front shows its preview and sees a grey scene, or a QR code of text. */
    public AppHost camera(String text) throws Exception {
        surfaces();
        // Up to 30 tries 100 ms apart, about 3 s of looking before giving up quietly.
        for (int i = 0; i < 30 && !HostCameraShadow.see(text); i++) {
            waitMs(100);
        }
        settle();
        return this;
    }

    /** A finger's tap at the middle of the view: the innermost view there that takes touches gets it. */
    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Window coordinates sent from the root, so hit testing picks the innermost view. The up
        // comes 50 ms later, well under the long-press timeout.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Long-presses item `from` of a list and drags it onto item `to`, as a finger would. */
    public AppHost drag(String id, int from, int to) {
        RecyclerView rv = (RecyclerView) find(id);
        View a = rv.findViewHolderForAdapterPosition(from).itemView;
        View b = rv.findViewHolderForAdapterPosition(to).itemView;
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        // a little past the target's centre, as the drag has to pass the target's edge
        float tx = b.getLeft() + b.getWidth() * (b.getLeft() < a.getLeft() ? 0.25f : b.getLeft() > a.getLeft() ? 0.75f : 0.5f);
        float ty = b.getTop() + b.getHeight() * (b.getTop() < a.getTop() ? 0.25f : b.getTop() > a.getTop() ? 0.75f : 0.5f);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held 200 ms past the long-press timeout on the looper's clock, so the long
        // press that starts the drag fires first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // Ten moves 20 ms apart, each a tenth of the way.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        settle();
        return this;
    }

    public AppHost type(String id, String text) {
        View v = find(id);
        EditText et = v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (EditText) v;
        // Focus first, so focus handlers run before the text changes, as when a user taps and then
        // types.
        et.requestFocus();
        et.setText(text);
        settle();
        return this;
    }

    public AppHost back() {
        // A dialog in front goes first, then the latest pop-up if showing, then the top activity.
        Dialog d = frontDialog();
        PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
        if (d != null) {
            d.onBackPressed();
        } else if (p != null && p.isShowing()) {
            p.dismiss();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
        return this;
    }

    /** Presses button n of the dialog in front: 1 positive, 2 negative, 3 neutral. */
    public AppHost dialog(int n) {
        Dialog d = frontDialog();
        if (d == null) {
            throw new IllegalStateException("no dialog");
        }
        // n must be 1 to 3, otherwise this throws ArrayIndexOutOfBoundsException.
        int[] ids = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
        d.getWindow().getDecorView().findViewById(ids[n - 1]).performClick();
        settle();
        return this;
    }

    /** The user leaves the app (Home): the activity in front is paused and stopped. */
    public AppHost home() {
        // Fails on an empty stack. The entry stays on the stack, paused and stopped.
        mStack.get(mStack.size() - 1).controller.pause().stop();
        settle();
        return this;
    }

    /** The user comes back to the app after home(). */
    public AppHost reopen() {
        mStack.get(mStack.size() - 1).controller.restart().resume();
        settle();
        return this;
    }

    /** Posts a bridge message through the page's `command` interface, as a page script would. */
    public String js(String command, String params) {
        // Ids run cb1, cb2, and so on for each AppHost.
        String callbackId = "cb" + (++mCallbackIds);
        try {
            JSONObject msg = new JSONObject().put("command", command).put("callbackId", callbackId);
            if (params != null && !params.isEmpty()) {
                // Params starting with "{" go in as a nested object, anything else as a string. A
                // "{" that does not parse ends in IllegalStateException.
                msg.put("params", params.trim().startsWith("{") ? new JSONObject(params) : params);
            }
            bridge("postMessage", msg.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return callbackId;
    }

    /** Calls a method of the page's `command` interface on the bridge's own thread, as a WebView does. */
    public Object bridge(String method, String arg) {
        Object bridge = shadowOf(webView()).getJavascriptInterface("command");
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        // A WebView calls JavascriptInterface methods on its own thread, not the main one. The
        // arrays carry the result and the failure out of the lambda, and join makes the call
        // synchronous for the test.
        Thread t = new Thread(() -> {
            try {
                Method m = bridge.getClass().getMethod(method, String.class);
                // Needed when the interface's class is not public, where invoke would be refused.
                m.setAccessible(true);
                result[0] = m.invoke(bridge, arg);
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }
        settle();
        return result[0];
    }

    /** Lets time pass while the main looper runs, and network replies arrive. */
    public AppHost waitMs(long ms) {
        // Steps of at most 20 ms, e.g. 50 ms gives 20, 20, 10. Each sleeps in real time, advances
        // the looper as much, and runs turn().
        for (long left = ms; left > 0; left -= 20) {
            step(Math.min(20, left));
        }
        settle();
        return this;
    }

    /** A PNG of the screen: the activity in front and the dialogs over it. */
    public void shot(String file) throws IOException {
        View decor = top().getWindow().getDecorView();
        // createBitmap throws on a zero size, as a decor view has before layout.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        for (View root : overlays()) {
            int[] at = new int[2];
            // Overlays are drawn at their screen position over the activity, lowest first.
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Everything logged since the last call: toasts, notifications posted, requests to WeChat and the
     * JavaScript the app sent to its page.
     */
    public String news() {
        List<Toast> toasts = shadowOf(mApp).getShownToasts();
        // mToastsSeen persists, so each toast is logged once.
        for (; mToastsSeen < toasts.size(); mToastsSeen++) {
            ShadowToast st = shadowOf(toasts.get(mToastsSeen));
            mLog.append("toast: ").append((String) ReflectionHelpers.getField(st, "text")).append('\n');
        }
        for (Notification n : shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Compared by identity: two notifications with the same content are numbered
            // separately, from 1 in the order first seen.
            if (mNotifications.stream().noneMatch(seen -> seen == n)) {
                mNotifications.add(n);
                mLog.append("notification ").append(mNotifications.size()).append(": ")
                        .append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                        .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        // The lists are drained and cleared under their lock, so an entry added from another
        // thread is never lost between the reading and the clearing.
        synchronized (WeChatClientShadow.sRequests) {
            for (String r : WeChatClientShadow.sRequests) {
                mLog.append("to WeChat: ").append(r).append('\n');
            }
            WeChatClientShadow.sRequests.clear();
        }
        synchronized (RecordingWebViewShadow.sScripts) {
            for (String js : RecordingWebViewShadow.sScripts) {
                mLog.append("js: ").append(js).append('\n');
            }
            RecordingWebViewShadow.sScripts.clear();
        }
        String s = mLog.toString();
        mLog.setLength(0);
        return s;
    }

    /** What is in front: the activity, its shown views, an open dialog or pop-up; then news(). */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getName()).append('\n');
        if (a != null) {
            dump(a.getWindow().getDecorView(), 1, sb);
        }
        for (View root : overlays()) {
            sb.append("-- ").append(root.getClass().getSimpleName().contains("Popup") ? "pop-up" : "dialog").append('\n');
            dump(root, 1, sb);
        }
        return sb.append(news()).toString();
    }

    public View find(String id) {
        View v = lookUp(id);
        if (v == null) {
            throw new IllegalArgumentException("no shown view with id " + id);
        }
        return v;
    }

    /** Whether a view with this id is shown, in front or in a dialog or pop-up. */
    public boolean shown(String id) {
        return lookUp(id) != null;
    }

    private View lookUp(String id) {
        List<View> roots = overlays();
        // overlays() returns a new list, so reversing it is harmless. The topmost overlay is
        // searched first, the activity last.
        java.util.Collections.reverse(roots);
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (View root : roots) {
            View v = first(root, f -> id.equals(idName(f)));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The shown web view of the activity in front. */
    public WebView webView() {
        View v = first(top().getWindow().getDecorView(), WebView.class::isInstance);
        if (v == null) {
            throw new IllegalStateException("no web view in " + top());
        }
        return (WebView) v;
    }

    // ---- activities ----

    private void start(Intent intent, boolean forResult) {
        Class<? extends Activity> cls;
        try {
            // The intent must name its component by now; both callers set one.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // the task goes at once: none of its activities comes to the front on the way
            while (!mStack.isEmpty()) {
                mStack.remove(mStack.size() - 1).controller.pause().stop().destroy();
            }
        }
        Entry existing = null;
        // The loop keeps the highest entry of this class when there are several.
        for (Entry e : mStack) {
            if (e.activity().getClass() == cls) {
                existing = e;
            }
        }
        boolean singleTop = existing != null && existing == mStack.get(mStack.size() - 1)
                && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // launchMode 2 and 3 are singleTask and singleInstance. In all these cases the entries
        // above are removed without results, and the existing one gets onNewIntent, then onResume.
        if (existing != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTop || launchMode(cls) >= 2)) {
            while (mStack.get(mStack.size() - 1) != existing) {
                remove(mStack.get(mStack.size() - 1), false);
            }
            existing.controller.newIntent(intent);
            existing.controller.resume();
            return;
        }
        Entry below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        // Device order: the old top pauses, the new activity is created, started and resumed, and
        // only then does the old top stop. A finishing old top is not stopped here, since turn()
        // destroys it.
        if (below != null) {
            below.controller.pause();
        }
        // The caller is whatever was on top at this start; it is the one that receives the result.
        Entry e = new Entry(Robolectric.buildActivity(cls, intent), below, intent, forResult);
        mStack.add(e);
        e.controller.setup();
        if (below != null && !below.activity().isFinishing()) {
            below.controller.stop();
        }
        showTask();
    }

    /** The app's task as ActivityManager.getRunningTasks tells it: the stack's first activity at its base. */
    private void showTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!mStack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // The stack's first entry is the base.
            task.baseActivity = mStack.get(0).activity().getComponentName();
            task.topActivity = top().getComponentName();
            task.numActivities = mStack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private int launchMode(Class<?> cls) {
        try {
            return mApp.getPackageManager().getActivityInfo(new android.content.ComponentName(mApp, cls), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown activity is taken as standard launch mode.
            return 0;
        }
    }

    private void remove(Entry e, boolean deliverResult) {
        // Taken before the removal: only removing the top brings the entry below it back to the
        // front.
        boolean wasTop = e == mStack.get(mStack.size() - 1);
        mStack.remove(e);
        Activity a = e.activity();
        // The result goes only to a caller that started this entry for a result and is still on
        // the stack. It is delivered before the caller is resumed, as onActivityResult comes
        // before onResume on a device.
        if (deliverResult && e.forResult && e.caller != null && mStack.contains(e.caller)) {
            ShadowActivity sa = shadowOf(a);
            shadowOf(e.caller.activity()).receiveResult(e.intent, sa.getResultCode(), sa.getResultIntent());
        }
        e.controller.pause().stop().destroy();
        if (wasTop && !mStack.isEmpty()) {
            Entry t = mStack.get(mStack.size() - 1);
            // An entry that is itself finishing is not resumed; the next turn() removes it.
            if (!t.activity().isFinishing()) {
                t.controller.restart().resume();
            }
        }
        showTask();
    }

    /** Starts what the app started and removes what it finished; true if anything happened. */
    private boolean turn() {
        boolean any = false;
        Intent next;
        // Starting one activity runs its onCreate, which may start more, so the queue is read
        // until it is empty.
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            any = true;
            boolean forResult = false;
            Entry t = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
            if (t != null) {
                // startActivityForResult records its intent both in the application's queue and in
                // the activity's own queue. The same intent object marks this start as for a
                // result, and it is taken off the activity's queue so the next one lines up.
                ShadowActivity.IntentForResult ifr = shadowOf(t.activity()).peekNextStartedActivityForResult();
                if (ifr != null && ifr.intent == next) {
                    shadowOf(t.activity()).getNextStartedActivityForResult();
                    forResult = true;
                }
            }
            // An implicit intent resolved outside this package, or not at all, is only logged,
            // never started. The same goes for an explicit one naming another package.
            if (next.getComponent() == null) {
                ResolveInfo ri = mApp.getPackageManager().resolveActivity(next, 0);
                if (ri == null || !mApp.getPackageName().equals(ri.activityInfo.packageName)) {
                    toOtherApp(next);
                    continue;
                }
                next.setClassName(mApp, ri.activityInfo.name);
            } else if (!mApp.getPackageName().equals(next.getComponent().getPackageName())) {
                toOtherApp(next);
                continue;
            }
            start(next, forResult);
        }
        // A copy, as remove() changes mStack. Finishing or destroyed entries go with their result
        // delivered.
        for (Entry e : new ArrayList<>(mStack)) {
            if (e.activity().isFinishing() || e.activity().isDestroyed()) {
                remove(e, true);
                any = true;
            }
        }
        return any;
    }

    /** Logged with the whole data URI, which Intent.toString() shortens. */
    private void toOtherApp(Intent intent) {
        mLog.append("intent to another app: ").append(intent).append(intent.getData() == null ? "" : " " + intent.getData()).append('\n');
    }

    private void step(long ms) {
        try {
            // Real time passes, so network threads make progress; the looper's clock is moved by
            // the same amount.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        turn();
    }

    /** Runs the main looper, real time passing with it, until nothing has happened for a while. */
    public AppHost settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        // Returns after 400 ms of real time with nothing happening, or after 15 s in all, without
        // any error even if it never went quiet. Each pass sleeps 20 ms, so even an idle app costs
        // at least about 400 ms.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            // Busy means the main looper still has queued work, or a request thread is running.
            // Either restarts the quiet period, and so does any activity being started or removed.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || requestsOnTheirWay();
            shadowOf(Looper.getMainLooper()).idle();
            if (turn() || busy) {
                quietSince = System.currentTimeMillis();
            }
            step(20);
        }
        return this;
    }

    /** OkHttp names the thread of a running call after its URL; Rx runs the app's other calls on its io threads. */
    private static boolean requestsOnTheirWay() {
        ThreadGroup g = Thread.currentThread().getThreadGroup();
        while (g.getParent() != null) {
            g = g.getParent();
        }
        // The 16 spare slots cover threads started between activeCount and enumerate, which drops
        // any thread that does not fit.
        Thread[] threads = new Thread[g.activeCount() + 16];
        for (int i = g.enumerate(threads, true) - 1; i >= 0; i--) {
            String name = threads[i].getName();
            // && binds tighter than ||. An OkHttp call thread always counts, but an Rx io thread
            // counts only while RUNNABLE, since idle pool threads wait.
            if (name.startsWith("OkHttp http")
                    || name.startsWith("RxCachedThreadScheduler") && threads[i].getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    // ---- views ----

    private Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (inFront(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A shown dialog of the activity in front (not of one under it). */
    private boolean inFront(Dialog d) {
        Context c = d.getContext();
        // A dialog whose context chain holds no activity counts as in front whenever it is
        // showing.
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return d.isShowing() && (!(c instanceof Activity) || c == top());
    }

    /** Shown dialog and pop-up windows, lowest first. */
    private List<View> overlays() {
        List<View> roots = new ArrayList<>();
        Map<View, Boolean> seen = new IdentityHashMap<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (inFront(d) && seen.put(d.getWindow().getDecorView(), true) == null) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        // Only the latest pop-up window is considered.
        PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
        if (p != null && p.isShowing() && p.getContentView() != null) {
            View root = p.getContentView().getRootView();
            if (seen.put(root, true) == null) {
                roots.add(root);
            }
        }
        return roots;
    }

    private String idName(View v) {
        // Ids below 0x01000000 or negative, such as those from View.generateViewId, are not
        // resource ids. An id unknown to the resources also gives null.
        if (v.getId() == View.NO_ID || v.getId() < 0x01000000) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The shown views under v that match, depth first. */
    private void collect(View v, Predicate<View> match, List<View> out) {
        // A view that is not shown hides its whole subtree.
        if (!v.isShown()) {
            return;
        }
        if (match.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), match, out);
            }
        }
    }

    private View first(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        collect(root, match, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private void dump(View v, int depth, StringBuilder sb) {
        // Only the view's own visibility is checked, not its parents'.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // An empty EditText shows its hint in parentheses.
        if (v instanceof EditText && (text == null || text.length() == 0)) {
            CharSequence hint = ((EditText) v).getHint();
            text = hint == null ? null : "(" + hint + ")";
        }
        // Views with neither id nor text get no row, and their children stay at the same depth.
        boolean show = id != null || (text != null && text.length() > 0);
        if (show) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (v instanceof Checkable && ((Checkable) v).isChecked()) {
                sb.append(" [checked]");
            }
            if (!v.isEnabled()) {
                sb.append(" [disabled]");
            }
            sb.append('\n');
        }
        // A WebView's own child views are not listed.
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), show ? depth + 1 : depth, sb);
            }
        }
    }

    /**
     * Retrofit answers calls on the main thread, as on a device, only when it takes the VM for Android
     * (java.vm.name "Dalvik") as it loads; OkHttp must not (it would look for Android's TLS classes).
     */
    private static void androidRetrofit() {
        String vm = System.getProperty("java.vm.name");
        // The name must be in place when Platform is initialized (the true argument below). The
        // finally restores it even when loading fails, so OkHttp and the rest of the JVM see the
        // real name.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    // ---- a fresh app in a JVM that ran it before ----

    /**
     * Robolectric gives each test a new Application but keeps the classes: the app's singletons of an
     * earlier test would hold the old one. Drops every static field of the app's own classes that
     * holds an instance of its own class (the getInstance() pattern), and the default EventBus (whose
     * subscribers would be activities of the earlier test), as a new process would.
     */
    private static void dropSingletons() {
        // the support library's FileProvider keeps the paths of the first app it served
        ((Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        // EventBus.getDefault() then builds a fresh bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A relative path: tests must run with the module root as working directory.
        Path root = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = root.relativize(p).toString();
                if (!name.endsWith(".class") || !(name.startsWith("com/dravibex") || name.startsWith("com/daldenix"))) {
                    continue;
                }
                try {
                    // The path's separators become dots, and ".class" is cut off.
                    Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'), false,
                            AppHost.class.getClassLoader());
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        // Only static, non-final fields whose type is exactly their own class.
                        // Application subclasses are left alone.
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c && !Application.class.isAssignableFrom(c)) {
                            f.setAccessible(true);
                            f.set(null, null);
                        }
                    }
                } catch (Throwable t) {
                    // a class that cannot load holds no instance
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

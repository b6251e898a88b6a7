/*
 * Checks whether a newer build of the app exists, then either opens an app market or downloads the
 * APK directly, and starts installation once the file's signature is verified. checkUpdate chains
 * two RxJava requests: the first picks a market channel whose market app is installed, and the
 * second asks the update service about that channel. A local map carries the chosen channel from
 * the first request to the final observer. checkUpdateBackUp is an OkHttp alternative that reads
 * one JSON document instead. goUpdate prefers the market and falls back to a download, and
 * onDownloaded hands the file back so installApk can be called with it.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daldenix.okhttp.OkHttpUtils;
import com.daldenix.okhttp.callback.FileCallBack;
import com.daldenix.okhttp.callback.StringCallback;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.CommonDefine;
import com.dravibex.iwop.R;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.iwop.net.SimpleWebObserver;
import com.dravibex.iwop.net.api.LoginApiObser;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.networking.network.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePresenter {

    public static final boolean IS_DIS_UP = false;

    private final Context mContext;
    private UpdateViewCallback mCallback;
    /**
     * Release notes from the backup check, stored with spaces turned into line breaks.
     */
    private String mMsg;
    /**
     * Set only by checkUpdateBackUp when minBuild exceeds the current version code, and never
     * reset to false.
     */
    private boolean mIsForce;
    private ProgressBar mProgress;
    /**
     * The file from the most recent completed download.
     */
    private File mFile;
    private AlertDialog dialog;
    private AlertDialog mDialogMsg;


    public static UpdatePresenter create(Context context, UpdateViewCallback callback) {
        return new UpdatePresenter(context, callback);
    }

    public UpdatePresenter(Context context, UpdateViewCallback callback) {
        mCallback = callback;
        mContext = context;
    }

    /**
     * The view sees onChecking first, then exactly one of onNeedUpdate or onNoNeedUpdate once the
     * chained requests finish.
     */
    public void checkUpdate() {
        mCallback.onChecking();

        // The final observer receives only the update JSON, so the channel chosen in the first
        // stage is put in this map for onNext to read its url and marketPackage.
        final Map<String, JSONObject> channelMap = new HashMap<>();

        String baseURL_SERPARATOR = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if(!CommonUtils.isBaseUrlValid(baseURL_SERPARATOR)){
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL_SERPARATOR = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        final String baseUrl = baseURL_SERPARATOR;

        // Both requests run on the io scheduler, and results are observed on the main thread so
        // the callbacks can touch views.
        RetrofitManager.getInstance(baseURL_SERPARATOR, ApplicationIWOP.getContext()).createReq(LoginApiObser.class).getMarketChannels("https://apps.vendor.example/services/public/apps/market-channels", "iwop", "Android")
                .subscribeOn(Schedulers.io())
                .map(responseBody -> {
                    JSONArray channelsArray = ResponseHandler.getResponseJSON(responseBody).optJSONArray("data");
                    // An empty channel array makes optJSONObject return null, and the toString
                    // call below then throws inside the chain instead of returning a channel.
                    int index = getMatchChannelIndex(channelsArray);
                    JSONObject channelObj = channelsArray.optJSONObject(index);
                    Logger.i(1, "channel:" + channelObj.toString());
                    channelMap.put("channel", channelObj);
                    return channelObj;
                })
                .flatMap(channel -> {
                    String cname = channel.optString("name");
                    // The channel's name and the current version code tell the update service
                    // which build this install would receive.
                    return RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApiObser.class).checkUpdate("https://apps.vendor.example/services/public/apps/check-update", "iwop", "Android", getCurrentVersion(), cname);
                })
                .map(ResponseHandler::getResponseJSON)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleWebObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject resJson) {
                        Logger.i(1, "update:" + resJson.toString());
                        // needUpdate defaults to false, so a response without that field counts as
                        // no update.
                        if (resJson.optBoolean("needUpdate", false)) {
                            String newVersion = resJson.optString("version");
                            boolean force = resJson.optBoolean("force");
                            String lastestLog = resJson.optString("lastestLog");
                            JSONObject channel = channelMap.get("channel");
                            // A missing url or marketPackage becomes null, which goUpdate treats
                            // as no download link or no market respectively.
                            String url = channel.optString("url", null);
                            String packageName = channel.optString("marketPackage", null);
                            mCallback.onNeedUpdate(url, newVersion, lastestLog, packageName);
                            // The notice time is saved only when an update is actually offered.
                            AppSettingManager.getInstance().saveUpdateNoticeTime(System.currentTimeMillis());

                        } else {
                            mCallback.onNoNeedUpdate();

                        }
                    }

                    @Override
                    public void onError(int i, String s, Throwable throwable) {
                        Logger.i(1, "changeTenantError:", i, s, throwable.toString());
                        // Server errors and network errors both end in onNoNeedUpdate, the same
                        // signal as having no update.
                        mCallback.onNoNeedUpdate();

                    }

                    @Override
                    protected void onNetError(int code, Throwable throwable) {
                        mCallback.onNoNeedUpdate();

                    }
                });

    }

    /**
     * Sends a single GET to the path_update resource; the response JSON holds build data at the
     * top level and optionally a "market" array of per-market entries.
     */
    public void checkUpdateBackUp() {
        mCallback.onChecking();
        OkHttpUtils.get().url(ApplicationIWOP.getInstance().getString(R.string.path_update)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mCallback.onNoNeedUpdate();
            }

            @Override
            public void onResponse(String response, int id) {
                int currentVersion = getCurrentVersion();
                int newBuildCode = 0;
                boolean needUpdate = false;
                String packageName = null;
                String newVersion = null;
                String updateUrl = null;
                try {
                    JSONObject json = new JSONObject(response);
                    long start = System.currentTimeMillis();
                    // Uses the first enabled market entry that has a newer build and an installed
                    // market app; without one, the top-level object supplies build, minBuild and
                    // version, and packageName stays null.
                    JSONObject match = getMatch(json);
                    Logger.i(1, "getMathCost:" + (System.currentTimeMillis() - start));
                    if (match != null) {
                        packageName = match.optString("marketPackage");
                    } else {
                        match = json;
                    }

                    // getInt throws if "build" is missing; the catch below then leaves needUpdate
                    // false, so the view gets onNoNeedUpdate.
                    newBuildCode = match.getInt("build");
                    int minBuild = match.optInt("minBuild");
                    newVersion = match.optString("version");
                    // For example, with current version 84, a build of 85 offers the update, and a
                    // minBuild of 86 also sets mIsForce.
                    if (newBuildCode > currentVersion) {
                        // url and msg are always read from the top-level object, even when a
                        // market entry matched.
                        updateUrl = json.getString("url");
                        mMsg = json.optString("msg");
                        // For example, "fix crash" becomes "fix" and "crash" on separate lines.
                        if (mMsg.contains(" "))
                            mMsg = mMsg.replaceAll(" ", "\n");

                        needUpdate = true;
                    }
                    if (minBuild > currentVersion) {
                        mIsForce = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (needUpdate) {
                    mCallback.onNeedUpdate(updateUrl, newVersion, mMsg, packageName);

                    AppSettingManager.getInstance().saveUpdateNoticeTime(System.currentTimeMillis());

                } else {
                    mCallback.onNoNeedUpdate();

                }
            }
        });
    }

    /**
     * The version code is fixed at 84; in debug builds with a positive minor level the level is
     * subtracted, so a level of 2 gives 82 and makes the server report newer builds.
     */
    private int getCurrentVersion() {
        int version;
        if (CommonDefine.INSTANCE.getIS_DEBUG() && CommonDefine.INSTANCE.getMINOR_VERSION_LEVEL() > 0)
            version = 84 - CommonDefine.INSTANCE.getMINOR_VERSION_LEVEL();
        else
            version = 84;
        return version;
    }

    /**
     * Returns the index of the first channel whose market package can open this app's market page;
     * otherwise it returns the last "OSS" channel, or 0 if there is none. When markets are
     * ignored, it returns 0 without checking anything.
     */
    private int getMatchChannelIndex(JSONArray channelsArray) {
        if (CommonDefine.INSTANCE.getIS_IGNORE_MARKET()) {
            return 0;
        } else {
            int cSize = channelsArray.length();
            int ossIndex = 0;
            for (int i = 0; i < cSize; i++) {
                JSONObject channelObj = channelsArray.optJSONObject(i);
                String marketPackage = channelObj.optString("marketPackage");
                String marketName = channelObj.optString("marketName");
                // A later "OSS" entry overwrites an earlier one, so the fallback is the last entry
                // with that name.
                if (marketName != null && marketName.equals("OSS"))
                    ossIndex = i;

                try {
                    // A view intent for this app id's market details page, limited to the
                    // channel's market package, matches only if some installed activity resolves
                    // it.
                    Uri uri = Uri.parse("market://details?id=" + "com.dravibex.iwop");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);

                    if (!TextUtils.isEmpty(marketPackage)) {
                        intent.setPackage(marketPackage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        boolean isMatch = isIntentMatch(mContext, intent);
                        if (isMatch) {
                            return i;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ossIndex;
        }
    }

    /**
     * Returns the first enabled entry of the "market" array that has a newer build and an
     * installed market app, or null if there is no array or no entry matches.
     */
    private JSONObject getMatch(JSONObject json) {
        JSONObject match = null;

        JSONArray markets = json.optJSONArray("market");
        if (markets == null) {
            return null;
        }
        int length = markets.length();
        for (int i = 0; i < length; i++) {
            JSONObject market = markets.optJSONObject(i);
            // build defaults to -1 here, so an entry without a build number never qualifies.
            if (market.optBoolean("isEnable") && market.optInt("build", -1) > getCurrentVersion()) {
                String packageName = market.optString("marketPackage");
                try {
                    Uri uri = Uri.parse("market://details?id=" + "com.dravibex.iwop");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    if (!TextUtils.isEmpty(packageName)) {
                        intent.setPackage(packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        boolean isMatch = isIntentMatch(mContext, intent);
                        if (isMatch) {
                            match = market;
                            break;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return match;
    }

    /**
     * A null package returns false at once; an empty package leaves the intent unrestricted, so
     * any market app that handles the details page can open it.
     */
    public boolean goMarketByChannel(Context context, String packageName) {
        boolean isMatch = false;
        if (packageName == null)
            return false;


        try {
            Uri uri = Uri.parse("market://details?id=" + "com.dravibex.iwop");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            isMatch = isIntentMatch(context, intent);
            if (isMatch) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMatch;
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept the DEFAULT category, which
     * startActivity needs for an implicit intent.
     */
    private boolean isIntentMatch(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Opens the download page in whatever app handles view intents, using the configured base URL
     * plus the path_download resource.
     */
    public void goWebUpdate() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");

        Uri content_url = Uri.parse(ApplicationIWOP.getInstance().getUrlBean().baseURL + ApplicationIWOP.getContext().getString(R.string.path_download));

        intent.setData(content_url);
        mContext.startActivity(intent);
    }


    /**
     * A direct download happens only when no market package is given or the market could not be
     * opened; a null url then ends in onDownloadFailed.
     */
    public void goUpdate(String url, String mMarketPackage) {
        if (mMarketPackage == null || !goMarketByChannel(ApplicationIWOP.getContext(), mMarketPackage)) {
            if (url == null) {
                mCallback.onDownloadFailed();
                return;

            }

            String path;
            path = Environment.getExternalStorageDirectory() + File.separator + mContext.getString(R.string.downloadPath) + File.separator;

            String state = Environment.getExternalStorageState();
            // Without mounted external storage, the user sees a toast and the download is reported
            // as failed.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(mContext, "SD卡不存在或者写保护", Toast.LENGTH_LONG).show();
                mCallback.onDownloadFailed();
                return;
            }

            String file = ApplicationIWOP.getContext().getString(R.string.update_file_name);

            File downloadFile = new File(path, file);
            // An old file with the same name is deleted before the download writes to that path.
            if (downloadFile.exists()) {
                downloadFile.delete();
            }

            // The "downloadApk" tag is what cancel() uses to stop this request.
            OkHttpUtils.get().url(url).tag("downloadApk").build().execute(new FileCallBack(path, file) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.i(112);
                    // A cancelled call is not reported as a failure, because cancel() already
                    // reports onDownloadCancel.
                    if (!call.isCanceled()) {
                        mCallback.onDownloadFailed();
                    }
                }

                @Override
                public void onResponse(File file, int id) {
                    Logger.i(113);
                    mFile = file;
                    mCallback.onDownloaded(file);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    mCallback.onProgressUpdate(progress);
                }
            });
        }
    }

    /**
     * Cancels every request tagged "downloadApk" and tells the view at once, without waiting for
     * the request to stop.
     */
    public void cancel() {
        OkHttpUtils.getInstance().cancelTag("downloadApk");
        mCallback.onDownloadCancel();

    }

    /**
     * Closes the dialog field if set, checks the signature, and then hands the file to the system
     * installer through a view intent.
     */
    public void installApk(File file) {
        if (dialog != null) {
            dialog.dismiss();
        }

        // If the signature does not match, the file is deleted and the view gets onDownloadFailed
        // instead of an install prompt.
        if (!isSignedLikeCurrentApp(file)) {
            Logger.i(1, "apk signature mismatch");
            if (file != null && file.exists()) {
                file.delete();
            }
            mCallback.onDownloadFailed();
            return;
        }

        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);


        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {

            String name = mContext.getPackageName();
            Logger.i(1, "name:" + name);

//开始执行适配

            uri = FileProvider.getUriForFile(mContext, name + ".file.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // On older versions the file is made world-readable so the installer can open it
            // through a plain file URI, and the chmod process is not waited for.
            try {
                String command = "chmod 644 " + file.getCanonicalPath();
                Runtime runt = Runtime.getRuntime();
                runt.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 设置需要跳转的apk文件
            uri = Uri.fromFile(file);

        }

        //执行的数据类型
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        mContext.startActivity(intent);

        Logger.i(1, "install!");

    }

    /**
     * Passes only if the archive declares this app's own package name and its signature array
     * equals the installed app's array element by element and in the same order; a missing file,
     * unreadable archive or empty signatures all fail.
     */
    private boolean isSignedLikeCurrentApp(File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            String ownPackage = mContext.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !ownPackage.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface UpdateViewCallback {
        void onNeedUpdate(String url, String newVersion, String msg, String marketPackage);
        void onNoNeedUpdate();

        void onProgressUpdate(float progress);

        void onDownloaded(File file);

        void onChecking();

        void onDownloadFailed();

        void onDownloadCancel();
    }
}

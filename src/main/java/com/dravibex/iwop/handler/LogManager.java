/*
 * Stores app log entries in a local database through LogDBManager and uploads the pending ones.
 * Upload goes either as a JSON array to the app server (uploadIfNeed) or as a log group to Aliyun
 * SLS (upLogToSLS). The singleton's constructor looks up the device's public IP in the background
 * for use as the SLS log source. checkLog trims the database when it holds too many rows, and
 * starts an SLS upload when enough entries are pending or enough time has passed. Uploaded rows
 * are marked by id, and the upload time saved, only in the success callback, so a failed upload
 * leaves them pending for the next check.
 */
package com.dravibex.iwop.handler;

import android.os.Build;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.aliyun.sls.android.sdk.utils.IPService;
import com.daldenix.utils.DifWorker;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.db.LogDBManager;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.models.LogBean;
import com.dravibex.iwop.models.LogGroupExt;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.StackUtils;
import com.dravibex.networking.network.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LogManager {
    public static final String I = "I";
    public static final String W = "W";
    public static final String E = "E";
    public static final String D = "D";

    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms.
     */
    private static final long INTERVAL = 1000 * 60 * 60 * 6;//6小时

    private static LogManager mInstance;
    /**
     * Written by the background task in the constructor; it stays null until that finishes or if
     * the lookup throws, and upLogToSLS then sends " no ip " instead.
     */
    private String mIP;


    /**
     * checkLog trims above 4000 stored rows and uploads above 200 pending rows; both tests are
     * strict, so exactly 4000 or 200 does not trigger.
     */
    private static final int MAX_LOG_SIZE = 4000;
    private static final int MAX_NEW_LOG_SIZE = 200;

    public static LogManager getInstance() {
        // Created lazily; the check is repeated inside the lock so two threads that pass the first
        // check do not both construct an instance.
        if (mInstance == null) {
            synchronized (LogManager.class) {
                if (mInstance == null) {
                    mInstance = new LogManager();
                }
            }
        }
        return mInstance;
    }

    private LogManager() {
        DifWorker.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                /* 获取本机的外网IP地址 */
                try {
                    // syncGetIp blocks until the reply arrives, so it runs on DifWorker and
                    // construction returns at once.
                    mIP = IPService.getInstance().syncGetIp("https://api.ipify.org?format=text");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 清理过多的旧日志，需要时上传日志
     */
    public void checkLog() {
        long c = LogDBManager.getInstance().getAllCount();
        long c2 = LogDBManager.getInstance().getNeedUpCount();
        Logger.i(1, "c1:" + c + ",c2:" + c2);
        // Trimming is decided on the count read above, before the upload check, which reads the
        // pending count again.
        if (c > MAX_LOG_SIZE) {
            clearOldLog();
        }
        if (isLogNeedUp()) {
            upLogToSLS();
        }
    }

    private boolean isLogNeedUp() {
        long c2 = LogDBManager.getInstance().getNeedUpCount();
        Logger.i(1, "c2:" + c2);
        // With 201 pending rows this returns true at once; with 200 it falls through to the time
        // test, which is true once more than six hours have passed since the last saved upload
        // time.
        if (c2 > MAX_NEW_LOG_SIZE) {
            return true;
        }
        long lastLogUpTime = AppSettingManager.getInstance().getLastLogUpTime();
        if (System.currentTimeMillis() - lastLogUpTime > INTERVAL) {
            return true;
        }
        return false;
    }

    /**
     * 保存单条数据到数据库.
     *
     * @param message 日志信息
     */
    public void log(String message) {
        LogBean bean = new LogBean();
        bean.setLogMessage(I, "--", message);
        boolean b = LogDBManager.getInstance().addData(bean);
        Logger.i(1, "saveLog:" + b + "," + I + "," + message);
    }

    public void log(LogCreator.LogHolder holder) {
        LogBean bean = new LogBean(StackUtils.LEVEL_CURRENT_1);
        if (holder.level == null) {
            holder.I();
        }
        bean.setLogMessage(holder.level, holder.tag, holder.content);
        boolean b = LogDBManager.getInstance().addData(bean);
        Logger.i(1, "saveLog:" + b + "," + holder.toString());
    }

    /**
     * 保存日志
     *
     * @param level   @{{@link #E}}
     * @param message 信息
     */
    public void log(String level, String message) {
        LogBean bean = new LogBean();
        // TextUtils.isEmpty treats null as empty, so both null and "" become I.
        if (TextUtils.isEmpty(level)) {
            level = I;
        }
        bean.setLogMessage(level, "--", message);
        boolean b = LogDBManager.getInstance().addData(bean);
        Logger.i(1, "saveLog:" + b + "," + level + "," + message);
    }

    /**
     * @param level   @{{@link #E}}
     * @param key     日志标签
     * @param message 日志信息
     */
    public void log(String level, String key, String message) {
        LogBean bean = new LogBean();
        if (TextUtils.isEmpty(level)) {
            level = I;
        }
        bean.setLogMessage(level, key, message);
        boolean b = LogDBManager.getInstance().addData(bean);
        Logger.i(1, "saveLog:" + b + "," + level + "," + message);
    }

    public void uploadIfNeed() {
        List<LogDBManager.LogDBHolder> logs = LogDBManager.getInstance().getNeedUpLogs();
        JSONArray array = new JSONArray();
        if (logs == null || logs.size() == 0) {
            Logger.i(1, "no log to up,return");
            return;
        }
        Logger.i(1, "listLength:" + logs.size());
        // Only rows whose content parses as a JSON object (LogBean.toJSON) are listed. The bad rows
        // are skipped but stay pending, so they are retried on every later upload.
        final List<Integer> ids = new ArrayList<>();
        for (LogDBManager.LogDBHolder bean : logs) {
            try {
                JSONObject json = new JSONObject(bean.content);
                ids.add(bean.id);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If no row parses, an empty JSON array "[]" is still posted, and a success marks no ids.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , array.toString());
        Logger.i(1, "arrayLength:" + array.length());
        String baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // When the stored base URL fails the check, closeModServerInfo is called and the URL is
        // read again from getUrlInfo before the client is built.
        if (!CommonUtils.isBaseUrlValid(baseURL)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext())
                .createReq(LoginApi.class)
                .uploadLog(requestBody)
                .enqueue(new StatusCallback() {
                    @Override
                    public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Logger.i(1, "up log 200");
                        // Only the ids that were actually sent are marked, and saving the time
                        // restarts the six-hour window in isLogNeedUp.
                        LogDBManager.getInstance().setLogState(ids);
                        AppSettingManager.getInstance().saveLogUpTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onResponseError(Call<ResponseBody> call, int code, Response<ResponseBody> response) {
                        // Errors and failures only log, so the rows stay pending and are sent
                        // again on a later upload.
                        Logger.i(1, "up log error:" + ResponseHandler.getErrorRes(response));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, "up log failure");
                    }
                });
    }

    /*日志上传*/
    public void upLogToSLS() {
        List<LogDBManager.LogDBHolder> logs = LogDBManager.getInstance().getNeedUpLogs();
        if (logs == null || logs.size() == 0) {
            Logger.i(1, "no log to up,return");
            return;
        }
        // The group carries the topic "iwop log", the public IP as source, the brand and model,
        // and the Umeng device id.
        LogGroupExt logGroup = new LogGroupExt(
                "iwop log",
                TextUtils.isEmpty(mIP) ? " no ip " : mIP,
                Build.BRAND + "-" + Build.MODEL,
                ApplicationIWOP.getInstance().getUmengDeviceId()
        );
        Logger.i(1, "listLength:" + logs.size());
        final List<Integer> ids = new ArrayList<>();
        for (LogDBManager.LogDBHolder bean : logs) {
            try {
                JSONObject json = new JSONObject(bean.content);
                // The id is added only after PutLog returns, so a row whose content or conversion
                // throws JSONException is neither sent nor marked.
                logGroup.PutLog(SLSHandler.getLog(json));
                ids.add(bean.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 创建一个上传日志的请求
        PostLogRequest request = new PostLogRequest(
                ApplicationIWOP.getContext().getString(R.string.sls_project),
                ApplicationIWOP.getContext().getString(R.string.sls_log_store),
                logGroup
        );
        // asyncPostLog can throw LogException before sending; it is only printed, so no rows are
        // marked and they remain pending.
        try {
            ApplicationIWOP.getInstance()
                    .getSLSClient()
                    .asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
                        @Override
                        public void onSuccess(PostLogRequest request, PostLogResult result) {
                            Logger.i(1, "up log 200");
                            LogDBManager.getInstance().setLogState(ids);
                            AppSettingManager.getInstance().saveLogUpTime(System.currentTimeMillis());
                        }

                        @Override
                        public void onFailure(PostLogRequest request, LogException exception) {
                            Logger.i(1, "up log failure:" + exception.toString());
                        }
                    });
        } catch (LogException e) {
            e.printStackTrace();
        }

    }

    /**
     * 清除旧日志
     */
    public void clearOldLog() {
        // Which rows count as old is decided by LogDBManager.deleteOldLog.
        LogDBManager.getInstance().deleteOldLog();
    }

}

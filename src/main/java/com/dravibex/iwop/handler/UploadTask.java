/*
 * Uploads a task's attachments one by one, then sends the task's data together with the saved
 * attachment keys in a single request, and records the outcome through UploadTaskContainer. run
 * calls doWork and then, under the object lock, marks the task done and answers any callback that
 * block stored. block may be called from another thread at any time. Before the data request
 * starts, it makes the task stop at its next check; after that, its answer waits for run to
 * finish. Attachments that already have a saved key are not uploaded again.
 */
package com.dravibex.iwop.handler;

import android.net.Uri;
import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.LogAble;
import com.dravibex.iwop.general.UploadHandler;
import com.dravibex.iwop.models.AttachmentBean;
import com.dravibex.iwop.models.UploadTaskBean;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.FileHandler;
import com.dravibex.networking.network.RetrofitManager;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Cookie;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UploadTask implements ITask, LogAble {

    /**
     * The task's identity: equals and hashCode use only this id, and every state update sent to
     * UploadTaskContainer is keyed by it.
     */
    public int taskId;
    public String callbackId;
    private boolean mIsBlock;
    private BlockTaskCallback mBlockingCallback;//if block is a valid Task,callback offer back
    private UploadTaskBean mTaskBean;
    /**
     * Set to true just before the data request and never cleared; from then on block can no longer
     * stop the task.
     */
    private boolean mIsUpData = false;
    private boolean mIsDone = false;

    private void checkBlock() {

    }

    public UploadTask(int taskId, UploadTaskBean bean) {
        this.taskId = taskId;
        this.mTaskBean = bean;
    }

    @Override
    public void run() {
        // doWork runs outside the lock so block can be called meanwhile. The lock only guards
        // marking the task done and firing the stored callback, so a stored callback is answered
        // once, after doWork returns.
        doWork();
        synchronized (this) {
            mIsDone = true;
            callBackB(mIsUpData);
        }
    }

    @Override
    public synchronized boolean block(BlockTaskCallback callback) {
        mIsBlock = true;
        if (isDataUpdating() && !mIsDone) {
            mBlockingCallback = callback;
        } else {
            if (callback != null) {
                callback.onBlocked(true, null, mIsUpData);
            }
        }

        return !mIsUpData;
    }

    public boolean isDataUpdating() {
        return mIsUpData;
    }

    private void doWork() {
        String error = null;
        // Only tasks in state 0 run. setStateError also writes 0, so a failed task stays eligible,
        // while success (1) makes later runs return here.
        if (mTaskBean.state != 0) {
            return;
        }

        final List<AttachmentBean> attrs = mTaskBean.getAttrBeans();
        int index = 0;
        String host = null;
        if (!TextUtils.isEmpty(mTaskBean.ssoUrl)) {
            getSSO();
            Uri uri = Uri.parse(mTaskBean.url);
            host = uri.getScheme() + "://" + uri.getHost();
        }

        for (AttachmentBean attr : attrs) {
            // Checked before each attachment so that a block stops the task between uploads.
            if (mIsBlock) {
                Logger.i(1, "break up");
                return;
            }
            Logger.i(1, "ss:" + attr.toString());

            // index counts attachments that end the loop with a saved key: ones already saved and
            // ones whose upload and key update both succeed.
            if (!isNeedUpload(attr)) {
                index++;
                continue;
            }
            String path = FileHandler.fixUrlToPath(attr.mUploadPath);
            // An attachment whose path can't be resolved is skipped without being counted. That
            // keeps index below the list size and so prevents the data request.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            Logger.i(1, "图片" + attr.mUploadPath + "需要上传");
            Logger.i(1, "attr:" + attr.toString());
            JSONObject res = null;

            res = UploadHandler.getInstance().uploadSync(taskId, attr, path, host);

            boolean isSuc = false;
            if (res.optBoolean("isOk", false)) {
                Logger.i(1, "上传成功");
                attr.mSavedKey = res.optString("key");
                // The whole list is passed once this attachment's key is set; the attachment is
                // counted only on a true result.
                isSuc = UploadTaskContainer.getInstance().updateSavedKey(taskId, attrs);
            }


            if (isSuc) {
                index++;
            }
        }
        if (mIsBlock) {
            Logger.i(1, "block!");
            return;
        }
        try {
            // The data is sent only when every attachment has a key. With 3 attachments, 1 already
            // saved and 2 uploaded, index is 3. An empty list gives 0 == 0, so the data is sent
            // with no attachments.
            if (index == attrs.size()) {
                String url = appendParams(mTaskBean.url, "tenantId", String.valueOf(mTaskBean.tenantId));
                Logger.i(1, "up data url:" + url);
                final ResHelper.JSONBodyCreator creator = ResHelper.create();
                for (AttachmentBean a : attrs) {
                    creator.put(a.mKey, a.mSavedKey);
                }

                // The body holds an attachments object that maps each attachment's mKey to its
                // saved key, next to the task's data.
                RequestBody requestBody = ResHelper.create()
                        .put("attachments", creator.JSON())
                        .putJSON("data", mTaskBean.data)
                        .requestBody();

                // This is the last point where a block can stop the task. Past it mIsUpData is
                // true, and block waits for run to end.
                if (mIsBlock) {
                    Logger.i(1, "block!");
                    return;
                }
                mIsUpData = true;
                String baseURL_SERPARATOR = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
                // When the stored base URL is not valid, the modified server info is closed and
                // the base URL is read again.
                if (!CommonUtils.isBaseUrlValid(baseURL_SERPARATOR)) {
                    AppSettingManager.getInstance().closeModServerInfo();
                    baseURL_SERPARATOR = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
                }
                Response<ResponseBody> res1 = RetrofitManager.getInstance(baseURL_SERPARATOR,
                        ApplicationIWOP.getContext())
                        .createReq(LoginApi.class)
                        .uploadData(url,requestBody)
                        .execute();
                Logger.i(1, "res1:", res1.code());


                if (res1.isSuccessful()) {
                    setStateSuccess();
                } else {
                    error = "upload error:" + res1.code() + "," + res1.message();
                    Logger.i("上传信息失败:" + error);
                    ResponseBody resBody = res1.errorBody();
                    if (resBody != null) {
                        Logger.i(1, "error:" + resBody.string());
                    }
                    setStateError(error);
                }
            }

        } catch (IOException e) {
            // A network failure is only logged and the task state is not changed.
            Logger.i("上传信息失败,网络错误");
            e.printStackTrace();
        }
        Logger.i(1, taskId + "执行完毕");
    }

    private void callBackB(boolean data) {
        if (mBlockingCallback != null) {
            mBlockingCallback.onBlocked(true, null, data);
        }
    }

    private void callbackBlockResult(boolean isSuc, String error, boolean data) {
        if (mBlockingCallback != null) {
            mBlockingCallback.onBlocked(isSuc, error, data);
        }
    }


    /**
     * Returns the URL unchanged when the URL or key is null or the value is empty. Otherwise it
     * adds key=value as a query parameter, so "/save" with tenantId 7 becomes "/save?tenantId=7".
     */
    private String appendParams(String urlStr, String key, String value) {
        if (urlStr == null || key == null || TextUtils.isEmpty(value)) {
            return urlStr;
        }

        Uri.Builder ub = Uri.parse(urlStr).buildUpon();
        ub.appendQueryParameter(key, value);
        return ub.build().toString();
    }

    /**
     * Joins the cookies as name=value pairs separated by "; ", so a=1 and b=2 give "a=1; b=2". An
     * empty list gives "".
     */
    private String cookieHeader(List<Cookie> cookies) {
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieHeader.append("; ");
            }
            Cookie cookie = cookies.get(i);
            cookieHeader.append(cookie.name()).append('=').append(cookie.value());
        }
        return cookieHeader.toString();
    }

    private void getSSO() {
        String ssoUrl = mTaskBean.ssoUrl;
        if (TextUtils.isEmpty(ssoUrl)) {
            return;
        }

        // A relative SSO path loses its leading slash, so "/sso" is requested as "sso".
        if (!ssoUrl.startsWith("http")) {
            if (ssoUrl.startsWith("/")) {
                ssoUrl = ssoUrl.replaceFirst("/", "");
            }
        }
        try {
            String baseURL_SERPARATOR = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
            if (!CommonUtils.isBaseUrlValid(baseURL_SERPARATOR)) {
                AppSettingManager.getInstance().closeModServerInfo();
                baseURL_SERPARATOR = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
            }
            Call<ResponseBody> call = RetrofitManager.getInstance(baseURL_SERPARATOR,
                    ApplicationIWOP.getContext())
                    .createReq(LoginApi.class)
                    .getSSOCookie(ssoUrl);
            Logger.i(1, "headers:" + call.request().headers().toString());
            // The response is discarded. An IOException is only logged, and doWork goes on with
            // the uploads.
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.i(1, "sso fail:" + e.toString());
        }
    }

    /**
     * The states written by this class are 1 on success, 0 with an error message on failure, and 2
     * for stop.
     */
    private void setStateSuccess() {
        UploadTaskContainer.getInstance().updateTaskState(taskId,
                1, null, null);
    }

    private void setStateError(String error) {
        UploadTaskContainer.getInstance().updateTaskState(taskId,
                0, error, null);
    }

    private void setStateStop() {
        UploadTaskContainer.getInstance().updateTaskState(taskId,
                2, null, null);
    }

    private boolean isNeedUpload(AttachmentBean bean) {
        return TextUtils.isEmpty(bean.mSavedKey);
    }

    /**
     * Two tasks are equal when their ids match, whatever their beans hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UploadTask that = (UploadTask) o;
        return Objects.equals(taskId, that.taskId);
    }

    @Override
    public int hashCode() {

        return Objects.hash(taskId);
    }

    @Override
    public LogCreator.LogHolder LogGo(String... msg) {
        // Sends this task's log lines to the upload log type.
        return LogCreator.log(LogCreator.TYPE.upload, msg);
    }
}

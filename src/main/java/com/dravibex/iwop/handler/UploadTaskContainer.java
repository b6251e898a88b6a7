/*
 * Keeps one process-wide upload manager that stores upload tasks through UploadDbManager and feeds
 * the waiting ones into a one-thread UploadTaskQueue. Adding a task copies each attachment into
 * the upload folder and stores the task. When auto-upload is on and the network allows it, it also
 * loads the waiting tasks with the new one first and starts the queue. Count changes go out on the
 * default EventBus as EventTaskCountChange, and queue start and end go out as
 * EventTaskStateChange. Whether the queue may run depends on three flags: auto-upload, upload on
 * mobile data, and a manual-run mark that a state-1 event clears.
 */
package com.dravibex.iwop.handler;

import android.text.TextUtils;

import com.daldenix.okhttp.OkHttpUtils;
import com.daldenix.utils.Logger;
import com.google.gson.Gson;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.db.SimpleResultCallback2;
import com.dravibex.iwop.db.UploadDbManager;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.EventTaskCountChange;
import com.dravibex.iwop.general.EventTaskStateChange;
import com.dravibex.iwop.general.ResultBox;
import com.dravibex.iwop.general.ResultBoxObject;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.AttachmentBean;
import com.dravibex.iwop.models.UploadTaskBean;
import com.dravibex.iwop.models.WebCallbackBean;
import com.dravibex.iwop.net.NetWorkUtil;
import com.dravibex.iwop.net.TagBox;
import com.dravibex.iwop.utils.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTaskContainer {
    private static UploadTaskContainer mInstance;

    private UploadDbManager dbManager;

    /** 是否开启自动上传 */
    private boolean mIsAuto;
    /** 是否手动启动任务 */
    private boolean mIsManualRun;
    /** 是否允许3g网络下上传 */
    private boolean mIsUpOn3G;
    private UploadTaskQueue mTaskQueue;

    /**
     * Builds the instance on first call; release sets mInstance back to null, so the next call
     * makes a new container that re-reads the settings and registers with EventBus again.
     */
    public static UploadTaskContainer getInstance() {
        if (mInstance == null) {
            mInstance = new UploadTaskContainer();
        }
        return mInstance;
    }

    private UploadTaskContainer() {
        // The callback given to this writing manager ignores every result; the read methods below
        // build their own UploadDbManager without a callback.
        dbManager = new UploadDbManager(ApplicationIWOP.getContext(), new SimpleResultCallback2() {
            @Override
            public void onResult(String url, WebCallbackBean callbackBean, boolean isSuccess) {

            }
        });

        // Both flags start from the saved user settings; later changes arrive through setIsAuto
        // and setIsUpOn3G.
        mIsAuto = UserManager.getInstance().getSetting().isAutoUpload;
        mIsUpOn3G = UserManager.getInstance().getSetting().isUploadOn3G;

        // One executor thread, so tasks upload one at a time in queue order.
        mTaskQueue = new UploadTaskQueue(1);

        // Registration lets onEvent see the end-of-queue event; release undoes it.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventTaskStateChange event){
        // State 1 is posted by pauseForce and by an executor that has emptied the queue, so either
        // one ends a manual run; state 0, posted on start, is ignored.
        if (event.state == 1) {
            //运行队列结束,清除手动运行标识
            mIsManualRun = false;
        }
    }

    /**
     * 清除手动启动状态
     */
    private void removeManualTag() {
        Logger.i(1, "removeManualTag");
        mIsManualRun = false;
    }

    /**
     * 添加上传任务
     *
     * @param url     上传地址
     * @param modelId 业务模块id
     * @param fileUrl 上传文件
     * @return taskId
     */
    public int addTask(String url, String modelId, JSONArray fileUrl) {
        AppsBean currentApp = AppSettingManager.getInstance().getCurrentApp();
        // The current app's SSO URL is stored with the task as tryUrl, or null when no app is
        // selected.
        String tryUrl = null != currentApp ? currentApp.mSsoUrl : null;
        // A relative path such as "/upload" is prefixed with getValidUrlMain's value; anything
        // starting with "http", including "https", is kept as is.
        if (!url.startsWith("http")) {
            String validUrlMain = AppSettingManager.getInstance().getValidUrlMain();
            url = validUrlMain + url;
        }
        // The copies are made before the task is stored, so the stored file JSON already carries
        // the upload paths set by wrapFile.
        fileUrl = wrapFile(fileUrl);
        int taskId = dbManager.addTask(url, tryUrl, modelId, fileUrl.toString());
        // Without auto-upload or a usable network, the task only sits in the database until a
        // later loadTasks and start.
        if (mIsAuto && isAbleRunOn3g()) {
            // Passing the new id puts this task ahead of the other waiting ones in the queue.
            loadTasks(taskId, true);
            startAllTasks();
        }

        return taskId;
    }

    public void checkTask(int taskId) {
        JSONObject task = dbManager.getTask(taskId);
        String taskStr = task.optString("task");
    }

    public void getTaskState(String taskStr) {

    }

    public void getTasks() {

    }

    /**
     * 删除上传任务
     *
     * @param taskId
     */
    public void removeTask(int taskId, BlockTaskCallback callback) {
        // A task missing from the database, or one with no url, is reported as not found before
        // anything is removed.
        JSONObject task = dbManager.getTask(taskId);
        JSONObject taskJson = task.optJSONObject("task");
        if (taskJson == null || TextUtils.isEmpty(taskJson.optString("url"))) {
            callback.onBlocked(false, "ERR_MSG_STOPUPLOADTASK_NOTFOUND",false);
            return;
        }
        // The callback gets the task JSON before deletion, so it can still report what was
        // removed.
        callback.setTaskStr(task.toString());
        // Drops the task if it is waiting; with a null callback no queue result is reported, and
        // cancelTag below stops requests tagged with this id.
        mTaskQueue.remove(taskId, null);
        OkHttpUtils.getInstance().cancelTag(new TagBox(taskId));
        if (!dbManager.removeTask(taskId)) {
            callback.onBlocked(false, "ERR_MSG_REMOVEUPLOADTASK",false);
            return;
        }
        // Recounts the non-revoke tasks for the current server and user after deletion and
        // broadcasts the totals.
        int[] countTasks = getTaskCount(false);
        EventBus.getDefault().post(new EventTaskCountChange(countTasks[0], countTasks[1], countTasks[2]));
        callback.onBlocked(true, null, false);
    }

    /**
     * 停止任务，如果任务在等待中，会从队列中移除
     * 如果任务正在进行中,会中断网络请求,并更新任务状态
     *
     * @param taskId
     */
    public void stopUploadTask(int taskId, BlockTaskCallback callback0) {
        // Same not-found check as removeTask.
        JSONObject task = dbManager.getTask(taskId);
        JSONObject taskJson = task.optJSONObject("task");
        if (taskJson == null || TextUtils.isEmpty(taskJson.optString("url"))) {
            callback0.onBlocked(false, "ERR_MSG_STOPUPLOADTASK_NOTFOUND",false);
            return;
        }
        callback0.setTaskStr(task.toString());
        // Wraps the caller's callback so that the database state and the task JSON handed back
        // follow how the stop ended.
        BlockTaskCallback callback = new BlockTaskCallback() {

            @Override
            public void onBlocked(boolean isSuccess, String errMsg, boolean isReadyResource) {
                if (isSuccess) {
                    Logger.i(1, isReadyResource);
                    // When no resources were ready, the task is marked state 2 (failed) in the
                    // database; otherwise only the returned JSON shows state 1 and the row is left
                    // unchanged.
                    if (!isReadyResource) {
                        updateTaskState(taskId, 2, null, null);
                        callback0.setTaskStr(changeStateTo(callback0.getTaskStr(), 2));
                    } else {
                        callback0.setTaskStr(changeStateTo(callback0.getTaskStr(), 1));
                    }
                }
                callback0.onBlocked(isSuccess, errMsg,isReadyResource);
            }

            @Override
            public void onNotContain() {
                if (updateTaskState(taskId, 2, null, null)) {
                    callback0.setTaskStr(changeStateTo(callback0.getTaskStr(), 2));
                    callback0.onBlocked(true, null,false);
                } else {
                    callback0.onBlocked(false, "ERR_MSG_STOPUPLOADTASK_NOTFOUND", false);
                }
            }
        };
        // A waiting task is removed and reported as success with isReadyResource false, which
        // marks it state 2 through the wrapper; a running task is blocked and reports back through
        // the wrapper.
        mTaskQueue.remove(taskId, callback);
        // Cancels the OkHttp calls registered under a TagBox for this id, so a running upload's
        // request is stopped as well.
        OkHttpUtils.getInstance().cancelTag(new TagBox(taskId));
    }

    /**
     * 将任务json转变为某一状态
     *
     * @param taskStr 任务json
     * @param state   状态参数
     * @return 变换状态之后的任务json
     */
    private String changeStateTo(String taskStr, int state) {
        // A string that does not parse comes back unchanged, e.g. changeStateTo("x", 2) returns
        // "x".
        JSONObject tmp = null;
        try {
            tmp = new JSONObject(taskStr);
            JSONObject task = tmp.optJSONObject("task");
            task.put("state", state);
            tmp.put("task", task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (tmp == null) {
            return taskStr;
        }
        return tmp.toString();
    }

    /**
     * 按任务状态清除上传任务
     *
     * @param revoke true 是上传撤回的任务,否则是正常上传任务
     */
    public boolean clearUploadTask(boolean revoke) {
        // Empties only the waiting queue; a task an executor is already running keeps going.
        mTaskQueue.clear();
        return dbManager.clearTask(revoke);
    }

    /**
     * 更新任务保存的key
     *
     * @param taskId
     * @param attachmentBeans
     * @return
     */
    public boolean updateSavedKey(int taskId, List<AttachmentBean> attachmentBeans) {
        // The attachments are stored as one Gson JSON array string on the task row.
        Gson gson = new Gson();
        String json = gson.toJson(attachmentBeans);
        return dbManager.updateSavedKey(taskId, json);
    }

    /**
     * 更新数据库内任务状态
     */
    public boolean updateTaskState(int taskId, int state, String text, String whiteLogVal) {
        // A negative result means the update failed; in that case no count event is posted.
        int updateData = dbManager.updateData(taskId, state, text, whiteLogVal);
        if (updateData < 0) {
            return false;
        }
        // Moving a task back to state 0 (waiting) posts nothing; any other state recounts and
        // broadcasts.
        if (state != 0) {
            int[] countTasks = getTaskCount(true);
            EventBus.getDefault().post(new EventTaskCountChange(countTasks[0], countTasks[1], countTasks[2]));
        }

        return true;
    }

    /**
     * Loads the non-revoke task list and, when ids are given, keeps only those tasks; a failed
     * load, a null list, or a null or empty id array returns the full result untouched.
     */
    public ResultBoxObject<List<UploadTaskBean>> getTasksList(int[] taskids) {
        UploadDbManager manager = new UploadDbManager(ApplicationIWOP.getContext());
        ResultBoxObject<List<UploadTaskBean>> tasksList = manager.getTaskList(false);

        if (!tasksList.isOk || null == tasksList.value
                || null == taskids || taskids.length <= 0) {
            return tasksList;
        }
        List<Integer> arrayList = new ArrayList<>();
        for (int id : taskids) {
            arrayList.add(id);
        }
        // Walks backwards so remove(i) never shifts entries that are still unchecked; e.g. ids {3}
        // on tasks 1,3,5 removes index 2 and then index 0, leaving task 3.
        for (int i = tasksList.value.size() - 1; i >= 0; i--) {
            if (!arrayList.contains(tasksList.value.get(i).taskId)) {
                tasksList.value.remove(i);
            }
        }
        return tasksList;
    }

    /**
     * Same filtering as getTasksList, but on the JSON form, with no id array returning every task.
     */
    public JSONObject getTasksJSON(int[] taskids) {
        UploadDbManager manager = new UploadDbManager(ApplicationIWOP.getContext());
        JSONObject tasksList = manager.getTasksJSON(false);
        JSONArray tasks = tasksList.optJSONArray("tasks");
        if (null == taskids || taskids.length <= 0) {
            return tasksList;
        }

        List<Integer> arrayList = new ArrayList<>();
        for (int id : taskids) {
            arrayList.add(id);
        }
        for (int i = tasks.length() - 1; i >= 0; i--) {
            JSONObject item = tasks.optJSONObject(i);
            // Entries that are not objects, or that have no taskId, become -1 and are always
            // dropped.
            int item_taskId = -1;
            if (null != item) {
                item_taskId = item.optInt("taskId", -1);
            }
            if (item_taskId < 0 || !arrayList.contains(item_taskId)) {
                tasks.remove(i);
            }
        }
        try {
            tasksList.put("tasks", tasks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tasksList;
    }

    /**
     * 获取任务状态数量
     *
     * @param revoke 是否是上传撤回任务
     * @return 状态0、1、2的任务数量
     */
    public int[] getTaskCount(boolean revoke) {
        // Index 0 holds waiting tasks, 1 running and 2 failed, the order in which
        // EventTaskCountChange is built.
        int[] list = new int[3];
        UploadDbManager manager = new UploadDbManager(ApplicationIWOP.getContext());
        ResultBoxObject<List<UploadTaskBean>> tasksList = manager.getTaskList(revoke);
        UploadDbManager manager1 = new UploadDbManager(ApplicationIWOP.getContext());
        manager1.getTaskStateCount(revoke);

        int waiting = 0;
        int running = 0;
        int fail = 0;
        for (UploadTaskBean taskBean : tasksList.value) {
            // Only tasks whose serverId matches the current domain and whose userId matches the
            // logged-in user are counted; states other than 0, 1 and 2 are not counted.
            if (null != taskBean.serverId && taskBean.serverId.equals(AppSettingManager.getInstance().getUrlInfo().domain)) {
                if (null != taskBean.userId && taskBean.userId.equals(UserManager.getInstance().getUser().mId)) {
                    if (taskBean.state == 0) {
                        waiting++;
                    } else if (taskBean.state == 1) {
                        running++;
                    } else if (taskBean.state == 2) {
                        fail++;
                    }
                }
            }
        }
        list[0] = waiting;
        list[1] = running;
        list[2] = fail;
        return list;
    }


    /**
     * 加载待上传文件列表
     */
    public void loadTasks(boolean revoke) {
        loadTasks(-1, revoke);
    }

    /**
     * main is the id to enqueue first, and -1 means no priority; add skips tasks already waiting
     * or running, so calling this again does not queue a task twice.
     */
    public void loadTasks(int main, boolean revoke) {
        List<UploadTaskBean> taskList = (List<UploadTaskBean>) new UploadDbManager(ApplicationIWOP.getContext()).getTaskList(revoke).value;
        if (taskList == null || taskList.size() == 0) {
            return;
        }
        if (main != -1) {
            UploadTaskBean bean;
            // The match is queued before the others, and the removal leaves the later loop to
            // queue the rest.
            for (int i = taskList.size() - 1; i >= 0; i--) {
                bean = taskList.get(i);
                if (bean.taskId == main) {
                    addToQueue(bean);
                    taskList.remove(bean);
                }
            }
        }
        for (UploadTaskBean bean : taskList) {
            addToQueue(bean);
        }
    }

    private synchronized void addToQueue(UploadTaskBean bean) {
        // Only waiting tasks (state 0) with a non-negative id are queued; running and failed ones
        // are skipped.
        if (bean.state != 0) {
            return;
        }
        if (bean.taskId < 0) {
            Logger.w(1, "taskId为空,请检查数据");
            return;
        }
        Logger.i(1, "添加执行:" + bean.taskId);
        // UploadTaskQueue.remove finds this entry by comparing it with a task built from the id
        // alone.
        UploadTask e = new UploadTask(bean.taskId, bean);
        mTaskQueue.add(e);
    }

    /**
     * 判断当前队列运行状态
     *
     * @return
     */
    public boolean isRunning() {
        // True only when every executor is running and the waiting queue is not empty, so a single
        // task in progress with nothing else queued counts as not running.
        return mTaskQueue.isRunning();
    }

    /**
     * A running queue is stopped with pauseForce; otherwise the revoke-flagged list is loaded and
     * the queue is started as a manual run.
     */
    public void startOrPause(){
        if (isRunning()) {
            pauseForce();
        } else {
            loadTasks(true);
            startAllTasks(true);
        }
    }

    /**
     * 开始执行队列
     */
    public void startAllTasks() {
        // Creates or restarts executors; the start event is posted only if isRunning then sees
        // live executors and a non-empty queue.
        mTaskQueue.startIfNotRunning();
        if (isRunning()) {
            EventBus.getDefault().post(new EventTaskStateChange(0));
        }
    }

    /**
     * 开始执行队列
     */
    public void startAllTasks(boolean isManual) {
        // A manual run lets setIsAuto start even when the network check fails, and makes pause
        // ignore network-driven pauses.
        mIsManualRun = isManual;
        startAllTasks();
    }

    /**
     * Automatic start: skipped when already running, when auto-upload is off, or when only mobile
     * data is available and uploading on it is off.
     */
    public void autoStart() {
        if (isRunning()) {
            return;
        }

        if (!mIsAuto) {
            return;
        }

        if (!isAbleRunOn3g()) {
            return;
        }

        loadTasks(true);
        mTaskQueue.startIfNotRunning();
        if (isRunning()) {
            EventBus.getDefault().post(new EventTaskStateChange(0));
        }
    }

    /**
     * 暂停队列
     */
    public void pauseForce() {
        // Clears the manual mark so the forced pause always applies, then drops waiting tasks,
        // blocks the current one and announces the end.
        mIsManualRun = false;
        mTaskQueue.pause();
        EventBus.getDefault().post(new EventTaskStateChange(1));
    }

    /**
     * Soft pause used by setting changes; it does nothing during a manual run, so a queue the user
     * started keeps going.
     */
    public void pause() {
        if (mIsManualRun) {
            return;
        }
        removeManualTag();
        mTaskQueue.pause();
    }

    /**
     * 设置是否允许3g网络下运行
     * @param isUpOn3G
     */
    public void setIsUpOn3G(boolean isUpOn3G) {
        this.mIsUpOn3G = isUpOn3G;
        // Turning mobile uploads off pauses only when Wi-Fi is not connected; turning them on
        // tries autoStart, which still needs auto-upload enabled.
        if (!isUpOn3G) {
            if(!NetWorkUtil.isWifiConnection(ApplicationIWOP.getContext())){
                pause();
            }
        } else {
            autoStart();
        }
    }

    /**
     * 设置是否开启自动上传
     * @param isAuto
     */
    public void setIsAuto(boolean isAuto) {
        this.mIsAuto = isAuto;
        if (isAuto) {
            // Starts when the network allows it or a manual run is already active, and keeps the
            // manual mark as it was.
            if (isAbleRunOn3g() || mIsManualRun) {
                loadTasks(true);
                startAllTasks(mIsManualRun);
            }
        } else {
            pause();
        }
    }

    /**
     * 查看是否允许3g上运行
     * @return
     */
    private boolean isAbleRunOn3g() {
        // Wi-Fi is always allowed; other connections only when uploading on mobile data is on.
        return mIsUpOn3G || NetWorkUtil.isWifiConnection(ApplicationIWOP.getContext());
    }

    /**
     * 将路径添加到file中
     *
     * @param fileUrl
     */
    private JSONArray wrapFile(JSONArray fileUrl) {

        // Runs from the end because each rewritten entry is removed and appended at the end, so no
        // entry is seen twice; e.g. A,B, both without an upload path, become B',A'.
        for (int i = fileUrl.length() - 1; i >= 0; i--) {
            JSONObject attrObj = fileUrl.optJSONObject(i);
            AttachmentBean attrBean = new AttachmentBean(attrObj);
            // Entries that already have an upload path stay in place, and so do entries whose copy
            // fails.
            if (TextUtils.isEmpty(attrBean.mUploadPath)) {
                String tempPath = attrBean.mFilePath;
                tempPath = FileHandler.fixUrlToPath(tempPath);
                File tmpFile = new File(tempPath);
                ResultBox result = copyToUp(tmpFile);
                if (result.isOk) {
                    attrBean.mUploadPath = FileHandler.fixPathToUrl(FileHandler.getUploadurlByName(result.msg));
                    // The copied file name becomes the key only when the attachment has none.
                    if(TextUtils.isEmpty(attrBean.mKey)){
                        attrBean.mKey = result.msg;
                    }
                    Logger.i(1, "attrBean:" + attrBean.toString());
                    fileUrl.remove(i);
                    fileUrl.put(attrBean.toJSONObject());
                }
            }
        }
        return fileUrl;
    }

    /**
     * 拷贝文件用于上传
     *
     * @param from
     * @return 返回key
     */
    public ResultBox copyToUp(File from) {
        // A missing source returns ResultBox(-1, null) and nothing is copied.
        if (!from.exists()) {
            return new ResultBox(-1, null);
        }
        String name = from.getName();
        String path = FileHandler.getUploadPath(ApplicationIWOP.getContext());
        //以当前时间戳生成文件名
        long stamp = System.currentTimeMillis();
        String ext = "";
        // Only the part after the last dot is kept as the extension, e.g. "a.tar.gz" gives ".gz"
        // and "readme" gives none.
        String []tmp = name.split("\\.");
        if(tmp.length > 1) {
            ext = "." + tmp[tmp.length - 1];
        }
        // Raises the stamp by one until the name is free in the upload folder, e.g. with 1000.jpg
        // taken the copy becomes 1001.jpg.
        while (new File(path, stamp + ext).exists()) {
            stamp++;
        }
        String sSaveFileName = stamp + ext;
        if (FileHandler.fileCopy(from, new File(path).getAbsolutePath(), sSaveFileName)) {
            return new ResultBox(true, sSaveFileName);
        }
        return new ResultBox(false, null);
    }

    public void release() {
        // Unregisters first, so this instance does not handle the state-1 event that pauseForce
        // posts; the next getInstance builds a fresh container.
        EventBus.getDefault().unregister(this);

        pauseForce();
        mTaskQueue.clear();

        mInstance = null;
    }

}

/*
 * Holds app-wide settings in a single lazily created instance. Simple values such as server info,
 * current app id, cookie, timestamps, chosen watermark and template ids, login mode and public key
 * sit in one SPUtils store. Tenant, app and module lists are stored as serialized blobs through
 * SerializationSpUtils. App and module lists are keyed by tenant id; calls without a tenant id use
 * the current user's mTenantId from UserManager. The home-screen list getters keep at most 8
 * entries and may end with a "更多" entry whose mId is "-1". updateUrls rebuilds the URL bean from
 * stored server info and passes the base URL to RetrofitManager.
 */
package com.dravibex.iwop.general;

import android.content.Context;
import android.text.TextUtils;

import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UrlBean;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.SPUtils;
import com.dravibex.iwop.utils.SerializationSpUtils;
import com.dravibex.networking.network.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * app全局设置管理类
 */
public class AppSettingManager {
    /**
     * Each value is a distinct bit (1, 2, 4), so modes can be OR-ed together.
     */
    public static final int     LOGIN_MOOD_BIND    = 1 << 0;
    public static final int        LOGIN_MOOD_ACCOUNT = 1 << 1;
    public static final int     LOGIN_MOOD_PHONE   = 1 << 2;

    private static final String SP_IWOP_SETTING    = "iwop_setting_manager";
    /**
     * The four SER_ stores below each hold one list per tenant, keyed by the tenant id as a
     * string.
     */
    private static final String SER_APPS           = "iwop_apps";
    private static final String SER_MODULES        = "iwop_modules";
    private static final String SER_ALL_APPS       = "iwop_all_apps";
    private static final String SER_ALL_MODULES    = "iwop_all_modules";

    /**
     * Holds the tenant list under KEY_TENANT_LIST; this list is not split per tenant.
     */
    private static final String SER_USER           = "login_user";

    private static final String KEY_TENANT_LIST    = "tenant_list";
    private static final String KEY_COOKIE         = "cookie";
    private static final String KEY_LOG_UPLOAD_TIME = "log_upload_time";
    private static final String KEY_NOTICE_TIME    = "notice_time";

    private static final String KEY_WATERMARK_ID   = "watermark_id";   //缓存用户当前选择的水印id
    private static final String KEY_TEMPLATE_ID    = "template_id";    //缓存用户当前选择的模板id
    private static final String KEY_HAS_NOTIFY_DOT_SHOWN = "has_notify_dot_shown";
    private static final String KEY_LOGIN_MODE = "login_mode";
    private static final String KEY_LOGIN_PUBLIC_KEY = "login_public_key";

    /**
     * While true, getAppList returns every stored app with no cap and no "更多" entry. The flag
     * lives only in memory and is false again after the process restarts.
     */
    public boolean      mIsOldService = false;

    /**
     * Built lazily from stored server info. After the first build, only updateUrls reads the
     * stored info again; closeModServerInfo resets it to defaults.
     */
    private UrlBean     mUrlBean;


    private SPUtils     mSp;
    /**
     * In-memory copy of the "app" preference, filled on first read.
     */
    private String      mCurrentApp;//当前使用应用id

    private static AppSettingManager mInstance;

    private AppSettingManager() {
        mSp = new SPUtils(ApplicationIWOP.getContext(), SP_IWOP_SETTING);
    }

    /**
     * The first call creates the instance, whose constructor needs ApplicationIWOP.getContext() to
     * be available.
     */
    public static AppSettingManager getInstance(){
        if (mInstance == null) {
            synchronized (AppSettingManager.class) {
                if (mInstance == null) {
                    mInstance = new AppSettingManager();
                }
            }
        }
        return mInstance;
    }

    /******************新的域名机制******************/

    /**
     * 用于判断当前是否处于仅更新「超管控制台」域名
     */
    public void onOldService() {
        mIsOldService = true;
    }

    public void offOldService() {
        mIsOldService = false;
    }

    public Boolean getOldServiceState() {
        return mIsOldService;
    }

    /**
     * Built only once; stored server info saved later is not reflected here until updateUrls runs.
     */
    public UrlBean getUrlInfo() {
        if (mUrlBean == null) {
            mUrlBean = new UrlBean();
            ModServerInfoHolder holder = getModServerInfo();
            mUrlBean.initUrl(holder.mIsModServer, holder.mIsHttps, holder.mDomain);
        }
        return mUrlBean;
    }

    /**
     * Re-reads the stored server info into the bean. If the resulting base URL is invalid, it
     * falls back to defaults and deletes the stored info. It checks again and clears again if
     * still invalid, then gives the final base URL to RetrofitManager.
     */
    public void updateUrls() {
        if (mUrlBean == null) {
            mUrlBean = new UrlBean();
        }

        ModServerInfoHolder holder = getModServerInfo();
        mUrlBean.initUrl(holder.mIsModServer, holder.mIsHttps, holder.mDomain);
        // Deleting the stored info stops a bad domain from being used again on the next build.
        if (!CommonUtils.isBaseUrlValid(mUrlBean.baseURL_SERPARATOR)) {
            mUrlBean.setToDefault();
            closeModServerInfo();
        }
        String url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;


        // getUrlInfo returns the same mUrlBean here, so this is a second check on the URL that is
        // now in effect.
        if (!CommonUtils.isBaseUrlValid(url)) {
            AppSettingManager.getInstance().closeModServerInfo();
            url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }

        RetrofitManager.getInstance(url, ApplicationIWOP.getContext()).updateUrl(mUrlBean.baseURL_SERPARATOR);
    }

    /**
     * 关闭modServerInfo设置
     */
    public void closeModServerInfo() {
        // Removes all three keys. If the bean was never built, the next getUrlInfo builds it from
        // the missing-key defaults (false, false, null).
        mSp.remove("is_mod_server");
        mSp.remove("is_https");
        mSp.remove("address");

        if (mUrlBean != null) {
            mUrlBean.setToDefault();
        }
    }

    /**
     * Only writes the preferences; call updateUrls afterwards for the new domain to take effect.
     */
    public void saveModServerInfo(boolean isModServer, boolean isHttps, String domain) {
        mSp.put("is_mod_server", isModServer);
        mSp.put("is_https", isHttps);
        mSp.put("address", domain);
    }

    /**
     * Missing keys read as false, false and null.
     */
    public ModServerInfoHolder getModServerInfo() {
        ModServerInfoHolder holder = new ModServerInfoHolder();
        holder.mIsModServer = mSp.getBoolean("is_mod_server",false);
        holder.mIsHttps = mSp.getBoolean("is_https", false);
        holder.mDomain = mSp.getString("address", null);
        return holder;
    }


    /**
     * 当前使用的应用
     * @param appId 应用ID
     */
    public void setCurrentApp(String appId){
        // Updates both the in-memory copy and the stored preference, so later reads agree.
        mCurrentApp = appId;
        mSp.put("app",appId);
    }

    public String getCurrentAppId(){
        // If nothing is stored this stays null, and every call reads the preference again.
        if(mCurrentApp==null) {
            mCurrentApp = mSp.getString("app", null);
        }
        return mCurrentApp;
    }

    /**
     * 用户租户列表保存到本地
     */
    public void saveTenantList(List<TenantBean> list) {
        SerializationSpUtils.serializationWithSP(list, SER_USER, KEY_TENANT_LIST);
    }

    public List<?> getTenantList(Context ctx) {
        // Returns the raw stored list, or whatever the deserializer gives when nothing is stored;
        // element types are not checked.
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ctx, SER_USER, KEY_TENANT_LIST);

        return list;
    }

    /**
     * Worked cases when mIsOldService is false, with more than 8 apps in the full list. With 10
     * stored, the first 8 are kept, the 8th is dropped and "更多" is added, giving 8. With 7 stored,
     * "更多" is added, giving 8. With 6 stored, no entry is added. An empty or missing stored list
     * returns null.
     */
    public List<AppsBean> getAppList() {
        String userId = String.valueOf(UserManager.getInstance().getUser().mTenantId);
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_APPS, userId);
        List<AppsBean> resultAll = getAllAppList();

        // The old-service branch returns every AppsBean element uncapped; an empty list skips this
        // branch and ends as null below.
        if (list != null && !list.isEmpty() && mIsOldService) {
            List<AppsBean> result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    result.add((AppsBean) obj);
                }
            }
            return result;
        }

        List<AppsBean> result = null;
        if (list != null && !list.isEmpty()) {
            result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    // Entries past the 8th are skipped; non-AppsBean elements are dropped and do
                    // not count toward the cap.
                    if (result.size() < 8) {
                        result.add((AppsBean) obj);
                    }
                }
            }
        }

        // The "更多" entry appears only when the full list has more than 8 apps and 7 or 8 are kept,
        // so the result never exceeds 8.
        if (resultAll != null && resultAll.size() > 8 && result != null && result.size() > 6) {
            AppsBean appsBean = new AppsBean();
            appsBean.name = "更多";
            appsBean.mId = "-1";
            appsBean.icon = "-1";
            if (result.size() == 8) {
                result.remove(7);
            }
            result.add(appsBean);
        }
        return result;
    }

    /**
     * Same rules as getAppList(), but reads tenantId's stored list. The "更多" check still uses
     * getAllAppList() of the current user's tenant.
     */
    public List<AppsBean> getAppList(long tenantId) {
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_APPS, String.valueOf(tenantId));
        List<AppsBean> resultAll = getAllAppList();

        if (list != null && !list.isEmpty() && mIsOldService) {
            List<AppsBean> result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    result.add((AppsBean) obj);
                }
            }
            return result;
        }

        List<AppsBean> result = null;
        if (list != null && !list.isEmpty()) {
            result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    if (result.size() < 8) {
                        result.add((AppsBean) obj);
                    }
                }
            }
        }

        if (resultAll != null && resultAll.size() > 8 && result != null && result.size() > 6) {
            AppsBean appsBean = new AppsBean();
            if (result.size() == 8) {
                result.remove(7);
            }
            appsBean.mId = "-1";
            appsBean.icon = "-1";
            appsBean.name = "更多";
            result.add(appsBean);
        }
        return result;
    }

    /**
     * Returns the first app in tenantId's full list whose mId equals appId under TextUtils.equals,
     * or null if there is none.
     */
    public AppsBean getApp(long tenantId, String appId) {
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_ALL_APPS, String.valueOf(tenantId));
        if (list!=null && !list.isEmpty()) {
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    if (TextUtils.equals(((AppsBean) obj).mId, appId)) {
                        return (AppsBean) obj;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Saves under the current user's tenant id; the overload below uses the given key as it is.
     */
    public void saveApps(List<AppsBean> list) {
        SerializationSpUtils.serializationWithSP(list, SER_APPS, String.valueOf(UserManager.getInstance().getUser().mTenantId));
    }

    public void saveApps(List<AppsBean> list, String countId) {
        SerializationSpUtils.serializationWithSP(list, SER_APPS, countId);
    }

    /**
     * Clears the store for every tenant, not only the current one.
     */
    public void clearApps() {
        SerializationSpUtils.clear(SER_APPS);
    }

    /**
     * Keeps only AppsBean elements; returns null when nothing is stored or the list is empty.
     */
    public List<AppsBean> getAllAppList(long tenantId) {
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_ALL_APPS, String.valueOf(tenantId));
        List<AppsBean> result = null;
        if (list != null && !list.isEmpty()) {
            result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    result.add((AppsBean) obj);
                }
            }
        }

        return result;
    }

    public List<AppsBean> getAllAppList() {
        String userId = String.valueOf(UserManager.getInstance().getUser().mTenantId);
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_ALL_APPS, String.valueOf(userId));
        List<AppsBean> result = null;
        if (list != null && !list.isEmpty()) {
            result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    result.add((AppsBean) obj);
                }
            }
        }

        return result;
    }

    public void saveAllApps(List<AppsBean> list) {
        SerializationSpUtils.serializationWithSP(list, SER_ALL_APPS, String.valueOf(UserManager.getInstance().getUser().mTenantId));
    }

    public void clearAllApps() {
        SerializationSpUtils.clear(SER_ALL_APPS);
    }

    /**
     * Applies the same cap of 8 and "更多" rule as getAppList, but to modules and with no
     * old-service branch.
     */
    public List<AppsBean> getModuleList() {
        String userId = String.valueOf(UserManager.getInstance().getUser().mTenantId);
        List<AppsBean> resultAll = getAllModuleList();

        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_MODULES, String.valueOf(userId));
        List<AppsBean> result = null;
        if (list != null && !list.isEmpty()) {
            result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    if (result.size() < 8) {
                        result.add((AppsBean) obj);
                    }
                }
            }
        }
        if (resultAll != null && resultAll.size() > 8 && result != null && result.size() > 6) {
            AppsBean appsBean = new AppsBean();
            appsBean.name = "更多";
            appsBean.mId = "-1";
            appsBean.icon = "-1";
            if (result.size() == 8) {
                result.remove(7);
            }
            result.add(appsBean);
        }

        return result;
    }

    /**
     * Reads tenantId's module list, but the "更多" check uses getAllModuleList() of the current
     * user's tenant.
     */
    public List<AppsBean> getModuleList(long tenantId) {
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_MODULES, String.valueOf(tenantId));
        List<AppsBean> resultAll = getAllModuleList();
        List<AppsBean> result = null;
        if (list != null && !list.isEmpty()) {
            result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    if (result.size() < 8) {
                        result.add((AppsBean) obj);
                    }
                }
            }
        }

        if (resultAll != null && resultAll.size() > 8 && result != null && result.size() > 6) {
            AppsBean appsBean = new AppsBean();
            appsBean.name = "更多";
            appsBean.mId = "-1";
            appsBean.icon = "-1";
            if (result.size() == 8) {
                result.remove(7);
            }
            result.add(appsBean);
        }

        return result;
    }

    /**
     * Returns the first module in tenantId's full module list whose mId matches, or null if none
     * matches.
     */
    public AppsBean getModule(long tenantId, String moduleId) {
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_ALL_MODULES, String.valueOf(tenantId));
        if (list!=null && !list.isEmpty()) {
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    if (TextUtils.equals(((AppsBean) obj).mId, moduleId)) {
                        return (AppsBean) obj;
                    }
                }
            }
        }

        return null;
    }

    public void saveModules(List<AppsBean> list) {
        SerializationSpUtils.serializationWithSP(list, SER_MODULES, String.valueOf(UserManager.getInstance().getUser().mTenantId));
    }

    public void saveModules(List<AppsBean> list, String countId) {
        SerializationSpUtils.serializationWithSP(list, SER_MODULES, countId);
    }

    /**
     * Clears module lists for every tenant.
     */
    public void clearModules() {
        SerializationSpUtils.clear(SER_MODULES);
    }

    public List<AppsBean> getAllModuleList(long tenantId) {
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_ALL_MODULES, String.valueOf(tenantId));
        List<AppsBean> result = null;
        if (list!=null && !list.isEmpty()) {
            result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    result.add((AppsBean) obj);
                }
            }
        }

        return result;
    }

    public List<AppsBean> getAllModuleList() {
        String userId = String.valueOf(UserManager.getInstance().getUser().mTenantId);
        List list = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_ALL_MODULES, String.valueOf(userId));
        List<AppsBean> result = null;
        if (list!=null && !list.isEmpty()) {
            result = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof AppsBean) {
                    result.add((AppsBean) obj);
                }
            }
        }

        return result;
    }

    public void saveAllModules(List<AppsBean> list) {
        SerializationSpUtils.serializationWithSP(list, SER_ALL_MODULES, String.valueOf(UserManager.getInstance().getUser().mTenantId));
    }

    public void clearAllModules() {
        SerializationSpUtils.clear(SER_ALL_MODULES);
    }


    /**
     * 获取当前选择的app相对应的mainUrl
     */
    public String getValidUrlMain(){
    	List<AppsBean> apps = getAppList();
        if(apps==null){
            return null;
        }
        String result=null;
        for(AppsBean app:apps){
        	if(app!=null && TextUtils.equals(app.mId,getCurrentAppId()) && !TextUtils.isEmpty(app.mRequestRoot)){
        		result=app.mRequestRoot;
        		break;
        	}
        }
        if(TextUtils.isEmpty(result))
        	result=AppSettingManager.getInstance().getUrlInfo().baseURL;
    	return result;
    }
    
    public AppsBean getCurrentApp(){
    	// Returns null if there is no list or no matching entry. If no current app id is stored,
    	// an app whose mId is also null matches, because TextUtils.equals treats two nulls as
    	// equal.
    	List<AppsBean> apps = getAppList();
        if(apps==null){
            return null;
        }
        AppsBean result = null;
        for(AppsBean app:apps){
        	if(app!=null && TextUtils.equals(app.mId,getCurrentAppId())){
        		result=app;
        		break;
        	}
        }
        return result;
    }
    
    
    public void saveCookie(List<String> cookie) {
        mSp.put(KEY_COOKIE, cookie);
    }

    public List<String> getCookie() {
        // Returns an empty list, never null, when no cookie has been saved.
        List<String> list = mSp.getList(KEY_COOKIE, new ArrayList<String>());
        return list;
    }

    public void saveUpdateNoticeTime(long time) {
        mSp.put(KEY_NOTICE_TIME, time);
    }

    /**
     * -1 means no notice time was saved.
     */
    public long getLastUpdateNoticeTime() {
        return mSp.getLong(KEY_NOTICE_TIME, -1);
    }

    public void saveLogUpTime(long time) {
        mSp.put(KEY_LOG_UPLOAD_TIME, time);
    }

    /**
     * -1 means no upload time was saved.
     */
    public long getLastLogUpTime() {
        return mSp.getLong(KEY_LOG_UPLOAD_TIME, -1);
    }
    /**
     * 保存当前用户选择的watermarkId
     */
    public void saveCurrentWatermarkId(long watermarkId){
        mSp.put(KEY_WATERMARK_ID,watermarkId);
    }

    /**
     * -1 when nothing was saved or after clearCurrentWatermarkId.
     */
    public long getCurrentWatermarkId(){
        return mSp.getLong(KEY_WATERMARK_ID,-1);
    }

    public void clearCurrentWatermarkId(){
        mSp.remove(KEY_WATERMARK_ID);
    }

    /**
     * 保存当前用户选择的模板id
     * @param templateId 模板id
     */
    public void saveCurrentTemplateId(long templateId){
        mSp.put(KEY_TEMPLATE_ID,templateId);
    }

    /**
     * -1 when nothing was saved or after clearCurrentTemplateId.
     */
    public long getCurrentTemplateId(){
        return mSp.getLong(KEY_TEMPLATE_ID,-1);
    }

    public void clearCurrentTemplateId(){
        mSp.remove(KEY_TEMPLATE_ID);
    }

    public boolean hasNotifyDotShown() {
        // Reads false until setNotifyDotShow(true) is called.
        return mSp.getBoolean(KEY_HAS_NOTIFY_DOT_SHOWN, false);
    }

    public void setNotifyDotShow(boolean show) {
        mSp.put(KEY_HAS_NOTIFY_DOT_SHOWN, show);
    }


    public int getLoginMode() {
        // -1 when no login mode was saved.
        return mSp.getInt(KEY_LOGIN_MODE, -1);
    }

    public void saveLoginMode(int loginMode) {
        mSp.put(KEY_LOGIN_MODE, loginMode);
    }

    /**
     * The server's RSA public key (Base64 X.509) that seals login bodies; null when none is stored.
     */
    public String getLoginPublicKey() {
        return mSp.getString(KEY_LOGIN_PUBLIC_KEY, null);
    }

    public void saveLoginPublicKey(String publicKey) {
        // The key is stored as given, and getLoginPublicKey returns it as stored.
        mSp.put(KEY_LOGIN_PUBLIC_KEY, publicKey);
    }

    /**
     * Carries the three stored server settings; getModServerInfo fills it from preferences.
     */
    public static class ModServerInfoHolder {
        public String mDomain;
        public boolean mIsModServer;
        public boolean mIsHttps;

        public ModServerInfoHolder(boolean isModServer, boolean isHttps, String domain) {
            mIsModServer = isModServer;
            mIsHttps = isHttps;
            mDomain = domain;
        }

        public ModServerInfoHolder() {
        }
    }
}

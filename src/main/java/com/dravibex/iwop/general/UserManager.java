/*
 * Keeps the logged-in user's profile, preferences and several account-level strings for the app,
 * as a lazily created singleton. The UserBean and UserSetting objects are stored through
 * SerializationSpUtils under the SER_USER name and cached in fields. Simple strings such as the
 * last account, bind id, push alias and tenant name go through an SPUtils instance on the
 * "account_info" file. Profile edits go through the Updater builder, whose apply() hands the
 * edited bean to updateInfo, which refreshes the stored tenant name before saving the bean.
 */
package com.dravibex.iwop.general;

import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.utils.SPUtils;
import com.dravibex.iwop.utils.SerializationSpUtils;

import java.util.List;

import org.json.JSONArray;

public class UserManager {
    private static final String SP_ACCOUNT_INFO = "account_info";
    private static final String SER_USER = "login_user";

    private static final String KEY_SETTING = "setting";
    private static final String KEY_LAST_ACCOUNT = "last_account";
    private static final String KEY_URL = "url";
    private static final String KEY_IS_LOGIN = "key_is_login";
    private static final String KEY_APP_LIST = "app_list";
    private static final String KEY_EM_ACCOUNT = "key_em_account";
    private static final String KEY_PUSH_ALIAS = "push_alias";
    private static final String KEY_TENANT_LIST = "tenant_list";
    private static final String KEY_TENANT_NAME = "current_tenant_name";
    /**
     * Holds the same string as KEY_TENANT_NAME, so both name one stored entry; the tenant-name
     * methods below use this constant.
     */
    private static final String KEY_CURRENT_TENANT_name = "current_tenant_name";
    private static final String KEY_CURRENT_TENANT = "current_tenant";
    private static final String KEY_BIND_ID = "bind_id";
    private static final String KEY_ANNOUNCEMENT_DATE = "announcement_date";
    private static final String KEY_IS_PRIVACY = "privacy";

    private SPUtils mSPUtils;

    private static UserManager mInstance;
    private UserSetting mSetting;
    private UserBean mUserBean;
    /**
     * Tenant id whose name was last resolved; it is held only in memory, so it starts at 0 on each
     * process start and updateInfo may repeat the lookup after a restart.
     */
    private long mLastTenantId;

    public static synchronized UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }
    /**
     * Needs the application instance to exist already, since both the SPUtils file and the first
     * loadUser read go through it.
     */
    private UserManager() {
        mSPUtils = new SPUtils(ApplicationIWOP.getInstance(),SP_ACCOUNT_INFO);
        loadUser();
    }
    /**
     * Replaces any cached user without refusing. The in-memory copy is set before the write, so it
     * stays replaced even when saving fails, unlike in updateInfo.
     */
    public void saveUser(UserBean userBean) {
        if (mUserBean != null) {
            Logger.w("---dev", "用户信息已经存在,虽然我帮你存上了,但你最好查查哪里除了问题.因为原则上来说我这里并不允许反复保存");
        }
        mUserBean = userBean;
        if (SerializationSpUtils.serializationWithSP(userBean,SER_USER)) {
            Logger.i(1,"存储成功!");
        }else{
            Logger.i(1,"存储失败");
        }
    }

    /**
     * Reloads from storage only when nothing is cached. When nothing is stored either, it returns
     * a new empty UserBean that is not cached, so repeated calls give different objects.
     */
    public UserBean getUser(){
        loadUser();
        if (mUserBean==null) {
            return new UserBean();
        }
        return mUserBean;
    }
    private void loadUser(){
        if (mUserBean==null) {
            mUserBean = (UserBean) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getInstance(),SER_USER);
        }
    }
    /**
     * Drops both the cached bean and its stored copy, so getUser returns an empty bean until
     * saveUser runs again.
     */
    public void clearUser(){
        mUserBean =null;
        SerializationSpUtils.clear(SER_USER);
    }

    /**
     * Falls back to a default UserSetting with both flags true. That default is cached but not
     * written, so it is saved only once updateSetting succeeds.
     */
    public UserSetting getSetting() {
        if (mSetting==null) {
            mSetting =(UserSetting) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getInstance(),SER_USER,KEY_SETTING);
        }
        if (mSetting==null) {
            mSetting = new UserSetting();
        }
        return mSetting;
    }

    /**
     * Rejects null and swaps the cached setting only after a successful write, so a failed save
     * leaves the previous setting in use.
     */
    public boolean updateSetting(UserSetting setting){
        if (setting==null) {
            return false;
        }
        if (SerializationSpUtils.serializationWithSP(setting,SER_USER,KEY_SETTING)) {
            mSetting = setting;
            return true;
        }
        return false;
    }
    private boolean updateInfo(UserBean userBean) {
        // The tenant name is looked up again when none is stored or the tenant id changed since
        // the last successful lookup. Example: mLastTenantId is 0 after a restart and the user has
        // tenant 5. If the stored list holds a TenantBean with id 5 named "B", "B" is saved and
        // mLastTenantId becomes 5. If there is no match, the name is removed and mLastTenantId
        // stays, so the next call searches again.
        if (getTenantName()==null||userBean.mTenantId!=mLastTenantId) {
            List data = (List) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_USER, KEY_TENANT_LIST);
            String tenantName =null;
            // A missing list and any entries that are not TenantBean are skipped; the first id
            // match wins.
            if (data != null) for(Object bean:data) {
                if (bean instanceof TenantBean) {
                    TenantBean tenantBean = (TenantBean) bean;
                    if (tenantBean.id == userBean.mTenantId) {
                        tenantName= tenantBean.name;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(tenantName)) {
                removeTenantName();
            }else{
                saveTenantName(tenantName);
                mLastTenantId = userBean.mTenantId;
            }
        }
        // The user bean is written whatever the tenant lookup found; the cache is replaced only
        // when the write succeeds.
        if(SerializationSpUtils.serializationWithSP(userBean,SER_USER)){
            mUserBean = userBean;
            return true;
        }else{
            return false;
        }
    }
    /**
     * Only logs when no user is cached. The Updater is still returned and starts from getUser,
     * which may give a fresh empty bean.
     */
    public Updater update(){
        if (mUserBean==null) {
            Logger.e("---dev","用户信息为空,不允许update");
        }
        return new Updater();
    }

    public  String getLastUsername(){
        return mSPUtils.getString(KEY_LAST_ACCOUNT,null);
    }
    public void saveLastUsername(String lastUsername){
        mSPUtils.put(KEY_LAST_ACCOUNT,lastUsername);
    }

    public void saveBindId(String id){
        mSPUtils.put(KEY_BIND_ID, id);
    }
    public void removeBindId(){
        mSPUtils.remove(KEY_BIND_ID);
    }

    public  String getBindId(){
        return mSPUtils.getString(KEY_BIND_ID,null);
    }

    public void saveAnnouncementDate(String lastUsername){
        mSPUtils.put(KEY_ANNOUNCEMENT_DATE,lastUsername);
    }
    public  String getAnnouncementDate(){
        return  mSPUtils.getString(KEY_ANNOUNCEMENT_DATE,null);
    }
    /**
     * Stores a fixed marker, so a non-null result from getIsPrivacy means it was saved.
     */
    public void saveIsPrivacy(){
        mSPUtils.put(KEY_IS_PRIVACY,"privacy");
    }
    public void removeIsPrivacy(){
        mSPUtils.remove(KEY_IS_PRIVACY);
    }

    public  String getIsPrivacy(){
        return mSPUtils.getString(KEY_IS_PRIVACY,null);
    }

    public void saveAlias(String alias){
        mSPUtils.put(KEY_PUSH_ALIAS,alias);
    }

    public void removeAlias(String alias){
        mSPUtils.remove(KEY_PUSH_ALIAS);
    }
    public  String getAlias(){
        return mSPUtils.getString(KEY_PUSH_ALIAS,null);
    }

    public  void saveTenantName(String tenantName){
        mSPUtils.put(KEY_CURRENT_TENANT_name,tenantName);
    }

    public String getTenantName(){
        return mSPUtils.getString(KEY_CURRENT_TENANT_name,null);
    }

    public void removeTenantName(){
        mSPUtils.remove(KEY_CURRENT_TENANT_name);
    }

    /**
     * The setters change the bean returned by getUser, which is the cached mUserBean when one
     * exists. Edits are therefore visible in memory right away, before apply is called and even if
     * apply's write fails.
     */
    public static class Updater{
        UserBean userBean;

        private Updater(){
            userBean = UserManager.getInstance().getUser();
            if (userBean==null) {
                userBean = new UserBean();
            }
        }
        public Updater phone(String phone){
            userBean.mPhone = phone;
            return this;
        }
        public Updater tenantId(long tenantId){
            userBean.mTenantId = tenantId;
            return this;
        }
        public Updater bindInfoList(List<UserBean.BindInfo> bindInfoList){
            userBean.mBindInfoList = bindInfoList;
            return this;
        }
        public Updater bindInfoList(JSONArray bindInfoJsonArray){
            userBean.setBindInfo(bindInfoJsonArray);
            return this;
        }
        public Updater removeBindInfo(String provider){
            userBean.removeBindInfo(provider);
            return this;
        }
        public Updater headUrl(String url){
            userBean.mHeadImgUrl = url;
            return this;
        }
        /**
         * Saves through updateInfo; the success result it returns is dropped here.
         */
        public void apply(){
            UserManager.getInstance().updateInfo(userBean);
        }

    }

}

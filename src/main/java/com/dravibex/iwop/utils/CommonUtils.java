/*
 * Static helpers for app-wide state and navigation. GlobalPreference holds five settings that are
 * read from SharedPreferencesUtils on first access and written back only when saveGlobalPreference
 * is called, so callers change its public fields and then save. The login button label is chosen
 * from those settings. Version names are stored per server domain through SPUtils and compared
 * part by part as dotted numbers. The remaining helpers check base URLs and phone numbers and
 * start activities.
 */
package com.dravibex.iwop.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.main.MainActivity;
import com.dravibex.iwop.activity.login.LoginActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public class CommonUtils {

    public static GlobalPreference getGlobalPreference() {
        return GlobalPreference.getInstance();
    }

    public static boolean saveGlobalPreference() {
        return GlobalPreference.saveInstance();
    }

    public static String getLoginButtonName(){
        String loginBtnName = ApplicationIWOP.getContext().getString(R.string.login_button_text);

        if(CommonUtils.getGlobalPreference().isPrivateCloud){
            // A private cloud address of exactly "debug" selects the debug label, and any other
            // address selects the private cloud label.
            if(CommonUtils.getGlobalPreference().privateCloudAddress.equals("debug"))
                loginBtnName = ApplicationIWOP.getContext().getString(R.string.login_button_debug);
            else
                loginBtnName = ApplicationIWOP.getContext().getString(R.string.login_button_private_cloud);
        }

        return loginBtnName;
    }

    public static boolean isBaseUrlValid(String baseUrl){
        HttpUrl urlChecker = HttpUrl.parse(baseUrl);
        if(urlChecker == null){
            return false;
        }

        List<String> pathSegments = urlChecker.pathSegments();
        String lastSegment = pathSegments.get(pathSegments.size() - 1);

        return "".equals(lastSegment);
    }

    public static boolean isPhoneNumber(String phone){
        if(TextUtils.isEmpty(phone)) return false;

        // The pattern is eleven digits, the first being 1 and the second 2 to 9. matches()
        // requires the whole string to fit, so "13812345678" passes, while "10123456789" and any
        // twelve-digit string fail.
        String telRegex = "^[1][2-9]\\d{9}";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null)
            intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    private static void entryActivity(Activity activity, Class<?> cls) {
        startActivity(activity, cls, null);
        activity.overridePendingTransition(0, 0); // no transition animation
        // Finishing the caller removes it from the back stack, so Back does not return to it.
        activity.finish();
    }

    public static void entryLoginActivity(Activity activity) {
        Logger.i(1, "entryLogin");
        entryActivity(activity, LoginActivity.class);
    }

    public static void entryMainActivity(Activity activity) {
        Logger.i(1, "entryMain");
        Bundle bundle = new Bundle();
        // Unlike entryLoginActivity, this does not finish the caller, and the bundle is empty, so
        // the main activity starts with no extras.
        startActivity(activity, MainActivity.class, bundle);
    }
    
    public static void saveIversionName(String uniqueID, String iversionName) {
        // The key is prefixed with the current server domain, so the same uniqueID keeps a
        // separate version per domain. getVersionName must build the key the same way.
        uniqueID = ApplicationIWOP.getInstance().getUrlBean().domain + "_" + uniqueID;
        SPUtils spUtils = new SPUtils(ApplicationIWOP.getContext());
        spUtils.put(uniqueID, iversionName);
    }

    public static String getVersionName(String uniqueID) {
        uniqueID = ApplicationIWOP.getInstance().getUrlBean().domain + "_" + uniqueID;
        SPUtils spUtils = new SPUtils(ApplicationIWOP.getContext());
        // Returns null when nothing was stored for this domain and ID.
        return (String) spUtils.getString(uniqueID, null);
    }


    public static int checkVersionName(String uniqueID, String remoteVersion) {
        // A local version that was never stored counts as empty, so it compares lower than any
        // non-empty remote version.
        String localVersion = getVersionName(uniqueID);
        return compareVersionName(localVersion, remoteVersion);
    }

    //比较版本   localVersion < remoteVersion return -1
    //          localVersion = remoteVersion return 0
    public static int compareVersionName(String localVersion, String remoteVersion) {
        // Compares dotted versions part by part as integers, and a positive result means the local
        // version is higher. Two empty versions are equal, and when only one side is empty, that
        // side is the lower one.
        if (TextUtils.isEmpty(localVersion) && TextUtils.isEmpty(remoteVersion)) {
            return 0;
        }
        if (TextUtils.isEmpty(localVersion)) {
            return -1;
        }
        if (TextUtils.isEmpty(remoteVersion)) {
            return 1;
        }
        String[] localArray = localVersion.split("\\.");
        String[] remoteArray = remoteVersion.split("\\.");
        int len = (localArray.length < remoteArray.length ? localArray.length : remoteArray.length);
        // Example: "1.2.10" against "1.2.9" first differs at the third part, and 10 > 9, so the
        // result is positive.
        for (int i = 0; i < len; i++) {
            int localNum = getVersionStr2Int(localArray[i]);
            int remoteNum = getVersionStr2Int(remoteArray[i]);
            System.out.println(localNum + " - " + remoteNum);
            int result = Integer.compare(localNum, remoteNum);
            if (result != 0) {
                return result;
            }
        }
        // When every shared part matches, the longer version is the higher one, so "1.2" against
        // "1.2.0" gives a negative result.
        return Integer.compare(localArray.length, remoteArray.length);
    }

    private static int getVersionStr2Int(String version) {
        // Parts that are not plain integers, such as "beta" or the empty part in "1..2", count as
        // -1 and so rank below 0.
        int result = -1;
        try {
            result = Integer.parseInt(version);
        } catch (NumberFormatException e) {
        }
        return result;
    }


    /**
     * A process-wide settings holder. It is reached only through CommonUtils, which exposes
     * getInstance and saveInstance as getGlobalPreference and saveGlobalPreference.
     */
    public static class GlobalPreference {
        private static final GlobalPreference instance = new GlobalPreference();
        private static boolean isLoaded = false;
        public String account;
        public String phone;
        public boolean isPrivateCloud;
        public String privateCloudAddress;
        public boolean isHttps;

        private GlobalPreference() {
        }

        private static GlobalPreference getInstance() {
            if (!isLoaded) {
                // Loaded once per process; later reads return the cached values.
                instance.account = (String) SharedPreferencesUtils.get("account", "");
                instance.phone = (String) SharedPreferencesUtils.get("phone", "");
                instance.isPrivateCloud = (boolean) SharedPreferencesUtils.get("isPrivateCloud", false);
                instance.privateCloudAddress = (String) SharedPreferencesUtils.get("privateCloudAddress", "");
                instance.isHttps = (boolean) SharedPreferencesUtils.get("isHttps", false);
                isLoaded = true;
            }

            return instance;
        }

        /**
         * Returns false without writing anything if getInstance was never called, so default field
         * values never overwrite stored ones.
         */
        private static boolean saveInstance() {
            if (isLoaded) {
                SharedPreferencesUtils.put("account", instance.account);
                SharedPreferencesUtils.put("phone", instance.phone);
                SharedPreferencesUtils.put("isPrivateCloud", instance.isPrivateCloud);
                SharedPreferencesUtils.put("privateCloudAddress", instance.privateCloudAddress);
                SharedPreferencesUtils.put("isHttps",instance.isHttps);
                return true;
            }

            return false;
        }

    }
}

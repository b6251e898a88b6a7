/*
 * Builds encrypted login request bodies: the init methods assemble login JSON, most of them adding
 * device and app-version details, and getLoginDataEntry encrypts it. A random 40-character string
 * supplies the AES key and IV, the data is AES-encrypted with them, and the string itself is
 * RSA-encrypted as the salt. The returned holder carries the key and IV together with the salt and
 * the final JSON envelope.
 */
package com.dravibex.iwop.presenter;

import android.os.Build;
import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.DataEntryHandler;
import com.dravibex.iwop.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEntryScheduler {
    /**
     * One DataEntryHandler per scheduler does all the AES and RSA work.
     */
    private final DataEntryHandler mDataHandler;

    public LoginEntryScheduler() {
        mDataHandler = new DataEntryHandler();
    }

    /**
     * 获取前后端加密的必须参数
     *
     * @return key，iv，salt 及加密后的登录数据
     */
    public LoginDataEntryHolder getLoginDataEntry(String data) {
        String keyIv_origin = StringUtils.randomString(40);
        // A null random string yields a null holder, so every init method can return null.
        if (keyIv_origin == null) {
            return null;
        }
        // Characters 0-15 become the key and characters 20-35 the IV; characters 16-19 and 36-39
        // appear only inside the RSA-encrypted salt.
        String key = keyIv_origin.substring(0, 0 + 16);
        String ivString = keyIv_origin.substring(0 + 20, 20 + 16);
        // The whole 40-character string, not just the key and IV, is RSA-encrypted with the
        // embedded public key and sent as "salt", so the server can recover the key and IV.
        // A login key stored in the settings replaces the embedded one.
        String storedKey = AppSettingManager.getInstance().getLoginPublicKey();
        String salt = mDataHandler.RSAEncryptByPublicKey(keyIv_origin.getBytes(), !TextUtils.isEmpty(storedKey) ? storedKey :
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAujc6tF4pjoNbqLZz8+UQQdT0w0SsuzMH5SPa13lsIZQOgMUVYONR1u4TeEBKbyQg36o9WOUznf18S5/+WDVLAjzVbIa15bx1N57dKnBYbzdbGZox6SPxokLFkx/NtBeAN07st79R8crZPMo69jIBGpcLxJzmQQvHJzlZS7TXE5eGKDQcLC7cFxzaUHDsDfmynDWKJHE7y1ZdogR4rxdETCRQaNmVfj4p77J6ZJwPjMbbukctg9HkTxjICYFnscFnv6CG/82dvvu7OGMY3EM9WH/suN7k+PtcCMdsFxE4SHSIny8qt/JFXhBRaMdlC8Wx1PLe9p4X05cfYKC3XqNCVQIDAQAB")
            .base64Encode().noWrap().String();
        String loginData = encryptLoginData(data, salt, key, ivString);
        return new LoginDataEntryHolder(key, ivString, salt, loginData);
    }

    /**
     * The AES output is Base64-encoded (noWrap) and placed in a JSON envelope with the salt and a
     * fixed version tag.
     */
    private String encryptLoginData(String data, String salt, String key, String iv) {
        String dataInfo = mDataHandler.AESEncrypt(data, key, iv)
            .base64Encode().noWrap().String();
        JSONObject entryBean = new JSONObject();
        try {
            entryBean.put("data", dataInfo).put("salt", salt).put("version", "ver2018");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject escapes slashes as \/, and Base64 text can contain them; the replace restores
        // plain slashes, so "ab\/c" becomes "ab/c".
        return entryBean.toString().replace("\\/", "/");
    }

    /**
     * SMS code requests are encrypted without any device block.
     */
    public LoginDataEntryHolder initSMSDataJson(String mobile) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", mobile).put("type", "SMS_IDENTITY_LOGIN_CODE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getLoginDataEntry(json.toString());
    }

    /**
     * This device block has no deviceId or pushId, unlike the one added by
     * wrapLoginDataWithDeviceInfo.
     */
    public LoginDataEntryHolder initBindIdLoginDataJson(String bindId, String userName) {
        JSONObject jsonObject = new JSONObject();
        JSONObject deviceJson = new JSONObject();
        String brand = Build.BRAND + "-" + Build.MODEL;
        try {
            deviceJson.put("tag", "android").put("product", "iwop").put("model", brand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("bindId", bindId).put("device", deviceJson).put("versionNumber", 3).put("appVersion", "2.0.14");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getLoginDataEntry(jsonObject.toString());
    }

    /**
     * loginType selects the field names: 102 gives username/password, 104 state/code, 105
     * ticket/from, 106 code/from, 107 and 108 agentId/code, and any other type phone/code. For
     * example, type 105 with "T1" and "x" gives {"ticket":"T1","from":"x"}. A null value leaves
     * its field out, because JSONObject.put with null removes the name.
     */
    public LoginDataEntryHolder initLoginDataJson(String loginCode, String loginPwd, int loginType, String pushId) {
        JSONObject jsonObject = new JSONObject();
        String codeStr = "phone";
        String pwdStr = "from";
        switch (loginType) {
            case 102:
                codeStr = "username";
                pwdStr = "password";
                break;
            case 104:
                codeStr = "state";
                pwdStr = "code";
                break;
            case 105:
                codeStr = "ticket";
                break;
            case 106:
                codeStr = "code";
                break;
            case 107:
            case 108:
                codeStr = "agentId";
                pwdStr = "code";
                break;
            default:
                pwdStr = "code";
                break;
        }
        try {
            jsonObject.put(codeStr, loginCode).put(pwdStr, loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wrapLoginDataWithDeviceInfo(jsonObject, pushId);
        return getLoginDataEntry(jsonObject.toString());
    }

    /**
     * If jsonStr is not valid JSON, the error is only printed and an empty object is sent with the
     * device info alone.
     */
    public LoginDataEntryHolder initLoginDataJsonWxAuth(String jsonStr, String pushId) {
        String brand = Build.BRAND + "-" + Build.MODEL;
        Logger.i(1, "brand:" + brand);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wrapLoginDataWithDeviceInfo(jsonObject, pushId);
        return getLoginDataEntry(jsonObject.toString());
    }

    /**
     * Adds the device block to the given object in place, with pushId used as both deviceId and
     * pushId, plus versionNumber 3 and the fixed app version.
     */
    private void wrapLoginDataWithDeviceInfo(JSONObject jsonObject, String pushId) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        JSONObject deviceJson = new JSONObject();
        String brand = Build.BRAND + "-" + Build.MODEL;
        Logger.i(1, "brand:" + brand);
        try {
            deviceJson.put("tag", "android")
                .put("product", "iwop")
                .put("model", brand)
                .put("deviceId", pushId)
                .put("pushId", pushId)
                .put("description", "");
            jsonObject.put("device", deviceJson);
            jsonObject.put("versionNumber", 3);
            jsonObject.put("appVersion", "2.0.14");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the scheduler that created it.
     */
    public class LoginDataEntryHolder {
        public final String key;
        public final String iv;
        public final String salt;
        public final String loginEntryData;

        public LoginDataEntryHolder(String key, String iv, String salt, String loginEntryData) {
            this.key = key;
            this.iv = iv;
            this.salt = salt;
            this.loginEntryData = loginEntryData;
        }
    }
}

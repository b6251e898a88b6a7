/*
 * Sets up MobSDK and ShareSDK from string resources. initMob registers the app key and secret.
 * initPlatforms registers WeChat, QQ and Dingding developer info, each as a map of Id, SortId,
 * credentials and an Enable flag, passed to ShareSDK.setPlatformDevInfo under the platform's NAME.
 */
package com.dravibex.iwop.handler;

import android.content.Context;

import cn.sharesdk.dingding.friends.Dingding;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dravibex.iwop.R;
import com.mob.MobSDK;

import java.util.HashMap;

public class MobInitHandler {
    public static void initMob(Context context) {
        //sharedsdk 初始化
        MobSDK.init(context,
                context.getString(R.string.mob_app_key),
                context.getString(R.string.mob_app_secret));
    }

    public static void initPlatforms(Context context) {
        //微信平台初始化
        HashMap<String, Object> wechatHM = new HashMap<String, Object>();
        String wechat_app_id = context.getString(R.string.wechat_app_id);
        String wechat_secret = context.getString(R.string.wechat_secret);
        // All values are strings, including the ids "1" to "3" that give each platform a distinct
        // Id and SortId, and the Enable flag "true".
        wechatHM.put("Id", "1");
        wechatHM.put("SortId", "1");
        wechatHM.put("AppId", wechat_app_id);
        wechatHM.put("AppSecret", wechat_secret);
        wechatHM.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(Wechat.NAME, wechatHM);

        /**中国 qq分享、登录*/
        HashMap<String, Object> qqHM = new HashMap<String, Object>();
        String app_id_q = context.getString(R.string.qq_app_id);
        String app_key_q = context.getString(R.string.qq_app_key);
        qqHM.put("Id", "2");
        qqHM.put("SortId", "2");
        qqHM.put("AppId", app_id_q);
        // QQ takes its second credential under "AppKey", where WeChat and Dingding use
        // "AppSecret".
        qqHM.put("AppKey", app_key_q);
        qqHM.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(QQ.NAME, qqHM);

        /*钉钉分享*/
        HashMap<String, Object> dingdingHM = new HashMap<String, Object>();
        String dd_app_id = context.getString(R.string.dingding_app_id);
        String dd_secret = context.getString(R.string.dingding_secret);
        dingdingHM.put("Id", "3");
        dingdingHM.put("SortId", "3");
        dingdingHM.put("AppId", dd_app_id);
        dingdingHM.put("AppSecret", dd_secret);
        dingdingHM.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(Dingding.NAME, dingdingHM);
    }
}

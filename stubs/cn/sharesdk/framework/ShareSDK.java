// Stand-in for Mob's ShareSDK (not served): one Platform per name.
package cn.sharesdk.framework;

import cn.sharesdk.dingding.friends.Dingding;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> sPlatforms = new HashMap<>();

    /** null for a name that is none of Wechat, QQ, Dingding. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (Dingding.NAME.equals(name)) {
                platform = new Dingding();
            } else {
                return null;
            }
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    /** The stand-in talks to no platform server, so the app ids and keys are not needed. */
    public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
    }
}

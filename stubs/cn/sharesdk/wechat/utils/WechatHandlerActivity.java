// Stand-in for Mob's ShareSDK: the base of the app's WXEntryActivity, the screen WeChat opens with its
// replies (the app's subclass hands them to the WeChat SDK).
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}

// Stand-in for Mob's ShareSDK (not served): a share or sign-in platform. The platform's client app
// stands for it: with the client installed (PackageManager knows its package) a share or a user
// request completes, otherwise it fails. The user is this device's account of the client:
// {openid, unionid}, the same on every request of this device (ANDROID_ID). Results come on the
// main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener mListener;

    public abstract String getName();

    /** The package of the platform's client app. */
    protected abstract String getClientPackage();

    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PlatformActionListener getPlatformActionListener() {
        return mListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        report(ACTION_SHARE, new HashMap<>());
    }

    public void showUser(String account) {
        if (!isClientValid()) {
            report(ACTION_USER_INFOR, null);
            return;
        }
        String androidId = Settings.Secure.getString(MobSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = UUID.nameUUIDFromBytes((getName() + androidId).getBytes()).toString().replace("-", "");
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", id);
        user.put("unionid", id);
        report(ACTION_USER_INFOR, user);
    }

    /** No authorisation is kept by the stand-in, so there is none to remove. */
    public void removeAccount(boolean removeCookie) {
    }

    private void report(int action, HashMap<String, Object> result) {
        boolean valid = isClientValid();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) {
                return;
            }
            if (valid) {
                mListener.onComplete(this, action, result);
            } else {
                mListener.onError(this, action, new IllegalStateException(getName() + " client is not installed"));
            }
        });
    }

    public static class ShareParams {
        private int mShareType;
        private String mTitle;
        private String mTitleUrl;
        private String mSite;
        private String mSiteUrl;
        private String mText;
        private String mImageUrl;
        private String mUrl;

        public int getShareType() { return mShareType; }

        public void setShareType(int shareType) { mShareType = shareType; }

        public String getTitle() { return mTitle; }

        public void setTitle(String title) { mTitle = title; }

        public String getTitleUrl() { return mTitleUrl; }

        public void setTitleUrl(String titleUrl) { mTitleUrl = titleUrl; }

        public String getSite() { return mSite; }

        public void setSite(String site) { mSite = site; }

        public String getSiteUrl() { return mSiteUrl; }

        public void setSiteUrl(String siteUrl) { mSiteUrl = siteUrl; }

        public String getText() { return mText; }

        public void setText(String text) { mText = text; }

        public String getImageUrl() { return mImageUrl; }

        public void setImageUrl(String imageUrl) { mImageUrl = imageUrl; }

        public String getUrl() { return mUrl; }

        public void setUrl(String url) { mUrl = url; }
    }
}

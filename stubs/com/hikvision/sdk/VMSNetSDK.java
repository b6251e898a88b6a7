// Stand-in for the Hikvision iVMS-8700 MSP SDK (native, not served). No platform is behind it: a login
// is accepted, the root control centre has no resources under it, and no live stream can start.
// Results come through a Handler on the caller's looper (the main one when the caller has none).
package com.hikvision.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.bean.RootCtrlCenter;
import com.hikvision.sdk.net.bean.SubResourceParam;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;

public class VMSNetSDK {
    private static final VMSNetSDK sInstance = new VMSNetSDK();

    public static VMSNetSDK getInstance() {
        return sInstance;
    }

    public boolean Login(String address, String account, String pwd, String mac, OnVMSNetSDKBusiness cb) {
        return post(cb, new LoginData());
    }

    public boolean getRootCtrlCenterInfo(int curPage, int sysType, int numPerPage, OnVMSNetSDKBusiness cb) {
        return post(cb, new RootCtrlCenter());
    }

    public boolean getSubResourceList(int curPage, int numPerPage, int sysType, int parentNodeType, String parentId,
                                      OnVMSNetSDKBusiness cb) {
        return post(cb, new SubResourceParam());
    }

    /** No camera of this platform has a stream: reports onFailure. */
    public boolean startLiveOpt(int liveIndex, String sysCode, SurfaceView surfaceView, int streamType, OnVMSNetSDKBusiness cb) {
        return post(cb, null);
    }

    public boolean stopLiveOpt(int liveIndex) {
        return false;
    }

    public boolean zoomLiveOpt(int liveIndex, boolean enable, CustomRect original, CustomRect current) {
        return false;
    }

    private boolean post(OnVMSNetSDKBusiness cb, Object result) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        return new Handler(looper).post(() -> {
            if (result != null) {
                cb.onSuccess(result);
            } else {
                cb.onFailure();
            }
        });
    }
}

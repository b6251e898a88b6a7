/*
 * Requests a single device location through the Tencent location SDK and hands it to an
 * OnLocationGetListener. The constructor picks the coordinate system. getLocation stores the
 * listener, applies the coordinate type to the shared location manager and starts updates with the
 * inner LocationListener. On the first callback, success or error, that listener forwards the
 * result and removes itself from the manager, so updates stop after one report.
 */
package com.dravibex.iwop.handler;

import android.content.Context;

import com.daldenix.utils.Logger;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationHandler {
    private Context mContext;
    private LocationListener mLocationListener;
    private OnLocationGetListener mListener;
    private int mLocationType;

    public static LocationHandler create(Context context, String locationType) {
        return new LocationHandler(context, locationType);
    }

    public LocationHandler(Context context, String type) {
        /**
         * 创建定位回调，选择坐标系
         */
        mContext = context;
        mLocationListener = new LocationListener();
        // type must be non-null; the match is exact and case-sensitive, so "GCJ02" or "wgs84" both
        // select WGS-84.
        if (type.equals("gcj02")) {
            mLocationType = TencentLocationManager.COORDINATE_TYPE_GCJ02;
        } else {
            mLocationType = TencentLocationManager.COORDINATE_TYPE_WGS84;
        }
    }

    /**
     * 定位接口
     */
    public interface OnLocationGetListener {
        void onLocationGet(TencentLocation location);

        void onLocationGetFailure(int errorCode, String reason);
    }

    /**
     * 定位监听
     */
    public class LocationListener implements TencentLocationListener {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            if (error == TencentLocation.ERROR_OK) {
                /**
                 * 定位成功
                 */
                Logger.i(1, "location:", tencentLocation.getLatitude(), tencentLocation.getLongitude(),
                        tencentLocation.getSpeed(), tencentLocation.getAccuracy(), tencentLocation.getAltitude());
                // mListener is used without a null check, so callbacks rely on getLocation having
                // set it first.
                mListener.onLocationGet(tencentLocation);
                unregisterLocation();
            } else {
                /**
                 * 定位失败
                 */
                Logger.i(1, "定位失败");
                mListener.onLocationGetFailure(error, reason);
                unregisterLocation();
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            /**
             * 原则上不需要处理
             */
            Logger.i(1, "onStatusUpdate", name, status, desc);
        }
    }

    public void getLocation(OnLocationGetListener listener) {
        // Each call replaces the stored listener, so if two requests overlap, results go to the
        // listener of the latest call.
        this.mListener = listener;
        /**
         * 初始化定位参数
         */
        TencentLocationRequest request = TencentLocationRequest.create();
        /**
         * 初始化定位器
         */
        TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
        /**
         * 设置坐标系
         */
        locationManager.setCoordinateType(mLocationType);
        /**
         * 启动定位
         */
        int error = locationManager.requestLocationUpdates(request, mLocationListener);
        Logger.i(1, "error:" + error);
        // A nonzero return means the request was not started, so failure is reported straight away
        // with the code in the reason text.
        if (error != 0) {
            listener.onLocationGetFailure(error, "requestLocationUpdates error:" + error);
        }
    }

    private void unregisterLocation() {
        // The same LocationListener instance registered in getLocation is removed, which stops
        // further callbacks to it.
        TencentLocationManager
                .getInstance(mContext)
                .removeUpdates(mLocationListener);
    }


}

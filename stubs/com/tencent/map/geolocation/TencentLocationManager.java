// Stand-in for the Tencent location SDK (the served AAR 7.2.8 cannot load on a JVM: its classes fail
// the bytecode verifier and it needs an Android native library). Hands on to android.location: the
// last known fix comes first, then each update of the GPS and network providers. Android's WGS-84
// coordinates are shifted to GCJ-02 (inside China) when that type is set, as the SDK does. With no
// location permission, no provider on, or no fix for 10 s, the listener gets ERROR_UNKNOWN.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    private static final long INTERVAL = 10000;
    private static TencentLocationManager sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Map<TencentLocationListener, Forward> mListeners = new HashMap<>();
    private int mCoordinateType = COORDINATE_TYPE_WGS84;

    private TencentLocationManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One per application (a test host may start several in one process). */
    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TencentLocationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setCoordinateType(int type) {
        mCoordinateType = type;
    }

    /** Results come on the calling thread's looper, or the main one. Returns 0. */
    public synchronized int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        // The request argument is never read, so every provider is asked for updates each 1000 ms;
        // the SDK instead takes its update interval and request level from the request.
        removeUpdates(listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Forward forward = new Forward(listener, new Handler(looper), mCoordinateType == COORDINATE_TYPE_GCJ02);
        Location last = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    Location l = mLocationManager.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                    mListeners.put(listener, forward);
                    mLocationManager.requestLocationUpdates(provider, 1000, 0, forward, looper);
                }
            }
        } catch (SecurityException e) {
            removeUpdates(listener);
            forward.fail("no location permission");
            return 0;
        }
        if (!mListeners.containsKey(listener)) {
            forward.fail("no location provider is on");
            return 0;
        }
        forward.mHandler.postDelayed(forward, INTERVAL);
        if (last != null) {
            Location fix = last;
            forward.mHandler.post(() -> forward.onLocationChanged(fix));
        }
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        Forward forward = mListeners.remove(listener);
        if (forward != null) {
            mLocationManager.removeUpdates(forward);
            forward.mHandler.removeCallbacks(forward);
        }
    }

    private synchronized boolean isRequested(Forward forward) {
        return mListeners.get(forward.mListener) == forward;
    }

    /** Hands Android's fixes to one listener; with no fix for INTERVAL ms it reports ERROR_UNKNOWN. */
    private class Forward implements LocationListener, Runnable {
        final TencentLocationListener mListener;
        final Handler mHandler;
        final boolean mGcj;

        Forward(TencentLocationListener listener, Handler handler, boolean gcj) {
            mListener = listener;
            mHandler = handler;
            mGcj = gcj;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (isRequested(this)) {
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, INTERVAL);
                mListener.onLocationChanged(new Fix(location, mGcj), TencentLocation.ERROR_OK, "OK");
            }
        }

        @Override
        public void run() {
            if (isRequested(this)) {
                mHandler.postDelayed(this, INTERVAL);
                mListener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location fix");
            }
        }

        void fail(String reason) {
            mHandler.post(() -> mListener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, reason));
        }

        /**
         * Provider status changes are dropped here, so the listener's onStatusUpdate is never
         * called; the SDK reports GPS, Wi-Fi and cell status changes through it.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private static class Fix implements TencentLocation {
        private final Location mLocation;
        private final double mLat, mLng;

        Fix(Location location, boolean gcj) {
            mLocation = location;
            double lat = location.getLatitude(), lng = location.getLongitude();
            if (gcj && lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271) {
                // the published WGS-84 to GCJ-02 offset (Krasovsky ellipsoid)
                double a = 6378245.0, ee = 0.00669342162296594323, x = lng - 105, y = lat - 35;
                double common = 20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI);
                double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                        + (common + 20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)
                        + 160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
                double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                        + (common + 20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)
                        + 150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
                double rad = lat / 180 * Math.PI, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sqrt = Math.sqrt(magic);
                lat += dLat * 180 / (a * (1 - ee) / (magic * sqrt) * Math.PI);
                lng += dLng * 180 / (a / sqrt * Math.cos(rad) * Math.PI);
            }
            mLat = lat;
            mLng = lng;
        }

        @Override
        public double getLatitude() {
            return mLat;
        }

        @Override
        public double getLongitude() {
            return mLng;
        }

        @Override
        public double getAltitude() {
            return mLocation.getAltitude();
        }

        @Override
        public float getSpeed() {
            return mLocation.getSpeed();
        }

        @Override
        public float getAccuracy() {
            return mLocation.getAccuracy();
        }

        @Override
        public String getAddress() {
            return "";
        }
    }
}

// Stand-in for the Tencent location SDK (the served AAR cannot load on a JVM): a location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    double getAltitude();

    float getSpeed();

    float getAccuracy();

    /** "": the stand-in looks up no address. */
    String getAddress();
}

// Stand-in for the Tencent location SDK: a location request (the callers keep its defaults).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }
}

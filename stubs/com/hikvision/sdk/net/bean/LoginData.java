// Stand-in for the Hikvision MSP SDK: the result of a login.
package com.hikvision.sdk.net.bean;

public class LoginData {
    @Override
    public String toString() {
        return "LoginData";
    }
}

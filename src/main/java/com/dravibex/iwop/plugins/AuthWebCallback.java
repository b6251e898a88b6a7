/*
 * Contract a login web page uses to report its version and result.
 */
package com.dravibex.iwop.plugins;

public interface AuthWebCallback {
    String getVersion();

    void setAuthResult(String state, String code);
}

/*
 * Declares a single no-argument callback, onReturn, for implementers.
 */
package com.dravibex.iwop.Camera;

public interface ReturnLisenter {
    void onReturn();
}

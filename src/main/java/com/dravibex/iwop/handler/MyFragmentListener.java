/*
 * Fragment callbacks to request an avatar choice and report the updated avatar path.
 */
package com.dravibex.iwop.handler;

public interface MyFragmentListener {
    void onChooseAvatar();
    void onAvatarUpdate(String path);
}

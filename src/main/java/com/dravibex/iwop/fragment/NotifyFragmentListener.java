/*
 * Host-side callback that the notification group fragment keeps when attached.
 */
package com.dravibex.iwop.fragment;

public interface NotifyFragmentListener {

    void onNavigateBack();
}

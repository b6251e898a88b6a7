/*
 * Receives the chosen camera, with its URL set, plus a target index.
 */
package com.dravibex.iwop.fragment;

import com.dravibex.hk_v2.entityV2.VmCameraBean;

public interface IExpandListFragmentListener {
     void onGoLive(VmCameraBean bean,int target);
}

/*
 * Wraps an SDK RootCtrlCenter as tree content and reports item_ctrl_root, the same layout id
 * RootBinder returns; RootBinder reads the center's name for the row title.
 */
package com.dravibex.iwop.hk_go.entity;

import com.hikvision.sdk.net.bean.RootCtrlCenter;
import com.dravibex.iwop.hk_go.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public class RootCtrlCenterNode implements LayoutItemType {
    public final RootCtrlCenter center;

    public RootCtrlCenterNode(RootCtrlCenter center) {
        this.center = center;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_root;
    }
}

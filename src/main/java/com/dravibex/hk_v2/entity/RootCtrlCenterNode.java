/*
 * Wraps a RootCtrlCenter as tree node content with the same layout id as RootBinder, which reads
 * center.getName() for the row title.
 */
package com.dravibex.hk_v2.entity;

import com.dravibex.hk_v2.R;
import com.dravibex.hk_v2.utils.RootCtrlCenter;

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

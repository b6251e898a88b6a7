/*
 * Wraps a SubResourceNodeBean as tree node content with the item_ctrl_sub layout id; binders read
 * the row name, and for end rows the isOnline flag, through getBean().
 */
package com.dravibex.hk_v2.entity;

import com.dravibex.hk_v2.R;
import com.dravibex.hk_v2.entityV2.SubResourceNodeBean;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public class SubResNode implements LayoutItemType {
    private final SubResourceNodeBean subNodeBean;

    public SubResNode(SubResourceNodeBean subResBean) {
        this.subNodeBean = subResBean;
    }

    public SubResourceNodeBean getBean() {
        return subNodeBean;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_sub;
    }
}

/*
 * Wraps an SDK SubResourceNodeBean as tree content with the item_ctrl_sub layout id, the same one
 * SubResBinder returns. The binders read the bean's name through getBean, and SubEndBinder also
 * reads its online flag.
 */
package com.dravibex.iwop.hk_go.entity;

import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.dravibex.iwop.hk_go.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public class SubResNode implements LayoutItemType {

    private final SubResourceNodeBean  subNodeBean;

    public SubResNode(SubResourceNodeBean subNodeBean) {
        this.subNodeBean = subNodeBean;
    }

    public SubResourceNodeBean getBean(){
        return subNodeBean;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_sub;
    }
}

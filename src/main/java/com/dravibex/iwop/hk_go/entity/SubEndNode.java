/*
 * A SubResNode for end nodes that returns the same bean it passed to its parent but reports
 * item_ctrl_sub_end, SubEndBinder's layout id, in place of item_ctrl_sub.
 */
package com.dravibex.iwop.hk_go.entity;

import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.dravibex.iwop.hk_go.R;

public class SubEndNode extends SubResNode{
    private final SubResourceNodeBean subNodeBean;

    public SubEndNode(SubResourceNodeBean subNodeBeans) {
        super(subNodeBeans);
        subNodeBean = subNodeBeans;
    }

    @Override
    public SubResourceNodeBean getBean() {
        return subNodeBean;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_sub_end;
    }
}

/*
 * End-row node content: a SubResNode whose layout id is item_ctrl_sub_end, matching SubEndBinder's
 * rather than SubResBinder's item_ctrl_sub.
 */
package com.dravibex.hk_v2.entity;

import com.dravibex.hk_v2.R;
import com.dravibex.hk_v2.entityV2.SubResourceNodeBean;

public class SubEndNode extends SubResNode {

    private final SubResourceNodeBean subNodeBean;

    public SubEndNode(SubResourceNodeBean subResBean) {
        super(subResBean);
        this.subNodeBean = subResBean;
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

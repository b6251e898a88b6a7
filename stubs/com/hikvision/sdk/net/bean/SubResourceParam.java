// Stand-in for the Hikvision MSP SDK: the resources under a node.
package com.hikvision.sdk.net.bean;

import java.util.ArrayList;
import java.util.List;

public class SubResourceParam {
    private final List<SubResourceNodeBean> mNodeList = new ArrayList<>();

    public List<SubResourceNodeBean> getNodeList() {
        return mNodeList;
    }
}

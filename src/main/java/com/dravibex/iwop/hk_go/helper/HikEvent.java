/*
 * Carries a message code, the SubResourceNodeBean it concerns and a target index, all final once
 * constructed; MSG_PLAY is a static code value that msg can carry.
 */
package com.dravibex.iwop.hk_go.helper;

import com.hikvision.sdk.net.bean.SubResourceNodeBean;

public class HikEvent {
    public static int MSG_PLAY = 21;

    public final int msg;
    public final SubResourceNodeBean nodeBean;
    public final int targetIndex;

    public HikEvent(int msg, SubResourceNodeBean nodeBean, int targetIndex) {
        this.msg = msg;
        this.nodeBean = nodeBean;
        this.targetIndex = targetIndex;
    }
}

/*
 * Event holding a status code and message for fragment pages; MSG_Tenant_UPDATE is its only code.
 */
package com.dravibex.iwop.general;

/**
 * fragment page event
 */
public class EventFragmentMSG {

    /**
     * 租户更新
     */
    public static final int MSG_Tenant_UPDATE = 13;

    public final int status;
    public final String msg;

    public EventFragmentMSG(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}

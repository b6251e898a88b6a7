/*
 * Plain holder for one storage row: server, tenant, user and app ids, a key, and its data text.
 */
package com.dravibex.iwop.db;

public class StorageBean {
    public String FServerId;
    public String FTenantId;
    public String FUserId;
    public String FAppId;
    public String FKey;
    public String FData;

    public StorageBean() {

    }

    /**
     * In the argument order, tenantId comes after appId, which differs from the field order.
     */
    public StorageBean(String serverId, String userId, String appId, String tenantId, String key, String data) {
        this.FServerId = serverId;
        this.FUserId = userId;
        this.FAppId = appId;
        this.FTenantId = tenantId;
        this.FKey = key;
        this.FData = data;
    }
}

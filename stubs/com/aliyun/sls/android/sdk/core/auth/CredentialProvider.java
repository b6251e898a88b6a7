// Stand-in for the Aliyun SLS SDK's CredentialProvider: the access key id that LOGClient names.
package com.aliyun.sls.android.sdk.core.auth;

public abstract class CredentialProvider {
    public abstract String getAccessKeyId();
}

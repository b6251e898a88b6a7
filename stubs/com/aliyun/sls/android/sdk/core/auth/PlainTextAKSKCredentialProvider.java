// Stand-in for the Aliyun SLS SDK's PlainTextAKSKCredentialProvider: an access key id (the secret
// is not used: the stand-in does not sign).
package com.aliyun.sls.android.sdk.core.auth;

public class PlainTextAKSKCredentialProvider extends CredentialProvider {
    private final String mAccessKeyId;

    public PlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
        mAccessKeyId = accessKeyId;
    }

    @Override
    public String getAccessKeyId() {
        return mAccessKeyId;
    }
}

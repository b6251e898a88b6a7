// Stand-in for the Aliyun SLS SDK's PostLogResult: the post was accepted.
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {
}

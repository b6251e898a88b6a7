/*
 * Entry activity for WeChat SDK callbacks. onCreate builds an IWXAPI with the app id from
 * resources, registers that id, and passes the launching intent to the API with this activity as
 * handler, so onReq and onResp are called. Both callbacks only log.
 */
package com.dravibex.iwop.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(1, "wxEntry!");
        setContentView(R.layout.activity_wxentry);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false);
        // Registers the same app id that was used to create the API before the intent is handled.
        api.registerApp(getString(R.string.wechat_app_id));
        // Only the intent that created the activity is handed to the API; intents that arrive
        // later through onNewIntent are logged and passed to super.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.i(21);
        super.onNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.i(221);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.i(222);
    }
}

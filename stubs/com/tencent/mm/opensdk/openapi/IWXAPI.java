package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

// Stand-in for the WeChat open SDK's API handle (sign-in, share and pay through the WeChat app).
public interface IWXAPI {

    void registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

/*
 * Receives payment results: the launch Intent goes to the app's IWXAPI, which reports to onResp,
 * and the Activity closes straight away.
 */
package com.brivolix.app.wxapi;

import android.os.Bundle;

import com.brivolix.app.MyActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付的回调界面
 */
public class WXPayEntryActivity extends MyActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = _app.weixinGetApi();
        if (api != null) api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful PayResp reaches the app, carrying its extData; failures and other
        // response types are dropped.
        if (resp.errCode == BaseResp.ERR_OK && resp instanceof PayResp) {
            _app.weixinPayEnd(((PayResp) resp).extData);
        }
    }
}

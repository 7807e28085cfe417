package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK's factory. There is no WeChat app here: sendReq sends nothing anywhere and
 * pays nothing. handleIntent reads WeChat's answer from the intent that starts the app's entry activity:
 * extras "wx_resp_type" ("auth", "share" or "pay"), "wx_err_code" (0 = done), "wx_code", "wx_state", "wx_ext_data".
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public void registerApp(String id) {
                Log.i("WXAPI", "registered " + id);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i("WXAPI", "no WeChat app here, not sent: " + req.getClass().getSimpleName());
                // Always false and nothing is sent; the WeChat SDK returns true once the request
                // is handed to the WeChat app.
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String type = intent.getStringExtra("wx_resp_type");
                BaseResp resp;
                if ("auth".equals(type)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    auth.state = intent.getStringExtra("wx_state");
                    resp = auth;
                } else if ("share".equals(type)) {
                    resp = new SendMessageToWX.Resp();
                } else if ("pay".equals(type)) {
                    PayResp pay = new PayResp();
                    pay.extData = intent.getStringExtra("wx_ext_data");
                    resp = pay;
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("wx_err_code", BaseResp.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

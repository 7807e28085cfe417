/*
 * Binds a callback id to a JsBridge; each invoke builds a callback-invoke TransactInfo from that
 * id and the flag, then dispatches it with the value.
 */
package com.brivolix.app.util.jsbridge;

public class ServerCallback {
    private JsBridge mJsBridge;

    private long mCallbackId;

    public ServerCallback(JsBridge jsBridge, long callbackId) {
        mJsBridge = jsBridge;
        mCallbackId = callbackId;
    }

    public void invoke(String flag, Marshallable obj) {
        TransactInfo info = TransactInfo.createCallbackInvoke(mCallbackId, flag);
        mJsBridge.dispatchServerCallback(info, obj);
    }
}

/*
 * Immutable pair of the page's callback id and a flag, built only through createCallbackInvoke and
 * read by JsBridge to address a reply.
 */
package com.brivolix.app.util.jsbridge;

/**
 * 一次回调消息: 页面调用时带来的回调id与回调标识
 */
class TransactInfo {

    final long callbackId;
    final String flag;

    private TransactInfo(long callbackId, String flag) {
        this.callbackId = callbackId;
        this.flag = flag;
    }

    static TransactInfo createCallbackInvoke(long callbackId, String flag) {
        return new TransactInfo(callbackId, flag);
    }
}

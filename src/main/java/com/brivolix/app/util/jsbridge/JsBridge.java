/*
 * Registers itself as window.JsBridge so page script can call handlers. Each call runs on the UI
 * thread with a ServerCallback that holds the page's callback id. Replies are delivered by
 * evaluating a window.jsBridgeCallback call in the same WebView.
 */
package com.brivolix.app.util.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.List;

/**
 * 页面与应用的桥: 页面调用 window.JsBridge.call(处理器名, JSON内容, 回调id),
 * 应用以 window.jsBridgeCallback(回调id, 标识, 结果) 回答页面
 */
public class JsBridge {

    private Activity activity;
    private WebView webView;
    private List<ServerHandler> handlers;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // The handler list is built once per bridge and bound to this Activity.
        this.handlers = AppServerHandlers.create(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "JsBridge");
    }

    // 页面调用(在页面的线程上), 转到UI线程处理
    @JavascriptInterface
    public void call(final String handlerName, final String content, final long callbackId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppServerHandlers.handle(handlers, handlerName, content, new ServerCallback(JsBridge.this, callbackId));
            }
        });
    }

    void dispatchServerCallback(TransactInfo info, Marshallable obj) {
        // The flag is quoted but the marshalled result is spliced in raw, so it must already be
        // valid script. The try/catch hides pages that lack jsBridgeCallback.
        final String script = "(function(){try{window.jsBridgeCallback(" + info.callbackId + ", '" + info.flag + "', "
                + obj.toMarshalling() + ");}catch(e){}})()";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView methods must run on the UI thread, hence the post.
                webView.evaluateJavascript(script, null);
            }
        });
    }
}

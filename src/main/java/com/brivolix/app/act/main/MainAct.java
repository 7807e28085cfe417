/*
 * Shows a web page in a WebView with a JsBridge attached and forwards title changes to a hook
 * subclasses may override. The URL comes from pageUrl if set, otherwise from the downloaded bundle
 * or the built-in asset, with webParams appended as a query.
 */
package com.brivolix.app.act.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivolix.app.MyActivity;
import com.brivolix.app.util.jsbridge.JsBridge;

import java.io.File;

/**
 * 主界面: 加载页面入口(下载的页面包或内置页面), 页面通过JsBridge调用应用
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class MainAct extends MyActivity {

    // Zero selects the app_act_main layout by name; any other value is used as is.
    int layoutId = 0;
    String pageUrl = null;
    String webParams = null;
    WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutId == 0) layoutId = getResourceId("layout", "app_act_main");
        setContentView(layoutId);

        webView = (WebView) findViewById(getResourceId("id", "webView"));
        new JsBridge(this, webView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                onPageTitleChanged(title);
            }
        });

        String url = pageUrl;
        if (url == null || "".equals(url)) {
            url = getEntryUrl();
        }
        if (webParams != null && !"".equals(webParams)) {
            // For example, index.html with webParams a=1 gives index.html?a=1, and a URL already
            // holding ? gets &a=1.
            url = url + (url.contains("?") ? "&" : "?") + webParams;
        }
        webView.loadUrl(url);
    }

    // 页面入口: 有下载的页面包时用其index.html, 否则用内置页面
    private String getEntryUrl() {
        // The downloaded bundle is used only when its folder really holds index.html.
        String bundle = (String) _app.sharedPreferencesGetMap().get("web_local_bundle");
        if (bundle != null && new File(bundle, "index.html").exists()) {
            return "file://" + bundle + "/index.html";
        }
        return "file:///android_asset/index.html";
    }

    protected void onPageTitleChanged(String pageTitle) {
    }
}

/*
 * Secondary web page screen opened with an Intent that carries the URL, parameters and an optional
 * title; it reuses the parent screen's setup with its own layout. It adds an action bar whose back
 * button steps back through web history before closing, and whose close button finishes at once.
 * The bar shows the passed title, or the page's own title when none was given.
 */
package com.brivolix.app.act.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 主游戏界面子界面；
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class MainChildAct extends MainAct {


    private TextView actionNameView = null;
    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so they already hold the child values when the parent's
        // onCreate runs.
        layoutId = getResourceId("layout", "app_act_main_child");

        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("web_url");
        webParams = intent.getStringExtra("web_params");
        title = intent.getStringExtra("title");

        super.onCreate(savedInstanceState);

        Button leftBtn = (Button) findViewById(getResourceId("id", "actionbar_btn_left"));
        leftBtn.setBackgroundDrawable(getResources().getDrawable(getResourceId("drawable", "app_common_actionbar_btn_back")));
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no web view, the tap does nothing.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });

        Button rightBtn = (Button) findViewById(getResourceId("id", "actionbar_btn_right"));
        rightBtn.setBackgroundDrawable(getResources().getDrawable(getResourceId("drawable", "app_common_actionbar_btn_close")));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionNameView = (TextView) findViewById(getResourceId("id", "actionbar_name"));
        actionNameView.setText(title);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the left button: go back in web history if possible, otherwise finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView != null) {
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                } else {
                    finish();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        // super.onKeyDown is never called, and every key, back included, is reported as not
        // consumed.
        return false;
    }

    @Override
    protected void onPageTitleChanged(String pageTitle) {
        // A title from the Intent wins; the page title is used only when the Intent title was
        // missing or empty.
        if (title == null || "".equals(title)) {
            actionNameView.setText(pageTitle);
        }
    }

}

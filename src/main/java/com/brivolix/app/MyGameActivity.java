/*
 * Game-side base activity on Cocos2dxActivity with the same launch guard, resource lookup and
 * permission helper as MyActivity. Repeat launches are suppressed using the last intent and
 * timestamp kept in fields, with the toast shown through the application object cached in
 * onCreate.
 */
package com.brivolix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 本项目所属的Activity都继承此类
 */
@SuppressLint("Registered")
public class MyGameActivity extends Cocos2dxActivity {

    public MyGameActivity _this = this;
    public Context _ctx = this;
    public MyApplication _app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startActivity relies on this reference to show its toast.
        _app = (MyApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only a launch that goes through updates these, so repeated blocked taps do not extend the
     * ten-second wait.
     */
    private Intent lastIntent = null;
    private long lastTimeStamp = 0;

    @Override
    public void startActivity(Intent intent) {
        long now = new Date().getTime();
        // Flags are set before comparing so the stored and new intent URIs match when the target
        // is the same.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (lastIntent != null && lastIntent.toURI().equals(intent.toURI())) {
            // With 10 * 1000 ms, a repeat at 9999 ms is blocked and one at 10000 ms is allowed.
            if ((now - lastTimeStamp) < 10 * 1000) {
                _app.toastShowLong("正在打开页面,请耐心等候...");
                return;
            }
        }

        lastIntent = intent;
        lastTimeStamp = now;
        super.startActivity(intent);
    }

    public int getResourceId(String defType, String name) {
        // Returns 0 if the named resource is not found in this package.
        return this.getResources().getIdentifier(name, defType, this.getPackageName());
    }

	/*############## 请求获取权限     Strat   ###############*/

    /**
     * 请求权限 如果为true 表示已有权限 如果为false 表示没有权限
     *
     * @param permission 权限
     * @return 如果有权限返回true, 没有返回false
     */
    public boolean requestPermission(String permission) {
        boolean permissionAllow = true;
        if (ContextCompat.checkSelfPermission(MyGameActivity.this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            permissionAllow = false;
            // Request code 0 identifies the reply in onRequestPermissionsResult, which arrives
            // after this method has returned false.
            ActivityCompat.requestPermissions(
                    MyGameActivity.this,
                    new String[]{permission},
                    0);
        }
        return permissionAllow;
    }

	/*############## 请求获取权限     End   ###############*/


}

/*
 * Base for game activities built on Cocos2dxActivity: it caches the application object, drops a
 * repeat launch of the same intent within ten seconds, resolves resource ids by name and checks or
 * requests one runtime permission.
 */
package com.brivolix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.Date;

/**
 * 本项目所属的Activity都继承此类
 */
@SuppressLint("Registered")
public class MyActivity extends FragmentActivity {

    public MyActivity _this = this;
    public Context _ctx = this;
    public MyApplication _app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for startActivity, which shows its wait toast through it.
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
     * Hold the last intent really launched and when; a blocked launch changes neither, so the
     * window runs from the last real start.
     */
    private Intent lastIntent = null;
    private long lastTimeStamp = 0;

    @Override
    public void startActivity(Intent intent) {
        long now = new Date().getTime();
        // setFlags overwrites any caller flags, and doing it before the comparison makes both URIs
        // carry the same flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (lastIntent != null && lastIntent.toURI().equals(intent.toURI())) {
            // Example: the same intent at 0 ms and again at 4000 ms gives 4000 < 10000, so the
            // second is dropped; at 10000 ms it proceeds.
            if ((now - lastTimeStamp) < 10 * 1000) {
                _app.toastShowLong("正在打开页面,请耐心等候...");
                return;
            }
        }

        lastIntent = intent;
        lastTimeStamp = now;
        super.startActivity(intent);
    }

    /**
     * 通过字符串获取资源的id
     *
     * @param defType 资源的类型，比如 string，drawable
     * @param name    资源的名字
     * @return int 获取的id数值
     */
    public int getResourceId(String defType, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists.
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
        if (ContextCompat.checkSelfPermission(MyActivity.this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            permissionAllow = false;
            // The user's answer arrives later in onRequestPermissionsResult with request code 0,
            // so false means not granted yet, not denied.
            ActivityCompat.requestPermissions(
                    MyActivity.this,
                    new String[]{permission},
                    0);
        }
        return permissionAllow;
    }

	/*############## 请求获取权限     End   ###############*/


}

/*
 * Hosts the game screen and keeps the newest created instance in a static, so the static
 * callHandler entry point can route script calls to it on the UI thread. On create, when a pref
 * flag is set, it posts a script to the GL thread. The script moves the downloaded bundle
 * directory to the front of the search paths, and the flag is removed so this happens only once.
 */
package com.brivolix.app.act.game;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.brivolix.app.MyGameActivity;
import com.brivolix.app.util.jsbridge.AppServerHandlers;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 游戏界面; 游戏脚本通过Cocos2d-x的反射桥调用 callHandler
 */
public class GameAct extends MyGameActivity {

    /**
     * Cleared in onDestroy only while it still points at that instance, so destroying an older
     * screen does not clear a newer one.
     */
    private static GameAct current = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;

        // 游戏资源包更新后, 把下载的资源目录设为优先的搜索路径
        Boolean resetSearchPath = (Boolean) _app.sharedPreferencesGetMap().get("reset_cocos_searchpath");
        if (resetSearchPath != null && resetSearchPath) {
            final String bundle = (String) _app.sharedPreferencesGetMap().get("game_local_bundle");
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Filters out any existing copy of bundle + "/" and prepends it, so it appears
                    // exactly once, at the front; JSON.toJSONString turns it into a quoted,
                    // escaped script string.
                    Cocos2dxJavascriptJavaBridge.evalString("(function(b){"
                            + "var p=jsb.fileUtils.getSearchPaths().filter(function(s){return s!==b;});"
                            + "p.unshift(b);jsb.fileUtils.setSearchPaths(p);"
                            + "})(" + JSON.toJSONString(bundle + "/") + ")");
                }
            });
            // Removed right after posting, before the GL task has necessarily run.
            _app.sharedPreferencesGet().edit().remove("reset_cocos_searchpath").commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) current = null;
    }

    // 游戏脚本调用: jsb.reflection.callStaticMethod("com/brivolix/app/act/game/GameAct", "callHandler",
    // "(Ljava/lang/String;Ljava/lang/String;I)V", 处理器名, JSON内容, 命令id)
    public static void callHandler(final String handlerName, final String content, final int commandId) {
        // A GameAct must be current; it is read once, so the posted task uses that screen even if
        // current changes before it runs.
        final GameAct act = current;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppServerHandlers.handle(AppServerHandlers.create(act), handlerName, content, new GameServerCallback(commandId));
            }
        });
    }
}

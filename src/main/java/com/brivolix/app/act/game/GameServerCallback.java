/*
 * Delivers a result from Java back to the Cocos2d-x JavaScript side: invoke escapes the marshalled
 * callback parameter into a single-quoted JS string literal, then evaluates a script on the GL
 * thread that passes the parsed JSON, tagged with the command id, to window.cocosBridgeCallback.
 */
package com.brivolix.app.act.game;

import com.brivolix.app.util.jsbridge.Marshallable;
import com.brivolix.app.util.jsbridge.ServerCallback;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 处理 JS 调用与 回调
 */
public class GameServerCallback extends ServerCallback {

    /**
     * Sent as the first argument of window.cocosBridgeCallback, wrapped in quotes so the script
     * receives it as a string.
     */
    private long commandId = 0;

    public GameServerCallback(long commandId) {
        super(null, 0);
        this.commandId = commandId;
    }


    @Override
    public void invoke(String name, final Marshallable callbackParam) {
        // evalString is run inside runOnGLThread, so invoke returns before the script executes.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // If window.cocosBridgeCallback is missing or the call throws, the catch only logs
                // a warning through window.Log.
                Cocos2dxJavascriptJavaBridge.evalString("" +
                                "(function(){" +
                                "\ttry{" +
                                "\t    window.cocosBridgeCallback('" + commandId + "', window.JSON.parse('" + toJsStringContent(callbackParam.toMarshalling()) + "'));" +
                                "\t}catch(e){" +
                                "\t    window.Log.warn('\u672a\u5b9a\u4e49window.cocosBridgeCallback \u4e8b\u4ef6\u901a\u77e5\u63a5\u53e3!');" +
                                "\t}" +
                                "})()"
                );
            }
        });
    }

    /**
     * Escapes text for a single-quoted JS literal, e.g. {"a":"x'y"} becomes {\"a\":\"x\'y\"},
     * which the JS parser turns back into the original text before JSON.parse reads it; a null
     * value becomes the text null.
     */
    private static String toJsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                builder.append("\\\\");
            } else if (c == '\'') {
                builder.append("\\'");
            } else if (c == '"') {
                builder.append("\\\"");
            } else if (c == '\n') {
                builder.append("\\n");
            } else if (c == '\r') {
                builder.append("\\r");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}

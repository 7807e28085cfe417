/*
 * Builds the named handlers that page calls reach and dispatches one call by name. openChildPage
 * starts MainChildAct with three string extras and answers at once. The three weixin handlers
 * parse their arguments and pass them, with the callback, to MyApplication, which is left to
 * answer. handle() answers failures and unknown names with res_code 0, and every answer is a JSON
 * string sent under the flag zybapp.
 */
package com.brivolix.app.util.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivolix.app.MyApplication;
import com.brivolix.app.act.main.MainChildAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面与游戏共用的处理器: 打开子页面, 微信登录, 微信分享, 微信支付
 */
public class AppServerHandlers {

    /**
     * Holds only the name that handle() compares against.
     */
    private abstract static class Handler implements ServerHandler {
        private String name;

        Handler(String name) {
            this.name = name;
        }

        @Override
        public String getHandlerName() {
            return name;
        }
    }

    public static List<ServerHandler> create(final Activity activity) {
        // Throws ClassCastException if the Application is not MyApplication.
        final MyApplication app = (MyApplication) activity.getApplication();
        List<ServerHandler> handlers = new ArrayList<>();
        handlers.add(new Handler("openChildPage") {
            @Override
            public void handle(String content, ServerCallback callback) {
                // Malformed or null content throws here or on the reads that follow, and handle()
                // turns that into a res_code 0 answer.
                JSONObject args = JSON.parseObject(content);
                Intent intent = new Intent(activity, MainChildAct.class);
                intent.putExtra("web_url", args.getString("web_url"));
                intent.putExtra("web_params", args.getString("web_params"));
                intent.putExtra("title", args.getString("title"));
                activity.startActivity(intent);
                // Success means the Activity was started, not that the page loaded.
                answer(callback, 1, "已打开页面");
            }
        });
        handlers.add(new Handler("weinxinOauthBegin") {
            @Override
            public void handle(String content, ServerCallback callback) {
                // Passes the callback on without answering, so the reply is up to MyApplication.
                app.weinxinOauthBegin(JSON.parseObject(content).getString("state"), callback);
            }
        });
        handlers.add(new Handler("weixinShareBegin") {
            @Override
            public void handle(String content, ServerCallback callback) {
                JSONObject args = JSON.parseObject(content);
                // Catches its own exceptions, so the answer carries the bare message instead of
                // the prefixed one handle() would give.
                try {
                    app.weixinShareBegin(args.getString("title"), args.getString("description"), args.getString("imageUrl"),
                            args.getString("webpageUrl"), args.getString("scene"), callback);
                } catch (Exception e) {
                    answer(callback, 0, e.getMessage());
                }
            }
        });
        handlers.add(new Handler("weixinPayBegin") {
            @Override
            public void handle(String content, ServerCallback callback) {
                JSONObject args = JSON.parseObject(content);
                app.weixinPayBegin(args.getString("appId"), args.getString("nonceStr"), args.getString("packageValue"),
                        args.getString("partnerId"), args.getString("prepayId"), args.getString("sign"),
                        args.getString("timeStamp"), args.getString("extData"), callback);
            }
        });
        return handlers;
    }

    // 按名称调用处理器; 没有该处理器或处理出错时以 res_code 0 回答
    public static void handle(List<ServerHandler> handlers, String name, String content, ServerCallback callback) {
        // With duplicate names only the first handler in the list runs.
        for (ServerHandler handler : handlers) {
            if (handler.getHandlerName().equals(name)) {
                try {
                    handler.handle(content, callback);
                } catch (Throwable e) {
                    answer(callback, 0, "处理器" + name + "发生异常: " + e.getMessage());
                }
                return;
            }
        }
        answer(callback, 0, "没有名为" + name + "的处理器");
    }

    static void answer(ServerCallback callback, int resCode, String resMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("res_code", resCode);
        map.put("res_msg", resMsg);
        // For example answer(cb, 1, "ok") sends {"res_code":1,"res_msg":"ok"}, though HashMap does
        // not fix the key order.
        callback.invoke("zybapp", new MarshallableObject(JSON.toJSONString(map)));
    }
}

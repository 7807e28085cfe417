/*
 * A named handler that receives content and can answer through a ServerCallback.
 */
package com.brivolix.app.util.jsbridge;

public interface ServerHandler {
    public String getHandlerName();

    public void handle(String content, ServerCallback callback);
}

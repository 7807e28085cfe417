/*
 * Supplies a result for a flag and receives a flagged result.
 */
package com.brivolix.app.util.jsbridge;

public interface ClientCallback<T> {
    public T getResult(String flag);

    public void onReceiveResult(String flag, T result);
}

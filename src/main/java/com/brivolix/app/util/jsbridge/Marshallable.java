/*
 * Gives the string form of a value dispatched through JsBridge.
 */
package com.brivolix.app.util.jsbridge;

public interface Marshallable {
    public String toMarshalling();
}

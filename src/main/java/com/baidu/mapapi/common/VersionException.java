/*
 * Unchecked exception for version errors, built with or without a message.
 */
package com.baidu.mapapi.common;

public class VersionException extends RuntimeException {

    public VersionException() {
        super();
    }

    public VersionException(String message) {
        super(message);
    }
}

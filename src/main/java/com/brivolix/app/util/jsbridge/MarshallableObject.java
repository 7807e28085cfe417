/*
 * Returns the given content unchanged, without the quoting and escaping that MarshallableString
 * applies.
 */
package com.brivolix.app.util.jsbridge;

public class MarshallableObject implements Marshallable {
    private String mContent;

    public MarshallableObject(String content) {
        mContent = content;
    }

    @Override
    public String toMarshalling() {
        return mContent;
    }
}

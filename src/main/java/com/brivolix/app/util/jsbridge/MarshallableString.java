package com.brivolix.app.util.jsbridge;

/**
 * Wraps content in single quotes without escaping, so a quote inside the content ends the literal
 * early.
 */
public class MarshallableString implements Marshallable{
    private String mContent;

    public MarshallableString(String content) {
        mContent = content;
    }

    @Override
    public String toMarshalling() {
        return "'" + mContent + "'";
    }
}

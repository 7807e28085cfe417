package com.brivolix.app.util.jsbridge;

/**
 * Wraps content in single quotes as a script string literal; quotes, backslashes and line breaks are
 * escaped.
 */
public class MarshallableString implements Marshallable{
    private String mContent;

    public MarshallableString(String content) {
        mContent = content;
    }

    @Override
    public String toMarshalling() {
        return "'" + mContent.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + "'";
    }
}

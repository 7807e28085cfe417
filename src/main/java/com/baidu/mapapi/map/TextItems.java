package com.baidu.mapapi.map;

import java.util.ArrayList;

/**
 * Holds a primary text, a secondary text and a list of further strings; every field stays null
 * when the no-argument constructor is used.
 */
public final class TextItems
{

    private static final String TAG = "TextItems";

    String primaryText;

    String secondaryText;

    ArrayList<String> textItems;

    public TextItems() { }

    public TextItems( String primaryText, String secondaryText, ArrayList<String> textItems )
    {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        // The list is stored as given, so later changes by the caller show up here.
        this.textItems = textItems;
    }
}

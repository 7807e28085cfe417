/*
 * Holds a text, a position and a user-data string read from a JSON object, filled by parse.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.CoordinateConverter;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

public final class ParsedInfo {

    String text;

    LatLng geoPoint;

    String userData;

    private static final String TAG = "ParsedInfo";

    /**
     * optString returns an empty string for absent keys, so text and userData are never null after
     * parsing.
     */
    void parse(JSONObject json) {
        this.text = json.optString("tx");
        String geo = json.optString("geo");
        this.geoPoint = CoordinateConverter.parseLatLng(geo);
        this.userData = json.optString("ud");

    }
}

/*
 * Stand-in for the com.project utility package (not served): the JSON helper that
 * com.talrevex's AdJsonParser calls, written from its callers.
 */
package com.project.util.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /** The array under name, or null when there is none. */
    public JSONArray getArray(JSONObject object, String name) {
        return object.optJSONArray(name);
    }

    /** The value under name as text, or "" when there is none. */
    public String getString(JSONObject object, String name) {
        return object.isNull(name) ? "" : object.optString(name, "");
    }
}

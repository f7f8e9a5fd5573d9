package com.garnolix.androidsdk.logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's log, kept in memory; its lines and values go with the analysis data the SDK persists.
 */
public class SdkLog {
    /**
     * Both are touched only under the class lock, through the static synchronized methods.
     */
    static final JSONArray lines = new JSONArray();
    static final JSONObject values = new JSONObject();

    public static synchronized void log(String message) {
        lines.put(message);
    }

    public static synchronized void putValue(String key, String value) {
        try {
            // A put that org.json rejects becomes a log line instead of an exception. The nested
            // log call takes the class lock again, which Java allows.
            values.put(key, value);
        } catch (JSONException e) {
            logException(e);
        }
    }

    public static void logException(Throwable e) {
        // String.valueOf gives "null" for a null throwable and the throwable's toString otherwise.
        log(String.valueOf(e));
    }

    /** A copy of the lines and values: {"lines": [...], "values": {...}}. */
    public static synchronized JSONObject values() {
        try {
            // Re-parsing the text makes deep copies, so callers can change the result without
            // touching the log.
            return new JSONObject().put("lines", new JSONArray(lines.toString())).put("values", new JSONObject(values.toString()));
        } catch (JSONException e) {
            // Callers get null, not an exception, when the copy cannot be built.
            return null;
        }
    }
}

package com.garnolix.androidsdk.logging;

import com.garnolix.androidsdk.GarnoLix;

import org.json.JSONObject;

import java.util.Collections;

/**
 * A line sent to the backend's log through the app's SDK object.
 */
public class RemoteLog {
    /** The SDK object whose backend receives the lines; set by its constructor. */
    public static GarnoLix garnoLix;

    public static void log(String message) {
        // Lines logged before garnoLix is set are dropped. The body is {"line": message}.
        if (garnoLix != null) garnoLix.post("/logs", new JSONObject(Collections.singletonMap("line", message)), null);
    }
}

package com.garnolix.androidsdk.helpers;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the selected servers from the fetched server list (a JSON array of objects with name and
 * host), then wakes the thread waiting on requestQueue.
 */
class ServerListListener implements Response.Listener<String> {
    final SpeedTester owner;

    ServerListListener(SpeedTester owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        List<SpeedTester.Server> servers = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(response);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                SpeedTester.Server server = new SpeedTester.Server();
                server.name = item.optString("name");
                // getString throws when host is missing, which ends the loop. Servers parsed
                // before that point are kept.
                server.host = item.getString("host");
                servers.add(server);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replaced even after a parse error, possibly with an empty or partial list.
        owner.selectedServers = servers;
        synchronized (owner.requestQueue) {
            owner.requestQueue.notify();
        }
    }
}

/*
 * Converts the backend's JSON reply into a list of SpeedTester servers for a result callback,
 * copying only each item's name and host; a reply with no "items" array yields null instead of a
 * list.
 */
package com.garnolix.networkanalyzer.services;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.helpers.SpeedTester;
import com.garnolix.networkanalyzer.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the backend's speed-test server list into SpeedTester servers (null on failure).
 */
class ServerListCallback extends GarnoLixCallback<JSONObject> {
	final ResultCallback<List<SpeedTester.Server>> callback;

	ServerListCallback(ResultCallback<List<SpeedTester.Server>> callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		// A null reply and a reply lacking "items" both take the null path below, while an empty
		// array yields an empty list, not null.
		JSONArray items = response == null ? null : response.optJSONArray("items");
		if (items == null) {
			callback.onResult(null);
			return;
		}
		List<SpeedTester.Server> servers = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			SpeedTester.Server server = new SpeedTester.Server();
			server.name = item.optString("name");
			server.host = item.optString("host");
			servers.add(server);
		}
		callback.onResult(servers);
	}
}

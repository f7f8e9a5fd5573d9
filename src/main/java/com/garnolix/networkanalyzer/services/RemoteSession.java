package com.garnolix.networkanalyzer.services;

import android.net.Uri;

import com.garnolix.androidsdk.GarnoLix;
import com.garnolix.androidsdk.helpers.SpeedTester;
import com.garnolix.networkanalyzer.AppSettings;
import com.garnolix.networkanalyzer.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * The app's session with the backend over the SDK: the remote-control channel, its events and the
 * account requests.
 */
public class RemoteSession implements Tracker {
	final GarnoLix garnoLix;
	final AppSettings settings;
	boolean analysisActive;

	public RemoteSession(GarnoLix garnoLix, AppSettings settings) {
		this.garnoLix = garnoLix;
		this.settings = settings;
	}

	public void connect(String apiKey) {
		// No client id is given here; the two-argument form passes null to the SDK.
		connect(apiKey, null);
	}

	public void connect(String apiKey, UUID clientId) {
		garnoLix.remoteControlConnect(apiKey, clientId);
	}

	public void sendEvent(String event) {
		sendEvent(event, null);
	}

	public void sendEvent(String event, String value) {
		garnoLix.remoteControlSendEvent(event, value);
	}

	@Override
	public void track(String event) {
		// A tracked step is just an event on the remote-control channel, with no value.
		sendEvent(event);
	}

	public void setAnalysisActive(boolean active) {
		analysisActive = active;
	}

	public String getSelfHelpData() {
		return garnoLix.getSelfHelpData();
	}

	public void requestSessionInfo(ResultCallback<JSONObject> callback) {
		// Uri.encode escapes the key, so characters such as & or = cannot split the query.
		garnoLix.get("/session?key=" + Uri.encode(settings.getApiKey()), new ReplyCallback(callback, null));
	}

	public void requestSpeedtestInfo(ResultCallback<List<SpeedTester.Server>> callback) {
		garnoLix.get("/speedtest/servers", new ServerListCallback(callback));
	}

	@Override
	public void requestUsername(ResultCallback<String> callback) {
		// This is the same endpoint as lookupApiKey, but it uses the stored key and reads the
		// username field.
		garnoLix.get("/apikey?key=" + Uri.encode(settings.getApiKey()), new ReplyCallback(callback, "username"));
	}

	/**
	 * Answers the key when the backend holds it, else null.
	 */
	public void lookupApiKey(String key, ResultCallback<String> callback) {
		// The typed key is sent as given. The answer is null when the reply lacks the field or the
		// request fails.
		garnoLix.get("/apikey?key=" + Uri.encode(key), new ReplyCallback(callback, "key"));
	}

	/**
	 * Registers the name for the stored key; answers the name, or null on failure.
	 */
	public void registerUsername(String username, ResultCallback<String> callback) {
		JSONObject body = new JSONObject();
		try {
			body.put("key", settings.getApiKey());
			body.put("username", username);
		} catch (JSONException e) {
			// only thrown for a null name
		}
		// The name travels in a JSON body, not the query string, so it needs no URL encoding.
		garnoLix.post("/username", body, new ReplyCallback(callback, "username"));
	}

	public void onImageClosed() {
		// The caller sends the closed event itself.
	}

	public void onImageLoaded() {
		// Unlike onImageClosed, the loaded event is sent from here.
		sendEvent("remote-control-image-loaded");
	}
}

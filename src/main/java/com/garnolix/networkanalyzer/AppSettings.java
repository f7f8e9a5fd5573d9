/*
 * Wraps one private SharedPreferences file holding the app's persisted state: API key, client id
 * and config, username, consent and progress flags, and camera and flash choices. Every setter
 * writes synchronously with commit. The API key, client id and username are also copied to the SDK
 * log. Getters return null, false or 0 when a key was never written.
 */
package com.garnolix.networkanalyzer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.garnolix.androidsdk.logging.SdkLog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppSettings {
	/**
	 * When true, getUsername returns a fixed string instead of the stored one; because the field
	 * is static, it affects every instance.
	 */
	public static boolean placeholderMode = false;
	private final SharedPreferences preferences;
	
	public AppSettings(Context context) {		
		preferences = context.getSharedPreferences("GarnoLixNetworkAnalyzerPreferences",Context.MODE_PRIVATE);
	}
	
	int getCurrentCamera() {
		return preferences.getInt("CURRENT_CAMERA", 0);
	}
	void setCurrentCamera(int cameraId) {
		preferences.edit().putInt("CURRENT_CAMERA",cameraId).commit();
	}
	
	@SuppressLint("CommitPrefEdits")
	public void saveApiKey(String apikey) {
		SdkLog.log("mSettings Apikey updated");
		SdkLog.putValue("api_key", apikey);

		preferences.edit().putString("API_KEY",apikey).commit();
	}
	
	@SuppressLint("CommitPrefEdits")
	void saveClientId(UUID clientId) {
		SdkLog.log("mSettings userId:" + clientId);
		SdkLog.putValue("client_id", clientId.toString());

		preferences.edit().putString("CLIENT_ID",clientId.toString()).commit();
	}
	
	public void saveClientConfig(JSONObject config) {
		// A null config is ignored, so any config stored earlier stays in place.
		if (config != null) preferences.edit().putString("CLIENT_CONFIG",config.toString()).commit();
	}
	
	@SuppressLint("CommitPrefEdits")
	void setEulaAccepted(boolean accepted) {
		preferences.edit().putBoolean("HAS_ACCEPTED_EULA",accepted).commit();
	}
	
	public String getApiKey() {
		return preferences.getString("API_KEY", null);
	}
	
	@SuppressLint("CommitPrefEdits")
	void saveUsername(String username) {
		SdkLog.log("mSettings username:" + username);
		SdkLog.putValue("username", username);

		preferences.edit().putString("USERNAME", username).commit();
	}
	
	@SuppressLint("CommitPrefEdits")
	void setAnalysisCompleted(boolean completed) {
		preferences.edit().putBoolean("ANALYSIS_COMPLETED",completed).commit();
	}
	
	@SuppressLint("CommitPrefEdits")
	void setDataSent(boolean sent) {
		preferences.edit().putBoolean("DATA_SENT",sent).commit();
	}
	
	public JSONObject getClientConfig() {
		String configJSON = preferences.getString("CLIENT_CONFIG", null);
		// The config is stored as a JSON string; a missing entry and one that fails to parse both
		// yield null, so callers cannot tell the two apart.
		if (configJSON == null) return null;

		try {
			return new JSONObject(configJSON);
		} catch (JSONException e) {
			e.printStackTrace();
			SdkLog.log("problem parsing json object");
			SdkLog.logException(e);
			return null;
		}
	}
	
	void setScanRun(boolean scanRun) {
		preferences.edit().putBoolean("HAS_RUN_SCAN",scanRun).commit();		
	}
	
	public UUID getClientId() {
		String clientIdString = preferences.getString("CLIENT_ID", null);
		// UUID.fromString throws IllegalArgumentException for text that is not a UUID;
		// saveClientId writes only UUID.toString output here.
		if (clientIdString != null) return UUID.fromString(clientIdString);
		else return null;
	}
	
	void setFlashMode(boolean mode) {
		preferences.edit().putBoolean("FLASH_MODE",mode).commit();
	}
	
	public String getUsername() {
		if (placeholderMode) return "PLCEHLDR";
		else return preferences.getString("USERNAME", null);
	}
	
	boolean isEulaAccepted() {
		return preferences.getBoolean("HAS_ACCEPTED_EULA", false);
	}
	
	boolean isFlashMode() {
		return preferences.getBoolean("FLASH_MODE", false);
	}
}

package com.garnolix.networkanalyzer.services;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.networkanalyzer.ResultCallback;

import org.json.JSONObject;

/**
 * Hands a backend reply to a result callback: the whole reply, or one text field of it (null when
 * missing or on failure).
 */
class ReplyCallback extends GarnoLixCallback<JSONObject> {
	final ResultCallback callback;
	final String field;

	ReplyCallback(ResultCallback callback, String field) {
		this.callback = callback;
		this.field = field;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(JSONObject response) {
		// Without a field the whole reply passes through. A null reply gives null in both
		// branches.
		if (field == null || response == null) callback.onResult(response);
		else callback.onResult(response.isNull(field) ? null : response.optString(field));
	}
}

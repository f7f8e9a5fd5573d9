/*
 * On the check button it reads the typed key and passes it, with the owner's callback, to the
 * remote session. The owner must call onApiKeyAccepted for the status and Next to appear.
 */
package com.garnolix.networkanalyzer.slides;

import android.view.View;
import android.widget.EditText;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;
import com.garnolix.networkanalyzer.services.RemoteSession;

/**
 * Asks for the API key and looks it up through the backend; once it is accepted, Next appears.
 */
public class ApiKeySlide extends Slide {
	final RemoteSession remoteSession;
	final ResultCallback<String> apiKeyCallback;
	boolean accepted;

	public ApiKeySlide(RemoteSession remoteSession, ResultCallback<String> apiKeyCallback, ResultCallback<Void> next) {
		super(R.layout.slide_api_key, next);
		this.remoteSession = remoteSession;
		this.apiKeyCallback = apiKeyCallback;
	}

	public void onApiKeyAccepted() {
		accepted = true;
		refresh();
	}

	@Override
	public void onClick(View v) {
		// Any other button, such as Next, falls through to the base class, which fires the next
		// callback.
		if (v.getId() == R.id.api_key_check) {
			// Surrounding whitespace is trimmed, so a pasted key with a trailing space is sent
			// without it.
			String key = ((EditText) getView().findViewById(R.id.api_key_input)).getText().toString().trim();
			remoteSession.lookupApiKey(key, apiKeyCallback);
		} else {
			super.onClick(v);
		}
	}

	@Override
	void show(View view) {
		view.findViewById(R.id.api_key_status).setVisibility(accepted ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.slide_next).setVisibility(accepted ? View.VISIBLE : View.GONE);
	}
}

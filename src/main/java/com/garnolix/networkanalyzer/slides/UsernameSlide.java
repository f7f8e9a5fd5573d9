/*
 * Any button click reads the typed name, then either reports it as already known or shows the
 * progress dialog and asks the remote session to register it. The owner calls onUsernameAccepted
 * to show the status view and resetForm to clear the field; nothing here dismisses the dialog.
 */
package com.garnolix.networkanalyzer.slides;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.AppSettings;
import com.garnolix.networkanalyzer.ResultCallback;
import com.garnolix.networkanalyzer.services.RemoteSession;

/**
 * Asks for a user name and registers it with the backend behind the progress dialog; the name the
 * account already has moves on without registering.
 */
public class UsernameSlide extends Slide {
	final AppSettings settings;
	final RemoteSession remoteSession;
	final DialogFragment progressDialog;
	final ResultCallback<String> registeredCallback;
	final ResultCallback<String> knownCallback;
	boolean accepted;

	public UsernameSlide(AppSettings settings, RemoteSession remoteSession, DialogFragment progressDialog,
			ResultCallback<String> registeredCallback, ResultCallback<String> knownCallback) {
		super(R.layout.slide_username, null);
		this.settings = settings;
		this.remoteSession = remoteSession;
		this.progressDialog = progressDialog;
		this.registeredCallback = registeredCallback;
		this.knownCallback = knownCallback;
	}

	public void onUsernameAccepted() {
		accepted = true;
		refresh();
	}

	/**
	 * Clears the typed name so it can be entered again.
	 */
	public void resetForm() {
		accepted = false;
		// The field is only touched while the view exists; refresh below also does nothing without
		// a view.
		if (getView() != null) ((EditText) getView().findViewById(R.id.username_input)).setText("");
		refresh();
	}

	@Override
	public void reset() {
		resetForm();
	}

	@Override
	public void onClick(View v) {
		String username = ((EditText) getView().findViewById(R.id.username_input)).getText().toString().trim();
		// An empty or blank name is ignored without any message.
		if (username.isEmpty()) return;
		// The comparison is exact after trimming, so a name differing only in case counts as new
		// and goes to registration.
		if (username.equals(settings.getUsername())) {
			knownCallback.onResult(username);
		} else {
			progressDialog.show(getParentFragmentManager(), "DialogProgress");
			remoteSession.registerUsername(username, registeredCallback);
		}
	}

	@Override
	void show(View view) {
		view.findViewById(R.id.username_status).setVisibility(accepted ? View.VISIBLE : View.GONE);
	}
}

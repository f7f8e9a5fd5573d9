package com.garnolix.networkanalyzer.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garnolix.iplan.R;

/**
 * Tells that a photo cannot be sent without a user name.
 */
public class CannotSubmitDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OK button has no listener, so tapping it only dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.cannot_submit_message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}

/*
 * Builds an alert with only the saving message and no buttons, so it closes only when code
 * dismisses it or, while cancelable, on back.
 */
package com.garnolix.networkanalyzer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garnolix.iplan.R;

/**
 * Shown while the results are being saved.
 */
public class SavingDataDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.saving_data_message)
				.create();
	}
}

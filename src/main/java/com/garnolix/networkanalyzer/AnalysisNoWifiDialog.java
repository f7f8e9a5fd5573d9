package com.garnolix.networkanalyzer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garnolix.iplan.R;

/**
 * Tells the remote analysis screen that there is no Wi-Fi; its button closes the screen.
 */
public class AnalysisNoWifiDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back and outside taps cannot dismiss it, so OK is the only way out.
		setCancelable(false);
		// The host must be an AnalysisFragmentActivity; any other host fails this cast when the
		// dialog is built.
		AnalysisFinishCallback finish = new AnalysisFinishCallback((AnalysisFragmentActivity) getActivity());
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.analysis_fragment_no_wifi)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> finish.onResult(null))
				.create();
	}
}

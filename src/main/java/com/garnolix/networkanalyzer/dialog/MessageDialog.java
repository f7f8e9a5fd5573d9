package com.garnolix.networkanalyzer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garnolix.networkanalyzer.ResultCallback;

/**
 * A message with up to two buttons (a text of 0 leaves the button out). The positive button fires
 * its callback; any other answer goes to the answer callback, true for the positive button.
 */
public class MessageDialog extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * String resource ids. A button text of 0 means that button is left out.
	 */
	final int message;
	final int positive;
	final int negative;
	final ResultCallback<Void> positiveCallback;
	final ResultCallback<Boolean> answerCallback;

	public MessageDialog(int message, int positive, int negative, ResultCallback<Void> positiveCallback,
			ResultCallback<Boolean> answerCallback) {
		this.message = message;
		this.positive = positive;
		this.negative = negative;
		this.positiveCallback = positiveCallback;
		this.answerCallback = answerCallback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message);
		if (positive != 0) builder.setPositiveButton(positive, this);
		if (negative != 0) builder.setNegativeButton(negative, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button, and any other value of which, counts as no.
		boolean yes = which == DialogInterface.BUTTON_POSITIVE;
		// With a positive callback set, the answer callback never hears yes. Without one, the
		// answer callback gets true.
		if (yes && positiveCallback != null) positiveCallback.onResult(null);
		else if (answerCallback != null) answerCallback.onResult(yes);
	}
}

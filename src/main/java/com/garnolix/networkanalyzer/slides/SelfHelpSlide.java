/*
 * Keeps the session info and the self-help text apart; either setter redraws, and show calls the
 * base first so the session id appears alongside the text.
 */
package com.garnolix.networkanalyzer.slides;

import android.view.View;
import android.widget.TextView;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

import org.json.JSONObject;

/**
 * Shows the self-help text built from the analysis.
 */
public class SelfHelpSlide extends Slide {
	String selfHelpData;

	public SelfHelpSlide(ResultCallback<Void> next) {
		super(R.layout.slide_self_help, next);
	}

	public void setSessionInfo(JSONObject sessionInfo) {
		this.sessionInfo = sessionInfo;
		refresh();
	}

	/**
	 * Null leaves the text view empty.
	 */
	public void setSelfHelpData(String data) {
		selfHelpData = data;
		refresh();
	}

	@Override
	void show(View view) {
		super.show(view);
		((TextView) view.findViewById(R.id.self_help_text)).setText(selfHelpData);
	}
}

/*
 * Routes its buttons to three owner callbacks: start over, back, and the base class's Next.
 * setSessionInfo stores the session so the base show writes its id whenever the view exists.
 */
package com.garnolix.networkanalyzer.slides;

import android.view.View;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

import org.json.JSONObject;

/**
 * Ends the flow once the results are saved: start over, back to the slide before, or on.
 */
public class FinishedSlide extends Slide {
	final ResultCallback<Void> startOverCallback;
	final ResultCallback<Void> previousCallback;

	public FinishedSlide(ResultCallback<Void> startOverCallback, ResultCallback<Void> previousCallback,
			ResultCallback<Void> next) {
		super(R.layout.slide_finished, next);
		this.startOverCallback = startOverCallback;
		this.previousCallback = previousCallback;
	}

	public void setSessionInfo(JSONObject sessionInfo) {
		this.sessionInfo = sessionInfo;
		refresh();
	}

	@Override
	public void onClick(View v) {
		// Any other button goes to the base handler, which acts only on Next.
		if (v.getId() == R.id.finished_start_over) startOverCallback.onResult(null);
		else if (v.getId() == R.id.finished_back) previousCallback.onResult(null);
		else super.onClick(v);
	}
}

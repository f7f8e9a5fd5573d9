package com.garnolix.networkanalyzer.slides;

import android.view.View;
import android.widget.TextView;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

/**
 * Introduces the analysis before it starts; its button starts it.
 */
public class AnalysisIntroSlide extends Slide {
	final ResultCallback<Void> startCallback;
	/**
	 * Only the intro text changes with this flag; the start button stays shown either way.
	 */
	boolean skipped;

	public AnalysisIntroSlide(ResultCallback<Void> startCallback) {
		// There is no Next callback; the start button fires startCallback instead.
		super(R.layout.slide_analysis_intro, null);
		this.startCallback = startCallback;
	}

	public void resume() {
		skipped = false;
		refresh();
	}

	/**
	 * Leaves the intro for the analysis that starts now; the button stays for a start that fails.
	 */
	public void skip() {
		skipped = true;
		refresh();
	}

	@Override
	public void reset() {
		// Reset is the same as resume and brings back the normal intro text.
		resume();
	}

	@Override
	public void onClick(View v) {
		startCallback.onResult(null);
	}

	@Override
	void show(View view) {
		((TextView) view.findViewById(R.id.analysis_intro_text))
				.setText(skipped ? R.string.analysis_intro_skipped : R.string.analysis_intro_text);
	}
}

package com.garnolix.networkanalyzer.slides;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

/**
 * Tells the user where the results go.
 */
public class ResultsSlide extends NamedSlide {
	public ResultsSlide(ResultCallback<Void> next) {
		// The user name fills in the results text through NamedSlide.
		super(R.layout.slide_results, R.string.results_text, next);
	}
}

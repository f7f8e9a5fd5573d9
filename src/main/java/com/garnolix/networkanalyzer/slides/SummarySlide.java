package com.garnolix.networkanalyzer.slides;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

/**
 * Sums up the account the app works for.
 */
public class SummarySlide extends NamedSlide {
	public SummarySlide(ResultCallback<Void> next) {
		super(R.layout.slide_summary, R.string.summary_text, next);
	}
}

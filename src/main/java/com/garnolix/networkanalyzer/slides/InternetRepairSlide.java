package com.garnolix.networkanalyzer.slides;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

/**
 * Offers the internet repair; the pager returns here while the repair runs.
 */
public class InternetRepairSlide extends Slide {
	public InternetRepairSlide(ResultCallback<Void> next) {
		// Only the Next button acts here, so the slide keeps no state.
		super(R.layout.slide_internet_repair, next);
	}
}

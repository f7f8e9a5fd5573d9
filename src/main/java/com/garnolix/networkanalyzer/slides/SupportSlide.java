package com.garnolix.networkanalyzer.slides;

import com.garnolix.iplan.R;

/**
 * Tells the user how to reach support; the last slide.
 */
public class SupportSlide extends NamedSlide {
	public SupportSlide() {
		super(R.layout.slide_support, R.string.support_text, null);
	}
}

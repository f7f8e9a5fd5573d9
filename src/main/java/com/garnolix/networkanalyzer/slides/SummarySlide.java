package com.garnolix.networkanalyzer.slides;

/**
 * Sums up the account the app works for.
 */
public class SummarySlide extends Slide {
	public void setUsername(String username) {
	}
}

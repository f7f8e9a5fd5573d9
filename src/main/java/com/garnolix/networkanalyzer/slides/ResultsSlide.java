package com.garnolix.networkanalyzer.slides;

/**
 * Tells the user where the results go.
 */
public class ResultsSlide extends Slide {
	public void setUsername(String username) {
	}
}

package com.garnolix.networkanalyzer.slides;

/**
 * Tells the user how to reach support.
 */
public class SupportSlide extends Slide {
	public void setUsername(String username) {
	}
}

package com.garnolix.networkanalyzer.slides;

/**
 * Introduces the analysis before it starts.
 */
public class AnalysisIntroSlide extends Slide {
	public void resume() {
	}

	public void skip() {
	}
}

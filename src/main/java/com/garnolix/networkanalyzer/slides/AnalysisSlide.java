package com.garnolix.networkanalyzer.slides;

/**
 * Shows the analysis running and its progress.
 */
public class AnalysisSlide extends Slide {
	public void onAnalysisStarted() {
	}

	public void setProgress(float progress) {
	}

	public void onAnalysisComplete() {
	}
}

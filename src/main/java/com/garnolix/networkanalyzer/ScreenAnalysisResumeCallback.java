/*
 * Acts on a yes/no answer: true skips the analysis intro and starts the analysis, while false
 * tracks the event and resumes the intro slide.
 */
package com.garnolix.networkanalyzer;

class ScreenAnalysisResumeCallback extends ResultCallback<Boolean> {
	final MainActivity activity;
	
	ScreenAnalysisResumeCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(Boolean result) {		
		if (result) {
			activity.analysisIntroSlide.skip();
			activity.startAnalysis();
		} else {
			activity.tracker.track("screen-analysis-intro-resume");
			activity.analysisIntroSlide.resume();
		}
	}
}

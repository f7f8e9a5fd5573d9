/*
 * Restarts the main flow with the current username. It resets each named slide, then walks the
 * slide list and moves the pager to the first analysis or intro slide, and finally lets the screen
 * sleep again.
 */
package com.garnolix.networkanalyzer;

import android.util.Log;
import android.view.WindowManager;

import com.garnolix.networkanalyzer.slides.Slide;

import java.util.List;

class StartOverCallback extends ResultCallback<Void> {
	final MainActivity activity;
	
	StartOverCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(Void result) {
		Log.e("MainActivity","mStartOverCallback");

		activity.restartWithUsername(activity.username);

		// Reset every slide; failures are ignored.
		try {
			activity.analysisSlide.reset();
		} catch (Exception e) {
		}
		try {
			activity.analysisIntroSlide.reset();
		} catch (Exception e) {
		}
		try {
			activity.speedtestSlide.reset();
		} catch (Exception e) {
		}
		try {
			activity.resultsSlide.reset();
		} catch (Exception e) {
		}
		try {
			activity.summarySlide.reset();
		} catch (Exception e) {
		}
		try {
			activity.supportSlide.reset();
		} catch (Exception e) {
		}

		List<Slide> slides = activity.getSlides();
		// Speed test progress goes back to zero separately from that slide's own reset call.
		activity.speedtestSlide.setProgress(0.0F);

		// Go back to the first analysis slide.
		for (int i = 0; i < slides.size(); i++) {
			try {
				slides.get(i).reset();
			} catch (Exception e) {
			}

			if (slides.get(i) == activity.analysisSlide || slides.get(i) == activity.analysisIntroSlide) {
				activity.pager.setCurrentItem(i);
				activity.updateNavigation();
				break;
			}
		}
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}

package com.garnolix.networkanalyzer.slides;

import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Takes the speed tester's answers, which arrive on its threads, for the slide: the Mbps pair, or
 * null when the run has finished (the tested server is not needed).
 */
class SpeedtestCallback<T> extends GarnoLixCallback<T> {
	final SpeedtestSlide slide;

	SpeedtestCallback(SpeedtestSlide slide) {
		this.slide = slide;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(T response) {
		// Writes into the slide's volatile fields, which the main-looper polling reads. Any other
		// non-null answer is ignored.
		if (response instanceof Pair) slide.result = (Pair<Double, Double>) response;
		else if (response == null) slide.finished = true;
	}
}

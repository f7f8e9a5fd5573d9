/*
 * Holds the analysis state the owner pushes in (started, complete, progress) and redraws from it
 * on every change through refresh. reset returns it to idle, which shows the start button again.
 */
package com.garnolix.networkanalyzer.slides;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

/**
 * Shows the analysis running and its progress; before it runs, its button starts it.
 */
public class AnalysisSlide extends Slide {
	final ResultCallback<Void> startCallback;
	boolean started;
	boolean complete;
	float progress;

	public AnalysisSlide(ResultCallback<Void> startCallback) {
		super(R.layout.slide_analysis, null);
		this.startCallback = startCallback;
	}

	public void onAnalysisStarted() {
		started = true;
		setProgress(0);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		refresh();
	}

	public void onAnalysisComplete() {
		complete = true;
		setProgress(1);
	}

	@Override
	public void reset() {
		started = false;
		complete = false;
		setProgress(0);
	}

	@Override
	public void onClick(View v) {
		startCallback.onResult(null);
	}

	@Override
	void show(View view) {
		// Progress runs from 0 to 1 and is truncated to a whole percent, so 0.756 shows as 75;
		// complete wins over started, so a finished run shows the completion text rather than a
		// percentage.
		int percent = (int) (progress * 100);
		((ProgressBar) view.findViewById(R.id.analysis_progress)).setProgress(percent);
		((TextView) view.findViewById(R.id.analysis_status)).setText(complete ? getString(R.string.analysis_complete)
				: started ? getString(R.string.analysis_running, percent) : getString(R.string.analysis_idle));
		view.findViewById(R.id.analysis_start).setVisibility(started ? View.GONE : View.VISIBLE);
	}
}

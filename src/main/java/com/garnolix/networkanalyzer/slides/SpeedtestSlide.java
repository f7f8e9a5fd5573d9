package com.garnolix.networkanalyzer.slides;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnolix.androidsdk.helpers.SpeedTester;
import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the speed test on the servers it is given and shows its progress and the measured Mbps. A
 * run that ends without a result starts again on the servers left; run() follows a run every
 * 250 ms on the main looper.
 */
public class SpeedtestSlide extends Slide implements Runnable {
	/**
	 * Milliseconds a single run may take. The progress bar fills over this time.
	 */
	static final int TIME_LIMIT = 15000;

	/**
	 * Polling runs on the main looper because it updates views.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	List<SpeedTester.Server> servers;
	List<SpeedTester.Server> remaining;
	long startTime;
	float progress;
	boolean running;
	/** Set by SpeedtestCallback on the tester's threads. */
	volatile Pair<Double, Double> result;
	volatile boolean finished;

	public SpeedtestSlide(ResultCallback<Void> next) {
		super(R.layout.slide_speedtest, next);
	}

	public void setSessionInfo(JSONObject sessionInfo) {
		this.sessionInfo = sessionInfo;
		refresh();
	}

	public void setServers(List<SpeedTester.Server> servers) {
		this.servers = servers;
		refresh();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		refresh();
	}

	@Override
	public void reset() {
		result = null;
		setProgress(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.speedtest_start) {
			super.onClick(v);
			return;
		}
		// Each test gets new servers, since a tester keeps its state in them and drops the first.
		remaining = new ArrayList<>();
		// servers is non-empty here, since the start button is only enabled for a non-empty list.
		for (SpeedTester.Server server : servers) {
			SpeedTester.Server copy = new SpeedTester.Server();
			copy.name = server.name;
			copy.host = server.host;
			remaining.add(copy);
		}
		// Cleared so that a result from an earlier test cannot count for this one.
		result = null;
		test();
	}

	void test() {
		running = true;
		// Cleared before the start, so run() waits for this run's own finish.
		finished = false;
		startTime = SystemClock.uptimeMillis();
		setProgress(0);
		// All three channels get the same callback type, which sorts answers by their type.
		new SpeedTester(getContext().getApplicationContext(), TIME_LIMIT, remaining, new SpeedtestCallback<>(this),
				new SpeedtestCallback<>(this), new SpeedtestCallback<>(this)).start();
		handler.post(this);
	}

	@Override
	public void run() {
		if (!finished) {
			// Progress is elapsed time over the limit, capped at 1. For example, 7500 ms gives
			// 0.5.
			setProgress(Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) TIME_LIMIT));
			handler.postDelayed(this, 250);
		} else if (result == null && !remaining.isEmpty()) {
			test();
		} else {
			// The run ends with a full bar whether or not a result came.
			running = false;
			setProgress(1);
		}
	}

	@Override
	void show(View view) {
		super.show(view);
		// Read once, so download and upload come from the same pair even if a tester thread
		// replaces it.
		Pair<Double, Double> mbps = result;
		((ProgressBar) view.findViewById(R.id.speedtest_progress)).setProgress((int) (progress * 100));
		((TextView) view.findViewById(R.id.speedtest_download)).setText(getString(R.string.speedtest_download,
				mbps == null ? getString(R.string.main_unknown) : String.format(Locale.US, "%.1f", mbps.first)));
		((TextView) view.findViewById(R.id.speedtest_upload)).setText(getString(R.string.speedtest_upload,
				mbps == null ? getString(R.string.main_unknown) : String.format(Locale.US, "%.1f", mbps.second)));
		// The button stays off during a run and while no servers are known.
		view.findViewById(R.id.speedtest_start).setEnabled(!running && servers != null && !servers.isEmpty());
	}
}

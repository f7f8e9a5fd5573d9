package com.garnolix.networkanalyzer.slides;

import com.garnolix.androidsdk.helpers.SpeedTester;

import org.json.JSONObject;

import java.util.List;

/**
 * Runs the speed test on the servers it is given and shows the measured Mbps.
 */
public class SpeedtestSlide extends Slide {
	public void setSessionInfo(JSONObject sessionInfo) {
	}

	public void setServers(List<SpeedTester.Server> servers) {
	}

	public void setProgress(float progress) {
	}
}

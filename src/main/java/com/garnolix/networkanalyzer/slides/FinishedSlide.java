package com.garnolix.networkanalyzer.slides;

import org.json.JSONObject;

/**
 * Ends the flow once the results are saved.
 */
public class FinishedSlide extends Slide {
	public void setSessionInfo(JSONObject sessionInfo) {
	}
}

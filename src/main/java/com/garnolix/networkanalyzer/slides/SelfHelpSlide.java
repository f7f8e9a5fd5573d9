package com.garnolix.networkanalyzer.slides;

import org.json.JSONObject;

/**
 * Shows the self-help text built from the analysis.
 */
public class SelfHelpSlide extends Slide {
	public void setSessionInfo(JSONObject sessionInfo) {
	}

	public void setSelfHelpData(String data) {
	}
}

package com.garnolix.networkanalyzer.components;

import com.garnolix.androidsdk.logging.SdkLog;

/**
 * Logs the main flow's milestones to the SDK log.
 */
public class Analytics {
	/**
	 * Each milestone is only a fixed line written to the SDK log.
	 */
	public void logAnalysisError() {
		SdkLog.log("analytics: analysis error");
	}

	public void logAnalysisBegin() {
		SdkLog.log("analytics: analysis begin");
	}

	public void logApiKeyFound() {
		SdkLog.log("analytics: api key found");
	}
}

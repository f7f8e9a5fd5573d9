package com.garnolix.networkanalyzer.slides;

/**
 * Asks for the API key and looks it up through the backend.
 */
public class ApiKeySlide extends Slide {
	public void onApiKeyAccepted() {
	}
}

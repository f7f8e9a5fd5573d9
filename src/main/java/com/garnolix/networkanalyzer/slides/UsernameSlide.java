package com.garnolix.networkanalyzer.slides;

/**
 * Asks for a user name and registers it with the backend.
 */
public class UsernameSlide extends Slide {
	public void onUsernameAccepted() {
	}

	public void resetForm() {
	}
}

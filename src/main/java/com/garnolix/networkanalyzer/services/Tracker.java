package com.garnolix.networkanalyzer.services;

import com.garnolix.networkanalyzer.ResultCallback;

/**
 * Reports the user's steps to the backend.
 */
public interface Tracker {
	/**
	 * Reports a step by name; the caller gets no answer back.
	 */
	void track(String event);

	/**
	 * Answers the stored key's user name, or null when the backend knows none.
	 */
	void requestUsername(ResultCallback<String> callback);
}

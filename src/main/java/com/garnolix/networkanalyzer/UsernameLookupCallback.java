/*
 * Stores a looked-up username and passes it to the summary, support and results slides. A null
 * result schedules a retry task 500 ms later on a Handler bound to the calling thread's looper, so
 * this must run on a looper thread.
 */
package com.garnolix.networkanalyzer;

import android.os.Handler;

class UsernameLookupCallback extends ResultCallback<String> {
	final MainActivity activity;
	
	UsernameLookupCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(String result) {

		if(result != null) {
			activity.settings.saveUsername(result);
			activity.username = result;
			activity.summarySlide.setUsername(result);
			activity.supportSlide.setUsername(result);
			activity.resultsSlide.setUsername(result);
		} else {
			// Ask again after a short delay.
			new Handler().postDelayed(new UsernameLookupRetryTask(this),500);
		}
	}
}

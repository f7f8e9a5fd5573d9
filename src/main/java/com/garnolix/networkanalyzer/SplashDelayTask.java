/*
 * Runnable that moves the splash screen on by calling proceed.
 */
package com.garnolix.networkanalyzer;

class SplashDelayTask implements Runnable {
	final SplashActivity activity;
	
	SplashDelayTask(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.proceed();
	}
}

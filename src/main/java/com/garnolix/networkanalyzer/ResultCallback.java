/*
 * Base for one-argument result callbacks; postResult delivers onResult later on the given
 * Handler's thread.
 */
package com.garnolix.networkanalyzer;

import android.os.Handler;
import android.os.Looper;

public abstract class ResultCallback<T> {
	public abstract void onResult(T result);
	
	public void postResult(Handler target, T result) {
		target.post(new CallbackRunnable<>(this,result));
	}
	
	/**
	 * Uses the calling thread's looper, falling back to the main looper on threads that have none.
	 */
	public static Handler createMainHandler() {
		Looper looper = Looper.myLooper();
		if (looper == null) looper = Looper.getMainLooper();
		return new Handler(looper);
	}
}

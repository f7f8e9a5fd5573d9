/*
 * Carries a callback and its value so that onResult can run later on a Handler's thread.
 */
package com.garnolix.networkanalyzer;

class CallbackRunnable<T> implements Runnable {
	final ResultCallback<T> target;
	final T value;

	CallbackRunnable(ResultCallback<T> target, T value) {
		this.target = target;
		this.value = value;
	}

	@Override
	public void run() {
		target.onResult(value);
	}
}

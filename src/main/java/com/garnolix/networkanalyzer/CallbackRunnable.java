package com.garnolix.networkanalyzer;

/**
 * Delivers a stored value to a callback when run on a handler's thread.
 */
class CallbackRunnable implements Runnable {
	final ResultCallback target;
	final Object value;

	CallbackRunnable(ResultCallback target, Object value) {
		this.target = target;
		this.value = value;
	}

	@Override
	public void run() {
		target.onResult(value);
	}
}

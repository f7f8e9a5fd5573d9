package com.garnolix.networkanalyzer.liveview;

import com.garnolix.networkanalyzer.base.BaseActivity;

/**
 * Shows the camera's live picture to the remote agent, with the agent's pointer over it.
 */
public class LiveViewActiveActivity extends BaseActivity {
	boolean remoteClosed;

	public void setRemoteClosed(boolean remoteClosed) {
		this.remoteClosed = remoteClosed;
	}

	public void setPointerPosition(float x, float y) {
	}

	public void hidePointer() {
	}
}

package com.garnolix.networkanalyzer;

import android.os.Bundle;
import android.view.View;

import com.garnolix.androidsdk.GarnoLix;
import com.garnolix.networkanalyzer.base.BaseActivity;

/**
 * Lets the remote agent check the modem through the SDK's proxy client.
 */
public class ModemCheckActivity extends BaseActivity {
	GarnoLix garnoLix;
	boolean closeRequested;
	boolean proxyDisconnected;
	boolean openedByRemote;
	boolean checkCompleted;
	View checkingView;
	View cancelledView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppComponent().inject(this);
	}

	void release() {
	}
}

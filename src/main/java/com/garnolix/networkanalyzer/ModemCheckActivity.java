/*
 * Opens the SDK proxy client to the gateway and shows a checking view until the client's callback
 * answers. That callback records how the check ended, swaps to the ended view and drops the
 * keep-screen-on flag through release. Only for a screen the remote agent opened does it also
 * broadcast the termination. MainApplication.closeProxy fires the close button's listener with a
 * null view when this screen is on top.
 */
package com.garnolix.networkanalyzer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garnolix.androidsdk.GarnoLix;
import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.iplan.R;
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
		setContentView(R.layout.activity_modem_check);
		// Defaults to false, so a screen the user opened never sends the termination broadcast.
		openedByRemote = getIntent().getBooleanExtra("OPENED_BY_REMOTE", false);
		checkingView = findViewById(R.id.modem_check_checking);
		cancelledView = findViewById(R.id.modem_check_cancelled);
		findViewById(R.id.modem_check_close).setOnClickListener(new ModemCheckClickListener(this));
		findViewById(R.id.modem_check_finish).setOnClickListener(new ModemCheckFinishListener(this));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		garnoLix.connectProxyClient(getString(R.string.gateway_url), new GarnoLixCallback<Boolean>() {
			@Override
			public void onResponse(Boolean completed) {
				// true: the agent ended the check; false: the channel dropped.
				checkCompleted = completed;
				// Set for both outcomes, so it marks the channel as gone whichever way the check
				// ended.
				proxyDisconnected = true;
				checkingView.setVisibility(View.GONE);
				if (completed) ((TextView) findViewById(R.id.modem_check_result)).setText(R.string.modem_check_completed);
				cancelledView.setVisibility(View.VISIBLE);
				release();
				if (openedByRemote) sendBroadcast(new Intent("OPENING_PROXY_ACTIVITY_TERMINATE"));
			}
		});
	}

	/**
	 * The check holds the screen on while it runs.
	 */
	void release() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}

/*
 * Stores a user name and formats it into the subclass's text resource on each redraw.
 */
package com.garnolix.networkanalyzer.slides;

import android.view.View;
import android.widget.TextView;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

/**
 * A slide that shows the account's user name in its text.
 */
class NamedSlide extends Slide {
	final int text;
	String username;

	NamedSlide(int layout, int text, ResultCallback<Void> next) {
		super(layout, next);
		this.text = text;
	}

	public void setUsername(String username) {
		this.username = username;
		refresh();
	}

	/**
	 * A null name, as before setUsername is first called, shows the shared unknown text instead.
	 */
	@Override
	void show(View view) {
		((TextView) view.findViewById(R.id.username_text))
				.setText(getString(text, username != null ? username : getString(R.string.main_unknown)));
	}
}

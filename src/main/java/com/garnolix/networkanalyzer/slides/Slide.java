package com.garnolix.networkanalyzer.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.ResultCallback;

import org.json.JSONObject;

/**
 * A page of the main screen's pager; reset returns it to its first state. A slide keeps what it is
 * given and shows it whenever its view exists; its Next button fires the callback it was given.
 */
public class Slide extends Fragment implements View.OnClickListener {
	final int layout;
	final ResultCallback<Void> next;
	JSONObject sessionInfo;

	Slide(int layout, ResultCallback<Void> next) {
		this.layout = layout;
		this.next = next;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(layout, container, false);
		// Only direct Button children get this listener; buttons nested deeper get none.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof Button) view.getChildAt(i).setOnClickListener(this);
		}
		// Setters called before the view existed only stored their values, so this shows them now.
		show(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		// next is null on some slides, so their layouts must carry no slide_next button.
		if (v.getId() == R.id.slide_next) next.onResult(null);
	}

	/**
	 * Writes what the slide holds into its views.
	 */
	void show(View view) {
		TextView session = view.findViewById(R.id.session_text);
		if (session != null && sessionInfo != null) {
			session.setText(getString(R.string.main_session, sessionInfo.optString("sessionId")));
		}
	}

	void refresh() {
		// Without a view nothing is drawn; onCreateView shows the held state later.
		if (getView() != null) show(getView());
	}

	public void reset() {
	}
}

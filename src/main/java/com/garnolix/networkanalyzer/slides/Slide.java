package com.garnolix.networkanalyzer.slides;

import androidx.fragment.app.Fragment;

/**
 * A page of the main screen's pager; reset returns it to its first state.
 */
public class Slide extends Fragment {
	public void reset() {
	}
}

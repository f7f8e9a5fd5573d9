/*
 * Looks up the fragment at the pager's current position through the pager adapter and passes it to
 * onSlideSelected, which repeats the selection handling for the slide already on screen.
 */
package com.garnolix.networkanalyzer;

import androidx.fragment.app.Fragment;

class CurrentSlideCallback extends ResultCallback<Void> {

    final MainActivity activity;

    CurrentSlideCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Void result) {
        Fragment currentSlide =
                activity.mPagerAdapter.getItem(activity.pager.getCurrentItem());
        activity.onSlideSelected(currentSlide);
    }
}

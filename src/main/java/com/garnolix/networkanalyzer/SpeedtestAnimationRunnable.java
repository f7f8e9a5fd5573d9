/*
 * Steps a five-frame image animation. Each run shows the frame chosen by animationFrame modulo 5,
 * advances the counter and posts the activity's animationRunnable again after animationDelay.
 * Setting animationHandler to null stops the loop, because the repost is then skipped.
 */
package com.garnolix.networkanalyzer;

import com.garnolix.iplan.R;

class SpeedtestAnimationRunnable implements Runnable {

    final AnalysisFragmentActivity activity;

    SpeedtestAnimationRunnable(AnalysisFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.animationHandler != null && activity.speedtestImageView != null) {
            // Example: animationFrame 7 gives 7 % 5 = 2, so speedtest3 is shown and the counter
            // becomes 8.
            if (activity.animationFrame % 5 == 0) {
                activity.speedtestImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest1));
            } else if (activity.animationFrame % 5 == 1) {
                activity.speedtestImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest2));
            } else if (activity.animationFrame % 5 == 2) {
                activity.speedtestImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest3));
            } else if (activity.animationFrame % 5 == 3) {
                activity.speedtestImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest4));
            } else if (activity.animationFrame % 5 == 4) {
                activity.speedtestImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.speedtest5));
            }
            activity.animationFrame++;
        }

        // The repost does not check speedtestImageView, so the loop keeps ticking while the image
        // view is null and starts drawing again once it is set.
        if (activity.animationHandler != null)
            activity.animationHandler.postDelayed(activity.animationRunnable, AnalysisFragmentActivity.animationDelay);
    }
}

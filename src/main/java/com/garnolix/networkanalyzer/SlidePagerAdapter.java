package com.garnolix.networkanalyzer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages through MainActivity's slides and reports each page the pager moves to.
 */
class SlidePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
	final MainActivity activity;

	SlidePagerAdapter(MainActivity activity) {
		// Only the slide on screen is resumed; the others stay at most started.
		super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		return activity.slides.get(position);
	}

	@Override
	public int getCount() {
		return activity.slides.size();
	}

	/**
	 * refreshSlides moves slides to other positions, so a slide is known by itself, not its position.
	 */
	@Override
	public long getItemId(int position) {
		// The id names the fragment's tag, so a moved slide keeps its own fragment.
		return System.identityHashCode(getItem(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int position = activity.slides.indexOf(object);
		// A slide taken out of the list gets POSITION_NONE, so the pager drops its page.
		return position < 0 ? POSITION_NONE : position;
	}

	@Override
	public void onPageSelected(int position) {
		activity.onSlideSelected(getItem(position));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

/*
 * Supplies the slider's page views to a ViewPager, reading the page list from FHUISlider each time
 * and repeating it many rounds when looping.
 */
package com.welmerex.sprite.sdk.component.ui.slider;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.sprite.sdk.dom.FHDomObject;

import java.util.List;

/**
 * Pages of a slider: the views of its child elements. In loop mode (more than two pages) the
 * count is many rounds of pages and a position is taken modulo the page count.
 */
public class FHPagerAdapter extends PagerAdapter {
	private static final int LOOP_ROUNDS = 1000;
	private final FHUISlider slider;

	public FHPagerAdapter(FHUISlider slider) {
		this.slider = slider;
	}

	private boolean looping() {
		// Looping needs both the loop flag and at least three pages; with two or fewer pages the
		// count is just the real count.
		return slider.mLoop && slider.getRealCount() > 2;
	}

	@Override
	public int getCount() {
		int count = slider.getRealCount();
		// For 5 pages in loop mode the count is 5000.
		return looping() ? count * LOOP_ROUNDS : count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		List<FHDomObject> pages = slider.getPageViews();
		// Positions past the real count wrap: with 5 pages, position 1234 shows page 1234 % 5 = 4.
		FHDomObject page = pages.get(position % pages.size());
		View view = page.view == null ? null : page.view.getSysView();
		if (view == null) {
			view = new View(container.getContext());
		}
		// In loop mode one view can be asked for at two positions, and a view may have only one
		// parent, so it is detached from its old parent first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
		return POSITION_NONE;
	}
}

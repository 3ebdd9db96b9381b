/*
 * Serves a fixed list of ready-made views to a ViewPager, one page per view. Each view is added to
 * the pager's container when its page is needed and removed when the page is dropped.
 */
package com.branerio.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The ViewPager's adapter over the category lists.
 */
public class InfoPagerAdapter extends PagerAdapter {
	private List<View> mListViews;

	public InfoPagerAdapter(List<View> listViews) {
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the view itself, because instantiateItem returns it, so an
		// identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

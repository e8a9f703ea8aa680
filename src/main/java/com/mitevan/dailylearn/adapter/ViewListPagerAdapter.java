/*
 * Pages through a fixed list of prebuilt views: each page is the list entry at its position, added
 * to the pager when shown and removed when dropped.
 */
package com.mitevan.dailylearn.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

	public List<View> views;
	
	public ViewListPagerAdapter(List<View> views) {
		this.views = views;
	}
	@Override
	public int getCount() {
		return views.size();
	}
	
	@Override
	public boolean isViewFromObject(View v, Object arg1) {
		return v == arg1;
	}
	
	/**
	 * Removes the view by its position in the list, so the list must not change between a page
	 * being added and removed.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(views.get(position));
		
	}
	
	
	/**
	 * Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so changes to
	 * views take effect.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(views.get(position));
		return views.get(position);
	}
	@Override
	public void finishUpdate(View view) {
		
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	@Override
	public Parcelable saveState() {
		return null;
	}
	@Override
	public void startUpdate(View view) {
	}
	
}

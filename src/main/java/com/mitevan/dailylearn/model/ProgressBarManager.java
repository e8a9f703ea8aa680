/*
 * Adds a progress-bar layout into a given view, which must be a ViewGroup, and later hides it;
 * show() keeps the bar in a static field that close() uses, so close() needs an earlier show() and
 * acts only on the latest bar, leaving its layout attached.
 */
package com.mitevan.dailylearn.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mitevan.dailylearn.R;

public class ProgressBarManager {
	static ProgressBar progressBar;
	
	/**
	* 关闭加载进度条
	*/
	public static void close() {
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	* 展示加载进度条
	*/
	public static void show(Activity activity, View v) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(R.layout.item_addprogressbar, (ViewGroup) v,false);
		progressBar = (ProgressBar)layout.findViewById(R.id.item_progressbar);
		ViewGroup root = (ViewGroup)v;
		root.addView(layout);
	}	
}

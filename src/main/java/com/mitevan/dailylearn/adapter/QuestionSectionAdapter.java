/*
 * Shows the sections of one JSON object as collapsible rows with a title, content text and images.
 * The fold state of each position is kept in foldedSections. Tapping the title or the content
 * toggles the content container, records the new state and swaps the arrow between down and right.
 * Images come from an optional "images" array, are matched to a section by title, and are added to
 * the front or end container after both containers are cleared. Each image loads at half the
 * screen width and opens ScaleImageActivity when tapped.
 */
package com.mitevan.dailylearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.lib_basic.activity.ScaleImageActivity;
import com.mitevan.dailylearn.network.DailyLearnApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSectionAdapter extends BaseAdapter {
	
	JSONObject data;
	Context context;
	
	/**
	 * Each image's "filename" is appended to this prefix to build its URL.
	 */
	private String baseUrl = "http://cdn.example/";
	
	/** Fold state per section position. */
	private final SparseBooleanArray foldedSections = new SparseBooleanArray();
	
	/**
	 * Each adapter owns its loader, built in the constructor.
	 */
	private DailyLearnApi imageLoader = null;
	
	public QuestionSectionAdapter(Context context, JSONObject data) {
		super();
		this.context=context;
		this.data = data;
		
		imageLoader = new DailyLearnApi(context);
	}

	@Override
	public int getCount() {
		int num = 0;
		try {
			// Any error, such as a missing "sections" array, is caught and the count stays 0.
			num = data.getJSONArray("sections").length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	private class QuestionSectionViewHolder {
		TextView title;
		TextView content;
		LinearLayout contentContainer;
		LinearLayout frontImgContainer;
		LinearLayout endImgContainer;
		ImageView arrowIcon;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		
		QuestionSectionViewHolder holder = null;
		if (contentView==null) {
			
			int mode = DailyLearnApp.storePrefs.getInt("selMode", 0);
			if (mode==0) {
				contentView = LayoutInflater.from(context).inflate(R.layout.item_questionsection, null);
			} else {
				contentView = LayoutInflater.from(context).inflate(R.layout.item_questionsection, null);
			}

			holder = new QuestionSectionViewHolder();
			
			holder.title = (TextView) contentView.findViewById(R.id.tvTitle);
			holder.contentContainer = (LinearLayout) contentView.findViewById(R.id.contentContainer);
			holder.frontImgContainer = (LinearLayout) contentView.findViewById(R.id.frontImgContainer);
			holder.content = (TextView) contentView.findViewById(R.id.tvContent);
			holder.endImgContainer = (LinearLayout) contentView.findViewById(R.id.endImgContainer);
			// The arrow view has id "iv", and its drawable is set as a background rather than as
			// the image source.
			holder.arrowIcon = (ImageView) contentView.findViewById(R.id.iv);
			
			contentView.setTag(holder);
			
		}
		else {
			
			holder = (QuestionSectionViewHolder) contentView.getTag();
			
		}
		
		// 折叠箭头
		holder.arrowIcon.setBackgroundResource(R.drawable.arrow_down);
		// The fold state is kept per position in the adapter, so a recycled row shows the state
		// of the section it is bound to, and the arrow is set from it so the two match.
		final LinearLayout contentContainer = holder.contentContainer;
		// If position 3 was folded earlier, get(3) is true, so the container is hidden and the
		// arrow turns right. A position never toggled reads false, so the container is shown with
		// the down arrow set just above.
		contentContainer.setVisibility(foldedSections.get(position) ? View.GONE : View.VISIBLE);
		if (contentContainer.getVisibility() == View.GONE) {
			holder.arrowIcon.setBackgroundResource(R.drawable.arrow_right);
		}
		final ImageView arrowIcon = holder.arrowIcon;
		
		// A new listener is attached on every bind and replaces the one on a recycled row. A tap
		// therefore always toggles the section now bound and writes that position into
		// foldedSections.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle follows the container's current visibility. The map and the arrow are
				// updated in the same branch so all three stay in step.
				if (contentContainer.getVisibility() == View.VISIBLE) {
					contentContainer.setVisibility(View.GONE);
					foldedSections.put(position, true);
					arrowIcon.setBackgroundResource(R.drawable.arrow_right);
				} else {
					contentContainer.setVisibility(View.VISIBLE);
					foldedSections.put(position, false);
					arrowIcon.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		};
		
		// 点击title和content切换折叠
		holder.title.setOnClickListener(listener);
		// Only the title and content respond to taps, so a tap on the images or the arrow does not
		// toggle.
		holder.content.setOnClickListener(listener);
		
		//防止图片重复添加
		holder.endImgContainer.removeAllViews();
		// A recycled row still holds the previous section's images, so both containers are emptied
		// and hidden, then shown only when a matching image is added.
		holder.frontImgContainer.removeAllViews();
		holder.endImgContainer.setVisibility(View.GONE);
	    holder.frontImgContainer.setVisibility(View.GONE);
	    
	    try {
			
	    	final String title = data.getJSONArray("sections").getJSONObject(position).getString("title");
	    	
	    	// "images" is optional here: without it, no images are added but the title and content
	    	// are still set.
	    	if (data.has("images")) {
	    		
	    		final JSONArray images = data.getJSONArray("images");
		    	
		    	if (images.length() != 0) {
					
					DisplayMetrics metrics = new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// The cast requires the context to be an Activity. A 1080-pixel-wide screen
					// gives 540-pixel images.
					final int width = metrics.widthPixels / 2;   // 目标图片宽度 (单位为像素)
					
					for (int i = 0; i < images.length(); i++) {
						
						// Every image entry is compared with this section's title on every bind,
						// and all matching entries are added in array order.
						if (images.getJSONObject(i).getString("title").equals(title)) {
							
							ImageView img = new ImageView(context);
							final String imgUrl = baseUrl + images.getJSONObject(i).getString("filename");
							imageLoader.displayImageWithWidth(imgUrl, img, width);
							
							img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									intent.setClass(context, ScaleImageActivity.class);
									intent.putExtra("imgUrl", imgUrl);
									context.startActivity(intent);
								}
							});
							
							// An image whose position is neither "front" nor "end" is loaded but
							// not placed in any container.
							if (images.getJSONObject(i).getString("position").equals("front")) {
								holder.frontImgContainer.addView(img);
	                            holder.frontImgContainer.setVisibility(View.VISIBLE);
							} else if (images.getJSONObject(i).getString("position").equals("end")) {
								holder.endImgContainer.addView(img);
	                            holder.endImgContainer.setVisibility(View.VISIBLE);
							}
						}
						
					}
					
				}
	    	}
	    	
	    	// The text is set after the image loop, so a JSON error in the loop leaves the title
	    	// and content unset.
	    	holder.title.setText(title);

			holder.content.setText(data.getJSONArray("sections").getJSONObject(position).getString("content"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return contentView;
	}

}

/*
 * Shows the sections of one JSON object as list rows, each row holding a title, body text and any
 * images tied to that section. The constructor reads the day or night mode once, and every row
 * inflated later uses the layout chosen then. getView empties and hides a recycled row's image
 * containers. It then scans the object's "images" array for entries whose title equals the section
 * title and puts each one into the front or end container. Every image is loaded at half the
 * screen width through DailyLearnApi and opens ScaleImageActivity when tapped.
 */
package com.mitevan.dailylearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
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

public class PointSectionAdapter extends BaseAdapter {
	
	/**
	 * Expected to hold a "sections" array of objects with "title" and "content", and an "images"
	 * array whose entries carry "title", "filename" and "position".
	 */
	JSONObject data;
	Context context;
	int mode;
	
	/**
	 * Each image's "filename" is appended to this prefix to form the URL that is loaded and passed
	 * on tap.
	 */
	private String baseUrl = "http://cdn.example/";
	
	/**
	 * Each adapter owns its loader, built in the constructor.
	 */
	private DailyLearnApi imageLoader = null;

	
	public PointSectionAdapter(Context context, JSONObject data) {
		super();
		this.data = data;
		this.context=context;
		imageLoader = new DailyLearnApi(context);
		// The mode is read only here, so a change to "selMode" takes effect only in an adapter
		// built after it.
		mode = DailyLearnApp.storePrefs.getInt("selMode", 0);
	}

	@Override
	public int getCount() {
		int num=0;
		try {
			// Any error, such as a missing "sections" array, is caught and the count stays 0, so
			// the list shows no rows.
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
	
	private class PointSectionViewHolder {
		TextView title;
		TextView content;
		LinearLayout frontImgContainer;
		LinearLayout endImgContainer;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		
		PointSectionViewHolder holder = null;
		
		if (contentView==null) {
			
			if (mode == 0) {
				contentView = LayoutInflater.from(context).inflate(R.layout.item_pointsection, null);
			} else {
				contentView = LayoutInflater.from(context).inflate(R.layout.night_item_pointsection, null);
			}
			
			holder = new PointSectionViewHolder();
			
			holder.title = (TextView) contentView.findViewById(R.id.tvTitle);
			holder.frontImgContainer = (LinearLayout) contentView.findViewById(R.id.frontImgContainer);
			holder.content = (TextView) contentView.findViewById(R.id.tvContent);
			holder.endImgContainer = (LinearLayout) contentView.findViewById(R.id.endImgContainer);
			
			contentView.setTag(holder);
			
		} else {
			
			holder = (PointSectionViewHolder) contentView.getTag();
			
		}
		
		//防止图片重复添加
		holder.endImgContainer.removeAllViews();
		// Both containers are emptied and hidden before binding because a recycled row still holds
		// the previous section's images. They become visible again only when a matching image is
		// added.
		holder.frontImgContainer.removeAllViews();
		holder.endImgContainer.setVisibility(View.GONE);
	    holder.frontImgContainer.setVisibility(View.GONE);
	    
	    try {
			final String title = data.getJSONArray("sections").getJSONObject(position).getString("title");
			
			// getJSONArray throws JSONException when "images" is absent, and the catch is then
			// reached before the title and content are set.
			final JSONArray images = data.getJSONArray("images");
			
			if (images.length() != 0) {
				
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Images are sized to half the screen's pixel width, so a 1080-pixel-wide display
				// gives 540. The cast requires the context to be an Activity.
				final int width = metrics.widthPixels / 2;
				
				for (int i = 0; i < images.length(); i++) {
					
					// Images are matched to a section by exact title equality, and every image in
					// the array is checked for every row.
					if (images.getJSONObject(i).getString("title").equals(title)) {
						
						ImageView img = new ImageView(context);
						final String imgUrl = baseUrl + images.getJSONObject(i).getString("filename");
						imageLoader.displayImageWithWidth(imgUrl, img, width);
						
						// The tap handler captures this image's URL and sends it to
						// ScaleImageActivity as the "imgUrl" extra.
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.setClass(context, ScaleImageActivity.class);
								intent.putExtra("imgUrl", imgUrl);
								context.startActivity(intent);
							}
						});
						
						// An image whose position is neither "front" nor "end" is still loaded but
						// is not added to either container.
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
			
			// The title and content are set only after the image loop, so a JSON error inside the
			// loop leaves them unset.
			holder.title.setText(title);
			
			holder.content.setText(data.getJSONArray("sections").getJSONObject(position).getString("content"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return contentView;
	}

}

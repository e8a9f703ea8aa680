/*
 * Shows a JSONArray of videos as rows with a title and a lock icon. The icon is hidden when the
 * item's "vid" string is non-empty and shown when it is empty. The day or night layout comes from
 * the "selMode" preference and is chosen only when a row is inflated. The title TextView is kept
 * as the row's tag, so recycled rows skip that lookup.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoListAdapter extends BaseAdapter {
	
	JSONArray items;
	private LayoutInflater inflater;
	
	static int defaultType=1;
	
	public VideoListAdapter(Context context,JSONArray items){
		
		inflater = LayoutInflater.from(context);
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v;
		TextView titleView;
		
		if(convertView==null){
			
			int selMode=DailyLearnApp.storePrefs.getInt("selMode",0);
			
			if(selMode==0){
				
				v=inflater.inflate(R.layout.item_video_list, null);
			}
			else{
				
				v=inflater.inflate(R.layout.night_item_video_list, null);
			}
			
			titleView = (TextView) v.findViewById(R.id.title);
			// The tag holds only the title view, so the lock view is found again on every bind.
			v.setTag(titleView);
		}
		else{
			
			v=convertView;
			titleView = (TextView) convertView.getTag();
		}
		try {
			
			titleView.setText(items.getJSONObject(position).getString("title"));
			
			ImageView lockView=(ImageView)v.findViewById(R.id.item_locked);
			
			// A missing "title" or "vid" throws a JSONException, which is logged. The lock
			// visibility then stays as the recycled row last had it.
			if(!items.getJSONObject(position).getString("vid").isEmpty()){
				lockView.setVisibility(View.GONE);
			}
			else{
				lockView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
}

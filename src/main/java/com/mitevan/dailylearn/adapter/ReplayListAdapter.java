/*
 * Binds a JSON array of replay records to list rows showing a time range, the list of teachers and
 * a title. getView reuses a recycled row's tagged holder, or inflates a row and tags it with a
 * fresh holder, and then fills the views from the element at that position.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayListAdapter extends BaseAdapter {
	
	JSONArray items;
	Context context;
	
	public ReplayListAdapter(Context context,JSONArray items) {
		this.context=context;
		this.items=items;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself rather than the JSON element, and getItemId does the same.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	private class ReplayViewHolder {
		TextView time;
		TextView teacher;
		TextView title;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		
		ReplayViewHolder holder=new ReplayViewHolder();
		
		if (contentView==null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_replaylist, null);
			holder.time=(TextView) contentView.findViewById(R.id.zhiboke_replay_time);
			holder.teacher=(TextView) contentView.findViewById(R.id.zhiboke_replay_teacher);
			holder.title=(TextView) contentView.findViewById(R.id.zhiboke_replay_title);
			contentView.setTag(holder);
		}
		else{
			holder=(ReplayViewHolder) contentView.getTag();
		}
		
		try {
			
			JSONObject jo = items.getJSONObject(position);
			
			String starttime = jo.getString("starttime");
			String endtime = jo.getString("endtime");
			// Fields are cut at fixed offsets, so "yyyy-MM-dd HH:mm:ss" gives the date from
			// characters 0–9 and hour and minute from 11–15. Shorter strings make substring throw.
			String date = starttime.substring(0, 10);
			String st = starttime.substring(11, 16);
			String et = endtime.substring(11, 16);
			
			holder.time.setText(date + "  " + st + "-" + et);
			
			// Teacher names are appended after the prefix, each followed by a space, so two
			// teachers A and B give the prefix, then "A B ". An empty array leaves only the
			// prefix.
			JSONArray teachers = jo.getJSONArray("teachers");
			String zhuban = "主讲：";
			for (int j = 0; j < teachers.length(); j++) {
				// Each teacher entry must have a "tag-name" key, or getString throws and the
				// teacher text keeps its previous value.
				zhuban += teachers.getJSONObject(j).getString("tag-name") + " ";
			}
			holder.teacher.setText(zhuban);
			
			String title = jo.getString("title");
			holder.title.setText(title);
			
		} catch (JSONException e) {
			// A missing key ends binding at that field, and the row is still returned.
			e.printStackTrace();
		}
		return contentView;
	}

}

/*
 * Binds a JSON array of live-class records to list rows, one row per array element. getView takes
 * the holder from a recycled row's tag, or inflates a new row and tags it with a fresh holder,
 * then fills the time, teacher and title views from the element at that position.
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

public class LiveClassListAdapter extends BaseAdapter {
	
	JSONArray items;
	Context context;
	
	public LiveClassListAdapter(Context context,JSONArray items) {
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
	
	private class LiveClassViewHolder {
		TextView time;
		TextView teacher;
		TextView title;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		
		// A holder is built on every call, but for a recycled row it is replaced by the one stored
		// in the row's tag.
		LiveClassViewHolder holder=new LiveClassViewHolder();
		
		if (contentView==null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_sceclasslist, null);
			holder.time=(TextView) contentView.findViewById(R.id.zhiboke_replay_time);
			holder.teacher=(TextView) contentView.findViewById(R.id.zhiboke_replay_teacher);
			holder.title=(TextView) contentView.findViewById(R.id.zhiboke_replay_title);
			contentView.setTag(holder);
		}
		else{
			holder=(LiveClassViewHolder) contentView.getTag();
		}
		
		try {
			
			JSONObject jo = items.getJSONObject(position);
			
			String starttime = jo.getString("starttime");
			String endtime = jo.getString("endtime");
			// Fields are cut at fixed offsets: characters 0–9 give the date and 11–15 give hour
			// and minute. A value shaped "yyyy-MM-dd HH:mm:ss" yields "yyyy-MM-dd  HH:mm-HH:mm",
			// and a string shorter than 16 characters makes substring throw
			// StringIndexOutOfBoundsException.
			String date = starttime.substring(0, 10);
			String st = starttime.substring(11, 16);
			String et = endtime.substring(11, 16);
			
			holder.time.setText(date + "  " + st + "-" + et);
			
			String teacher = jo.getString("teacher");
			holder.teacher.setText(teacher);
			
			String lessonTitle = jo.getString("title");
			String className = jo.getString("zhiboke_title");
			// The row title is the class name and the lesson title joined by an em dash.
			holder.title.setText(className + "—" + lessonTitle);
			
		} catch (JSONException e) {
			// A missing key stops binding at that field, so the views set after it keep the text
			// of the row's previous item.
			e.printStackTrace();
		}
		return contentView;
	}

}

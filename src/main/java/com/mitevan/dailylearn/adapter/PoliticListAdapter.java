/*
 * Binds a JSON array of notice items to rows that show a title, a shortened date and a category
 * label. The category and the day or night mode together pick the row's background, and the
 * category alone picks the label colour. The mode is read from preferences on every getView call,
 * but the layout is chosen only when a row is inflated. A recycled row therefore keeps the layout
 * it was built with while its background follows the current mode.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PoliticListAdapter extends BaseAdapter{
	
	JSONArray items;
	Context context;
	static int mode = 1;
	
	public PoliticListAdapter(Context context,JSONArray items) {
		this.context=context;
		this.items=items;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		
		// 获取夜间模式
		int selMode = DailyLearnApp.storePrefs.getInt("selMode",0);
		
		// A holder is built on every call, but for a recycled row it is replaced by the one stored
		// in the tag.
		PoliticViewHolder holder=new PoliticViewHolder();
		if (contentView==null) {
			// 白天
			if (selMode==0) {
				// The day and night layouts are looked up with the same view ids, so both branches
				// fill the holder the same way.
				contentView = LayoutInflater.from(context).inflate(R.layout.item_politic, null);
				holder.title=(TextView) contentView.findViewById(R.id.item_politic_title);
				holder.date=(TextView) contentView.findViewById(R.id.item_politic_date);
				holder.category=(TextView) contentView.findViewById(R.id.item_politic_guilei);
			}
			// 夜间
			else {
				contentView = LayoutInflater.from(context).inflate(R.layout.night_item_politic, null);
				holder.title=(TextView) contentView.findViewById(R.id.item_politic_title);
				holder.date=(TextView) contentView.findViewById(R.id.item_politic_date);
				holder.category=(TextView) contentView.findViewById(R.id.item_politic_guilei);
			}
			contentView.setTag(holder);
		}
		else{
			holder=(PoliticViewHolder) contentView.getTag();
		}
		
		try {
			holder.title.setText(items.getJSONObject(position).getString("title"));

			String date = items.getJSONObject(position).getString("date");
			// An empty date leaves the date view blank instead of being reformatted.
			if(date == "" || "".equals(date)){
				holder.date.setText("");
			}else{
				String temp = date.replace("-", "/");
				// Dashes become slashes and the first five characters are dropped, so "yyyy-MM-dd"
				// becomes "yyyy/MM/dd" and then "MM/dd". A date shorter than five characters makes
				// substring throw.
				String newDate = temp.substring(5);
				holder.date.setText(newDate);
			}

			
			String guilei = items.getJSONObject(position).getString("guilei");
			// Each known category picks a background drawable by mode and a text colour. An empty
			// category gets the blue background with no colour change. Any other value gets the
			// blue background and blue text colour.
			if (guilei == "大纲" || "大纲".equals(guilei)) {
				// Only the background drawable depends on selMode. The text colour is the same in
				// both modes.
				if (selMode==0) {
					contentView.setBackgroundResource(R.drawable.examinfo_item_green);
				}
				else{
					contentView.setBackgroundResource(R.drawable.examinfo_item_green_night);
				}
				holder.category.setTextColor(context.getResources().getColor(R.color.examinfo_guilei_green));
			} else if (guilei == "公告" || "公告".equals(guilei)) {
				if (selMode==0) {
					contentView.setBackgroundResource(R.drawable.examinfo_item_red);
				}
				else{
					contentView.setBackgroundResource(R.drawable.examinfo_item_red_night);
				}
				holder.category.setTextColor(context.getResources().getColor(R.color.examinfo_guilei_red));
			} else if (guilei == "" || "".equals(guilei)) {
				if (selMode==0) {
					contentView.setBackgroundResource(R.drawable.examinfo_item_blue);
				}
				else{
					contentView.setBackgroundResource(R.drawable.examinfo_item_blue_night);
				}
			} else if (guilei == "通知" || "通知".equals(guilei)) {
				if (selMode==0) {
					contentView.setBackgroundResource(R.drawable.examinfo_item_blue);
				}
				else{
					contentView.setBackgroundResource(R.drawable.examinfo_item_blue_night);
				}
				holder.category.setTextColor(Color.parseColor("#96B9E4"));
			} else {
				if (selMode==0) {
					contentView.setBackgroundResource(R.drawable.examinfo_item_blue);
				}
				else{
					contentView.setBackgroundResource(R.drawable.examinfo_item_blue_night);
				}
				holder.category.setTextColor(Color.parseColor("#96B9E4"));
			}

			// In the empty-category case, the label keeps whatever text colour the recycled row
			// had from its previous item.
			holder.category.setText(guilei);
			
			// getString throws when "category" is missing, but by then the title, date and
			// category label are already bound.
			String category = items.getJSONObject(position).getString("category");
			if (category.equals("YY")) {
				
			}
			
		} catch (JSONException e) {
			// Any missing key ends binding at that field, and the row is still returned.
			e.printStackTrace();
		}
		return contentView;
	}

	/**
	 * Caches the three text views so a recycled row skips findViewById.
	 */
	class PoliticViewHolder {
		TextView title;
		TextView date;
		TextView category;
	}

}

/*
 * Lists question items from an ArrayList of QlistItem, each row showing the name, the stem text
 * and status icons. The status comes from UserRecordsDao, looked up by the item's numeric id with
 * type "daily". The collect flag shows the store icon, an isWrong of 1 shows the wrong icon, and
 * an isWrong of 0 or 2 shows the right icon. The day or night layout is chosen from "selMode" only
 * when a row is inflated.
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
import com.mitevan.dailylearn.db.UserRecordsDao;
import com.mitevan.dailylearn.model.DB.UserRecords;
import com.mitevan.dailylearn.model.QlistItem;

import java.util.ArrayList;

public class QlistAdapter extends BaseAdapter {
	
	ArrayList<QlistItem> items;
	Context context;
	
	public QlistAdapter(Context context, ArrayList<QlistItem> items) {
		super();
		this.context=context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position rather than the QlistItem, and getItemId does the same.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private class QlistViewHolder {
		TextView name;
		TextView summary;
		ImageView storeIcon;
		ImageView rightIcon;
		ImageView wrongIcon;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		QlistViewHolder holder=null;
		if (contentView==null) {
			// The mode is read only when a new row is inflated, so recycled rows keep the layout
			// they were built with.
			int mode = DailyLearnApp.storePrefs.getInt("selMode", 0);
			if (mode==0) {
				contentView = LayoutInflater.from(context).inflate(R.layout.item_qlist, null);
			} else {
				contentView = LayoutInflater.from(context).inflate(R.layout.night_item_qlist, null);
			}
			holder = new QlistViewHolder();
			holder.name = (TextView) contentView.findViewById(R.id.tvName);
			holder.summary = (TextView) contentView.findViewById(R.id.tvSummary);
			holder.storeIcon = (ImageView) contentView.findViewById(R.id.ivStore);
			holder.rightIcon = (ImageView) contentView.findViewById(R.id.ivRight);
			holder.wrongIcon = (ImageView) contentView.findViewById(R.id.ivFalse);
			contentView.setTag(holder);
		}
		else{
			holder=(QlistViewHolder) contentView.getTag();
		}
		
		String name = items.get(position).getName();
		holder.name.setText(name);
		
		// All three icons are hidden first so a recycled row does not show the previous item's
		// status. An item without a record then shows none.
		holder.rightIcon.setVisibility(View.GONE);
		holder.wrongIcon.setVisibility(View.GONE);
		holder.storeIcon.setVisibility(View.GONE);
		
		// 显示题干
		String stem = items.get(position).getContent();
		holder.summary.setText(stem);
		
		// A null or empty id returns early with the icons hidden and skips the record lookup,
		// which needs a numeric id.
		if (items.get(position).getId() == null || items.get(position).getId().equals("")) {
			return contentView;
		}
		
		UserRecords userRecords = null;
		// Integer.parseInt throws NumberFormatException for a non-numeric id, and this lookup runs
		// each time the row is bound.
		userRecords = UserRecordsDao.findByTopicIdAndType(Integer.parseInt(items.get(position).getId()), "daily");

		if (userRecords != null) {
			
			// 收藏
			if(userRecords.isCollect == true){
				holder.storeIcon.setVisibility(View.VISIBLE);
			} else {
				holder.storeIcon.setVisibility(View.GONE);
			}
			
			// Any isWrong value other than 0, 1 or 2 leaves both result icons hidden.
			if(userRecords.isWrong == 1){
				holder.wrongIcon.setVisibility(View.VISIBLE);
			}else if(userRecords.isWrong == 0 || userRecords.isWrong == 2){
				holder.rightIcon.setVisibility(View.VISIBLE);
			}
			
		}
			
		return contentView;
	}

}

/*
 * Binds a JSONArray of items to list rows and picks one of two row layouts per item. An item whose
 * "comments" object has a non-empty "name" gets a row with a comment line, an author and a date.
 * Any other item gets a plain title-and-date row. getItemViewType reads the JSON to make that
 * choice, and it is called both when a row is inflated and when it is bound, so the ViewHolder in
 * the row's tag always matches its layout. The day or night version of each layout is chosen from
 * the "selMode" preference only when a new row is inflated.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PoliticListAdapter2 extends BaseAdapter {
	
	Context context;
	/**
	 * getCount, getItemViewType and getView all index into this array directly, so it must stay
	 * non-null for the adapter's whole life.
	 */
	JSONArray items;
	
	static int defaultViewMode=1;
	
	public PoliticListAdapter2(Context context,JSONArray items){
		
		this.context=context;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the JSON object at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 
	* 设置不同的项，用不用的布局来显示 
	*/
	@Override
	public int getItemViewType(int position) {

		//如果有感悟显示XXX说的话
		String comment;		
		// If the "comments" object or its "name" key is missing, a JSONException is thrown, logged
		// and treated as no comment. For example, {"comments":{"name":"A"}} gives type 1, while
		// {"comments":{"name":""}} or an item with no "comments" gives type 0.
		try {
			comment=items.getJSONObject(position).getJSONObject("comments").getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
			comment=null;
		}

		if(comment!=null&&!comment.equals("")){
			return 1;
		}
		else{
			return 0;
		}
	}

	/** 
	* 返回所有的布局的数量，不同的item 布局 
	*/
	@Override
	public int getViewTypeCount() {
		// This must match the two values getItemViewType returns. The list only passes back a
		// convertView built for the same type, which is what lets the binding code below cast the
		// tag to a holder with the right fields filled.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// 获得类型，然后根据类型来返回对应的布局
		
		if (convertView == null) {
			
			// The theme is fixed when a row is inflated: 0 gives the day layouts and any other
			// value gives the night ones.
			int selMode=DailyLearnApp.storePrefs.getInt("selMode",0);
			
			if(selMode==0){

				if (getItemViewType(position) == 1) {
					
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_politic_hascomm,	null);
					holder.titleView= (TextView) convertView.findViewById(R.id.item_politic_title);
					holder.commentTitleView = (TextView) convertView.findViewById(R.id.item_politic_hascomm_title);
					holder.dateView = (TextView) convertView.findViewById(R.id.item_politic_hascomm_date);
					holder.authorView = (TextView)convertView.findViewById(R.id.item_politic_hascomm_author);
					
					// 为当前 convertView 设置一个 Tag，用 viewHodler 存储当前布局的数据
					convertView.setTag(holder);
				}
				else {
					
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_politic, null);
					// Plain rows leave commentTitleView and authorView null, so only the type-0
					// binding branch below may ever bind them.
					holder.titleView = (TextView) convertView.findViewById(R.id.item_politic_title);
					holder.dateView = (TextView) convertView.findViewById(R.id.item_politic_date);
					
					// 为当前 convertView 设置一个 Tag，用 viewHodler 存储当前布局的数据
					convertView.setTag(holder);
				}
			}
			else{
				
				if (getItemViewType(position) == 1) {
					
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.night_item_politic_hascomm,	null);
					holder.titleView= (TextView) convertView.findViewById(R.id.item_politic_title);
					holder.commentTitleView = (TextView) convertView.findViewById(R.id.item_politic_hascomm_title);
					holder.dateView = (TextView) convertView.findViewById(R.id.item_politic_hascomm_date);
					holder.authorView = (TextView)convertView.findViewById(R.id.item_politic_hascomm_author);
					
					// 为当前 convertView 设置一个 Tag，用 viewHodler 存储当前布局的数据
					convertView.setTag(holder);
				}
				else {
					
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.night_item_politic, null);
					holder.titleView = (TextView) convertView.findViewById(R.id.item_politic_title);
					holder.dateView = (TextView) convertView.findViewById(R.id.item_politic_date);
					
					// 为当前 convertView 设置一个 Tag，用 viewHodler 存储当前布局的数据
					convertView.setTag(holder);
				}
			}			
		}
		
		// 取出当前
		if (getItemViewType(position) == 1) {
			
			// The three fields are cleared before parsing. If a later lookup throws, a recycled
			// row then shows empty text instead of another item's comment.
			holder = (ViewHolder) convertView.getTag();
			holder.commentTitleView.setText("");
			holder.authorView.setText("");
			holder.dateView.setText("");
			try {
				holder.titleView.setText(items.getJSONObject(position).getString("title"));
				// Uses the second entry of "sections". Fewer than two entries throws; the title is
				// already set, and the comment, author and date stay empty.
				holder.commentTitleView.setText(items.getJSONObject(position).getJSONObject("comments").getJSONArray("sections").getJSONObject(1).getString("content"));
				holder.authorView.setText(items.getJSONObject(position).getJSONObject("comments").getString("author")+": ");
					
				String date;
				// A "yyyy-MM-dd" value becomes "yyyy/MM/dd", and substring(5) keeps "MM/dd". A
				// value shorter than five characters throws StringIndexOutOfBoundsException, which
				// is not a JSONException and so is not caught here.
				date=items.getJSONObject(position).getString("date").replace("-", "/").substring(5);				
				holder.dateView.setText(date);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			
			holder = (ViewHolder) convertView.getTag();
			try {
				holder.titleView.setText(items.getJSONObject(position).getString("title"));
				String date;				
				date=items.getJSONObject(position).getString("date").replace("-", "/").substring(5);				
				holder.dateView.setText(date);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}
	
	 /**
	  * Holds the row's TextViews, found once per inflation and stored as the row's tag. Comment
	  * rows fill all four fields; plain rows fill only title and date.
	  */
	 class ViewHolder {
		
		 TextView titleView;
		 TextView dateView;
		 TextView commentTitleView;
		 TextView authorView;
	 }

}

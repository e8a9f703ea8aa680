/*
 * Feeds an expandable list whose groups are string maps carrying "type", "id" and "title". Each
 * group's children are looked up in childMap under a key built from that group. Group position,
 * together with the type of group 0, decides the header background, the child row's sub-layout,
 * its line colour and icons, and which activity a child tap opens. Group 0 of type "myessay" lists
 * the user's own essays. The first "essay" group uses the thisweek drawables; that is position 0,
 * or position 1 when group 0 is "myessay". Every later group uses the before drawables. Child data
 * is fetched again through getChildData every time a field is needed, including at click time.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.ShenlunCorrectActivity;
import com.mitevan.dailylearn.activity.ShenlunQuestionActivity;
import com.mitevan.dailylearn.activity.ShenlunSampleActivity;

import java.util.HashMap;
import java.util.List;

public class ShenlunExpandableAdapter extends BaseExpandableListAdapter {
	
	Context context;
	HashMap<String,List<HashMap<String,String>>> childMap;
	List<HashMap<String,String>> groups;
	
	/**
	 * Read once in the constructor, so a later change of the preference is not seen by this
	 * adapter. In both view methods, either value inflates the same layout.
	 */
	int selMode;
	
	/**
	 * Scratch key that getChildData and getChildrenCount overwrite on every call. It only means
	 * something right after the call that set it.
	 */
	String currentKey;
	
	public ShenlunExpandableAdapter(Context context,HashMap<String,List<HashMap<String,String>>> childMap,
			List<HashMap<String,String>> groups){
		
		this.context=context;
		this.childMap=childMap;
		this.groups=groups;
		
		selMode=DailyLearnApp.storePrefs.getInt("selMode",0);
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Maps child numbers 1 to 9 to the matching numbered drawables. Any other value leaves the
	 * ImageView's current image alone, so on a recycled row a tenth child keeps the icon that row
	 * showed before.
	 */
	private void setChildStatusIcon(ImageView statusView,int child)
	{	
		if(child==1)
			statusView.setImageResource(R.drawable.shenlun_child_1);
		else if(child==2)
			statusView.setImageResource(R.drawable.shenlun_child_2);
		else if(child==3)
			statusView.setImageResource(R.drawable.shenlun_child_3);
		else if(child==4)
			statusView.setImageResource(R.drawable.shenlun_child_4);
		else if(child==5)
			statusView.setImageResource(R.drawable.shenlun_child_5);
		else if(child==6)
			statusView.setImageResource(R.drawable.shenlun_child_6);
		else if(child==7)
			statusView.setImageResource(R.drawable.shenlun_child_7);
		else if(child==8)
			statusView.setImageResource(R.drawable.shenlun_child_8);
		else if(child==9)
			statusView.setImageResource(R.drawable.shenlun_child_9);
	}
	
	public HashMap<String, String> getGroupData(int groupPosition) {
		return groups.get(groupPosition);
	}
	
	public HashMap<String, String> getChildData(int groupPosition,int childPosition) {

		// Builds the lookup key. Type "myessay" is used on its own, while type "essay" with id
		// "12" gives "essay12". A key absent from childMap makes the get return null, and the list
		// call then throws, so callers only reach here for groups that getChildrenCount reported
		// as non-empty.
		if(groups.get(groupPosition).get("type").equals("myessay")){
			currentKey=groups.get(groupPosition).get("type");
		}
		else{
			currentKey=groups.get(groupPosition).get("type")+groups.get(groupPosition).get("id"); 
		}
		return childMap.get(currentKey).get(childPosition);
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		int count=0;

		// The "myessay" list is sized without a null check, so childMap must contain it whenever
		// such a group exists. For other groups, an absent key simply yields zero children.
		if(groups.get(groupPosition).get("type").equals("myessay")){
			currentKey=groups.get(groupPosition).get("type");
			count=childMap.get(currentKey).size();
		}
		else{
			currentKey=groups.get(groupPosition).get("type")+groups.get(groupPosition).get("id"); 
			
			if(childMap.get(currentKey)!=null)
				count=childMap.get(currentKey).size();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupData(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildData(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			if(selMode==0)
				convertView=View.inflate(context,R.layout.item_shenlun_group, null);
			else
				convertView=View.inflate(context,R.layout.item_shenlun_group, null);
		}
		TextView group=(TextView)convertView.findViewById(R.id.shenlun_group);
		group.setText(getGroupData(groupPosition).get("title"));
		
		// Example: groups of types myessay, essay, essay get the myessay, thisweek and before
		// backgrounds. Group 0 of any other type gets no background call here.
		if(groupPosition==0)
		{	
			if(getGroupData(groupPosition).get("type").equals("myessay"))
			{
				group.setBackgroundResource(R.drawable.shenlun_myessay);
				// The fixed label replaces the title set above.
				group.setText("我的申论");
			}
			else if(getGroupData(groupPosition).get("type").equals("essay"))
			{
				group.setBackgroundResource(R.drawable.shenlun_title_thisweek);
			}
		}
		else if(groupPosition==1)
		{
			if(getGroupData(0).get("type").equals("myessay"))
				group.setBackgroundResource(R.drawable.shenlun_title_thisweek);
			else
				group.setBackgroundResource(R.drawable.shenlun_title_before);
		}
		else if(groupPosition>1)
		{
			group.setBackgroundResource(R.drawable.shenlun_title_before);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,final int childPosition,boolean isLastChild,View convertView,ViewGroup parent) {
		
		if(convertView==null)
		{
			if(selMode==0)
				convertView=View.inflate(context, R.layout.item_shenlun_child, null);
			else
				convertView=View.inflate(context,R.layout.item_shenlun_child, null);
		} 
		// The child layout holds two alternative sub-layouts. Every branch below shows one and
		// hides the other.
		RelativeLayout myessayLayout=(RelativeLayout)convertView.findViewById(R.id.shenlun_child_myessay);
		RelativeLayout essayLayout=(RelativeLayout)convertView.findViewById(R.id.shenlun_child_essay);
		TextView child=(TextView)convertView.findViewById(R.id.shenlun_child_text);
		TextView childTitle=(TextView)convertView.findViewById(R.id.shenlun_child_title_myessay);
		TextView childText=(TextView)convertView.findViewById(R.id.shenlun_child_text_myessay);
		
		ImageView childStatus=(ImageView)convertView.findViewById(R.id.shenlun_child_status);
		ImageView childStatusMyessay=(ImageView)convertView.findViewById(R.id.shenlun_child_status_myessay);
		ImageView lock=(ImageView)convertView.findViewById(R.id.shenlun_child_lock);
		View line=convertView.findViewById(R.id.shenlun_line);
		
		child.setText(getChildData(groupPosition,childPosition).get("qTitle"));
		// The lock is hidden on every bind, so a recycled row shows it only when this child's
		// "lock" is "true".
		lock.setVisibility(View.GONE);
		
		if(groupPosition==0)
		{	
			if(getGroupData(groupPosition).get("type").equals("myessay"))
			{
				line.setBackgroundColor(Color.parseColor("#52B05C"));
				myessayLayout.setVisibility(View.VISIBLE);
				essayLayout.setVisibility(View.GONE);	
				childTitle.setText(getChildData(groupPosition,childPosition).get("title"));
				childText.setText(getChildData(groupPosition,childPosition).get("qTitle"));
				
				myessayLayout.setBackgroundResource(R.drawable.shenlun_myessay_child);
				
				// Each "myessay" child must carry a "pigai" value because it is dereferenced.
				// "true" shows the finish icon and anything else shows the unfinish icon.
				if(getChildData(groupPosition, childPosition).get("pigai").equals("true"))
					childStatusMyessay.setImageResource(R.drawable.shenlun_child_finish);
				else
					childStatusMyessay.setImageResource(R.drawable.shenlun_child_unfinish);
			}
			else if(getGroupData(groupPosition).get("type").equals("essay"))
			{
				line.setBackgroundColor(Color.parseColor("#DC514A"));
				myessayLayout.setVisibility(View.GONE);
				essayLayout.setVisibility(View.VISIBLE);				
				essayLayout.setBackgroundResource(R.drawable.shenlun_child_thisweek);
				// Child position 0 gets icon 1, position 8 gets icon 9, and later positions leave
				// the icon unchanged.
				setChildStatusIcon(childStatus,childPosition+1);
				
				if(getChildData(groupPosition, childPosition).get("lock").equals("true"))
					lock.setVisibility(View.VISIBLE);
			}
		}
		else if(groupPosition==1)
		{	
			myessayLayout.setVisibility(View.GONE);
			essayLayout.setVisibility(View.VISIBLE);
			
			// Whether group 1 is styled as thisweek, with locks, or as before depends only on
			// group 0 being "myessay".
			if(getGroupData(0).get("type").equals("myessay"))
			{
				line.setBackgroundColor(Color.parseColor("#DC514A"));
				essayLayout.setBackgroundResource(R.drawable.shenlun_child_thisweek);
				setChildStatusIcon(childStatus,childPosition+1);

				if(getChildData(groupPosition, childPosition).get("lock").equals("true"))
					lock.setVisibility(View.VISIBLE);
			}
			else{
				line.setBackgroundColor(Color.parseColor("#3E7FCF"));
				essayLayout.setBackgroundResource(R.drawable.shenlun_child_before);
				setChildStatusIcon(childStatus,childPosition+1);
			}
		}
		
		else if(groupPosition>1)
		{
			line.setBackgroundColor(Color.parseColor("#3E7FCF"));
			myessayLayout.setVisibility(View.GONE);
			essayLayout.setVisibility(View.VISIBLE);
			essayLayout.setBackgroundResource(R.drawable.shenlun_child_before);
			setChildStatusIcon(childStatus,childPosition+1);
			
		}		
		// A new listener is attached on every bind. It captures this bind's positions and looks
		// the data up again when tapped.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// There are three destinations. Own essays go to the correction screen, the
				// thisweek group goes to the question screen, and every other group goes to the
				// sample screen.
				if((groupPosition==0&&getGroupData(groupPosition).get("type").equals("myessay"))){
					
					Intent intent=new Intent();
					intent.setClass(context, ShenlunCorrectActivity.class);
					intent.putExtra("question",getChildData(groupPosition,childPosition).get("qAll"));
					intent.putExtra("title", getChildData(groupPosition,childPosition).get("qTitle"));
					intent.putExtra("status", getChildData(groupPosition, childPosition).get("pigai"));
					// Here the child's own "id" is sent as shenlunId. The other two branches send
					// the group's "id" instead.
					intent.putExtra("shenlunId", getChildData(groupPosition, childPosition).get("id"));
					intent.putExtra("questionId", getChildData(groupPosition, childPosition).get("qid"));
					
					String qStr=getChildData(groupPosition, childPosition).get("qAll");
					// Drops everything up to the first '、'. For "1、Summarize" the index is 1 and
					// substring(2) gives "Summarize". With no '、', indexOf returns -1 and the
					// whole string is kept, trimmed.
					intent.putExtra("questionStr",qStr.substring(qStr.indexOf('、')+1).trim());
					intent.putExtra("pigaiImage", getChildData(groupPosition, childPosition).get("qPigaiImage"));
					intent.putExtra("repeat", getChildData(groupPosition, childPosition).get("repeat"));
					intent.putExtra("userImage", getChildData(groupPosition, childPosition).get("qUserImage"));
					intent.putExtra("date", getChildData(groupPosition, childPosition).get("qDate"));
					
					
					context.startActivity(intent);
				}
				else if((groupPosition==1&&getGroupData(0).get("type").equals("myessay"))
						||(groupPosition==0&&getGroupData(0).get("type").equals("essay")))
				{
					// Only an explicit "false" opens the question screen. A locked child, or any
					// other value, makes the tap do nothing.
					if(getChildData(groupPosition,childPosition).get("lock").equals("false"))
					{	
						Intent intent=new Intent();
						intent.setClass(context, ShenlunQuestionActivity.class);
						intent.putExtra("title",getChildData(groupPosition,childPosition).get("qTitle"));
						
						intent.putExtra("shenlunId",getGroupData(groupPosition).get("id"));		
						intent.putExtra("questionId", getChildData(groupPosition, childPosition).get("qid"));
						
						String qStr=getChildData(groupPosition, childPosition).get("qAll");
						intent.putExtra("questionStr",qStr.substring(qStr.indexOf('、')+1).trim());
						intent.putExtra("repeat", getChildData(groupPosition, childPosition).get("repeat"));	
						intent.putExtra("paperUrl", getChildData(groupPosition, childPosition).get("paperUrl"));
						context.startActivity(intent);
					}
				} 
				else{
					
					Intent intent=new Intent();
					intent.setClass(context, ShenlunSampleActivity.class);
					intent.putExtra("shenlunId", getGroupData(groupPosition).get("id"));
					intent.putExtra("questionId", getChildData(groupPosition, childPosition).get("qid"));
					intent.putExtra("title",getChildData(groupPosition,childPosition).get("qTitle"));
					String qStr=getChildData(groupPosition, childPosition).get("qAll");
					intent.putExtra("questionStr",qStr.substring(qStr.indexOf('、')+1).trim());
					
					intent.setClass(context, ShenlunSampleActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}

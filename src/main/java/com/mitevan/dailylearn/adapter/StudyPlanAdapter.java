/*
 * Backs an expandable list of a study plan grouped by date. Each group map holds a date and a
 * completeness label, and itemsByDate maps that date to the day's task maps, read by the keys
 * icon, title, id, finish and, for some types, url. Group 0 is treated as the current day and
 * every other group as a past day. updateCompleteness folds finish flags from the user preferences
 * into group 0 and rewrites its label. getChildView draws each task's state and sends a tap to an
 * activity chosen by the task's icon resource id.
 */
package com.mitevan.dailylearn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.DetailActivity;
import com.mitevan.dailylearn.activity.DianbokeActivity;
import com.mitevan.dailylearn.activity.MeasureActivity;
import com.mitevan.dailylearn.activity.MeasureAnalysisActivity;
import com.mitevan.dailylearn.activity.NewsDetailActivity;
import com.mitevan.dailylearn.activity.StudyPointActivity;
import com.mitevan.dailylearn.activity.WebPageActivity;
import com.mitevan.dailylearn.activity.ZhibokeActivity;
import com.mitevan.dailylearn.network.ApiRequests;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyPlanAdapter extends BaseExpandableListAdapter {

	Context context;
	/**
	 * Maps a date string to that day's tasks; each icon value is a drawable resource id whose
	 * toString must parse as an int, because every dispatch compares the parsed value.
	 */
	HashMap<String,List<HashMap<String, Object>>> itemsByDate;
	/**
	 * Group maps in display order; position 0 is the current day that updateCompleteness and the
	 * click handling single out.
	 */
	List<HashMap<String, String>> groups;
	/**
	 * 0 selects the day layouts and backgrounds, any other value the night ones; the constructor
	 * starts it at 0.
	 */
	int nightMode;

	public StudyPlanAdapter(Context context, HashMap<String,List<HashMap<String, Object>>> itemsByDate, List<HashMap<String, String>> groups) {
		this.context = context;
		this.itemsByDate = itemsByDate;
		this.groups = groups;
		nightMode=0;
	}


	// 获取测验中对应的知识点
	private String getKnowledgePointTitles(int groupPosition) {
		// Joins the titles of the group's knowledge-point tasks, those whose icon equals
		// plan_zhishidian, each followed by a comma. Tasks A (point), B (quiz) and C (point) give
		// "A,C,". The result becomes the search text for an unfinished quiz.
		StringBuilder tmp = new StringBuilder();
		List<HashMap<String, Object>> items = itemsByDate.get(groups.get(groupPosition).get("date"));
		// Every icon is parsed, so a non-numeric icon value throws NumberFormatException here; the
		// group's date must also have a list in itemsByDate.
		for (int i=0; i<items.size(); i++){
			if (Integer.parseInt(items.get(i).get("icon").toString())==R.drawable.plan_zhishidian) {
				tmp.append(items.get(i).get("title"));
				tmp.append(",");
			}
		}
		return tmp.toString();
	}

	public HashMap<String, String> getGroupData(int groupPosition) {
		// Returns the stored map itself, so updateCompleteness changes the group in place.
		return groups.get(groupPosition);
	}

	public HashMap<String, Object> getChildData(int groupPosition, int childPosition) {
		// Returns the live task map, so writes such as the finish flag set in updateCompleteness
		// show on the next redraw.
		return itemsByDate.get(groups.get(groupPosition).get("date")).get(childPosition);
	}

	public void updateCompleteness() {
		// Counts finished tasks of group 0 only. A task counts if its finish value prints as
		// "true", or if the user preferences hold true under its id. In the second case finish is
		// set to Boolean true, whose toString is also "true", so later checks here and in
		// getChildView agree.
		int newFinishCount = 0;
		for (int i=0; i<getChildrenCount(0); i++) {
			String planId = getChildData(0, i).get("id").toString();
			if (getChildData(0, i).get("finish").toString().equals("true")){
				newFinishCount++;
			} else {
				if (DailyLearnApp.userPrefs.getBoolean(planId,  false) == true) {
					getChildData(0, i).put("finish", true);
					newFinishCount++;
				}
			}
		}

		// With 5 tasks, 2 already finished and 1 more flagged in the preferences, the label
		// becomes 完成度3/5; it appears the next time getGroupView runs for group 0.
		getGroupData(0).put("complete", "完成度" + newFinishCount + "/" + getChildrenCount(0));

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildData(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group, paired with hasStableIds returning true, so they
		// stay valid only while each day's list keeps its order.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View v;
		// Reuses convertView when one is given, so the day or night layout is chosen only when a
		// row is first inflated.
		if (convertView==null) {
			if (nightMode==0) {
                v = View.inflate(context, R.layout.item_studyplan_child, null);
            } else {
                v = View.inflate(context, R.layout.night_item_studyplan_child, null);
            }
		} else {
			v = convertView;
		}

		// The background is set on every call because a recycled row may still carry the disabled
		// background of a past unfinished task.
		if (nightMode==0) {
            v.setBackgroundResource(R.drawable.shape_bg_stoke);
        } else {
            v.setBackgroundResource(R.drawable.night_shape_bg_stoke);
        }
		// Three states: a finished task shows the finished mark; an unfinished task in a past
		// group greys the row and shows the not-finished mark; an unfinished task in group 0
		// clears the mark.
		if (getChildData(groupPosition, childPosition).get("finish").toString().equals("true")) {
			((ImageView) v.findViewById(R.id.studylearn_child_complete)).setBackgroundResource(R.drawable.plan_finished);

		} else {
			if (groupPosition != 0) {
                v.setBackgroundResource(R.drawable.shape_bg_stoke_disable);
                ((ImageView) v.findViewById(R.id.studylearn_child_complete)).setBackgroundResource(R.drawable.plan_notfinish);
            } else {
                ((ImageView) v.findViewById(R.id.studylearn_child_complete)).setBackgroundResource(0);
            }
		}
		((ImageView) v.findViewById(R.id.studylearn_child_icon)).setImageResource(Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString()));
		((TextView) v.findViewById(R.id.studylearn_child_title)).setText(getChildData(groupPosition, childPosition).get("title").toString());

		// The listener captures only the two positions and re-reads the task map on each tap, so
		// it sees a finish flag that changed after the row was drawn.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Current-day taps dispatch on the icon id. Each task type opens its own activity
                // with the task id plus, for most types, the title, group date or finish flag as
                // extras. Most branches log a StudyPlan analytics event first, and an icon
                // matching no branch does nothing.
                if (groupPosition == 0) {
                    // 当前任务

                    // 知识点
                    if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_zhishidian){
                        // Knowledge-point tasks pass id, title, group date and finish flag, so the
                        // point screen can tell which plan day and state it was opened from.
                        DailyLearnApp.logFlurryEvent("StudyPlan", "Task", "Point");
                        Intent pointIntent = new Intent();
                        pointIntent.setClass(context, StudyPointActivity.class);
                        pointIntent.putExtra("nid", getChildData(groupPosition, childPosition).get("id").toString());
                        pointIntent.putExtra("note", getChildData(groupPosition, childPosition).get("title").toString());
                        pointIntent.putExtra("date", getGroupData(groupPosition).get("date").toString());
                        pointIntent.putExtra("finish", getChildData(groupPosition, childPosition).get("finish").toString());
                        context.startActivity(pointIntent);

                        // 每日一题
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_meiriyiti
                            || Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.night_plan_meiriyiti){
                        // Both the day and night variants of the daily-question icon reach this
                        // branch, and two analytics events are logged.
                        DailyLearnApp.logFlurryEvent("StudyPlan", "Task", "Note");
                        DailyLearnApp.logFlurryEvent("ReadNote","Entry","Plan");
                        Intent pointIntent = new Intent(context, DetailActivity.class);
                        pointIntent.putExtra("dictionary", "");
                        pointIntent.putExtra("isPlan", true);
                        // The detail page gets an empty dictionary, isPlan true and a feed url
                        // built from the task id.
                        pointIntent.putExtra("url", ApiRequests.getTopicFeedUrl(getChildData(groupPosition, childPosition).get("id").toString()));
                        pointIntent.putExtra("from", "每日一题知识点");
                        context.startActivity(pointIntent);

                        // 热点
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_redian){
                        DailyLearnApp.logFlurryEvent("StudyPlan", "Task", "HotSpot");
                        Intent pointIntent1 = new Intent(context, NewsDetailActivity.class);
                        pointIntent1.putExtra("data", "");
                        // Hot-topic tasks pass an empty data extra and a url built from the task
                        // id.
                        pointIntent1.putExtra("url", ApiRequests.getShizhengUrl(getChildData(groupPosition, childPosition).get("id").toString()));
                        pointIntent1.putExtra("from", "studyplan");
                        context.startActivity(pointIntent1);

                        // 测验
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_ceyan){

                        // A finished quiz opens its analysis page, while an unfinished one opens
                        // the quiz itself with questions searched by the day's knowledge-point
                        // titles.
                        if (getChildData(groupPosition, childPosition).get("finish").toString().equals("true")) {
                            DailyLearnApp.logFlurryEvent("StudyPlan", "Task", "Quiz");
                            Intent pointIntent1 = new Intent();
                            pointIntent1.setClass(context, MeasureAnalysisActivity.class);
                            pointIntent1.putExtra("nid", getChildData(groupPosition, childPosition).get("id").toString());
                            pointIntent1.putExtra("action", "test");
                            pointIntent1.putExtra("data", "");
                            // The analysis url combines the task id, the stored unique user id
                            // (empty when unset), the group date and the fixed tag xcy.
                            pointIntent1.putExtra("url", ApiRequests.getTestApiUrlByDate(getChildData(groupPosition, childPosition).get("id").toString(), DailyLearnApp.storePrefs.getString("unique_user_id", ""), getGroupData(groupPosition).get("date"), "xcy"));
                            context.startActivity(pointIntent1);
                        } else {
                            DailyLearnApp.logFlurryEvent("ReviewPlan", "Task", "Quiz");
                            Intent pointIntent1 = new Intent();
                            pointIntent1.setClass(context, MeasureActivity.class);
                            pointIntent1.putExtra("action", "test");
                            pointIntent1.putExtra("date", getGroupData(groupPosition).get("date").toString());
                            pointIntent1.putExtra("action", "test");
                            pointIntent1.putExtra("nid", getChildData(groupPosition, childPosition).get("id").toString());
                            // getKnowledgePointTitles rescans the whole day on each tap, so the
                            // search text follows the current task list, e.g. "A,C,".
                            pointIntent1.putExtra("url", ApiRequests.getSearchUrl(getKnowledgePointTitles(groupPosition), DailyLearnApp.storePrefs.getString("unique_user_id", "")));
                            context.startActivity(pointIntent1);
                        }

                        // 考情
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_kaoqing){
                        // Exam-news tasks open their own url in WebPageActivity, titled by the
                        // task, with from set to kaoqing.
                        DailyLearnApp.logFlurryEvent("StudyPlan", "Task", "News");
                        Intent pointIntent1 = new Intent();
                        pointIntent1.setClass(context, WebPageActivity.class);
                        pointIntent1.putExtra("title", getChildData(groupPosition, childPosition).get("title").toString());
                        pointIntent1.putExtra("url", getChildData(groupPosition, childPosition).get("url").toString());
                        pointIntent1.putExtra("kid", getChildData(groupPosition, childPosition).get("id").toString());
                        pointIntent1.putExtra("from", "kaoqing");
                        context.startActivity(pointIntent1);

                        // 公告
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_tuiguang) {
                        // Announcement tasks use the fixed title 公告 with the task's url and id.
                        DailyLearnApp.logFlurryEvent("StudyPlan","Task","Other");
                        Intent pointIntent1 = new Intent();
                        pointIntent1.setClass(context, WebPageActivity.class);
                        pointIntent1.putExtra("title", "公告");
                        pointIntent1.putExtra("url", getChildData(groupPosition, childPosition).get("url").toString());
                        pointIntent1.putExtra("kid", getChildData(groupPosition, childPosition).get("id").toString());
                        pointIntent1.putExtra("from", "gonggao");
                        context.startActivity(pointIntent1);

                        // 点播课
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_dianboke) {
                        // Video-course tasks carry id, title, finish flag and group date as
                        // extras.
                        DailyLearnApp.logFlurryEvent("StudyPlan", "Task", "Video");
                        Intent pointIntent2 = new Intent();
                        pointIntent2.setClass(context, DianbokeActivity.class);
                        pointIntent2.putExtra("nid", getChildData(groupPosition, childPosition).get("id").toString());
                        pointIntent2.putExtra("title", getChildData(groupPosition, childPosition).get("title").toString());
                        pointIntent2.putExtra("finish", getChildData(groupPosition, childPosition).get("finish").toString());
                        pointIntent2.putExtra("date", getGroupData(groupPosition).get("date").toString());
                        context.startActivity(pointIntent2);

                        // 直播课
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_zhibo) {
                        // Live-class tasks pass only the id, under zhiboke_id, and log no event.
                        Intent pointIntent3 = new Intent();
                        pointIntent3.setClass(context, ZhibokeActivity.class);
                        pointIntent3.putExtra("zhiboke_id", getChildData(groupPosition, childPosition).get("id").toString());
                        context.startActivity(pointIntent3);
                    }

                    // 已完成的往期任务
                } else if (getChildData(groupPosition, childPosition).get("finish").toString().equals("true")){

                    // 知识点
                    if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_zhishidian){
                        DailyLearnApp.logFlurryEvent("ReviewPlan", "Task", "Point");
                        Intent pointIntent = new Intent();
                        pointIntent.setClass(context, StudyPointActivity.class);
                        pointIntent.putExtra("nid", getChildData(groupPosition, childPosition).get("id").toString());
                        pointIntent.putExtra("note", getChildData(groupPosition, childPosition).get("title").toString());
                        pointIntent.putExtra("date", getGroupData(groupPosition).get("date").toString());
                        pointIntent.putExtra("finish", getChildData(groupPosition, childPosition).get("finish").toString());
                        context.startActivity(pointIntent);

                        // 每日一题
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_meiriyiti
                            || Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.night_plan_meiriyiti){
                        DailyLearnApp.logFlurryEvent("ReviewPlan", "Task", "Note");
                        DailyLearnApp.logFlurryEvent("ReadNote", "Entry", "Plan");

                        Intent pointIntent = new Intent(context, DetailActivity.class);
                        pointIntent.putExtra("dictionary", "");
                        pointIntent.putExtra("isPlan", true);
                        pointIntent.putExtra("url", ApiRequests.getTopicFeedUrl(getChildData(groupPosition, childPosition).get("id").toString()));
                        pointIntent.putExtra("from", "每日一题知识点");
                        context.startActivity(pointIntent);

                        // 热点
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_redian){
                        DailyLearnApp.logFlurryEvent("ReviewPlan", "Task", "HotSpot");
                        Intent pointIntent1 = new Intent(context, NewsDetailActivity.class);
                        pointIntent1.putExtra("data", "");
                        pointIntent1.putExtra("url", ApiRequests.getShizhengUrl(getChildData(groupPosition, childPosition).get("id").toString()));
                        pointIntent1.putExtra("from", "studyplan");
                        context.startActivity(pointIntent1);

                        // 测验
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_ceyan){
                        // A past quiz reaches this branch only when finished, so there is no
                        // search-url case here.
                        DailyLearnApp.logFlurryEvent("ReviewPlan", "Task", "Quiz");
                        Intent pointIntent1 = new Intent();
                        pointIntent1.setClass(context, MeasureAnalysisActivity.class);
                        pointIntent1.putExtra("nid", getChildData(groupPosition, childPosition).get("id").toString());
                        pointIntent1.putExtra("action", "test");
                        pointIntent1.putExtra("data", "");
                        pointIntent1.putExtra("url", ApiRequests.getTestApiUrlByDate(getChildData(groupPosition, childPosition).get("id").toString(), DailyLearnApp.storePrefs.getString("unique_user_id", ""), getGroupData(groupPosition).get("date"), "xcy"));
                        context.startActivity(pointIntent1);

                        // 考情
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_kaoqing){
                        DailyLearnApp.logFlurryEvent("ReviewPlan", "Task", "News");
                        Intent pointIntent1 = new Intent();
                        pointIntent1.setClass(context, WebPageActivity.class);
                        pointIntent1.putExtra("title", getChildData(groupPosition, childPosition).get("title").toString());
                        pointIntent1.putExtra("url", getChildData(groupPosition, childPosition).get("url").toString());
                        pointIntent1.putExtra("kid", getChildData(groupPosition, childPosition).get("id").toString());
                        pointIntent1.putExtra("from", "plan");
                        context.startActivity(pointIntent1);

                        // 公告
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_tuiguang) {
                        DailyLearnApp.logFlurryEvent("ReviewPlan", "Task", "Other");
                        Intent pointIntent1 = new Intent();
                        pointIntent1.setClass(context, WebPageActivity.class);
                        pointIntent1.putExtra("title", "公告");
                        pointIntent1.putExtra("url", getChildData(groupPosition, childPosition).get("url").toString());
                        pointIntent1.putExtra("kid", getChildData(groupPosition, childPosition).get("id").toString());
                        pointIntent1.putExtra("from", "gonggao");
                        context.startActivity(pointIntent1);

                        // 点播课
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_dianboke) {
                        DailyLearnApp.logFlurryEvent("ReviewPlan", "Task", "Video");
                        Intent pointIntent2 = new Intent();
                        pointIntent2.setClass(context, DianbokeActivity.class);
                        pointIntent2.putExtra("nid", getChildData(groupPosition, childPosition).get("id").toString());
                        pointIntent2.putExtra("title", getChildData(groupPosition, childPosition).get("title").toString());
                        pointIntent2.putExtra("finish", getChildData(groupPosition, childPosition).get("finish").toString());
                        pointIntent2.putExtra("date", getGroupData(groupPosition).get("date").toString());
                        context.startActivity(pointIntent2);

                        // 直播课
                    } else if (Integer.parseInt(getChildData(groupPosition, childPosition).get("icon").toString())==R.drawable.plan_zhibo) {
                        Intent pointIntent3 = new Intent();
                        pointIntent3.setClass(context, ZhibokeActivity.class);
                        pointIntent3.putExtra("zhiboke_id", getChildData(groupPosition, childPosition).get("id").toString());
                        context.startActivity(pointIntent3);
                    }

                    // 未完成的往期任务
                } else {
                    // Unfinished past tasks only show a notice whose title, message and button
                    // label come from alertList.pasttask in the daily cache. If any of those keys
                    // is missing, the stack trace is printed and no dialog appears.
                    try {
                        JSONObject pasttask = DailyLearnApp.dailyCache.getJSONObject("alertList").getJSONObject("pasttask");
                        new AlertDialog.Builder(context).setPositiveButton(
                                pasttask.getJSONArray("button").getString(0),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The single button only closes the dialog; no task is
                                        // opened.
                                        dialog.dismiss();
                                    }
                                }).setTitle(pasttask.getString("title"))
                                .setMessage(pasttask.getString("content"))
                                .create().show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
			}
		});

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A date with no entry in itemsByDate reports zero children instead of throwing, unlike
		// getChildData.
		return itemsByDate.get(groups.get(groupPosition).get("date"))!=null?itemsByDate.get(groups.get(groupPosition).get("date")).size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupData(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v;
		// The same reuse rule as getChildView applies, so night mode affects only newly inflated
		// group rows.
		if (convertView==null) {
			if (nightMode==0) {
                v = View.inflate(context, R.layout.item_studyplan_group, null);
            } else {
                v = View.inflate(context, R.layout.night_item_studyplan_group, null);
            }
		} else {
			v = convertView;
		}

		TextView date = (TextView) v.findViewById(R.id.studyplan_date);
		TextView completeness = (TextView) v.findViewById(R.id.studyplan_completeness);

		// Shows the stored date and completeness label; for group 0 the label is the one
		// updateCompleteness last wrote.
		date.setText(getGroupData(groupPosition).get("date"));
		completeness.setText(getGroupData(groupPosition).get("complete"));
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

/*
 * Helpers that report study activity to the server through DailyLearnApi and keep the local
 * check-in state of the daily study plan. deleteStoreAndWrong and storeAndWrong build their
 * request parameters with ApiRequests and send them directly. update looks up the task with the
 * given id in DailyLearnApp.studyPlan and submits a type-specific request on a new thread. It then
 * marks the id done in userPrefs and adds points to "studyplanScore" in storePrefs: 2 for 每日一题, 3
 * for 时政热点, and 1 each for 考情资讯 and 公告. For the first two types it reads
 * DailyLearnApp.mainDrawerActivity, which must be set by then.
 */
package com.mitevan.dailylearn.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.db.UserRecordsDao;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.model.DB.UserRecords;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyPlan {
	/*
	 *  删除收藏和做错记录
	 *  id 题目唯一标识
	 *  type 题目类型*/
	public static void deleteStoreAndWrong(String id,String type,String color,DailyLearnApi reqFactory) {
		// A null or empty id sends nothing.
		if(id!=null&&!id.equals("")){
			reqFactory.deleteStoreAndWrong(ApiRequests.buildDeleteWrongParams(id, type, color));
		}
	}
	
	/*
	 *  已登录时将收藏的题目和做错的题目通过reqFactory.postStoreAndWrong()提交
	 *  id 题目唯一标识
	 *  type 题目类型*/
	public static void storeAndWrong(String id,String type,String answer,DailyLearnApi reqFactory){
		// When the user is not logged in, nothing is sent and nothing is kept locally.
		if(DailyLearnApp.storePrefs.getBoolean("isLogin", false)){
			JSONArray arr = new JSONArray();
			try {
				JSONObject jo = new JSONObject();
				jo.put("id", id);
				jo.put("type", type);	
				jo.put("answer", answer);		
				// The time uses the device's default locale date-time format, so the text varies
				// with device settings.
				jo.put("time", DateFormat.getDateTimeInstance().format(new Date()));	
				arr.put(jo);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A missing user id is sent as an empty string. If building the object failed, the
			// array may be empty but is still posted.
			reqFactory.postStoreAndWrong(ApiRequests.buildSaveWrongParams(DailyLearnApp.storePrefs.getString("unique_user_id", ""), arr));
		}
	}
	
	/*
	 * 处理打卡的逻辑
	 * 参数id*/
	public static void update(final Context context,final String id,final long duration,final DailyLearnApi reqFactory){
		// Each task is checked in once. The check is skipped for a null id, an empty plan, or an
		// id already marked true in userPrefs. id must parse as an int, or parseInt throws.
		if(id!=null&&DailyLearnApp.studyPlan.length()!=0&&!DailyLearnApp.userPrefs.getBoolean(id,false)){
				JSONArray taskArray = null;
				try {
					// A plan without "tasks" throws here; the exception is caught at the end and
					// nothing is done.
					taskArray = DailyLearnApp.studyPlan.getJSONArray("tasks");
					for (int i = 0; i < taskArray.length(); i++) {
						// The loop does not stop at a match, so duplicate task ids are each
						// handled in turn.
						if (taskArray.getJSONObject(i)
								.getInt("id") == Integer.parseInt(id)) {
							if(taskArray.getJSONObject(i)
									.getString("type").equals("每日一题")){
								
								UserRecords records = UserRecordsDao.findByTopicIdAndType(Integer.parseInt(id),"daily");
								// Each call submits its own flag: "1" or "0" from the record, "" without one.
								final String isWrong = records == null ? "" : (records.isWrong == 1 ? "1" : "0");
								
								// Both branches submit the same request and differ only in
								// scoring. This branch adds 2 to the stored score when one exists.
								// The other branch sets the score to the base plus 2.
								if( DailyLearnApp.mainDrawerActivity.targetFragment==DailyLearnApp.mainDrawerActivity.shownFragment && !(context instanceof MainDrawerActivity)){
									// This repeats the entry check for a second matching entry,
									// because an earlier entry may already have marked the id
									// done.
									if (DailyLearnApp.userPrefs.getBoolean(id, false)) {
										return;
									} else {
										
										// The request runs on its own thread, and the prefs below
										// are updated immediately without waiting for its result.
										new Thread(){
											public void run() { 
												if (reqFactory != null) {
													Map<String, String> params = ApiRequests.buildAnswerParams(DailyLearnApp.storePrefs.getString("unique_user_id", ""),id,isWrong,duration,"每日一题");
													reqFactory.submitDaily(params);
												}	
											};
										}.start();	
										
										// Only ids already present in userPrefs are marked done.
										// An unknown id stays false and can be checked in again.
										if (DailyLearnApp.userPrefs.contains(id)) {
											SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
											editor.putBoolean(id, true);
											editor.commit();
										}
										// -1 means no score is stored, and then nothing is added.
										int temp = DailyLearnApp.storePrefs.getInt("studyplanScore", -1);
										if (temp != -1) {
											SharedPreferences.Editor editor = DailyLearnApp.storePrefs
													.edit();
											editor.putInt("studyplanScore",
													temp + 2);
											editor.commit();
										}
									}
								
								}else{
									
									if (DailyLearnApp.userPrefs.getBoolean(id, false)) {
										return;
									} else {
									
										new Thread(){
											public void run() { 
												if (reqFactory != null) {
													Map<String, String> params = ApiRequests.buildAnswerParams(DailyLearnApp.storePrefs.getString("unique_user_id", ""),id,isWrong,duration,"每日一题");
													reqFactory.submitDaily(params);
												}	
											};
										}.start();
										
										if (DailyLearnApp.userPrefs.contains(id)) {
											SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
											editor.putBoolean(id, true);
											editor.commit();
										}
										
										// The score is reset relative to the base rather than
										// incremented. Example with base 10: a stored 14 or -1
										// becomes 12, while a stored 10 stays 10.
										if (DailyLearnApp.storePrefs.getInt(
												"studyplanScore", -1) != Integer
												.valueOf(DailyLearnApp.studyPlanBaseScore)) {
	
											SharedPreferences.Editor editor = DailyLearnApp.storePrefs
													.edit();
											editor.putInt("studyplanScore",
													Integer.valueOf(DailyLearnApp.studyPlanBaseScore)
															+ 2);
											editor.commit();
										}
									}
								}
							}
							// Hot news is worth 3 points. This first branch relies on the entry
							// check rather than rechecking userPrefs.
							if(taskArray.getJSONObject(i)
									.getString("type").equals("时政热点")){
								
								
								// Unlike the else branch, this one does not recheck userPrefs
								// before submitting.
								if(DailyLearnApp.mainDrawerActivity.targetFragment==DailyLearnApp.mainDrawerActivity.shownFragment && !(context instanceof MainDrawerActivity)){
									
									new Thread(){
										public void run() { 
											if (reqFactory != null) {
												Map<String, String> params = ApiRequests.buildHotspotParams(DailyLearnApp.storePrefs.getString("unique_user_id", ""),id,duration);
												reqFactory.submitDaily(params);
											}	
										};
									}.start();
									if (DailyLearnApp.userPrefs.contains(id)) {
										SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
										editor.putBoolean(id, true);
										editor.commit();
									}
									// Adds 3 only when a score already exists.
									int temp = DailyLearnApp.storePrefs.getInt("studyplanScore", -1);
	
									if (temp != -1) {
										SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
										editor.putInt("studyplanScore",temp + 3);
										editor.commit();
									}
								
								}else{
									
									if (DailyLearnApp.userPrefs.getBoolean(id, false)) {
										return;
									} else {
										
										new Thread(){
											public void run() { 
												if (reqFactory != null) {
													Map<String, String> params = ApiRequests.buildHotspotParams(DailyLearnApp.storePrefs.getString("unique_user_id", ""),id,duration);
													reqFactory.submitDaily(params);
												}	
											};
										}.start();
										if (DailyLearnApp.userPrefs.contains(id)) {
											SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
											editor.putBoolean(id, true);
											editor.commit();
										}
										// Example with base 10: a stored 11 becomes 13, while a
										// stored 10 is left unchanged.
										if (DailyLearnApp.storePrefs.getInt(
												"studyplanScore", -1) != Integer
												.valueOf(DailyLearnApp.studyPlanBaseScore)) {
											SharedPreferences.Editor editor = DailyLearnApp.storePrefs
													.edit();
											editor.putInt("studyplanScore",
													Integer.valueOf(DailyLearnApp.studyPlanBaseScore) + 3);
											editor.commit();
										}
									}
								}
							}
							// Here and for 公告 there is no fragment test and no userPrefs recheck;
							// each matching entry submits and adds 1 when a score exists.
							if(taskArray.getJSONObject(i)
									.getString("type").equals("考情资讯")){
								
								new Thread(){
									public void run() { 
										if (reqFactory != null) {
											Map<String, String> params = ApiRequests.buildInfoParams(DailyLearnApp.storePrefs.getString("unique_user_id", ""),id,duration);
											reqFactory.submitDaily(params);
										}	
									};
								}.start();
								if (DailyLearnApp.userPrefs.contains(id)) {
									SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
									editor.putBoolean(id, true);
									editor.commit();
								}
								int temp = DailyLearnApp.storePrefs.getInt("studyplanScore", -1);
								if (temp != -1) {
									SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
									editor.putInt("studyplanScore", temp + 1);
									editor.commit();
								}
							}
							if(taskArray.getJSONObject(i)
									.getString("type").equals("公告")){
								
								new Thread(){
									public void run() { 
										if (reqFactory != null) {
											Map<String, String> params = ApiRequests.buildAnnouncementParams(DailyLearnApp.storePrefs.getString("unique_user_id", ""),id,duration);
											reqFactory.submitDaily(params);
										}	
									};
								}.start();
								if (DailyLearnApp.userPrefs.contains(id)) {
									SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
									editor.putBoolean(id, true);
									editor.commit();
								}
								int temp = DailyLearnApp.storePrefs.getInt("studyplanScore", -1);
								if (temp != -1) {
									SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
									editor.putInt("studyplanScore", temp + 1);
									editor.commit();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

		}
	}
}

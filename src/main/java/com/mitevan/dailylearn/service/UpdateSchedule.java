/*
 * Handles alarm-delivered intents on the IntentService worker thread and turns each one into a
 * local study reminder, chosen by the "type" extra. The daily-note, news and unlogged study-plan
 * paths each take the head of a JSON queue kept in the "dailylearn_store" preferences and write
 * the rest back. Most paths build a target time for today and post only if the alarm fires no more
 * than one second after it. Every path ends in showNotification, which clears the app's
 * notifications and posts under id 1, so a newer reminder replaces an older one.
 */
package com.mitevan.dailylearn.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.SplashActivity;
import com.mitevan.dailylearn.activity.WebBrowserActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class UpdateSchedule extends IntentService{

	/**
	 * Set only by onHandleIntent on the "studyPlan" path, right before pushStudyPlan reads it into
	 * the message text.
	 */
	public String studyTitle;
	public UpdateSchedule(){
		// The name is passed to IntentService, which uses it for its worker thread; intents are
		// handled one at a time in arrival order.
		super("UpdateSchedule");
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Used only as a started service, so binding gives no interface.
		return null;
	}
	
	@Override
	public void onCreate() {	
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent localIntent) {
		// A missing or unrecognised type falls through every branch and posts nothing.
		String type = localIntent.getStringExtra("type");
		if(type!=null){
			if(type.equals("dailynote")){
				pushDailyNote();
			}else if(type.equals("news")){
				pushNews();
			}else if(type.equals("studyPlan")){
				studyTitle=localIntent.getExtras().getString("title");
				pushStudyPlan();
			}else if(type.equals("studyPlan_unLogin")){
				pushUnloggedStudyPlan();
			}else if(type.equals("afterExam")){
				pushAfterExam();
			}else if(type.equals("interview")){
				pushInterview();
			}
		}
	}

	private void pushDailyNote() {
		try {
			SharedPreferences Store_table = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
			SharedPreferences.Editor editor = Store_table.edit();
			// scheduleContents is a JSON array of objects with a "title" field; it is shared with
			// pushUnloggedStudyPlan, so both paths take from the same queue.
			String schedule_str=Store_table.getString("scheduleContents","");
			Calendar cal = Calendar.getInstance();
			// Target is today at 17:push_min:00, with push_min defaulting to 10 when unset.
			cal.set(Calendar.HOUR_OF_DAY,17);
			cal.set(Calendar.MINUTE,Store_table.getInt("push_min",10));
			cal.set(Calendar.SECOND,0);
			String content = "为梦想努力，花5分钟开始今天的学习吧~相信自己可以做到最好，加油！fighting！";

			if (!schedule_str.equals("")){
				JSONTokener jsonParser = new JSONTokener(schedule_str);
				JSONArray schedule = new JSONArray(jsonParser);
				if(schedule.length()>0){
					// 每日一题本地推送
					content="【今日考点】"+schedule.getJSONObject(0).getString("title")+"。花5分钟开始今天的学习吧！公考上岸，加油加油！";
					JSONArray new_schedule = new JSONArray();
					// Copies items 1..n-1 into positions 0..n-2, dropping the head: [A, B, C] is
					// saved as [B, C], so the next alarm shows B.
					for(int i=0;i<schedule.length();i++)
						if(i>0)
							new_schedule.put(i-1,schedule.getJSONObject(i));
					editor.putString("scheduleContents",new_schedule.toString());
				}
			}
			// Runs on every path, and the queue is shortened before the time check below, so a
			// late alarm still uses up its entry without showing it.
			editor.commit();
			// 输出时间
			try {
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				String result = formatter.format(new Date());
				// Appends one line per alarm to the app-private file a.txt, of the form
				// "yyyy-MM-dd HH:mm:ss: now=..., cal=..., interval=...", with times in whole
				// seconds.
				FileOutputStream fos=openFileOutput("a.txt", MODE_APPEND);
				result += ": " + "now=" + System.currentTimeMillis()/1000 + ", cal=" + cal.getTimeInMillis()/1000;
				result += ", interval="+(System.currentTimeMillis()/1000-cal.getTimeInMillis()/1000);
				result += "\n";
				try {
					fos.write(result.getBytes());
				} finally {
					fos.close();
				}

				// Reads the whole log back in 1 KB chunks; the streams are closed in finally
				// blocks so a failed read does not leak them.
				FileInputStream fis = openFileInput("a.txt");

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = -1;
				try {
					while ((len = fis.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					bos.close();
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Whole-second difference between now and the target. With a target of 17:10:00, a
			// firing at 17:10:01 gives 1 and posts, 17:10:02 gives 2 and does not, and any firing
			// before the target gives a negative value and posts.
			if (System.currentTimeMillis()/1000-cal.getTimeInMillis()/1000<=1){
				Intent contentIntent = new Intent(this, SplashActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				showNotification("公考每日一题-公务员", content, pIntent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void pushNews() {
		try {
			SharedPreferences Store_table = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
			SharedPreferences.Editor editor = Store_table.edit();
			// scheduleNews holds objects that need both "title" and "url"; a missing key throws
			// JSONException, which skips the commit and the notification.
			String news_str = Store_table.getString("scheduleNews", "");
			Calendar cal = Calendar.getInstance();
			// Target is 21:push_min:00, the same minute setting as the daily note.
			cal.set(Calendar.HOUR_OF_DAY,21);
			cal.set(Calendar.MINUTE,Store_table.getInt("push_min",10));
			cal.set(Calendar.SECOND,0);
			String content = ""; String url="";
			if (!news_str.equals("")){
				JSONTokener jsonParser = new JSONTokener(news_str);
				JSONArray news = new JSONArray(jsonParser);
				if(news.length()>0){
					//申论夜读本地推送
					content="【申论夜读】"+news.getJSONObject(0).getString("title")+"。";
					url=news.getJSONObject(0).getString("url");
					JSONArray new_schedule = new JSONArray();
					for(int i=0;i<news.length();i++)
						if(i>0)
							new_schedule.put(i-1,news.getJSONObject(i));
					editor.putString("scheduleNews", new_schedule.toString());
				}
			}
			editor.commit();

			// Nothing is posted when the queue was empty, because content and url then stay empty.
			if (System.currentTimeMillis()/1000-cal.getTimeInMillis()/1000<=1 && !content.equals("") && !url.equals("")){
				Intent intent = new Intent(this, WebBrowserActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("entry", "push");
				// Request code 1, so this PendingIntent and its url extra stay apart from the
				// request-code-0 ones used for SplashActivity.
				PendingIntent pIntent_news = PendingIntent.getActivity(this,1,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				showNotification("公考每日一题-公务员", content, pIntent_news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void pushStudyPlan() {
		SharedPreferences Store_table = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
		String content="表扬！今天努力学习了，不过还有任务没做，比如"+studyTitle+"，要加油上岸哟";

		Calendar cal = Calendar.getInstance();
		// A push_min_half of 60 means 21:00. Any other value is used as the minute past 20, for
		// example 45 gives 20:45 and the default 30 gives 20:30.
		if(Store_table.getInt("push_min_half",30)==60){
			cal.set(Calendar.HOUR_OF_DAY,21);
			cal.set(Calendar.MINUTE,0);
		}else{
			cal.set(Calendar.HOUR_OF_DAY,20);
			cal.set(Calendar.MINUTE,Store_table.getInt("push_min_half",30));
		}
		cal.set(Calendar.SECOND,0);

		// 输出时间
		try {
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			String result = formatter.format(new Date());
			FileOutputStream fos=openFileOutput("a.txt", MODE_APPEND);
			result += ": " + "now=" + System.currentTimeMillis()/1000 + ", cal=" + cal.getTimeInMillis()/1000;
			result += ", interval="+(System.currentTimeMillis()/1000-cal.getTimeInMillis()/1000);
			result += "\n";
			try {
				fos.write(result.getBytes());
			} finally {
				fos.close();
			}

			FileInputStream fis = openFileInput("a.txt");

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = -1;
			try {
				while ((len = fis.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				bos.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (System.currentTimeMillis()/1000-cal.getTimeInMillis()/1000<=1){
			Intent contentIntent = new Intent(this, SplashActivity.class);
			contentIntent.putExtra("Switch", "studyPlan"); 
			// The action makes this intent differ from the plain SplashActivity intents, so it
			// gets its own PendingIntent under request code 0, and FLAG_UPDATE_CURRENT refreshes
			// its "Switch" extra.
			contentIntent.setAction("com.mitevan.dailylearn.LOCALPUSH");
			// CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already at the top of the task
			// instead of stacking another copy.
			contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			showNotification("公考每日一题-公务员", content, pIntent);
		}

	}

	private void pushUnloggedStudyPlan() {
		try {
			SharedPreferences Store_table = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
			SharedPreferences.Editor editor = Store_table.edit();
			String schedule_str=Store_table.getString("scheduleContents","");
			String content = "貌似今天没学习？想上岸要加油啊，至少看个每日一题吧：";

			if (!schedule_str.equals("")){
				JSONTokener jsonParser = new JSONTokener(schedule_str);
				JSONArray schedule = new JSONArray(jsonParser);
				if(schedule.length()>0){
					// The queue head's title is appended to the fixed prompt; with an empty queue
					// the prompt is shown on its own.
					content = content+schedule.getJSONObject(0).getString("title");
					JSONArray new_schedule = new JSONArray();
					for(int i=0;i<schedule.length();i++)
						if(i>0)
							new_schedule.put(i-1,schedule.getJSONObject(i));
					editor.putString("scheduleContents",new_schedule.toString());
				}
			}
			editor.commit();

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY,20);
			// Here push_min defaults to 0, not 10, so with nothing stored the target is 20:00:00.
			cal.set(Calendar.MINUTE,Store_table.getInt("push_min",0));
			cal.set(Calendar.SECOND,0);
			// 输出时间
			try {
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				String result = formatter.format(new Date());
				FileOutputStream fos=openFileOutput("a.txt", MODE_APPEND);
				result += ": " + "now=" + System.currentTimeMillis()/1000 + ", cal=" + cal.getTimeInMillis()/1000;
				result += ", interval="+(System.currentTimeMillis()/1000-cal.getTimeInMillis()/1000);
				result += "\n";
				try {
					fos.write(result.getBytes());
				} finally {
					fos.close();
				}

				FileInputStream fis = openFileInput("a.txt");

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = -1;
				try {
					while ((len = fis.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					bos.close();
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (System.currentTimeMillis()/1000-cal.getTimeInMillis()/1000<=1){
				Intent contentIntent = new Intent(this, SplashActivity.class);
				contentIntent.putExtra("Switch", "studyPlan");
				contentIntent.setAction("com.mitevan.dailylearn.LOCALPUSH");
				contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				showNotification("公考每日一题-公务员", content, pIntent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts at once with no time check and no stored state.
	 */
	private void pushAfterExam(){
		String contentTitle = "公考每日一题-公务员";
		String contentText = "考试过去几周啦，有进一步的学习计划了吗？";

		Intent contentIntent = new Intent(this, SplashActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		showNotification(contentTitle, contentText, pIntent);
	}

	private void pushInterview(){
		// Stored in milliseconds and divided to seconds below. The default 0 gives a difference of
		// the whole current epoch time, so nothing is posted until a time has been saved.
		long interview_localpush_time = DailyLearnApp.storePrefs.getLong("interview_localpush_time",0);
		// Like the other pushes: shows when the alarm comes no more than 1 second after the stored
		// 12:mm, not when a time already past fires it late.
		if (System.currentTimeMillis()/1000-interview_localpush_time/1000<=1){
			String contentTitle = "公考每日一题-公务员";
			String contentText = "今天的面试题来啦，赶紧来答题吧！";
			Intent contentIntent = new Intent(this, SplashActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			showNotification(contentTitle, contentText, pIntent);
		}
	}

	/**
	 * Shared by every push path. The caller supplies the click action, and the ticker text is
	 * fixed.
	 */
	private void showNotification(String contentTitle, String contentText, PendingIntent pIntent){

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = ExamCountDown.builder(this).setTicker("公考每日一题-公务员").setAutoCancel(true)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pIntent).build();

		// When build() yields nothing, the existing notifications are left in place.
		if (notification != null){
			// Clears every notification this app has posted before posting under the fixed id 1,
			// so at most one reminder is visible at a time.
			mNotificationManager.cancelAll();
			mNotificationManager.notify(1, notification);
		}
	}

}

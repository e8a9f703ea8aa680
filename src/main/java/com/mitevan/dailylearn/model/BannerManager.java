/*
 * Picks one banner ad from the list cached in DailyLearnApp.dailyCache, shows its image in the
 * header view and wires the click and close handlers. The constructor only stores the root view
 * and the activity, so showBanner must be called afterwards; it looks up the header, banner and
 * close views from that root. The chosen entry's id, action and target are kept in fields that the
 * listeners read when they fire, so they act on whatever the last showBanner call left there. A
 * click branches on action to a call dialog, a web page, the host activity's course tab or other
 * screens, and every show, click and close is logged to Flurry under "banner_" plus the ad id.
 */
package com.mitevan.dailylearn.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.LoginActivity;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.activity.MokaoActivity;
import com.mitevan.dailylearn.activity.WebBrowserActivity;
import com.mitevan.dailylearn.activity.WebPageActivity;
import com.mitevan.dailylearn.activity.ZhibokeActivity;
import com.mitevan.dailylearn.fragment.CourseFragment;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BannerManager {
	
	/**
	 * Root view that showBanner searches for the header, banner and close views.
	 */
	private View view;
	private ImageView banner;
	private MainDrawerActivity activity;
	private DailyLearnApi reqFactory;
	/**
	 * action, target and adsId are null until showBanner reaches a counted entry; after that the
	 * listeners read their current values.
	 */
	private String action;
	private String target;
	private ImageView closeAd;
	private FrameLayout header;
	private String adsId;

	/**
	 * The activity is cast to MainDrawerActivity, so passing any other Activity throws
	 * ClassCastException here. The course action also relies on that activity's fields.
	 */
	public BannerManager(View view,Activity activity){
		this.view = view;
		this.activity = (MainDrawerActivity)activity;
	}
	
	public void showBanner() {
		header = (FrameLayout)view.findViewById(R.id.header);
		banner = (ImageView) view.findViewById(R.id.banner);
		closeAd = (ImageView) view.findViewById(R.id.closeAd);
		try {
			JSONArray bannerArray = new JSONArray();
			boolean isCloseAd = false;
			// Without a "bannerad" key the array stays empty and isCloseAd stays false, so the
			// close button is hidden and the header visibility is left as it was. When "bannerad"
			// exists, "adCloseButton" must exist too, or getBoolean throws and the rest of the try
			// block is skipped.
			if (DailyLearnApp.dailyCache.has("bannerad")) {
				bannerArray = DailyLearnApp.dailyCache.getJSONArray("bannerad");
				isCloseAd = DailyLearnApp.dailyCache.getBoolean("adCloseButton");
			}
			if (!isCloseAd) {
				closeAd.setVisibility(View.GONE);				
			} else {
				closeAd.setVisibility(View.VISIBLE);
			}
			// An empty array leaves the header visibility unchanged.
			if (bannerArray != null && bannerArray.length() > 0) {
				String url = "";
				// Only entries whose device is "android" or "all" count. An entry whose area
				// matches DailyLearnApp.areaCode wins at once; otherwise the first "GJ" entry's url is
				// kept as a fallback. adsId, action and target are overwritten by every counted
				// entry, and after the loop they are taken again from the entry whose url was kept.
				int chosen = -1;
				for (int i = 0; i < bannerArray.length(); i++) {
					String area = bannerArray.getJSONObject(i).getString("area");
					String device = bannerArray.getJSONObject(i).getString("device");
					if (device.equals("android") || device.equals("all")) {
						adsId = bannerArray.getJSONObject(i).getString("id");
						action = bannerArray.getJSONObject(i).getString("action");
						// An entry with this action returns from showBanner at once when
						// market_info_name is not the expected market value, so no image is shown
						// and neither listener below is installed.
						if (action != null && action.equals("wdj_2.14.8")) {
							if (!activity.getString(R.string.market_info_name).equals("wandoujia")) {
								return;
							}
						}
						target = bannerArray.getJSONObject(i).getString("target");
						// When areaCode is empty, the first counted "GJ" entry wins and the loop
						// stops.
						if (DailyLearnApp.areaCode=="" && area.equals("GJ")) {
							url = bannerArray.getJSONObject(i).getString("url");
							chosen = i;
							break;
						}
						
						if (area.equals(DailyLearnApp.areaCode)) {
							url = bannerArray.getJSONObject(i).getString("url");
							chosen = i;
							break;
						} else if(area.equals("GJ")) {
							if (url.isEmpty()) {							
								url = bannerArray.getJSONObject(i).getString("url");
								chosen = i;
							} 
						}
						
					}
				}
				// The chosen entry's fields are read again because later counted entries overwrote
				// them. Example: with areaCode "BJ", entry 0 is an "android" "GJ" entry and entry
				// 1 is an "all" "SH" entry. The url comes from entry 0, but the loop left entry
				// 1's id, action and target; this restores entry 0's values.
				if (chosen >= 0) {
					adsId = bannerArray.getJSONObject(chosen).getString("id");
					action = bannerArray.getJSONObject(chosen).getString("action");
					target = bannerArray.getJSONObject(chosen).getString("target");
				}
				// The header is shown only when some entry supplied a non-empty url, and that is
				// also the only case in which a show event is logged.
				if (url != null && !url.equals("")) {
					header.setVisibility(View.VISIBLE);
					DisplayMetrics displayMetrics = new DisplayMetrics();
			    	activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			    	int width = displayMetrics.widthPixels;
			    	// The banner height is one sixth of the screen width, for example 1080 px wide
			    	// gives a 180 px tall banner. It is set before the image load starts.
			    	banner.getLayoutParams().height = width/6;
			    	reqFactory = new DailyLearnApi(activity);
					reqFactory.displayImage(url, banner);
					
					// 广告上报
					Map<String, String> params = new HashMap<String, String>();
					params.put("AdsID", "banner_" + adsId);
					FlurryAgent.logEvent("AdsShow", params);					
				}else{
					header.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			// After a JSON failure the selection is abandoned, but execution continues and both
			// listeners are still installed.
			e.printStackTrace();
		}
		// The click is logged first, and then action picks the behaviour. An action matching none
		// of the branches does nothing beyond the log.
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 点击广告上报
				Map<String, String> params = new HashMap<String, String>();
				params.put("AdsID", "banner_" + adsId);
				FlurryAgent.logEvent("AdsClick", params);					
				
				// A confirm dialog shows the number. Confirming starts a CALL intent with a "tel:"
				// URI built from target, and cancelling only closes the dialog.
				if (action.equals("phone")) {
					final String msg = "拨打  " + target;
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(msg);
					builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + target));
								activity.startActivity(intent);
							}
					})
					.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
					});
					AlertDialog dialog = builder.show();
					// The message view is looked up after show(), once the dialog's content has
					// been created, and its text is centred.
					TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
				} else if (action.equals("url")) {
					Intent intent = new Intent(activity,
							WebBrowserActivity.class);
					intent.putExtra("url", target);
					activity.startActivity(intent);
				} else if (action.equals("course")) {
					// Course and entry parameters are stored under the "ViewCourse" event, and the
					// activity then switches to the course fragment.
					DailyLearnApp.putEventParam("ViewCourse","CourseID",target.trim());
					DailyLearnApp.putEventParam("ViewCourse","Entry","banner_"+adsId);
					
					// There are three cases: create and add the fragment, add an existing one that
					// is not attached, or show one already added. In each case the currently shown
					// fragment is hidden first.
					if(activity.courseFragment==null){
	            		activity.courseFragment = new CourseFragment();
	            		activity.getSupportFragmentManager().beginTransaction().hide(activity.shownFragment).add(R.id.content_frame,activity.courseFragment).commit();	            		
	            	}else{
	            		if(!activity.courseFragment.isAdded()){        			
	            			activity.getSupportFragmentManager().beginTransaction().hide(activity.shownFragment).add(R.id.content_frame,activity.courseFragment).commit();	            			
	            		}else{
	            			activity.getSupportFragmentManager().beginTransaction().hide(activity.shownFragment).show(activity.courseFragment).commit();
	            		}
	            		
	            	}
	            	activity.supportInvalidateOptionsMenu();
	            					
					// The previously selected tab is reset to white in theme mode 0, and to grey
					// otherwise.
					if(activity.themeMode==0){
	        			activity.selectedTab.setBackgroundColor(Color.WHITE);
	        		} else{
	        			activity.selectedTab.setBackgroundColor(Color.parseColor("#656565"));
	        		}
					// setBounds is needed because setCompoundDrawables draws using the drawable's
					// existing bounds.
					activity.selectedDrawable = activity.getResources().getDrawable(R.drawable.drawer_course_press); 
					activity.selectedDrawable.setBounds(0, 0, activity.selectedDrawable.getIntrinsicWidth(), activity.selectedDrawable.getIntrinsicHeight()); 
					activity.courseTab.setCompoundDrawables(activity.selectedDrawable, null, null, null); 
					activity.courseTab.setBackgroundColor(Color.parseColor("#5196FF"));
					activity.courseTab.setTextColor(Color.WHITE);
					// targetFragment, selectedTab and shownFragment are updated so the activity's
					// later tab switches hide the course fragment.
					activity.targetFragment = activity.courseFragment;
					activity.getSupportActionBar().setTitle("课程中心");
					activity.drawerLayout.closeDrawer(activity.leftDrawer);
			    	activity.selectedTab = activity.courseTab;
			    	activity.shownFragment = activity.targetFragment;
			    	
			    	// The course-centre count badge is hidden once the course tab is opened this
			    	// way.
			    	if(activity.findViewById(R.id.drawer_coursecenter_num).getVisibility()==View.VISIBLE){
						activity.findViewById(R.id.drawer_coursecenter_num).setVisibility(View.GONE);
						}
				} else if (action.equals("zhiboke")) {
					DailyLearnApp.logFlurryEvent("LiveView", "Entry", "banner_"+adsId);
					Intent intent = new Intent(activity,
							ZhibokeActivity.class);
					intent.putExtra("zhiboke_id", target);
					activity.startActivity(intent);
				} else if (action.equals("mokao")) {
					Intent intent = new Intent(activity,
							MokaoActivity.class);
					intent.putExtra("paper_id", target);
					activity.startActivity(intent);
				} else if (action.equals("uidurl")) {
					// Only a logged-in user is sent to the page, with "&uid=" and the stored user
					// id appended to target, which assumes target already has a query string. An
					// empty target shows a network-error toast, and a user who is not logged in is
					// sent to the login screen.
					if(DailyLearnApp.storePrefs.getBoolean("isLogin", false)){
						if (target != null && !target.equals("")) {
							Intent intent = new Intent(activity,
									WebPageActivity.class);
							intent.putExtra("url", target+"&uid="+DailyLearnApp.storePrefs.getString("unique_user_id", ""));
							activity.startActivity(intent);
						}else{
							ToastManager.showToast(activity, "网络异常......");
						}
						
					}else{
						Intent intent = new Intent(activity,LoginActivity.class);
						activity.startActivity(intent);
					}
					
				} else if (action.equals("wdj_2.14.8")) {
					// Same as the uidurl branch, except that "?uid=" starts the query on target.
					if(DailyLearnApp.storePrefs.getBoolean("isLogin", false)){
						if (target != null && !target.equals("")) {
							Intent intent = new Intent(activity,
									WebPageActivity.class);
							intent.putExtra("url", target+"?uid="+DailyLearnApp.storePrefs.getString("unique_user_id", ""));
							activity.startActivity(intent);
						}else{
							ToastManager.showToast(activity, "网络异常......");
						}
						
					}else{
						Intent intent = new Intent(activity,LoginActivity.class);
						activity.startActivity(intent);
					}
					
				}
			}
		});
		
		// Closing only hides the header and logs the close; the cache is not changed, so the next
		// showBanner can show the banner again.
		closeAd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				header.setVisibility(View.GONE);
				// 关闭广告上报
				Map<String, String> params = new HashMap<String, String>();
				params.put("AdsID", "banner_" + adsId);
				FlurryAgent.logEvent("AdsClose", params);	
			}
		});		
	}
	
}

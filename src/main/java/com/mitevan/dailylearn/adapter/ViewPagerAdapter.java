/*
 * Turns a JSONArray into ViewPager pages. Entries with an empty "type" become question pages whose
 * QuestionListView is driven by a QuestionSectionAdapter, and "ad" entries aimed at "all" or
 * "android" devices become image ad pages. Ad pages log show and click events to Flurry. On click
 * they dial a number after confirmation, open a URL in WebBrowserActivity, or switch the host
 * MainDrawerActivity to its course fragment by editing that activity's fields directly. Because
 * getItemPosition always answers POSITION_NONE, setItems followed by refresh rebuilds every page.
 */
package com.mitevan.dailylearn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.activity.WebBrowserActivity;
import com.mitevan.dailylearn.customUI.QuestionListView;
import com.mitevan.dailylearn.fragment.CourseFragment;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.flurry.android.FlurryAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerAdapter extends PagerAdapter {
    JSONArray items;
    Context context;
    MainDrawerActivity activity;
    private String itemType = "";
    private String device = "";
    private String adId;
    private String adTarget;
    private String adBehavior;
    private DailyLearnApi imageLoader = null;


    final UMSocialService shareService = UMServiceFactory
            .getUMSocialService("com.umeng.share.coo", RequestType.SOCIAL);

    /**
     * The context must be a MainDrawerActivity: it is cast here, and the course action later
     * drives that activity's fragments and drawer tabs.
     */
    public ViewPagerAdapter(Context context, JSONArray items) {
        this.context = context;
        activity = (MainDrawerActivity) context;
        this.items = items;
        imageLoader = new DailyLearnApi(context);

    }

    /**
     * Inflates the day or night page layout and gives the list the whole entry along with its
     * "name" and "id". If either key is missing, the list gets no adapter, but the page is still
     * added so the pager has a view for this position.
     */
    private Object createQuestionPage(ViewGroup container,int position) {
        View itemView;
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_viewpager, null);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.night_item_viewpager, null);
        }

        QuestionListView questionList = (QuestionListView) itemView.findViewById(R.id.lvQuestion);

        try {
            String name = items.getJSONObject(position).getString("name");

            String id = items.getJSONObject(position).getString("id");

            questionList.setData(items.getJSONObject(position));
            questionList.setName(name);
            questionList.setId(id);
            JSONObject jsonObject = items.getJSONObject(position);
            questionList.setAdapter(new QuestionSectionAdapter(context,jsonObject));
            // Each page gets its own scroll listener, which reports ReadNote reads.
            questionList.setOnScrollListener(new ReadNoteScrollListener());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The view added to the container is also the returned key; isViewFromObject matches it by
        // identity and destroyItem removes it.
        container.addView(itemView);

        return itemView;
    }

    private Object createAdPage(ViewGroup container,int position) {
        View itemView;
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_viewpager_ad, null);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.night_item_viewpager_ad, null);
        }

        ImageView adImage = (ImageView) itemView.findViewById(R.id.ad);
        try {
            // The image request starts before the other reads, and a missing "imgurl" throws
            // before id, target and behavior are read.
            imageLoader.displayImage(items.getJSONObject(position).getString("imgurl"),adImage);
            adId = items.getJSONObject(position).getString("id");
            adTarget = items.getJSONObject(position).getString("target");
            adBehavior = items.getJSONObject(position).getString("behavior");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        container.addView(itemView);

        // Per-page copies, so this page's click handler keeps this entry's values.
        final String adId = this.adId;
        final String adTarget = this.adTarget;
        final String adBehavior = this.adBehavior;

        // Logged each time the page is created, so an ad that the pager destroys and rebuilds is
        // counted as shown again.
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("AdsID", "rectangle_"+adId);
        FlurryAgent.logEvent("AdsShow", articleParams);

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> adParams = new HashMap<>();
                adParams.put("AdsID","rectangle_"+adId);
                FlurryAgent.logEvent("AdsClick", adParams);
                // The behavior string selects the action; any value other than "phone", "url" or
                // "course" logs the click and does nothing else.
                if(adBehavior.equals("phone")) {//拨打电话
                    String message = "拨打 " + adTarget;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer, which is why the confirmation dialog comes first.
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL, Uri
                                            .parse("tel:" + adTarget));
                                    context.startActivity(intent);
                                }
                            });
                    // The empty listener still lets this button dismiss the dialog.
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    // The message view is looked up after show() because the dialog's content
                    // views exist only once it has been shown.
                    AlertDialog dialog = builder.show();
                    TextView textView = (TextView) dialog
                            .findViewById(android.R.id.message);
                    textView.setGravity(Gravity.CENTER);
                } else if(adBehavior.equals("url")) { //打开链接
                    // Hands the target string to WebBrowserActivity under the "url" extra.
                    Intent intent = new Intent(context, WebBrowserActivity.class);
                    intent.putExtra("url",adTarget);
                    context.startActivity(intent);
                } else if(adBehavior.equals("course")) {//跳转课程

                    // Records the course id, trimmed of surrounding whitespace, and the entry
                    // source under "ViewCourse" before switching screens.
                    DailyLearnApp.putEventParam("ViewCourse", "CourseID", adTarget.trim());
                    DailyLearnApp.putEventParam("ViewCourse", "Entry", "rectangle_" + adId);
                    // Covers three cases: no fragment yet, so create and add it; created but not
                    // attached, so add it; already attached, so show it. Each case hides the daily
                    // fragment in the same transaction.
                    if (activity.courseFragment == null) {
                        activity.courseFragment = new CourseFragment();

                        activity.getSupportFragmentManager().beginTransaction()
                                .hide(activity.dailyFragment).
                                add(R.id.content_frame, activity.courseFragment).commit();

                    } else {
                        if (!activity.courseFragment.isAdded()) {
                            activity.getSupportFragmentManager().beginTransaction()
                                    .hide(activity.dailyFragment).
                                    add(R.id.content_frame, activity.courseFragment).commit();
                        } else {
                            activity.getSupportFragmentManager().beginTransaction()
                                    .hide(activity.dailyFragment)
                                    .show(activity.courseFragment).commit();
                        }
                    }

                    // The old selectedTab is recoloured here, before selectedTab is reassigned to
                    // courseTab below; reversing that order would recolour the course tab instead.
                    activity.refreshTabStyle();
                    if (activity.themeMode == 0) {
                        activity.selectedTab.setBackgroundColor(Color.WHITE);
                    } else {
                        activity.selectedTab.setBackgroundColor(Color.parseColor("#656565"));
                    }

                    activity.selectedDrawable = activity.getResources().getDrawable(R.drawable.drawer_course_press);
                    // setCompoundDrawables draws with the drawable's own bounds, so without this
                    // 46×46 box the icon would not appear.
                    activity.selectedDrawable.setBounds(0, 0, 46, 46);
                    activity.courseTab.setCompoundDrawables(activity.selectedDrawable, null, null, null);
                    activity.courseTab.setBackgroundColor(Color.parseColor("#5196FF"));
                    activity.courseTab.setTextColor(Color.WHITE);
                    activity.targetFragment = activity.courseFragment;
                    activity.getSupportActionBar().setTitle("课程中心");
                    activity.drawerLayout.closeDrawer(activity.leftDrawer);
                    // Leaves selectedTab, targetFragment and shownFragment all pointing at the
                    // course screen.
                    activity.selectedTab = activity.courseTab;
                    activity.shownFragment = activity.targetFragment;

                    // Hides the course-center badge once the course screen has been opened.
                    if (activity.findViewById(R.id.drawer_coursecenter_num).getVisibility() == View.VISIBLE) {
                        activity.findViewById(R.id.drawer_coursecenter_num).setVisibility(View.GONE);
                    }
                }
            }
        });

        return itemView;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    /**
     * Reads the entry's "type" and optional "device" into fields, which then decide which page
     * builder runs: an empty type builds a question page, and "ad" builds an ad page only for
     * device "all" or "android".
     */
    @Override
    public Object instantiateItem(ViewGroup container,int position) {
        Object objType = null;

        try {
            itemType = items.getJSONObject(position).getString("type");

            if (items.getJSONObject(position).has("device")) {
                device = items.getJSONObject(position).getString("device");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (itemType == null|| itemType.isEmpty()) {
            objType = createQuestionPage(container,position);


        } else {
            if(itemType.equals("ad")){
                if (device.equals("all") || device.equals("android")) {
                    objType = createAdPage(container, position);
                }
            }
        }
        return objType;
    }

    /**
     * Expects the object returned by instantiateItem to be the page view itself.
     */
    @Override
    public void destroyItem(ViewGroup container,int position,Object object) {
        container.removeView((View)object);
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    /** Rebuilds every page from the current items. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * POSITION_NONE tells the ViewPager that no existing page keeps its place, so
     * notifyDataSetChanged destroys and re-instantiates all of them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view,Object object) {
        return view == object;
    }

    /**
     * Reports a ReadNote event when a question list's scroll state changes. It logs only while
     * isFirstLaunch is false, and logging sets it to true.
     */
    public class ReadNoteScrollListener implements AbsListView.OnScrollListener {

        public ReadNoteScrollListener() {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            try {
                Map<String, String> articleParams = new HashMap<>();
                // Copies the shared "ReadNote" parameters so the local map can be changed before
                // logging. If none are stored, putAll throws, and the catch below ignores this
                // scroll.
                articleParams.putAll((Map) DailyLearnApp.eventParams.get("ReadNote"));
                String paramId = null;

                if (articleParams != null && articleParams.containsKey("NoteID")) {
                    paramId = articleParams.get("NoteID");
                }

                String id;
                // Takes the note id from the entry at index launchCount when that count is
                // non-zero, and otherwise from the first entry.
                if (articleParams != null && DailyLearnApp.launchCount != 0) {
                    id = items.getJSONObject(DailyLearnApp.launchCount).getString("id");
                } else {
                    id = items.getJSONObject(0).getString("id");
                }

                // Logs only when this id differs from the last recorded NoteID, then stores the id
                // in the shared params and starts a timed Flurry event, as the third argument true
                // requests.
                if (!DailyLearnApp.isFirstLaunch && ((paramId == null) || !paramId.equals(id))) {
                    articleParams.put("NoteID", id);
                    DailyLearnApp.putEventParam("ReadNote", "NoteID", id);
                    FlurryAgent.logEvent("ReadNote", articleParams, true);
                    DailyLearnApp.isFirstLaunch = true;
                }

            } catch (Exception e) {

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

}

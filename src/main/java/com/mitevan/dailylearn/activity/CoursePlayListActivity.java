/*
 * Shows one course's title, description and list of videos, fetched by the course id in the
 * launching intent, and opens a video player when a row is tapped. onCreate picks the day or night
 * layout from the stored "selMode" preference, binds the views and sends one loadVideoList
 * request. The reply comes back through requestCompleted with action "videoList", which stores the
 * JSON in courseData, sizes the list and fills it. The click listener then reads the tapped entry
 * back out of courseData, and the lifecycle hooks report page starts and pauses to several
 * analytics services.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.VideoListAdapter;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.player.ApCCVideoPlayer;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursePlayListActivity extends android.support.v7.app.ActionBarActivity implements
    ResponseListener {
  // APIs
  private DailyLearnApi requester = null;

  // Views
  private ListView videoList;
  private FrameLayout pbLayout;
  private TextView titleView;
  private TextView descriptionView;
  private LinearLayout sectionLayout;
  private VideoListAdapter videoAdapter;
  /**
   * Static, so every instance of this activity shares it; each new "videoList" reply replaces it,
   * and the click listener reads whichever reply came last.
   */
  private static JSONObject courseData;

  @Override
  public void onBackPressed() {
    this.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Mode 0, which is also the default when the key is absent, selects the day layout and
    // action-bar background; any other value selects the night variants.
    if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
      setContentView(R.layout.course_playlist);
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
    } else {
      setContentView(R.layout.night_course_playlist);
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
    }
    NightMode.setTitleColor(this);
    getSupportActionBar().setTitle("课程详情");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    pbLayout = (FrameLayout) findViewById(R.id.pbLayout);
    videoList = (ListView) findViewById(R.id.videoList);
    titleView = (TextView) findViewById(R.id.title);
    descriptionView = (TextView) findViewById(R.id.description);
    sectionLayout = (LinearLayout) findViewById(R.id.section_2);
    videoList.setOnItemClickListener(new VideoItemClickListener());
    requester = new DailyLearnApi(this, this);
    // The "id" extra must be present; the user id falls back to an empty string when none is
    // stored.
    requester.loadVideoList(getIntent().getExtras().getString("id"), DailyLearnApp.storePrefs.getString("unique_user_id", ""));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      this.finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    TCAgent.onPause(this);
    StatService.onPause(this);
    MobclickAgent.onPageEnd("CoursePlayListActivity");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    TCAgent.onResume(this);
    StatService.onResume(this);
    MobclickAgent.onPageStart("CoursePlayListActivity");
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  @Override
  public void requestCompleted(JSONObject jsonObject, String action) {
    try {
      if (jsonObject != null) {
        if (action.equals("videoList")) {
          courseData = jsonObject;
          if (courseData != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            titleView.setText(courseData.getString("title"));
            descriptionView.setText(courseData.getString("description"));
            JSONArray array = courseData.getJSONArray("video-list");
            if (array != null && array.length() > 0) {
              // Heights are raw pixels computed from the row count, with a per-density row height
              // and padding; for example 4 videos at density 2.0 give 4 * 100 + 120 = 520.
              if (metrics.density >= 3.0) {
                videoList.getLayoutParams().height = array.length() * 150 + 170;
                sectionLayout.getLayoutParams().height = array.length() * 150 + 170;
              } else if (metrics.density >= 2.0) {
                videoList.getLayoutParams().height = array.length() * 100 + 120;
                sectionLayout.getLayoutParams().height = array.length() * 100 + 120;
              } else {
                videoList.getLayoutParams().height = array.length() * 75 + 90;
                sectionLayout.getLayoutParams().height = array.length() * 75 + 90;
              }
            }
            // The adapter is built even for an empty array, in which case the heights keep their
            // layout values.
            videoAdapter = new VideoListAdapter(this, array);
            videoList.setAdapter(videoAdapter);
            ((ScrollView) findViewById(R.id.main)).smoothScrollTo(0, 20);
            pbLayout.setVisibility(View.GONE);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void requestEndedWithError(VolleyError error) {
    // On a network error only the overlay is hidden; title, description and list stay empty.
    pbLayout.setVisibility(View.GONE);
  }

  @Override
  public void requestCompleted(JSONArray jsonArray, String action) {}

  private class VideoItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      try {
        // Records the course id and the tapped video's title as "Study" event parameters before
        // the player starts.
        DailyLearnApp.putEventParam("Study", "CourseID", courseData.getString("id"));
        DailyLearnApp.putEventParam("Study", "VideoID", courseData.getJSONArray("video-list").getJSONObject(position).getString("title"));
        Intent i = new Intent(CoursePlayListActivity.this, ApCCVideoPlayer.class);
        // The player receives only the video's "vid"; if any key is missing the exception is
        // logged and no player is launched.
        i.putExtra("vid", courseData.getJSONArray("video-list").getJSONObject(position).getString("vid"));
        startActivity(i);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }}
}

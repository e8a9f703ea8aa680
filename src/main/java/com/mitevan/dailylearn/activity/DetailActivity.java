/*
 * Displays a single note with its date header and question sections, taken either from a JSON
 * string in the intent or, when a "url" extra is present, from the first element of a "noteDetail"
 * reply. showDetail parses the note, keeps its id, name and date, fills the header and hands the
 * data to the custom QuestionListView. Scrolling the list starts a timed Flurry "ReadNote" event
 * once per note, guarded by the shared flag DailyLearnApp.isFirstLaunch. onPause ends that event,
 * resets its parameters and sends the elapsed reading time to DailyPlan.update. onActivityResult
 * passes single sign-on results to the Umeng share service.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.QuestionSectionAdapter;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.customUI.QuestionListView;
import com.mitevan.dailylearn.model.DailyPlan;
import com.mitevan.dailylearn.model.NightMode;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends android.support.v7.app.ActionBarActivity implements
    ResponseListener {
  private TextView nameView;
  private TextView yearView;
  private TextView monthView;
  private TextView dayView;
  private TextView learnedView;
  private DailyLearnApi requester = null;
  private String id;
  private String name;
  private String date;
  private String url;
  /**
   * Set only when the intent marks the note as part of a plan; otherwise it keeps its default of
   * 0.
   */
  private long startTime;
  /**
   * onActivityResult looks up SSO handlers on this share service.
   */
  final UMSocialService shareService = UMServiceFactory.getUMSocialService(
      "com.umeng.share.coo", RequestType.SOCIAL);

  /**
   * Expects a JSON object with "id", "name" and "date"; bad JSON or a missing key stops setup at
   * that point and leaves the list unfilled.
   */
  private void showDetail(String dictionary) {
    try {
      JSONObject detailData = new JSONObject(dictionary);
      id = detailData.getString("id");
      name = detailData.getString("name");
      date = detailData.getString("date");
      getSupportActionBar().setTitle(name);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      QuestionListView questionView = (QuestionListView) findViewById(R.id.lvQuestion);
      // With a "user_answer" extra the list gets the answer and the learned label is shown and
      // linked to it; learnedView must already be bound by initLearnedView.
      if (this.getIntent().getExtras().containsKey("user_answer")) {
        questionView.setUserAnswer(this.getIntent().getExtras()
            .getString("user_answer"));
        learnedView.setVisibility(View.VISIBLE);
        questionView.setLearnedView(learnedView);
      } else {
        learnedView.setVisibility(View.GONE);
      }
      nameView = (TextView) questionView.findViewById(R.id.tvName);
      yearView = (TextView) questionView.findViewById(R.id.tvYear);
      monthView = (TextView) questionView.findViewById(R.id.tvMonth);
      dayView = (TextView) questionView.findViewById(R.id.tvDay);
      // The date is cut by position, so it must follow yyyy-MM-dd: characters 0-4 are the year,
      // 5-7 the month and 8-10 the day; a shorter string throws StringIndexOutOfBoundsException.
      String year = date.substring(0, 4);
      String month = date.substring(5, 7);
      String day = date.substring(8, 10);
      yearView.setText(year);
      monthView.setText(month + "月");
      dayView.setText(day);
      nameView.setText(name);
      if (this.getIntent().getExtras().getBoolean("isPlan", false)) {
        startTime = System.currentTimeMillis();
      }
      questionView.setId(id);
      questionView.setName(name);
      questionView.setData(detailData);
      questionView.initView();
      questionView.setAdapter(new QuestionSectionAdapter(this, detailData));
      // This listener is what starts the ReadNote timing for the note.
      questionView.setOnScrollListener(new ReadNoteScrollListener());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void initLearnedView() {
    learnedView = (TextView) findViewById(R.id.tv_learned);
  }

  /**
   * 将SSO授权结果转交给友盟分享服务
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(
        requestCode);
    if (ssoHandler != null) {
      ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both branches load the same layout; only the action-bar background depends on the mode.
    if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
      setContentView(R.layout.activity_detail);
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
    } else {
      setContentView(R.layout.activity_detail);
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
    }

    // Must run before showDetail, which shows or hides learnedView.
    initLearnedView();
    NightMode.setTitleColor(this);
    requester = new DailyLearnApi(this, this);
    // Without a "url" extra the note comes at once from the "dictionary" extra; otherwise the
    // title stays blank until requestCompleted receives the reply.
    url = this.getIntent().getExtras().getString("url");
    if (url == null) {
      showDetail(getIntent().getExtras().getString("dictionary"));
    } else {
      getSupportActionBar().setTitle("");
      requester.loadNoteDetail(url);
    }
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
    // The flag is true here only after the scroll listener has started a ReadNote event; ending it
    // clears the flag and empties NoteID, so the next note starts a fresh event.
    if (DailyLearnApp.isFirstLaunch) {
      Map<String, String> tmpMap = new HashMap<String, String>();
      // Copies the shared ReadNote parameters so the ended event carries their current values.
      tmpMap.putAll((Map) DailyLearnApp.eventParams.get("ReadNote"));
      if (tmpMap != null)
        FlurryAgent.endTimedEvent("ReadNote", tmpMap);
      DailyLearnApp.isFirstLaunch = false;
      DailyLearnApp.putEventParam("ReadNote", "Share", "Skip");
      DailyLearnApp.putEventParam("ReadNote", "NoteID", "");
    }
    // Runs on every pause, sending the note id and the time since startTime.
    long stopTime = System.currentTimeMillis();
    long readTime = stopTime - startTime;
    DailyPlan.update(this, id, readTime, requester);
  }

  @Override
  protected void onResume() {
    super.onResume();
    TCAgent.onResume(this);
    StatService.onResume(this);
    MobclickAgent.onPageStart("DetailActivity");
    MobclickAgent.onResume(this);
  }

  /**
   * 开启Flurry会话
   */
  @Override
  protected void onStart() {
    super.onStart();
    // Keeps the Flurry session open for 60 seconds after the activity stops, so a quick return
    // continues the same session.
    FlurryAgent.setContinueSessionMillis(1000 * 60);
    FlurryAgent.onStartSession(this, getString(R.string.flurry_apikey));
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  @Override
  public void requestCompleted(JSONArray jsonArray, String action) {
    try {
      // Only a non-empty array tagged "noteDetail" is shown; its first element is serialised back
      // to a string for showDetail.
      if (jsonArray.length() != 0) {
        if (action.equals("noteDetail")) {
          showDetail(jsonArray.getJSONObject(0).toString());
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public void requestCompleted(JSONObject jsonObject, String action) {
  }

  @Override
  public void requestEndedWithError(VolleyError error) {
  }

  public class ReadNoteScrollListener implements AbsListView.OnScrollListener {
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
        int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      try {
        Map<String, String> tmpMap = new HashMap<String, String>();
        // Any exception, including a missing ReadNote map, is swallowed, so scrolling is never
        // interrupted.
        tmpMap.putAll((Map) DailyLearnApp.eventParams.get("ReadNote"));
        String nid = null;
        if (tmpMap != null && tmpMap.containsKey("NoteID"))
          nid = tmpMap.get("NoteID");
        if (!DailyLearnApp.isFirstLaunch && (nid == null || !nid.equals(id))) {
          tmpMap.put("NoteID", id);
          DailyLearnApp.putEventParam("ReadNote", "NoteID", id);
          // The third argument makes it a timed event, which endTimedEvent in onPause closes.
          FlurryAgent.logEvent("ReadNote", tmpMap, true);
          DailyLearnApp.isFirstLaunch = true;
        }
      } catch (Exception e) {
        // Do Nothing
      }
    }
  }
}

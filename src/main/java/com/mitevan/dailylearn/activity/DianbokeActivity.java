/*
 * Shows a video lesson chosen by the "nid" extra and the short test that follows it, tracking
 * progress in the userPrefs preferences. onResume loads the lesson once via loadDianboke. The
 * reply fills the duration, description and thumbnail, wires the video button, then calls
 * updateTestButton and loadTestIfWatched. Tapping the video sets a "dbk"+nid flag; while that flag
 * is set and the test is unfinished, the "xiaoceyan" questions are requested and the test button
 * opens MeasureActivity for a result. Result code 14 marks the test finished, after which the
 * button opens MeasureAnalysisActivity, and from onCreate on finishFlag holds the text "true" or
 * "false".
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.NightMode;
import com.mitevan.dailylearn.player.ApCCVideoPlayer;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianbokeActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {
  private DailyLearnApi api = null;
  int selMode;
  String nid;
  String finishFlag;
  JSONObject dianbokeData;
  JSONObject xiaoceyanData;
  String tags;
  String duration;
  String img;
  String description;
  String date;
  LinearLayout allLayout;
  ImageButton videoButton;
  ImageButton testButton;
  ImageView videoImage;
  TextView videoTime;
  TextView videoDescription;

  /**
   * Requests the test only while it is unfinished and the video has been opened at least once; the
   * "dbk"+nid flag defaults to false when absent.
   */
  private void loadTestIfWatched() {
    if (finishFlag.equals("false") && DailyLearnApp.userPrefs.getBoolean("dbk" + nid, false)) {
      api = new DailyLearnApi(this, this);
      api.loadXiaoceyan(tags);
    }
  }

  /**
   * A finished test gets its own image and opens the analysis screen, with an address built from
   * nid, user id, date and category "dbk". Otherwise only the image changes to show whether the
   * video was watched, and the click handler comes from the xiaoceyan reply.
   */
  private void updateTestButton() {
    if (finishFlag.equals("true")) {
      testButton.setBackgroundResource(R.drawable.dianboke_test_finish);
      testButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent();
          i.setClass(DianbokeActivity.this, MeasureAnalysisActivity.class);
          i.putExtra("nid", nid);
          i.putExtra("url", "http://courses.example/api/?union=true&type=test&nid="
              + nid + "&uid="
              + DailyLearnApp.storePrefs.getString("unique_user_id", "")
              + "&date=" + date + "&cat=dbk");
          DianbokeActivity.this.startActivity(i);
        }
      });
    } else {
      if (DailyLearnApp.userPrefs.getBoolean("dbk" + nid, false)) {
        testButton.setBackgroundResource(R.drawable.dianboke_video_finish);
      } else {
        testButton.setBackgroundResource(R.drawable.dianboke_video_unfinish);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 14 matches the test started from the xiaoceyan handler, and only result code 14
    // counts as finishing it.
    if (requestCode == 14 && resultCode == 14) {
      finishFlag = "true";
      updateTestButton();
      // Both flags are written only when a preference named exactly nid already exists; otherwise
      // only the in-memory finishFlag changes.
      if (DailyLearnApp.userPrefs.contains(nid)) {
        SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
        editor.putBoolean("dbk" + nid, true);
        editor.putBoolean(nid, true);
        editor.commit();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
    // Both modes use the same layout; only the action-bar background differs.
    if (selMode == 0) {
      setContentView(R.layout.activity_dianboke);
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
    } else {
      setContentView(R.layout.activity_dianboke);
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
    }
    NightMode.setTitleColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
    nid = getIntent().getExtras().getString("nid");
    finishFlag = getIntent().getExtras().getString("finish");
    date = getIntent().getExtras().getString("date");
    if (finishFlag == null) {
      finishFlag = "false";
    }
    videoButton = (ImageButton) findViewById(R.id.dianboke_video_button);
    testButton = (ImageButton) findViewById(R.id.dianboke_test);
    videoImage = (ImageView) findViewById(R.id.dianboke_video);
    videoTime = (TextView) findViewById(R.id.dianboke_video_time);
    videoDescription = (TextView) findViewById(R.id.dianboke_video_description);
    allLayout = (LinearLayout) findViewById(R.id.dianboke_all);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      DianbokeActivity.this.finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("DianbokeActivity");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The first resume loads the lesson; later ones, such as after returning from the player,
    // refresh the test button and may request the test now that the watched flag can be set.
    if (dianbokeData == null) {
      api = new DailyLearnApi(this, this);
      api.loadDianboke(nid);
    } else {
      updateTestButton();
      loadTestIfWatched();
    }
    MobclickAgent.onPageStart("DianbokeActivity");
    MobclickAgent.onResume(this);
  }

  @Override
  public void requestCompleted(JSONArray jsonArray, String action) {
  }

  @Override
  public void requestCompleted(JSONObject jsonObject, String action) {
    // Both replies share this handler and are told apart by action; an empty object is ignored,
    // and a missing key aborts the rest of that branch.
    if (jsonObject.length() != 0) {
      try {
        if (action.equals("dianboke")) {
          dianbokeData = jsonObject;
          tags = dianbokeData.getString("tags");
          duration = dianbokeData.getString("duration");
          img = dianbokeData.getString("img");
          description = dianbokeData.getString("description");
          videoTime.setText(duration);
          videoDescription.setText(description);
          // The thumbnail is fetched only when the image address is non-empty.
          if (img != null && !img.equals("")) {
            DailyLearnApi toInitImage = new DailyLearnApi(getBaseContext());
            toInitImage.displayImage(img, videoImage);
          }
          videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The watched flag is written before the player opens, so a tap alone counts as
              // watching.
              if (!DailyLearnApp.userPrefs.getBoolean("dbk" + nid, false)) {
                SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
                editor.putBoolean("dbk" + nid, true);
                editor.commit();
              }
              Intent i = new Intent(DianbokeActivity.this, ApCCVideoPlayer.class);
              try {
                i.putExtra("vid", dianbokeData.getString("vid"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              DianbokeActivity.this.startActivity(i);
            }
          });
          updateTestButton();
          loadTestIfWatched();
          // The content stays hidden until the lesson data has been applied.
          allLayout.setVisibility(View.VISIBLE);
        }
        if (action.equals("xiaoceyan")) {
          xiaoceyanData = jsonObject;
          // Only a reply with "questions" makes the test button launch the test.
          if (xiaoceyanData.has("questions")) {
            testButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(DianbokeActivity.this, MeasureActivity.class);
                i.putExtra("nid", nid);
                i.putExtra("action", "dbk");
                i.putExtra("date", date);
                i.putExtra("data", xiaoceyanData.toString());
                i.putExtra("duration", duration);
                i.putExtra("url", "http://courses.example/api/?type=test&q=" + tags);
                // Started for a result with request code 14, which onActivityResult checks.
                DianbokeActivity.this.startActivityForResult(i, 14);
              }
            });
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void requestEndedWithError(VolleyError error) {
  }
}

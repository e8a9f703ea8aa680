/*
 * Plays one video full screen through CCVideoView, with a subtitle line drawn over it. onCreate
 * builds the views and a main-thread Handler, then starts a background download of an SRT file
 * whose text comes back as message 1 and is parsed into SubtitleLine entries. onStart sets the
 * video source, starts playback and runs an 800 ms timer. Each tick posts message 0 to refresh the
 * subtitle text, and the first tick after the position passes zero also posts message 2 to hide
 * the progress layout. onStop cancels the timer, and a failed download posts -1, which the handler
 * has no branch for.
 */
package com.mitevan.dailylearn.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.quasator.player.CCVideoView;
import com.flurry.android.FlurryAgent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.mitevan.lib_basic.volley.ServerSetting;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
@NBSInstrumented
public class ApCCVideoPlayer extends Activity{
    
    private CCVideoView videoView;
    protected FrameLayout progressLayout;

    private String ccVideoKey = "YOUR_CC_USER_ID";
    private String videoId = "";
    private Timer positionTimer;
    private Handler handler;
    private TextView subtitleView;

    private List<SubtitleLine> subtitles = new ArrayList<SubtitleLine>();
    /**
     * Static, so it is shared by every instance of this activity; onPause resets it so the next
     * timer can post message 2 again.
     */
    private static boolean firstFrameShown = false;
    
    /**
     * Linear scan returning the first cue whose inclusive start-to-end window holds the position
     * in milliseconds; with no match, or before any cues are parsed, it returns an empty string,
     * which clears the view.
     */
    private String findSubtitle(long position) {
        for (SubtitleLine subtitle : subtitles) {
            if (subtitle.getStartTime() <= position
                    && position <= subtitle.getEndTime()) {
                return subtitle.getText();
            }
        }
        return "";
    }
    
    private void parseSubtitles(String content) {
        // Each cue must use CRLF line breaks and end with a blank line; the text group cannot span
        // a newline, so a cue with more than one text line does not match and is skipped.
        Pattern pattern = Pattern
                .compile("\\d+\\r\\n(\\d{2}:\\d{2}:\\d{2},\\d{3}) --> (\\d{2}:\\d{2}:\\d{2},\\d{3})\\r\\n(.*?)\\r\\n\\r\\n");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            SubtitleLine subtitle = new SubtitleLine();
            subtitle.setStartTime(parseTimestamp(matcher.group(1)));
            subtitle.setEndTime(parseTimestamp(matcher.group(2)));
            subtitle.setText(matcher.group(3));
            
            // Cues are only appended, never cleared; this runs on the main thread through the
            // handler, the same thread findSubtitle reads them on.
            subtitles.add(subtitle);
        }
    }
    
    private int parseTimestamp(String timestamp) {
        
        // Takes HH:MM:SS,mmm and returns milliseconds; for example 01:02:03,456 gives 456 + 3000 +
        // 120000 + 3600000 = 3723456.
        String[] mainAndMillis = timestamp.split(",");
        int millisils = Integer.parseInt(mainAndMillis[1]);
        int milliseconds = millisils;

        String[] hoursMinutesAndSeconds = mainAndMillis[0].split(":");
        int hours = Integer.parseInt(hoursMinutesAndSeconds[0]);
        int minutes = Integer.parseInt(hoursMinutesAndSeconds[1]);
        int seconds = Integer.parseInt(hoursMinutesAndSeconds[2]);
        
        milliseconds += 1000 * seconds;
        milliseconds += 60000 * minutes;
        milliseconds += 3600000 * hours;
        
        return milliseconds;
    }
    
    private void loadSubtitles() {
        // The request runs on its own thread because network calls may not run on the main thread;
        // the result reaches the UI only through handler, which onCreate creates before calling
        // this.
        Thread getSubtitles = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    // The connection timeout is 5000 ms; the body is decoded as GBK, and any
                    // exception, a timeout included, posts -1 instead of text.
                    httpclient.getParams().setParameter("http.connection.timeout", 5000);
                    HttpGet httpget = new HttpGet(ServerSetting.apply("http://media.ccvms.info/zimu/bj.gbk.srt"));
                    response = NBSInstrumentation.execute(httpclient, httpget);
                    String responseText = EntityUtils.toString(response.getEntity(), "gbk");
                    
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = responseText;
                    handler.sendMessage(msg);
                }
                catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
                finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }

        });
        getSubtitles.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override 
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ccvideoview);
        progressLayout = (FrameLayout)findViewById(R.id.pbLayout);
        videoView = (CCVideoView) findViewById(R.id.videoview);
        subtitleView = (TextView)findViewById(R.id.subtitle);

        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();

        // The launching intent must carry extras holding "vid"; that id is handed to the video
        // view in onStart.
        videoId = getIntent().getExtras().getString("vid");
        
        // Created on the main thread, so handleMessage may touch views; the download thread and
        // the timer post here rather than touching views themselves.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {
                    parseSubtitles((String)msg.obj);
                }
                else if (msg.what == 0){
                    subtitleView.setText(findSubtitle(videoView.getCurrentPosition()));
                }
                else if (msg.what == 2) {
                    progressLayout.setVisibility(View.GONE);
                }

            }
        };
        
        loadSubtitles();
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        firstFrameShown = false;
        TCAgent.onPause(ApCCVideoPlayer.this);
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
        // Runs on every onStart, so returning to a stopped activity sets the source and calls
        // start again.
        videoView.setVideoCCUri(ccVideoKey, videoId);
        videoView.start();
        
        positionTimer = new Timer();
        // The task runs on the timer's own thread, so it only posts messages; subtitles therefore
        // change at most every 800 ms, starting at once.
        positionTimer.scheduleAtFixedRate(new TimerTask() { 
            @Override
            public void run() {
                if (!firstFrameShown && videoView.getCurrentPosition() > 0) {
                    firstFrameShown = true;
                    handler.sendEmptyMessage(2);
                }
                handler.sendEmptyMessage(0);
            }
        }, 0, 800);
        /**
         * Flurry Begin
         */
        FlurryAgent.setContinueSessionMillis(60000);
        // The session opened here and the timed "Study" event are both ended in onStop; the event
        // parameters are copied from the app-wide map, and any exception while doing so is
        // swallowed so playback goes on.
        FlurryAgent.onStartSession(ApCCVideoPlayer.this, getString(R.string.flurry_apikey));
        try {
            if (DailyLearnApp.eventParams.get("Study") != null){
                Map<String, String> params = new HashMap<String, String>();
                params.putAll(DailyLearnApp.eventParams.get("Study"));
                FlurryAgent.logEvent("Study", params, true);
            }
        } catch (Exception e){

        }
        /**
         * Flurry End
         */
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
        // The timer is recreated in every onStart, so it is cancelled here to stop ticks while
        // stopped.
        positionTimer.cancel();
        FlurryAgent.onEndSession(ApCCVideoPlayer.this);
        FlurryAgent.endTimedEvent("Study");
    }
}

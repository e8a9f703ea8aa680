/*
 * Drives a ViewPager of interview questions built from a JSON array, where each page is one
 * question with its recording and answer controls. On a page the user has not answered, the user
 * records audio through AudioPlayer while a Timer counts down through the Handler; the recording
 * is then zipped and sent by UploadTask, and onUploadFinished posts the answer's metadata. On an
 * answered page it lists the best answer, the user's own answer, other users' answers and the
 * standard answer, and downloads zipped audio into per-question folders under files/interview
 * before playing it. The fields qid, interview, interviewDir, userDir and amrPath are shared by
 * all pages; instantiateItem and loadInterview (called from setPrimaryItem) rewrite them, so click
 * handlers that read fields act on the page set last. Every path built from server ids passes
 * isWithin first.
 */
package com.mitevan.dailylearn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.InterviewAnswerActivity;
import com.mitevan.dailylearn.db.InterviewPraiseStore;
import com.mitevan.dailylearn.fragment.InterviewFragment;
import com.mitevan.dailylearn.model.FileMange;
import com.mitevan.dailylearn.model.ImageManage;
import com.mitevan.dailylearn.model.interview.AnswersItemModel;
import com.mitevan.dailylearn.model.interview.BestAnswerModel;
import com.mitevan.dailylearn.model.interview.InterviewDetailModel;
import com.mitevan.dailylearn.model.interview.InterviewModel;
import com.mitevan.dailylearn.model.interview.MyAnswerModel;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.DownloadTask;
import com.mitevan.dailylearn.util.AudioPlayer;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.dailylearn.util.UploadTask;
import com.mitevan.dailylearn.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 面试题目的分页适配器：录音、提交答案、播放答案
 */
public class InterviewPagerAdapter extends PagerAdapter implements UploadTask.UploadListener {

    /**
     * One instance serves every page for both recording (recordPath then setRecording) and
     * playback (playPath then setPlaying), so whichever handler sets a path last decides what it
     * records or plays.
     */
    public AudioPlayer recorder; //音频录制与播放

    private Context context;
    /**
     * qid, interviewDir, userDir and amrPath are shared by all pages and take the form
     * files/interview/<qid>/<user id>/<qid>.amr; instantiateItem, loadInterview and startRecording
     * rewrite them, so they always describe the page bound or made primary most recently.
     */
    private String qid; //面试题目id唯一值
    private String userDir; //私有目录
    private String interviewDir; //题目目录
    private String amrPath;

    /**
     * A single Timer serves all pages: each start cancels the previous one, and stopping sets the
     * field to null.
     */
    public Timer timer;
    /**
     * Assigned from inside the TimerTask so that message 1 in the Handler knows which page's
     * countdown text to update.
     */
    private TextView countdownView;
    // 录音时间倒计时
    private int recordSeconds = 0;
    // 计时停止录音按钮
    private LinearLayout recordFinishLayout;

    /**
     * Must be non-null, because getCount calls length() on it directly.
     */
    private JSONArray answersJson;

    /**
     * These four views point into the page inflated last; bindAnsweredView writes durations and
     * colours into them, so it has to run while the page they belong to is the one being bound.
     */
    private TextView voiceTimeView;
    private TextView textAnswerTime;
    private TextView bestAnswerTime;
    private TextView yourAnswerTime;

    private com.google.gson.Gson gson;
    private InterviewDetailModel interview;
    private BestAnswerModel bestAnswer;
    private MyAnswerModel myAnswer;
    private List<AnswersItemModel> answers;

    // 当前显示的答案
    private List<AnswersItemModel> sortedAnswers;

    /**
     * Holds only the last loaded animation; each start loads two in turn, one for the circle image
     * and one for the background image.
     */
    private Animation animation; // 录音时动画
    /**
     * Shown non-cancelable while uploading, and dismissed in onUploadFinished.
     */
    private AlertDialog uploadDialog; // 音频上传进度条
    /**
     * zipPath and fileMd5 are set by the submit confirmation and read later in onUploadFinished,
     * so a second submit before the first finishes replaces both.
     */
    private String zipPath;
    private String fileMd5;
    private UploadTask uploadTask;

    // 最近创建的页面视图
    private View itemView;

    /**
     * Only the most recent download task is kept; starting another replaces the reference without
     * cancelling the older one.
     */
    private DownloadTask downloadTask;

    // 防止页面viewpager滑动导致重复下载即重复加载
    private SparseBooleanArray loadedPositions;

    // 提交答案后的回调
    private InterviewFragment resultListener;

    /**
     * The listener is handed to DailyLearnApi after a successful upload, so that the fragment
     * receives the submit result.
     */
    public InterviewPagerAdapter(Context context, JSONArray answersJson, InterviewFragment listener) {

        this.context = context;
        this.answersJson = answersJson;
        this.resultListener = listener;

        recorder = new AudioPlayer(context);
        gson = new com.google.gson.Gson();
        loadedPositions = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        // One page per element of the JSON array, including elements that turn out empty, which
        // show a blank page.
        return answersJson.length();
    }

    @Override
    public int getItemPosition(Object object) {
        // The default PagerAdapter behaviour reports POSITION_UNCHANGED, so notifyDataSetChanged
        // does not recreate pages that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without a parent, so the root layout params from the XML are not applied before
        // addView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_interview, null);

        // 标准答案（语音、文字）
        LinearLayout audioLayout = (LinearLayout) view.findViewById(R.id.interview_rightanswer_voice);
        LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.interview_rightanswer_text);

        // 面试题目、发布时间、答案等
        TextView releaseDate = (TextView) view.findViewById(R.id.interview_releasedate);
        TextView tvInterviewSubject = (TextView) view.findViewById(R.id.interview_subject);
        voiceTimeView = (TextView) view.findViewById(R.id.interview_rightanswer_voice_time);
        textAnswerTime = (TextView) view.findViewById(R.id.interview_rightanswer_text_time);
        bestAnswerTime = (TextView) view.findViewById(R.id.interview_bestanswer_tv);
        yourAnswerTime = (TextView) view.findViewById(R.id.interview_youranswer_tv);

        // 录音界面
        LinearLayout recordLayout = (LinearLayout) view.findViewById(R.id.interview_record);
        LinearLayout recordAndSubmit = (LinearLayout) view.findViewById(R.id.interview_rerecordandsubmit);
        LinearLayout rerecordLayout = (LinearLayout) view.findViewById(R.id.interview_rerecord);
        LinearLayout submitLayout = (LinearLayout) view.findViewById(R.id.interview_submit);
        LinearLayout cancleLayout = (LinearLayout) view.findViewById(R.id.interview_record_cancle_ll);
        LinearLayout finishLayout = (LinearLayout) view.findViewById(R.id.interview_record_finish_ll);
        RelativeLayout recordingLayout = (RelativeLayout) view.findViewById(R.id.interview_recording);

        // 录音状态控件
        TextView recordtext = (TextView) view.findViewById(R.id.interview_record_tv);
        TextView countDownView = (TextView) view.findViewById(R.id.interview_record_countdown);
        ImageView imageView = (ImageView) view.findViewById(R.id.interview_voicecircle);
        ImageView imageView1 = (ImageView) view.findViewById(R.id.interview_voicebg);
        ImageView recordLogo = (ImageView) view.findViewById(R.id.interview_record_logo_iv);

        // The view is added before the empty-data checks, so even a blank page is attached and can
        // later be removed by destroyItem.
        container.addView(view);

        // Saved so that bindAnsweredView, which takes no view argument, can look up this page's
        // controls.
        itemView = view;

        // 数据为空
        if (answersJson == null || answersJson.length() == 0) {
            // Message 3 shows the network-error toast; the page stays blank.
            handler.sendEmptyMessage(3);
            return view;
        }

        JSONObject answerJson = answersJson.optJSONObject(position);

        if (answerJson == null || answerJson.length() == 0) {
            handler.sendEmptyMessage(3);
            return view;
        }

        // The whole page entry is parsed into an InterviewModel, whose nested interview, my
        // answer, best answer and answer list are cached in fields shared with the click handlers.
        String json = answersJson.optJSONObject(position).toString();
        InterviewModel entire = gson.fromJson(json, InterviewModel.class);
        interview = entire.getInterview();
        myAnswer = entire.getMyanswer();
        bestAnswer = entire.getBestAnswer();
        answers = entire.getAnswers();

        // Here qid comes from the nested interview object, whereas loadInterview takes it from the
        // outer model.
        qid = interview.getQid();
        String interviewBase = context.getApplicationContext().getFilesDir().getAbsolutePath() +
                "/interview/";
        // Example: qid "12" resolves to files/interview/12, which lies under files/interview and
        // is accepted; a qid of ".." resolves to files itself and is rejected, leaving the
        // directories unset and showing the error toast.
        if (qid != null && !qid.equals("") && isWithin(interviewBase, interviewBase + qid + "/")) {

            interviewDir = interviewBase + qid + "/";
            // Each user gets a subfolder keyed by the stored unique_user_id, so recordings from
            // different accounts on one device do not share a file.
            userDir = interviewDir + DailyLearnApp.storePrefs.getString("unique_user_id", "") + "/"; // 该用户录制的目录

            FileMange.mkDir(userDir);
            amrPath = userDir + qid + ".amr";
        } else {
            handler.sendEmptyMessage(3);
        }

        releaseDate.setText(entire.getReleasedate()); // 发布日期
        tvInterviewSubject.setText(interview.getSubject()); // 题目
        voiceTimeView.setText(DateUtils.formatDuration(interview.getDuration())); // 听题标准时长

        // An empty or missing uid in myanswer marks the question as unanswered; myAnswer itself
        // must be non-null, since getUid is called on it directly.
        String myanswerUid = myAnswer.getUid();

        // 该题目用户是否已提交答案
        if (myanswerUid == null || myanswerUid.equals("")) {

            // Until the user has submitted, both standard-answer panels only show a centred prompt
            // and reveal nothing.
            audioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast toast = Toast.makeText(context, "请先录制答案", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

            textLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast toast = Toast.makeText(context, "请先录制答案", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

            // 本地已有录音则显示试听、重录和提交
            if (new File(amrPath).exists()) {
                recordLayout.setClickable(true);
                recordLayout.setBackgroundResource(R.drawable.interview_rerecording_bg);
                recordingLayout.setVisibility(View.GONE);
                recordtext.setText("听一下录音");
                recordLogo.setImageResource(R.drawable.interview_voice_logo);
                recordAndSubmit.setVisibility(View.VISIBLE);
            }

        } else { // 已经回答过并且提交

            // 加载该题的答案
            bindAnsweredView(position);
        }

        // 录音
        final String pageAmrPath = amrPath;
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 开始录制答案
                if (recordtext.getText().toString().equals("录制答案") &&
                        recordingLayout.getVisibility() == View.GONE) {

                    // The record button is disabled during recording; cancel and finish re-enable
                    // it.
                    recordLayout.setClickable(false);
                    recordingLayout.setVisibility(View.VISIBLE);
                    recordingLayout.getBackground().setAlpha(251);

                    // The pulsing animations run only above API level 10.
                    if (Build.VERSION.SDK_INT > 10) {
                        animation = AnimationUtils.loadAnimation(context, R.anim.interview_record_circle);
                        imageView.startAnimation(animation);

                        animation = AnimationUtils.loadAnimation(context, R.anim.interview_record_bg);
                        imageView1.startAnimation(animation);
                    }

                    // 开始录音
                    try {
                        if (interview.getTimelimit() != null && !interview.getTimelimit().equals("")) {
                            // The time limit must be a decimal string; a non-numeric value lands
                            // in the catch below, and then neither the timer nor the recording
                            // starts.
                            recordSeconds = Integer.parseInt(interview.getTimelimit());

                            // 计时
                            if (timer != null) {
                                timer.cancel();
                            }
                            // With no delay and a 1000 ms period, a limit of "60" gives 59 on the
                            // first tick at 0 s, reaches 0 at 59 s and reaches -1 at 60 s, which
                            // cancels the timer and sends message 2 to finish the recording
                            // automatically.
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    recordSeconds--;
                                    countdownView = countDownView;
                                    handler.sendEmptyMessage(1);
                                    if (recordSeconds < 0) {
                                        timer.cancel();
                                        recordFinishLayout = finishLayout;
                                        handler.sendEmptyMessage(2);
                                    }

                                }
                            }, 0, 1000);

                            // The recording starts right after the timer is scheduled, so the
                            // countdown and the audio begin together.
                            startRecording();
                        } else {
                            // A missing time limit leaves the overlay shown and only raises the
                            // error toast.
                            handler.sendEmptyMessage(3);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (recordtext.getText().toString().equals("听一下录音")) { // 该动作为播放录音
                    // Playback uses the .amr path of this page.
                    recorder.playPath = pageAmrPath;
                    recorder.setPlaying(true);
                }
            }
        });

        // 中断录音
        cancleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel stops the recording but keeps the record label, so the next tap on the
                // record button starts a fresh recording rather than playing.
                recordLayout.setClickable(true);
                rerecordLayout.setClickable(true);
                submitLayout.setClickable(true);

                recordingLayout.setVisibility(View.GONE);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                recorder.setRecording(false);
            }
        });

        // 录音完成
        finishLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Finish turns the page into the listen, re-record and submit state; message 2
                // from the timer triggers the same path through performClick.
                recordLayout.setClickable(true);
                rerecordLayout.setClickable(true);
                submitLayout.setClickable(true);

                recordingLayout.setVisibility(View.GONE);
                recordLayout.setBackgroundResource(R.drawable.interview_rerecording_bg);
                recordtext.setText("听一下录音");
                recordLogo.setImageResource(R.drawable.interview_voice_logo);
                recordAndSubmit.setVisibility(View.VISIBLE);

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                recorder.setRecording(false);
            }
        });

        // 重新录制
        rerecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-recording disables all three buttons until cancel or finish; startRecording
                // writes to the same userDir/qid.amr path as the first take.
                recordLayout.setClickable(false);
                rerecordLayout.setClickable(false);
                submitLayout.setClickable(false);

                recordingLayout.setVisibility(View.VISIBLE);
                recordingLayout.getBackground().setAlpha(251);

                if (Build.VERSION.SDK_INT > 10) {
                    animation = AnimationUtils.loadAnimation(context, R.anim.interview_record_circle);
                    imageView.startAnimation(animation);

                    animation = AnimationUtils.loadAnimation(context, R.anim.interview_record_bg);
                    imageView1.startAnimation(animation);
                }

                try {
                    // Unlike the first recording, a missing time limit here shows no toast and
                    // leaves the overlay visible.
                    if (interview.getTimelimit() != null && !interview.getTimelimit().equals("")) {

                        // 开始录音
                        recordSeconds = Integer.parseInt(interview.getTimelimit());

                        if (timer != null) {
                            timer.cancel();
                        }

                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                recordSeconds--;
                                countdownView = countDownView;
                                handler.sendEmptyMessage(1);
                                if (recordSeconds < 0) {
                                    timer.cancel();
                                    recordFinishLayout = finishLayout;
                                    handler.sendEmptyMessage(2);
                                }

                            }
                        }, 0, 1000);

                        startRecording();

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        // 提交
        submitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The confirmation warns that each question accepts only one submission before the
                // upload begins.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("每道题只能提交一次答案，确定提交么？")
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 压缩用户文件夹打包
                                zipPath = ImageManage.saveImagesZip(userDir, userDir + qid + ".zip");
                                // The MD5 is taken from the .amr recording, not from the zip, and
                                // is sent later with the upload metadata.
                                fileMd5 = DateUtils.getFileMd5(amrPath);

                                // 音频上传
                                View view = LayoutInflater.from(context)
                                        .inflate(R.layout.filebrowser_uploading, null);

                                ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_filebrowser_uploading);
                                TextView tvPercent = (TextView) view.findViewById(R.id.tv_filebrowser_uploading);

                                // 弹出上传进度界面
                                uploadDialog = new AlertDialog.Builder(context)
                                        .setTitle("上传进度")
                                        .setView(view)
                                        .setCancelable(false)
                                        .create();
                                uploadDialog.show();

                                // The adapter passes itself as the UploadListener, so the outcome
                                // comes back in onUploadFinished; the destination path is built
                                // from the user id and the question id.
                                uploadTask = new UploadTask(InterviewPagerAdapter.this, pb, tvPercent, zipPath,
                                        ApiRequests.getUserAnswerPath(DailyLearnApp
                                                .storePrefs.getString("unique_user_id", ""), qid));

                                uploadTask.execute();

                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton("考虑一下", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();

                dialog.show();
            }
        });

        return view;
    }

    /**
     * 已提交答案后的页面：最佳答案、你的答案、其他人的答案、标准答案
     */
    private void bindAnsweredView(int position) {

        // Works on itemView, so it must be called right after instantiateItem has assigned the
        // page being bound, as it is there.
        LinearLayout recordLayout = null;
        LinearLayout recordAndSubmit = null;
        LinearLayout recordLayout1 = null;
        LinearLayout afterSubmitLayout = null;
        RelativeLayout bestAnswerLayout = null;
        RelativeLayout yourAnswerLayout = null;
        ImageView changeItem = null;
        ImageView youravatar = null;
        ImageView bestavatar = null;
        LinearLayout itemLayout = null;

        recordLayout = (LinearLayout) itemView.findViewById(R.id.interview_record);
        recordAndSubmit = (LinearLayout) itemView.findViewById(R.id.interview_rerecordandsubmit);
        recordLayout1 = (LinearLayout) itemView.findViewById(R.id.interview_rightanswer_voice);
        LinearLayout recordLayout2 = (LinearLayout) itemView.findViewById(R.id.interview_rightanswer_text);
        afterSubmitLayout = (LinearLayout) itemView.findViewById(R.id.interview_aftersubmit);

        bestAnswerLayout = (RelativeLayout) itemView.findViewById(R.id.interview_best_rl);
        yourAnswerLayout = (RelativeLayout) itemView.findViewById(R.id.interview_youranswer);
        changeItem = (ImageView) itemView.findViewById(R.id.interview_changeitem);
        youravatar = (ImageView) itemView.findViewById(R.id.interview_your_avatar);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.interview_answers);
        bestavatar = (ImageView) itemView.findViewById(R.id.interview_best_avatar);

        // Hides the recording controls and shows the post-submit section, and restyles both
        // standard-answer panels as unlocked.
        recordLayout.setVisibility(View.GONE);
        recordAndSubmit.setVisibility(View.GONE);
        recordLayout1.setBackgroundResource(R.drawable.interview_rightanswer_voice);
        recordLayout2.setBackgroundResource(R.drawable.interview_rightanswer_text);
        afterSubmitLayout.setVisibility(View.VISIBLE);
        voiceTimeView.setTextColor(Color.parseColor("#22252b"));
        textAnswerTime.setTextColor(Color.parseColor("#22252b"));

        // 加载最佳答案作者头像
        String bestAvatarUrl = bestAnswer.getAvatar();

        // The best author's avatar is cached at files/interview/<qid>/<uid>/avatar/avatar.png, and
        // a uid that escapes the question folder shows the error toast instead.
        if (bestAvatarUrl != null && !bestAvatarUrl.equals("")) {
            if (bestAnswer.getUid() != null && !bestAnswer.getUid().equals("")
                    && isWithin(interviewDir, interviewDir + bestAnswer.getUid() + "/")) {
                String avatarDir = interviewDir + bestAnswer.getUid() + "/avatar/";
                FileMange.mkDir(avatarDir);

                String avatarPath = avatarDir + "avatar.png";
                loadImage(bestavatar, bestAvatarUrl, avatarPath);
            } else {
                handler.sendEmptyMessage(3);
            }
        }

        // The user's own avatar is read only from files/avatar.png and is never downloaded here; a
        // missing or undecodable file keeps the layout's default image.
        if (new File(context.getApplicationContext().getFilesDir().getAbsolutePath() +
                "/avatar.png").exists()) {

            Bitmap bitmap = BitmapFactory.decodeFile(context.getApplicationContext()
                    .getFilesDir().getAbsolutePath() +
                    "/avatar.png");

            if (bitmap != null) {
                youravatar.setImageBitmap(bitmap);
            }
        }

        String bestTime = bestAnswer.getDuration();
        bestAnswerTime.setText(DateUtils.formatDuration(bestTime));

        // The four final copies hold the same two values, so that the anonymous listeners below
        // can capture them.
        final LinearLayout finalItemLayout = itemLayout;
        final int finalPosition = position;
        final LinearLayout finalItemLayout1 = itemLayout;
        final int finalPosition1 = position;

        // 最佳答案
        bestAnswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the bestAnswer field at click time, so the answer played is the one last
                // loaded into the adapter and not necessarily the one this page was bound with.
                String bestAnswerUid = bestAnswer.getUid();

                if (bestAnswerUid != null && !bestAnswerUid.equals("")
                        && isWithin(interviewDir, interviewDir + bestAnswerUid + "/")) {

                    String aidDir = interviewDir + bestAnswerUid + "/";
                    FileMange.mkDir(aidDir);
                    String bestAnswerQid = bestAnswer.getQid();

                    // The audio lives at <qid folder>/<uid>/<qid>.amr; if that file exists it
                    // plays at once, otherwise the zip is downloaded and unpacked into the same
                    // folder.
                    if (bestAnswerQid != null && !bestAnswerQid.equals("")
                            && isWithin(aidDir, aidDir + bestAnswerQid + ".zip")) {

                        String zipPath = aidDir + bestAnswerQid + ".zip";
                        String amrPath = aidDir + bestAnswerQid + ".amr";

                        String audioUrl = bestAnswer.getFileurl();

                        if (audioUrl != null && !audioUrl.equals("")) {

                            // 如果存在音频直接播放，否则进行加载下载播放
                            if (new File(amrPath).exists()) {
                                recorder.playPath = amrPath;
                                recorder.setPlaying(true);
                            } else {
                                downloadAudio(audioUrl, zipPath, aidDir, amrPath);
                            }
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });

        String myAnswerTime = myAnswer.getDuration();
        yourAnswerTime.setText(DateUtils.formatDuration(myAnswerTime));

        // 你的答案
        yourAnswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the user folder from the current interviewDir and user id instead of
                // reading the userDir field.
                String userDir = interviewDir +
                        DailyLearnApp.storePrefs.getString("unique_user_id", "") + "/";

                if (qid != null && !qid.equals("") && isWithin(userDir, userDir + qid + ".zip")) {

                    String zipPath = userDir + qid + ".zip";
                    String amrPath = userDir + qid + ".amr";
                    FileMange.mkDir(userDir);

                    // 保证本地是否有缓存，有则不重复加载
                    if (new File(amrPath).exists()) {
                        recorder.playPath = amrPath;
                        recorder.setPlaying(true);
                    } else {
                        String audioUrl = myAnswer.getFileurl();
                        if (audioUrl != null && !audioUrl.equals("")) {
                            downloadAudio(audioUrl, zipPath, userDir, amrPath);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });

        // Clears the rows, because the page may be rebound after earlier rows were added.
        finalItemLayout.removeAllViews();
        // With more than three answers, three random ones are shown and the change button
        // reshuffles them. With one to three, all are shown in list order.
        if (answers != null && answers.size() > 3) {

            // Example: with 7 answers, three distinct indices from 0 to 6 are picked; each tap on
            // the change button clears the rows and picks again.
            addAnswerList(finalItemLayout1, finalPosition1);

            changeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finalItemLayout.removeAllViews();
                    addAnswerList(finalItemLayout, finalPosition);
                }
            });

        } else if (answers == null || answers.size() == 0) {

            // No other user's answer to list.
        } else {

            // Each row's click handlers use that row's own item.
            sortedAnswers = answers;
            for (int i = 0; i < sortedAnswers.size(); i++) {
                addAnswerItem(sortedAnswers.get(i), i, finalItemLayout1, finalPosition1);
            }
        }

        // 标准答案
        recordLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String audioUrl = interview.getFileurl();

                // Standard answers are cached under a standard subfolder of the question folder,
                // which keeps them apart from per-user folders.
                if (audioUrl != null && !audioUrl.equals("")
                        && isWithin(interviewDir + "standard/", interviewDir + "standard/" + qid + ".zip")) {

                    String standardDir = interviewDir + "standard/";
                    String amrPath = standardDir + qid + ".amr";
                    String zipPath = standardDir + qid + ".zip";

                    FileMange.mkDir(standardDir);

                    if (new File(amrPath).exists()) {
                        recorder.playPath = amrPath;
                        recorder.setPlaying(true);
                    } else {
                        downloadAudio(audioUrl, zipPath, standardDir, amrPath);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });

        // The text answer opens in a separate activity, with the answer string passed as the
        // "answer" extra.
        recordLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String answer = interview.getAnswer();
                Intent intent = new Intent(context, InterviewAnswerActivity.class);
                intent.putExtra("answer", answer);
                context.startActivity(intent);

            }
        });

        // Closes any loading indicator left open from an earlier downloadAudio call.
        DateUtils.dismissLoading();
    }

    /**
     * 下载音频
     *
     * @param audioUrl 远程http的地址
     * @param zipPath  压缩包保存路径
     * @param dirPath  最后音频文件放置文件夹
     * @param amrPath  具体音频文件地址
     */
    private void downloadAudio(String audioUrl, String zipPath, String dirPath, String amrPath) {

        // The loading indicator stays up until the download callback dismisses it, on success or
        // failure.
        DateUtils.showLoading(context);

        downloadTask = new DownloadTask(audioUrl, zipPath, new DownloadTask.DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                // The zip file existing on disk is the only success test; the callback gets no
                // status of its own.
                if (new File(zipPath).exists()) {

                    Toast toast = Toast.makeText(context, "音频下载成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // The archive must contain a file named <qid>.amr at its top level, because
                    // amrPath is played right after unpacking.
                    ZipUtils.unzip(dirPath, zipPath); // 解压到音频目录
                    recorder.playPath = amrPath;
                    recorder.setPlaying(true);
                    DateUtils.dismissLoading();
                } else {
                    DateUtils.dismissLoading();
                    Toast toast = Toast.makeText(context, "音频下载失败，请重试", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        }, null);

        downloadTask.execute();
    }

    /**
     * 加载图片，本地没有则先下载
     */
    private void loadImage(final ImageView v, final String url, final String path) {

        // The file at path acts as a cache: once it exists it is always decoded from disk and
        // never downloaded again, and a bitmap that fails to decode leaves the view unchanged.
        if (new File(path).exists()) {

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                v.setImageBitmap(bitmap);
            }
        } else {
            if (url != null && !url.equals("")) {
                // The image is downloaded straight to path without a loading dialog, and the
                // bitmap is set only if the file appears and decodes.
                downloadTask = new DownloadTask(url, path,
                        new DownloadTask.DownloadCallback() {

                            @Override
                            public void onDownloadFinished() {
                                if (new File(path).exists()) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    if (bitmap != null) {
                                        v.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }, null);
                downloadTask.execute();
            }
        }
    }

    /**
     * 加载单条答案item
     */
    private void addAnswerItem(final AnswersItemModel item, int index, final LinearLayout ll, final int position) {

        // Inflated against ll with attachToRoot false, so the row keeps its XML layout params
        // until addView at the end.
        View view = LayoutInflater.from(context).inflate(R.layout.item_interview_additem, ll, false);

        TextView nickname = (TextView) view.findViewById(R.id.interview_item_nickname);
        TextView time = (TextView) view.findViewById(R.id.interview_item_duration);
        TextView praiseNumber = (TextView) view.findViewById(R.id.interview_praise_num);
        LinearLayout praiseLayout = (LinearLayout) view.findViewById(R.id.interview_item_praise);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.interview_item_ll);
        ImageView itemPlay = (ImageView) view.findViewById(R.id.interview_item_play);
        ImageView image = (ImageView) view.findViewById(R.id.interview_avatar_cover);
        ImageView avatar = (ImageView) view.findViewById(R.id.interview_item_avatar);

        // The avatar cover is dimmed to half opacity: through setAlpha above API level 10, and
        // otherwise through a zero-length AlphaAnimation held with fillAfter.
        if (Build.VERSION.SDK_INT > 10) {
            image.setAlpha(0.5f);
        } else {
            Animation animation = new AlphaAnimation(1, 0.5f);//透明度动画效果
            animation.setDuration(0);
            animation.setFillAfter(true);
            image.startAnimation(animation);
        }

        // Every row except the first gets a left margin of 80 pixels, which replaces the inner
        // layout's params.
        if (index != 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(80, 0, 0, 0);
            layout.setLayoutParams(lp);
        }

        // Avatar caching follows the same per-uid layout as the best answer, under <qid
        // folder>/<uid>/avatar/.
        String avatarUrl = item.getAvatar();

        if (avatarUrl != null && !avatarUrl.equals("")) {

            String uid = item.getUid();
            if (uid != null && !uid.equals("") && isWithin(interviewDir, interviewDir + uid + "/")) {

                String avatarDir = interviewDir + uid + "/avatar/";
                String avatarPath = avatarDir + "avatar.png";

                FileMange.mkDir(avatarDir);
                loadImage(avatar, avatarUrl, avatarPath);
            } else {
                handler.sendEmptyMessage(3);
            }
        }

        nickname.setText(item.getNickname());
        // The hot count is shown as text and parsed back as an integer when praised, so it must be
        // a decimal string.
        praiseNumber.setText(item.getHot());
        time.setText(DateUtils.formatDuration(item.getDuration()));

        // 点赞，本地记录防止重复点赞
        praiseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The praised answer is the row's own item.
                AnswersItemModel model = item;

                // Both the stored user id and the question id must be decimal integers, because
                // Integer.parseInt throws on anything else; qid is the adapter field, that is, the
                // question loaded last.
                int displayId = Integer.parseInt(DailyLearnApp.storePrefs.getString("unique_user_id", ""));
                int questionId = Integer.parseInt(qid);

                if (model.getUid() == null || model.getUid().equals("")) {
                    handler.sendEmptyMessage(3);
                } else {

                    int uid = Integer.parseInt(model.getUid());

                    // 点赞数本地查询
                    if (InterviewPraiseStore.findPraise(displayId, questionId, uid) == null) {

                        InterviewPraiseStore.insertPraiseIfAbsent(displayId, true, questionId, uid);
                        new DailyLearnApi(context).postInterviewPraise(ApiRequests
                                .buildPraiseParams("praise",
                                        DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                                        String.valueOf(uid), String.valueOf(questionId)));

                        int num = Integer.parseInt(praiseNumber.getText().toString()) + 1;
                        praiseNumber.setText(String.valueOf(num));
                    } else {
                        ToastManager.showToast(context, "已经赞过啦");
                    }
                }
            }
        });

        itemPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The played answer is the row's own item.
                AnswersItemModel model = item;

                // Shadows the qid field with the row's own question id, so the audio path follows
                // the answer and not whichever page was loaded last.
                String qid = model.getQid();
                if (qid == null || qid.equals("")) {
                    handler.sendEmptyMessage(3);
                    return;
                }

                String uid = model.getUid();
                if (uid == null || uid.equals("")) {
                    handler.sendEmptyMessage(3);
                    return;
                }

                String aidDir = interviewDir + uid + "/";
                String zipPath = aidDir + qid + ".zip";
                String amrPath = aidDir + qid + ".amr";

                // Both checks must pass: the uid folder must sit inside the question folder, and
                // the zip must sit inside the uid folder.
                if (!isWithin(interviewDir, aidDir) || !isWithin(aidDir, zipPath)) {
                    handler.sendEmptyMessage(3);
                    return;
                }

                FileMange.mkDir(aidDir);

                // Same cache rule as the other answers: play the local .amr if it exists,
                // otherwise download the zip, unpack it and play.
                if (new File(amrPath).exists()) {
                    recorder.playPath = amrPath;
                    recorder.setPlaying(true);
                } else {
                    String audioUrl = model.getFileurl();
                    if (audioUrl != null && !audioUrl.equals("")) {
                        downloadAudio(audioUrl, zipPath, aidDir, amrPath);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }

            }
        });

        ll.addView(view);
    }

    /**
     * 从答案中随机挑选3条加载
     */
    private void addAnswerList(final LinearLayout ll, int position) {

        // 在size之内随机挑选3个数字
        HashSet<String> datas = new HashSet<String>();
        // The indices come back as strings from DateUtils.randomSet over 0 to size-1, with a count
        // of 3 passed in; they are parsed below and used as positions in answers.
        HashSet<String> sort = DateUtils.randomSet(0, answers.size() - 1, 3, datas);
        sortedAnswers = new ArrayList<>();

        // 取出随机挑选的答案
        for (int i = 0; i < sort.size(); i++) {

            // toArray on a HashSet follows the set's iteration order, not numeric order, so the
            // chosen answers appear in no sorted order.
            int position_answer = Integer.parseInt(((String) sort.toArray()[i]));
            sortedAnswers.add(answers.get(position_answer));
        }

        for (int i = 0; i < sortedAnswers.size(); i++) {
            addAnswerItem(sortedAnswers.get(i), i, ll, position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the shared fields and loadedPositions keep their values.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so identity comparison matches a page to
        // its key.
        return arg0 == arg1;
    }

    @Override
    public void onUploadFinished(String result) {

        // 取消上传进度条
        if (uploadDialog != null) {
            // Dismissed before the result is checked, so the dialog closes on both success and
            // failure.
            uploadDialog.dismiss();
        }

        // The temporary zip is deleted whatever the result; a retry makes a new zip from the user
        // folder on the next submit.
        DateUtils.deleteFile(zipPath);

        // result must be non-null, since equals is called on it; only the exact string "Success"
        // counts as success.
        if (result.equals("Success")) { // 上传成功
            DateUtils.showLoading(context);

            // 参数：类别，用户id，问题id，文件名，md5
            new DailyLearnApi(context, resultListener).postInterviewVideo(ApiRequests
                    .buildUploadParams("interview_user",
                            DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                            qid, qid + ".zip", fileMd5));
        } else { // 上传失败

            Toast.makeText(context, "上传失败......", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // 当前页只加载一次
        if (!loadedPositions.get(position, false)) {

            loadedPositions.clear();
            loadedPositions.put(position, true);
            loadInterview(position);
        }
    }

    /**
     * 加载详情
     *
     * @param position index
     */
    private void loadInterview(int position) {

        // Resets the shared fields to the visible page, so handlers that read fields act on it and
        // not on the neighbour page ViewPager inflated last.
        JSONObject content = answersJson.optJSONObject(position);
        if (content == null || content.length() == 0) {
            handler.sendEmptyMessage(3);
            return;
        }

        InterviewModel model = gson.fromJson(content.toString(), InterviewModel.class);
        // Here qid is taken from the outer model, while instantiateItem reads it from the nested
        // interview object.
        qid = model.getQid();
        interview = model.getInterview();
        bestAnswer = model.getBestAnswer();
        myAnswer = model.getMyanswer();
        answers = model.getAnswers();

        String interviewBase = context.getApplicationContext().getFilesDir().getAbsolutePath() +
                "/interview/";
        if (qid != null && !qid.equals("") && isWithin(interviewBase, interviewBase + qid + "/")) {
            interviewDir = interviewBase + qid + "/";

            userDir = interviewDir + DailyLearnApp.storePrefs.getString("unique_user_id", "") + "/";
            FileMange.mkDir(userDir);

            amrPath = userDir + qid + ".amr";
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    // 1：倒计时刷新，2：时间到自动完成录音，3：网络错误提示
    private Handler handler = new Handler() {
        // The Handler binds to the looper of the thread that builds the adapter, so the TimerTask
        // on the Timer's own thread posts messages 1 and 2 here instead of touching views itself.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    // The text is skipped when the counter reads exactly 0; at -1 the finish path
                    // follows through message 2.
                    if (countdownView != null && recordSeconds != 0) {
                        countdownView.setText("录音中......倒计时：" + String.valueOf(recordSeconds) + "秒" + "\n\n" + "时间结束将自动停止录音");
                    }
                    break;

                case 2:
                    if (recordFinishLayout != null) {
                        // Reuses the finish button's click handler, so an automatic stop and a
                        // manual stop follow the same path.
                        recordFinishLayout.performClick();
                        timer = null; // 让定时器回收
                    }
                    break;

                case 3:
                    // Each invalid-data branch in this class reports through this single toast
                    // string.
                    ToastManager.showToast(context, context.getResources().getString(R.string.toast_network_error));
                    break;
            }
        }
    };

    /**
     * 判断路径是否位于指定目录之内
     */
    private boolean isWithin(String baseDir, String path) {
        try {
            // Canonical paths resolve "..", "." and symbolic links, so a path can't leave the base
            // folder by going up a level.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The appended separator stops a sibling with the same prefix from matching: for a
            // base of files/interview, files/interview2/x is rejected, and the base folder itself
            // also fails.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the base folder.
            return false;
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // The recording path is rebuilt from interviewDir and qid at the moment recording starts,
        // so it targets the page loaded last; a context that is not an Activity makes the cast
        // below throw.
        userDir = interviewDir + DailyLearnApp.storePrefs.getString("unique_user_id", "") + "/";
        FileMange.mkDir(userDir);
        amrPath = userDir + qid + ".amr";
        recorder.recordPath = amrPath;
        // Screen-on is held from here until the cancel or finish handler clears it.
        recorder.setRecording(true);

        // 录制时屏幕不锁屏
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}

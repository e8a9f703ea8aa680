/*
 * Binds one daily interview question at a time into a single-row list, because getCount reports at
 * most one row and getView always reads list.get(index). For an unanswered question the row shows
 * a recording panel. That panel is driven by the status field, a one-second Timer and a Handler
 * that updates the views on the UI thread. Once answered, the row shows the standard, hottest and
 * own answers plus up to three sampled peer answers, each played from a local file or downloaded
 * first. Collect, share, vote and submit taps update local DAO flags, call DailyRequest and send
 * events through UmengManager. question_id, interview_id, status, duration and handler are fields
 * overwritten on every getView, so click handlers and timer ticks act on the most recently bound
 * question.
 */
package com.mitevan.dailylearn.adapter;

import com.mitevan.lib_basic.volley.ServerSetting;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.InterviewActivity;
import com.mitevan.dailylearn.activity.InterviewAnswerActivity;
import com.mitevan.dailylearn.activity.OpenInterviewActivity;
import com.mitevan.dailylearn.dao.DailyDataDAO;
import com.mitevan.dailylearn.dao.InterviewVoteDAO;
import com.mitevan.dailylearn.interfaces.ICommonCallback;
import com.mitevan.dailylearn.model.CommonModel;
import com.mitevan.dailylearn.model.business.InterviewModel;
import com.mitevan.dailylearn.model.business.PromoteModel;
import com.mitevan.dailylearn.netdata.GlobalSettingResp;
import com.mitevan.dailylearn.netdata.InterviewAnswerM;
import com.mitevan.dailylearn.netdata.InterviewM;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.dailylearn.network.ParamBuilder;
import com.mitevan.dailylearn.utils.AlertManager;
import com.mitevan.dailylearn.utils.MediaRecorderManager;
import com.mitevan.lib_basic.FileManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_login.model.business.LoginModel;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 每日一面列表填充-Adapter
 */
public class InterviewListAdapter extends BaseAdapter {

    /**
     * Id of the question from the latest getView; before overwriting it, getView copies it into
     * lastInterviewId so the exit analytics event names the question being left.
     */
    private int interview_id;
    private Context context;
    private Handler handler;
    private List<InterviewM> list;
    /**
     * Path of the user's own recording for the current question, rebuilt on each bind as
     * fileFolder + question_id + ".amr"; startRecord writes it, the record and submit taps read
     * it, and reset deletes it.
     */
    private String userAnswerFilePath;
    /**
     * Recording state shared by every click handler and the handler's RECORD_SUBMIT case; getView
     * resets it to RECORDABLE for an unanswered question and CONFIRMABLE for an answered one.
     */
    private recordStatus status;
    private ICommonCallback iCommonCallback;
    private MediaRecorderManager mediaRecorderManager;

    private String hotAnswerFolder;
    private String standerAnswerFolder;
    private String fileFolder;
    private String answersFolder;//所有答案的文件夹

    /**
     * question_id names every local answer file (standard, hot, own and peer) and is sent with
     * collect and submit requests; duration counts one-second timer ticks of the current
     * recording.
     */
    private int question_id;
    private int duration = 0;

    /**
     * Timer of the running recording; TIME_CANCEL cancels it and sets it to null, because a
     * cancelled java.util.Timer rejects new tasks and startTimer only creates a new one when the
     * field is null.
     */
    public Timer mTimer;
    /**
     * Message codes the Timer task and the click handlers post to the handler built in getView.
     */
    private final int TIME_CANCEL = 1;//计时Timer的取消
    private final int RECORD_TIME = 2;//录音时间
    private final int RECORD_SUBMIT = 3;//录音可确认

    private DailyRequest mRequest;

    private PromoteModel promoteModel;

    /**
     * Must be a valid position in list whenever getView or getItem runs, since both call
     * list.get(index) directly.
     */
    private int index;//当前列表上的的索引值

    private final String UM_EVENT_NAME = "Interview";

    /**
     * Last action on the current question, reported as Action when getView binds the next one; it
     * is reset to Skip on every bind, so leaving a question without recording, submitting or
     * resetting reports Skip.
     */
    private String um_Action = "Skip";
    private String um_Answer;
    private boolean um_isFirst = true;//首次进入页面时，不用跟踪到答案

    public InterviewListAdapter(List<InterviewM> list, Context context, ICommonCallback callback) {
        this.list = list;
        this.context = context;
        this.iCommonCallback = callback;
        mRequest = new DailyRequest(context);
        mediaRecorderManager = new MediaRecorderManager(context);
        // All answer files live under the app's root file path: hot and standard answers, the
        // user's own recordings, and peer answers in per-question, per-user subfolders built by
        // dealAnswerView.
        hotAnswerFolder = FileManager.getRootFilePath(context) + "/interview/hot/";
        standerAnswerFolder = FileManager.getRootFilePath(context) + "/interview/stander/";
        fileFolder = FileManager.getRootFilePath(context) + "/interview/user/";
        answersFolder = FileManager.getRootFilePath(context) + "/interview/answers/";

        // Folders are created once up front so recording and downloads can write into them;
        // dealAnswerView still creates its nested per-user folder itself.
        FileManager.mkDir(fileFolder);
        FileManager.mkDir(standerAnswerFolder);
        FileManager.mkDir(hotAnswerFolder);
        FileManager.mkDir(answersFolder);

        index = 0;//初始页面为第一题

        promoteModel = new PromoteModel(context);
    }

    // 刷新数据
    public void setList(List<InterviewM> list) {
        // Only swaps the reference; the shown question changes on the next getView, so callers
        // need notifyDataSetChanged, and index must still fit the new list.
        this.list = list;
    }

    // 设置索引值
    public void setIndex(int index) {
        // Selects which question the single row shows; takes effect on the next getView.
        this.index = index;
    }

    /**
     * Returns at most one row, since the adapter shows the single question chosen by index rather
     * than one row per element; a null or empty list gives no row, so getView never reads
     * list.get(index) on it.
     */
    @Override
    public int getCount() {
        if (list == null || list.size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Ignores position and returns the question at index, matching the single-row layout.
     */
    @Override
    public Object getItem(int position) {
        return list.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the layout once and caches child views in a ViewHolder tag, then rebinds everything
     * for list.get(index) on each call, including the call triggered by notifyDataSetChanged after
     * a submit. Listeners are reattached every time and capture this call's viewHolder, interviewM
     * and analytics map.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.interview_item, null);

            // ListView item 组件初始化
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);

            viewHolder.userAnswerContainer = convertView.findViewById(R.id.userAnswerView);

            viewHolder.recordView = convertView.findViewById(R.id.recordView);
            viewHolder.recordImage = (ImageView) convertView.findViewById(R.id.record);
            viewHolder.recordStatus = (TextView) convertView.findViewById(R.id.recordStatus);
            viewHolder.recordTip = (TextView) convertView.findViewById(R.id.recordtip);

            viewHolder.submitView = convertView.findViewById(R.id.submitView);
            viewHolder.submitImage = (ImageView) convertView.findViewById(R.id.submit_record);
            viewHolder.submitText = (TextView) convertView.findViewById(R.id.submitStatus);

            viewHolder.resetView = convertView.findViewById(R.id.resetView);
            viewHolder.resetImage = (ImageView) convertView.findViewById(R.id.resetImage);
            viewHolder.resetStatus = (TextView) convertView.findViewById(R.id.resetStatus);

            viewHolder.answersView = convertView.findViewById(R.id.answersView);
            viewHolder.collection = (ImageView) convertView.findViewById(R.id.collection);
            viewHolder.share = (ImageView) convertView.findViewById(R.id.share);

            viewHolder.standardView = convertView.findViewById(R.id.standardView);
            viewHolder.standardImage = (ImageView) convertView.findViewById(R.id.standardImage);
            viewHolder.standardAnswerTime = (TextView) convertView.findViewById(R.id.standardAnswerTime);

            viewHolder.standardTextView = convertView.findViewById(R.id.standardTextView);

            viewHolder.bestAnswerView = convertView.findViewById(R.id.bestAnswerView);
            viewHolder.bestAnswerTime = (TextView) convertView.findViewById(R.id.bestAnswerTime);

            viewHolder.yourAnswerView = convertView.findViewById(R.id.yourAnswerView);
            viewHolder.yourAnswerTime = (TextView) convertView.findViewById(R.id.yourAnswerTime);

            viewHolder.changeView = convertView.findViewById(R.id.changeView);

            viewHolder.num_01 = convertView.findViewById(R.id.num_01);
            viewHolder.num_02 = convertView.findViewById(R.id.num_02);
            viewHolder.num_03 = convertView.findViewById(R.id.num_03);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置推广
        promoteModel.mParentView = convertView;
        // The promotion block is hidden inside InterviewActivity and filled from cache in any
        // other host; mParentView is set first so either call works on this row's view.
        if (context instanceof InterviewActivity) {
            promoteModel.hidePromote();
        } else {
            promoteModel.obtainPromoteByCache();
        }

        // A new Handler is built on every bind so its messages update this bind's viewHolder;
        // startTimer, changeIsSubmit and reset post through the field and so reach the latest one.
        // Created without a Looper argument, it runs on the thread calling getView, letting ticks
        // from the Timer's background thread change views there.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TIME_CANCEL:
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        break;
                    // Sent on every tick once duration reaches 30: the first such tick turns
                    // RECORDABLE into CONFIRMABLE and shows the confirm image, later ticks find
                    // status already changed and only refresh the time. For example, tick 30 sets
                    // CONFIRMABLE, tick 31 just shows 31".
                    case RECORD_SUBMIT:
                        //录音时长≥30s，录音变为可确认状态
                        if (duration >= 30 && status == recordStatus.RECORDABLE) {
                            status = recordStatus.CONFIRMABLE;
                            viewHolder.submitImage.setImageResource(R.drawable.record_confirm_p);
                        }
                        // 继续更新录音时间，无需break跳出
                    case RECORD_TIME:
                        viewHolder.recordStatus.setText(duration + "\"");
                        break;
                }
            }
        };

        View mParentView = convertView;

        final InterviewM interviewM = list.get(index); // 取当前列表上索引值为index的item
        // On every bind but the first, the map is sent with the previous id and the last
        // um_Action, then re-keyed to the new id for this row's listeners. A rebind of the same
        // question, such as the one after a submit, also sends an event, with that id and Action
        // Submit.
        int lastInterviewId = interview_id;
        question_id = interviewM.getQuestion_id();
        interview_id = interviewM.getId();

        //友盟统计退出逻辑 start
        final Map<String, String> map = new HashMap<String, String>();
        if (!um_isFirst) {
            map.put("InterviewID", String.valueOf(lastInterviewId));
            map.put("Action", um_Action);
            UmengManager.onEvent(context, UM_EVENT_NAME, map);
            map.put("InterviewID", String.valueOf(interview_id));
        }
        um_isFirst = false;

        um_Action = "Skip";
        // 友盟统计退出逻辑 end

        // 更新用户录音文件路径
        userAnswerFilePath = fileFolder + question_id + ".amr";

        // 停止播放和动画
        mediaRecorderManager.stop();
        // Stops playback left over from the previous question and the standard answer's speaker
        // animation; the animation is the standardImage background, so that background must be an
        // AnimationDrawable or the cast throws.
        final AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.standardImage.getBackground();
        animationDrawable.stop();

        // 设置内容
        viewHolder.content.setText(interviewM.getContent_text());

        // 设置时长
        viewHolder.yourAnswerTime.setText("");
        // Times are cleared first so a reused row never keeps an old value; standard and hottest
        // durations are always shown, while the user's own time is filled only in the answered
        // branch.
        viewHolder.bestAnswerTime.setText("");
        viewHolder.standardAnswerTime.setText(String.valueOf(interviewM.getAnswer().getDuration()) + "\"");
        viewHolder.bestAnswerTime.setText(String.valueOf(interviewM.getHottest_answer().getDuration()) + "\"");

        // 随机展示答案开始
        List<InterviewAnswerM> answersList = interviewM.getAnswersList();
        // Up to three peer answer slots are filled; with no answers all three are hidden,
        // otherwise dealAnswers decides which answers appear.
        if (answersList.size() == 0) {
            // 如果列表中没有答案,隐藏答案项
            viewHolder.num_01.setVisibility(View.INVISIBLE);
            viewHolder.num_02.setVisibility(View.INVISIBLE);
            viewHolder.num_03.setVisibility(View.INVISIBLE);
        } else {
            dealAnswers(answersList, viewHolder);
        }
        // 随机展示答案结束

        // 录音入口开始
        if ((interviewM.getMy_answer().getUser_id() == null
                || "".equals(interviewM.getMy_answer().getUser_id()))
                && DailyDataDAO.getIsDone(interview_id, "interview") != 1) {

                // 录音状态假设为：RECORDABLE(不可编辑、不可提交) -> CONFIRMABLE(可编辑、不可提交) -> SUBMIT(可编辑、可提交)
                viewHolder.userAnswerContainer.setVisibility(View.VISIBLE);
                // Recording panel for a question not yet answered, which requires both an empty or
                // null server user id and a local done flag other than 1. Submit and reset stay
                // hidden until recording starts.
                viewHolder.answersView.setVisibility(View.GONE);

                viewHolder.submitView.setVisibility(View.INVISIBLE);
                viewHolder.resetView.setVisibility(View.INVISIBLE);

                viewHolder.recordImage.setImageResource(R.drawable.record_voice_n);
                viewHolder.recordStatus.setText("录音");
                viewHolder.recordTip.setText("录音要超过30秒哦");
                status = recordStatus.RECORDABLE;

        } else {
            // Answered branch, entered when the server already holds the user's answer or a
            // successful submit set the local done flag.
            viewHolder.userAnswerContainer.setVisibility(View.GONE);
            viewHolder.answersView.setVisibility(View.VISIBLE);
            status = recordStatus.CONFIRMABLE;
            // The server's duration is preferred; when it is missing, the length is read from the
            // local recording at userAnswerFilePath.
            if (interviewM.getMy_answer().getDuration() != null
                    && !"".equals(interviewM.getMy_answer().getDuration())) {
                viewHolder.yourAnswerTime.setText(interviewM.getMy_answer().getDuration() + "\"");
            } else {
                viewHolder.yourAnswerTime.setText( FileManager.getVideoDuration( userAnswerFilePath )  + "\"");
            }
        }
        // 录音入口结束

        // 搜藏答案开始
        viewHolder.collection.setImageResource(R.drawable.collection_n);
        // The icon starts as collected when either the server flag or the local DAO flag is set.
        if (interviewM.isIs_collected()
                || DailyDataDAO.getIsCollection(interviewM.getId(), "interview") == 1) {
            viewHolder.collection.setImageResource(R.drawable.collection_p);
        }
        viewHolder.collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginModel.isLogin()) {
                    AlertManager.showLoginAlert(context);
                    return;
                }

                // Either the server flag or the local flag counts as collected. The local flag is
                // written on each toggle and a cancel clears the server flag, so the icon follows
                // the latest tap.
                if (interviewM.isIs_collected()
                        || DailyDataDAO.getIsCollection(interviewM.getId(), "interview") == 1) {
                    // Both paths update the model or local DAO and the icon right away; the
                    // request's outcome is not read, so the icon and toast do not depend on it.
                    interviewM.setIs_collected(false);
                    mRequest.collectionInterview(ParamBuilder.collectionInterview("cancel_interview", question_id));
                    DailyDataDAO.setCollected(interview_id, question_id, interviewM.getContent_text(),
                            "interview", Utils.getCurDateFullTime(), 0);
                    viewHolder.collection.setImageResource(R.drawable.collection_n);
                    ToastManager.showToast(context, "取消收藏");
                    CommonModel.UMCollect(context, "Interview", 0);
                } else {
                    mRequest.collectionInterview(ParamBuilder.collectionInterview("collect_interview", question_id));
                    DailyDataDAO.setCollected(interview_id, question_id, interviewM.getContent_text(),
                            "interview", Utils.getCurDateFullTime(), 1);
                    viewHolder.collection.setImageResource(R.drawable.collection_p);
                    ToastManager.showToast(context, "收藏成功");
                    CommonModel.UMCollect(context, "Interview", 1);
                }
            }
        });
        // 搜藏答案结束

        // 分享开始
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalSettingResp respM = CommonModel.getGlobalSettingResp();
                // Sharing does nothing while the global settings are not cached; the link is the
                // configured share prefix followed by interview_id, and context must be an
                // Activity for the cast.
                if (respM != null) {
                    CommonModel.openShare(
                            (Activity) context,
                            "Interview",
                            respM.getInterview_share_url() + String.valueOf(interview_id),
                            ""
                    );
                }
            }
        });
        // 分享结束

        // 录音入口开始
        viewHolder.recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginModel.isLogin()) {
                    AlertManager.showLoginAlert(context);
                    return;
                }

                // Recording needs a login and the daily interview feature turned on; otherwise the
                // tap opens the login alert or OpenInterviewActivity and stops.
                if( !LoginModel.isOpenDailyInterview() ){
                    Intent intent = new Intent( context,OpenInterviewActivity.class );
                    context.startActivity( intent );
                    return;
                }

                // Only RECORDABLE starts a recording, after a new MediaRecorderManager confirms
                // recording is possible, and the Record event is sent only then. In CONFIRMABLE or
                // SUBMIT the same button replays the user's file, but startRecord makes it
                // unclickable until changeIsSubmit or reset.
                if (status == recordStatus.RECORDABLE) {
                    // 检查录音权限
                    new MediaRecorderManager(context, new MediaRecorderManager.CheckRecordStatusListener() {
                        @Override
                        public void onCheckRecordStatusFinished(boolean isOpen) {
                            if(isOpen) {
                                startRecord( viewHolder );
                                um_Action = "Record";
                                map.put("Action", um_Action);
                                UmengManager.onEvent(context, UM_EVENT_NAME, map);
                            } else {
                                AlertManager.recordError( context );
                            }
                        }
                    }).checkRecordStatus();
                } else {
                    play(userAnswerFilePath);
                }
            }
        });
        // 录音入口结束

        // 提交答案开始
        viewHolder.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //停止录音或播放
                mediaRecorderManager.stop();

                // Before 30 seconds (RECORDABLE) this tap only shows a toast; in CONFIRMABLE it
                // ends the take through stop and changeIsSubmit; in SUBMIT it uploads through the
                // alert dialog. Recording or playback is stopped first in every case.
                if (status == recordStatus.CONFIRMABLE) {
                    changeIsSubmit(viewHolder);
                } else if (status == recordStatus.SUBMIT) {
                    um_Action = "Submit";
                    map.put("Action", um_Action);
                    UmengManager.onEvent(context, UM_EVENT_NAME, map);
                    AlertManager.showSubmitAnswerAlert(context, userAnswerFilePath, interviewM, new ICommonCallback() {
                        @Override
                        public void callback(boolean data) {
                            // 题目数据变更
                            if (data) {
                                // On success the duration is read from the local file, the
                                // question is marked done locally and the server record is sent
                                // with question_id + ".zip" as the file name. The done flag makes
                                // the following notifyDataSetChanged rebind into the answered
                                // branch.
                                String duration = FileManager.getVideoDuration(userAnswerFilePath);
                                DailyDataDAO.setDone(interview_id, question_id, interviewM.getContent_text(),
                                        "interview", Utils.getCurDateFullTime());
                                DailyRequest request = new DailyRequest(context);
                                request.submitInterView(ParamBuilder.getSubmitInterviewAnswer("do_interview",
                                        question_id, question_id + ".zip", duration));

                                // adapter 通知刷新
                                notifyDataSetChanged();
                            } else {
                                ToastManager.showToast(context, "上传答案失败");
                            }
                        }
                    });
                } else {
                    ToastManager.showToast(context, "录音至少30秒");
                }
            }
        });
        // 提交答案结束

        // 重录答案开始
        viewHolder.resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset returns to RECORDABLE and restores the idle panel, whether pressed as
                // Cancel during recording or as Re-record after confirming; the submit label,
                // which reads 提交 only in SUBMIT, tells the two apart for analytics.
                status = recordStatus.RECORDABLE;
                viewHolder.submitView.setVisibility(View.INVISIBLE);
                viewHolder.resetView.setVisibility(View.INVISIBLE);
                viewHolder.recordImage.setImageResource(R.drawable.record_voice_n);
                viewHolder.recordStatus.setText("录音");
                viewHolder.recordTip.setText("录音要超过30秒哦");
                viewHolder.recordView.setClickable(true);

                iCommonCallback.callback(true);

                // 停止播放并删除用户录音
                mediaRecorderManager.stop();
                // Recording is stopped before its file is deleted, and the timer is cancelled
                // through the handler so duration stops counting; startTimer sets duration back to
                // 0 on the next take.
                FileManager.deleteFiles(userAnswerFilePath);

                // 取消计时器
                handler.sendEmptyMessage(TIME_CANCEL);
                // 友盟统计
                if( "提交".equals( viewHolder.submitText.getText() ) )
                    um_Action = "Rerecord";
                else
                    um_Action = "Cancel";

                map.put("Action", um_Action);
                UmengManager.onEvent(context, UM_EVENT_NAME, map);
            }
        });
        // 重录答案结束

        // 标准语音答案作答开始
        viewHolder.standardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 本地录音答案路径
                final String filePath = standerAnswerFolder + question_id + ".amr";
                // 下载的压缩包路径
                final String zipPath = standerAnswerFolder + question_id + ".zip";
                // Plays the cached standard answer if present, otherwise downloads the zip into
                // standerAnswerFolder and plays question_id.amr once the download reports success.
                // The speaker animation starts with playback and stops when playOver reports
                // false; the Voice event is sent on every tap.
                if (new File(filePath).exists()) {
                    mediaRecorderManager.mPlayFileName = filePath;
                    animationDrawable.start();
                    mediaRecorderManager.onPlay(true, new MediaRecorderManager.PlayOverMethod() {
                        @Override
                        public void playOver(boolean over) {
                            if (!over) {
                                animationDrawable.stop();
                            }
                        }
                    });
                } else {
                    InterviewModel.downloadVideo(context, interviewM.getAnswer().getFile_url(),
                            standerAnswerFolder, zipPath, new ICommonCallback() {
                                @Override
                                public void callback(boolean data) {
                                    if (data) {
                                        mediaRecorderManager.mPlayFileName = filePath;
                                        animationDrawable.start();
                                        mediaRecorderManager.onPlay(true, new MediaRecorderManager.PlayOverMethod() {
                                            @Override
                                            public void playOver(boolean over) {
                                                if (!over) {
                                                    animationDrawable.stop();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                }
                um_Answer = "Voice";
                map.put("Answer", um_Answer);
                UmengManager.onEvent(context, UM_EVENT_NAME, map);
            }
        });
        // 标准语音答案作答结束

        // 热门语音答案作答开始
        viewHolder.bestAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hottest answer uses the shared download-then-play path with its own folder,
                // so hot and standard files with the same question_id never collide.
                dealAnswer(hotAnswerFolder, interviewM.getHottest_answer().getFile_url());
                um_Answer = "Best";
                map.put("Answer", um_Answer);
                UmengManager.onEvent(context, UM_EVENT_NAME, map);
            }
        });
        // 热门语音答案作答结束

        // 标准文本答案作答开始
        viewHolder.standardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                um_Answer = "Text";
                map.put("Answer", um_Answer);
                UmengManager.onEvent(context, UM_EVENT_NAME, map);
                // The text answer is shown in InterviewAnswerActivity, passed as the content
                // extra.
                Intent intent = new Intent();
                intent.setClass(context, InterviewAnswerActivity.class);
                intent.putExtra("content", interviewM.getAnswer().getText());
                context.startActivity(intent);
            }
        });
        // 标准文本答案作答结束

        // 用户自己的语音答案作答开始
        viewHolder.yourAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks in fileFolder, the folder where startRecord saved userAnswerFilePath, so a
                // recording made on this device plays without a download.
                dealAnswer(fileFolder, interviewM.getMy_answer().getFile_url());
                um_Answer = "My";
                map.put("Answer", um_Answer);
                UmengManager.onEvent(context, UM_EVENT_NAME, map);
            }
        });
        // 用户自己的语音答案作答结束

        // 更换答案开始
        viewHolder.changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws the slots with a new random pick from the same list; with fewer than
                // three answers the result is the same on every tap.
                dealAnswers(interviewM.getAnswersList(), viewHolder);
                um_Answer = "Change";
                map.put("Answer", um_Answer);
                UmengManager.onEvent(context, UM_EVENT_NAME, map);
            }
        });
        // 更换答案结束

        return mParentView;
    }


    /**
     * 开始录音
     */
    public void startRecord(ViewHolder holder) {

        // Recording goes to userAnswerFilePath, and an older file there is deleted first so no
        // earlier take remains.
        mediaRecorderManager.mFileName = userAnswerFilePath;

        if (FileManager.isFile(userAnswerFilePath))
            FileManager.deleteFiles(userAnswerFilePath);//如果本地有旧的录音文件，则删除

        //开始录音
        mediaRecorderManager.onRecord(true);
        //进行计时
        startTimer();

        // The record button stays unclickable for the whole take; submit reads Confirm and reset
        // reads Cancel until changeIsSubmit relabels them.
        holder.recordStatus.setText("录音中");
        holder.recordView.setClickable(false);

        holder.submitView.setVisibility(View.VISIBLE);
        holder.resetView.setVisibility(View.VISIBLE);

        holder.submitImage.setImageResource(R.drawable.record_confirm_n);
        holder.submitText.setText("确认");
        holder.recordImage.setImageResource(R.drawable.record_voice_p);

        holder.resetImage.setImageResource(R.drawable.record_cancel);
        holder.resetStatus.setText("取消");

        // The owner gets false while recording runs; changeIsSubmit and reset send true.
        iCommonCallback.callback(false);
    }


    /**
     * 录音完毕，更换录音为可提交状态，并展示提交按钮
     */
    public void changeIsSubmit(ViewHolder holder) {

        // Runs on the confirming tap, after the caller stopped the recorder: the timer is
        // cancelled, reset becomes Re-record, and the record button turns into a listen button
        // that replays the file.
        status = recordStatus.SUBMIT;
        // 更改录音材质提示
        holder.recordTip.setText("听一下");
        holder.submitImage.setImageResource(R.drawable.record_submit);
        holder.submitText.setText("提交");
        // 重录按钮可见
        holder.resetView.setVisibility(View.VISIBLE);
        holder.resetImage.setImageResource(R.drawable.record_reset);
        holder.resetStatus.setText("重录");
        //更换正在录音材质为听一下材质
        holder.recordImage.setImageResource(R.drawable.record_listen);
        handler.sendEmptyMessage(TIME_CANCEL);
        //录音按钮可点击
        holder.recordView.setClickable(true);
        iCommonCallback.callback(true);
    }

    /**
     * 录音计时
     */
    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        duration = 0;
        // Ticks start at once and repeat every 1000 ms, so duration reads 1 immediately and 30 on
        // the 30th tick, about 29 seconds in. Each tick posts RECORD_TIME, plus RECORD_SUBMIT from
        // 30 on, since views change only on the handler's thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                duration++;

                if (duration >= 30) {
                    handler.sendEmptyMessage(RECORD_SUBMIT);
                }

                handler.sendEmptyMessage(RECORD_TIME);
            }
        }, 0, 1000);
    }

    /**
     * 处理答案播放，本地无文件时先下载
     *
     * @param folder   答案文件所在的文件夹
     * @param filePath 答案文件的下载地址
     */
    public void dealAnswer(String folder, String filePath) {
        // The cache name is question_id inside the given folder; after a zip download the file is
        // played only when the callback reports success, so the download must leave
        // question_id.amr in that folder.
        final String fileName = folder + question_id + ".amr";
        final String zipName = folder + question_id + ".zip";
        //文件是否已经存在
        if (new File(fileName).exists()) {
            play(fileName);
        } else {
            InterviewModel.downloadVideo(context, filePath, folder, zipName, new ICommonCallback() {

                @Override
                public void callback(boolean data) {
                    if (data) {
                        play(fileName);
                    }
                }
            });
        }
    }

    /**
     * 播放指定文件
     *
     * @param filePath 要播放的文件路径
     */
    public void play(String filePath) {
        // Playback end is ignored here; only the standard answer and peer answers change an
        // indicator when playback finishes.
        mediaRecorderManager.mPlayFileName = filePath;
        mediaRecorderManager.onPlay(true, new MediaRecorderManager.PlayOverMethod() {

            @Override
            public void playOver(boolean over) {
            }
        });
    }

    /**
     * 从答案列表中随机选取三个答案展示
     *
     * @param answersList 总的答案数据列表
     * @param holder      getView()中setView组件的Holder
     */
    public void dealAnswers(List<InterviewAnswerM> answersList, ViewHolder holder) {
        // With fewer than three answers, slots are filled in list order and the rest hidden; for
        // example two answers fill num_01 and num_02 and hide num_03.
        if (answersList.size() < 3) {
            View[] views = {holder.num_01, holder.num_02, holder.num_03};
            for (int i = 0; i < views.length; i++) {
                if (i < answersList.size()) {
                    dealAnswerView(answersList.get(i), views[i]);
                } else {
                    views[i].setVisibility(View.INVISIBLE);
                }
            }
            return;
        }
        // Otherwise three indices in 0..size-1 are read as strings from the set and parsed; with
        // five answers the range is 0 to 4, and the set's iteration order decides which answer
        // lands in which slot.
        HashSet<String> randomSet = new HashSet<>();
        HashSet numSet = Utils.randomSet(0, answersList.size() - 1, 3, randomSet);
        int num_01 = Integer.parseInt((String) numSet.toArray()[0]);
        int num_02 = Integer.parseInt((String) numSet.toArray()[1]);
        int num_03 = Integer.parseInt((String) numSet.toArray()[2]);
        dealAnswerView(answersList.get(num_01), holder.num_01);
        dealAnswerView(answersList.get(num_02), holder.num_02);
        dealAnswerView(answersList.get(num_03), holder.num_03);
    }

    /**
     * 处理答案项目
     * <p/>
     * 投票时，记录投票到本地，更新前端界面，同时调用投票接口
     *
     * @param interviewAnswerM 答案Model
     * @param view             填充数据的View
     */
    public void dealAnswerView(final InterviewAnswerM interviewAnswerM, View view) {
        // Fills one answer slot with avatar, nickname, duration, vote count and play control,
        // caching that user's file under answersFolder/question_id/user_id/.
        final Transformation mOptions;
        final String uid = interviewAnswerM.getUser_id();

        final String fileFolder = answersFolder + question_id + "/" + uid + "/";
        FileManager.mkDir(fileFolder);

        view.setVisibility(View.VISIBLE);
        RoundedImageView mAvatar = ((RoundedImageView) view.findViewById(R.id.interview_item_avatar));
        // A placeholder avatar is set first so a reused slot never keeps the previous user's
        // picture while Picasso loads, or when the url is empty.
        mAvatar.setImageResource(R.drawable.avatar_big);
        mOptions = new RoundedTransformationBuilder()
                .cornerRadius(Utils.dip2px(context, 46.0F))
                .oval(false)
                .build();


        String url = interviewAnswerM.getAvatar();
        if (null != url && !"".equals(url)) {
            Picasso.with(context)
                    .load(ServerSetting.apply(interviewAnswerM.getAvatar()))
                    .fit()
                    .transform(mOptions)
                    .into(mAvatar);
        }


        TextView nickname = ((TextView) view.findViewById(R.id.nickname));
        TextView durationText = ((TextView) view.findViewById(R.id.durationText));
        ImageView voteImagView = ((ImageView) view.findViewById(R.id.voteUp));
        TextView votrText = ((TextView) view.findViewById(R.id.voteCount));
        final ImageView playView = ((ImageView) view.findViewById(R.id.interview_item_play));
        playView.setImageResource(R.drawable.record_play);

        nickname.setText(interviewAnswerM.getNickname());
        durationText.setText(String.valueOf(interviewAnswerM.getDuration()) + "\"");

        int hot = interviewAnswerM.getHot();
        votrText.setText(String.valueOf(hot));
        voteImagView.setImageResource(R.drawable.vote_up_n);

        // Votes are remembered locally by record id, and a voted answer shows the pressed icon.
        if (InterviewVoteDAO.isVote(interviewAnswerM.getRecord_id())) {
            voteImagView.setImageResource(R.drawable.vote_up_p);
            voteImagView.setClickable(false);
        }
        final ImageView voteImagViewAnother = voteImagView;
        final View viewAnother = view;
        final TextView votrTextAnother = votrText;
        ImageView voteView = (ImageView) viewAnother.findViewById(R.id.voteUp);
        voteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener makes the view clickable again, so this DAO check is what
                // stops a second vote. The vote is stored locally before the request, and the
                // count shown is the model's hot plus one, for example 12 becomes 13.
                if (InterviewVoteDAO.isVote(interviewAnswerM.getRecord_id())) {
                    return;
                }
                InterviewVoteDAO.insert(interviewAnswerM.getRecord_id());
                mRequest.interviewAnswerVoteUp(ParamBuilder.getInterviewVoteUp("hot_interview", interviewAnswerM.getRecord_id()));
                votrTextAnother.setText(String.valueOf(interviewAnswerM.getHot() + 1));
                voteImagViewAnother.setImageResource(R.drawable.vote_up_p);
            }
        });

        // 播放其他用户的答案
        final String filePath = fileFolder + question_id + ".amr";
        final String zipPath = fileFolder + question_id + ".zip";
        final ImageView playStatus = playView;

        // Tapping the avatar area plays this user's answer, downloading it into the per-user
        // folder first when missing; the icon shows pause while playing and returns to play
        // whenever playOver fires.
        view.findViewById(R.id.avatarView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new File(filePath).exists()) {
                    mediaRecorderManager.mPlayFileName = filePath;
                    playStatus.setImageResource(R.drawable.record_pause);
                    mediaRecorderManager.onPlay(true, new MediaRecorderManager.PlayOverMethod() {
                        @Override
                        public void playOver(boolean over) {
                            playStatus.setImageResource(R.drawable.record_play);
                        }
                    });
                } else {
                    InterviewModel.downloadVideo(context, interviewAnswerM.getFile_url(),
                            fileFolder, zipPath, new ICommonCallback() {
                                @Override
                                public void callback(boolean data) {
                                    if (data) {
                                        mediaRecorderManager.mPlayFileName = filePath;
                                        playStatus.setImageResource(R.drawable.record_pause);
                                        mediaRecorderManager.onPlay(true, new MediaRecorderManager.PlayOverMethod() {
                                            @Override
                                            public void playOver(boolean over) {
                                                playStatus.setImageResource(R.drawable.record_play);
                                            }
                                        });
                                    }
                                }
                            });
                }

                // A new map keyed by the current interview_id field is used here, separate from
                // the map built in getView.
                Map<String, String> map = new HashMap<String, String>();
                map.put("InterviewID", String.valueOf(interview_id));
                um_Answer = "Others";
                map.put("Answer", um_Answer);
                UmengManager.onEvent(context, UM_EVENT_NAME, map);
            }
        });
    }

    /**
     * 每日一训ViewHolder类
     */
    class ViewHolder {
        /**
         * Child views of interview_item looked up once in getView; num_01 to num_03 are the three
         * peer answer slots filled by dealAnswerView.
         */
        LinearLayout mainView;

        View userAnswerContainer; // 录音区域
        TextView content;//每日一训的问题

        View recordView;
        ImageView recordImage;
        TextView recordStatus;
        TextView recordTip;
        View submitView;
        ImageView submitImage;
        TextView submitText;
        View resetView;
        ImageView resetImage;
        TextView resetStatus;

        View answersView;
        ImageView collection;
        ImageView share;

        View standardView;
        ImageView standardImage;
        TextView standardAnswerTime;

        View standardTextView;

        View bestAnswerView;
        TextView bestAnswerTime;

        View yourAnswerView;
        TextView yourAnswerTime;

        View changeView;

        View num_01;
        View num_02;
        View num_03;
    }

    /**
     * 录音状态枚举
     */
    private enum recordStatus{
        /**
         * In the code, RECORDABLE covers idle and the first 30 seconds of a take, CONFIRMABLE a
         * take past 30 seconds or an answered question, and SUBMIT a finished take awaiting
         * upload.
         */
        RECORDABLE, //(不可编辑、不可提交)
        CONFIRMABLE, //(可编辑、不可提交)
        SUBMIT //(可编辑、可提交)
    }

    /**
     * 设置推广实例，替换此对象
     */
    public void setPromoteModel( PromoteModel promoteModel ){
        // getView sets mParentView on each bind, so the new instance is used from the next bind
        // on.
        this.promoteModel = promoteModel;
    }
}

/*
 * Shows one daily question in a list, with a header for the title, date and the calendar, mark,
 * collect, share and delete actions, and a footer for the question, its four options, the answer
 * and the analysis with images. A host calls setCategory, setActivity, setParentView and
 * setISkipCallback, then calls setData for each question. setData resets the views through
 * initData, loads answered and collected state from the question and the local DAO, and then
 * redraws options and pictures through clearSelect and dealImages. The user picks a row, which
 * stores userAnswer, then taps the analysis area, which grades the pick, submits it once through
 * submitAnswer and reveals the analysis. The shared fields topic_id, questionM, userAnswer,
 * is_done and is_collection are only meaningful after setData. The um_* fields gather analytics
 * values while a question is on screen and are reported when the next question is set.
 */
package com.mitevan.dailylearn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.CalendarActivity;
import com.mitevan.dailylearn.activity.QuestionActivity;
import com.mitevan.dailylearn.dao.DailyDataDAO;
import com.mitevan.dailylearn.interfaces.IMarkCallback;
import com.mitevan.dailylearn.interfaces.ISkipCallback;
import com.mitevan.dailylearn.model.CommonModel;
import com.mitevan.dailylearn.model.business.DailyQuestionModel;
import com.mitevan.dailylearn.netdata.GlobalSettingResp;
import com.mitevan.dailylearn.netdata.QuestionImageM;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.netdata.QuestionTopicM;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.dailylearn.network.ParamBuilder;
import com.mitevan.dailylearn.utils.AlertManager;
import com.mitevan.dailylearn.utils.PopupWindowManager;
import com.mitevan.lib_basic.ImageManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_basic.activity.ScaleImageActivity;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its only content is the inflated header and footer; it handles clicks on the four option rows
 * itself and overrides onScroll to show a scroll tip.
 */
public class QuestionListView extends XListView implements View.OnClickListener {

    private View headerView;
    private View footView;

    private View calendarView;

    private ImageView markImageView;
    private ImageView collectionImageView;
    private ImageView analysisImageButton;

    private View mark;
    private View collection;
    private View share;
    private View delete;

    private TextView questionTitle;
    private TextView label;
    private TextView title;
    private ImageView image_arrow;
    private TextView questionContent;
    private TextView tvA;
    private TextView tvB;
    private TextView tvC;
    private TextView tvD;
    private TextView tvAnswer;
    private TextView analysisContent;
    private View analysisContainer;
    private View analysisClick;
    private TextView day;
    private TextView month;
    private TextView yourAnswer;
    private LinearLayout testClick;
    private LinearLayout testContainer;

    private LinearLayout questionContentEndImages;
    private LinearLayout questionContentFrontImages;

    private LinearLayout analysisFrontImages;
    private LinearLayout analysisEndImages;

    private LinearLayout rowA;
    private LinearLayout rowB;
    private LinearLayout rowC;
    private LinearLayout rowD;
    private ImageView optionAImage;
    private ImageView optionBImage;
    private ImageView optionCImage;
    private ImageView optionDImage;

    /**
     * Used for inflation, toasts and the DAO-free UI calls; the calendar and share handlers cast
     * it to Activity, so those taps need an Activity context.
     */
    private Context context;
    /**
     * Used only by the delete confirmation to finish the host after deleting; it may stay null, in
     * which case nothing is finished.
     */
    private Activity activity;

    /**
     * Letter A to D picked by the user or loaded for an answered question; an empty string means
     * nothing is chosen, and the analysis tap then only shows a toast.
     */
    private String userAnswer;

    /**
     * Id of the question on screen; it keys every DAO read and write, the server requests, the
     * share link and the mark id.
     */
    private int topic_id;
    private QuestionM questionM;
    private DailyRequest mRequest;
    private boolean is_collection;
    /**
     * Becomes true once the question is answered, from the question, the DAO or submitAnswer;
     * while true, option taps are refused and clearSelect keeps userAnswer.
     */
    private boolean is_done;
    /**
     * Optional host callback used to jump to the marked question; it is null-checked before each
     * use.
     */
    private ISkipCallback ISkipCallback;

    /**
     * Prefix joined with each image filename in dealImages to build the URL that is loaded and
     * passed to the zoom screen.
     */
    private String baseUrl = "http://dl.cdn.example/";

    /**
     * Message code posted by submitAnswer and handled by handler to show the login prompt.
     */
    private final int LOGIN_ALERT = 1;
    private String category;
    private View parentView;

    public final String UM_EVENT_ID = "DailyNote";
    /**
     * Stays false until setData has run once, so the first question set sends no analytics event
     * and each later one reports the question before it.
     */
    private boolean isFirst = false;
    private String um_Action = "Skip";
    private String um_Mark = "";
    private String um_Calendar = "Skip";
    private String um_Entry = "Main";

    /**
     * The super constructor runs first, then init finds and wires the views, and the request
     * helper is created last, before any click can use it.
     */
    public QuestionListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        init(context);

        mRequest = new DailyRequest(context);
    }

    /**
     * Only the delete handler reads this, to close the host after a deletion.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 初始化各个组件
     *
     * @param context 上下文
     */
    private void init(Context context) {

        // Both layouts are inflated without a parent and become list content through addHeaderView
        // and addFooterView below.
        headerView = LayoutInflater.from(context).inflate(R.layout.daily_question_header, null);
        footView = LayoutInflater.from(context).inflate(R.layout.daily_question_footer, null);

        questionContentEndImages = (LinearLayout) footView.findViewById(R.id.test_content_end_images);
        questionContentFrontImages = (LinearLayout) footView.findViewById(R.id.test_content_front_images);
        testClick = (LinearLayout) footView.findViewById(R.id.testClick);
        testContainer = (LinearLayout) footView.findViewById(R.id.testContainer);

        analysisFrontImages = (LinearLayout) footView.findViewById(R.id.analysis_front_images);
        analysisEndImages = (LinearLayout) footView.findViewById(R.id.analysis_end_images);

        questionTitle = (TextView) headerView.findViewById(R.id.title);
        calendarView = headerView.findViewById(R.id.calendarClick);
        day = (TextView) headerView.findViewById(R.id.day);
        month = (TextView) headerView.findViewById(R.id.month);

        mark = headerView.findViewById(R.id.markClick);
        collection = headerView.findViewById(R.id.collectionClick);
        share = headerView.findViewById(R.id.shareClick);
        delete = headerView.findViewById(R.id.deleteClick);

        markImageView = (ImageView) headerView.findViewById(R.id.markImage);
        collectionImageView = (ImageView) headerView.findViewById(R.id.collectionImage);

        label = (TextView) footView.findViewById(R.id.label);
        title = (TextView) footView.findViewById(R.id.testTitle);
        image_arrow = (ImageView) footView.findViewById(R.id.arrow);
        questionContent = (TextView) footView.findViewById(R.id.testContent);

        rowA = (LinearLayout) footView.findViewById(R.id.tableRow1);
        rowB = (LinearLayout) footView.findViewById(R.id.tableRow2);
        rowC = (LinearLayout) footView.findViewById(R.id.tableRow3);
        rowD = (LinearLayout) footView.findViewById(R.id.tableRow4);
        optionAImage = (ImageView) footView.findViewById(R.id.optionA);
        optionBImage = (ImageView) footView.findViewById(R.id.optionB);
        optionCImage = (ImageView) footView.findViewById(R.id.optionC);
        optionDImage = (ImageView) footView.findViewById(R.id.optionD);
        tvA = (TextView) footView.findViewById(R.id.tvA);
        tvB = (TextView) footView.findViewById(R.id.tvB);
        tvC = (TextView) footView.findViewById(R.id.tvC);
        tvD = (TextView) footView.findViewById(R.id.tvD);

        tvAnswer = (TextView) footView.findViewById(R.id.tvAnswer);
        yourAnswer = (TextView) footView.findViewById(R.id.yourAnswer);
        analysisContent = (TextView) footView.findViewById(R.id.tvAnalysis);
        analysisContainer = footView.findViewById(R.id.analysisContainer);
        analysisClick = footView.findViewById(R.id.analysisClick);
        analysisImageButton = (ImageView) footView.findViewById(R.id.analysis_button);

        // The header is added with no data and as not selectable, so it does not act as a list
        // item; the footer uses the default form.
        addHeaderView(headerView, null, false);
        addFooterView(footView);

        // This has to follow the findViewById calls, because every handler it sets dereferences
        // these fields.
        setClickListeners();

        //标记引导更新
        if (CommonModel.getVersionTip("version_tip_mark_arrow")) {
            questionTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself on its first call, so the position is read once,
                    // after the first layout has given real coordinates.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int[] locations = new int[2];
                    questionTitle.getLocationOnScreen(locations);

                    // Only the Y coordinate of the title on screen is kept.
                    CommonModel.TITLE_HEIGHT = locations[1];
                }
            });

            markImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int[] locations = new int[2];
                    markImageView.getLocationInWindow(locations);

                    // Both window coordinates of the mark icon are stored, X first and then Y.
                    CommonModel.MARK_LOCATION[0] = locations[0];
                    CommonModel.MARK_LOCATION[1] = locations[1];
                }
            });
        }

        // The promotion block in the footer is hidden when the view is hosted by QuestionActivity.
        if (context instanceof QuestionActivity) {
            LinearLayout promote = (LinearLayout) footView.findViewById(R.id.promote);
            promote.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化ListView的HeaderView和FooterView的部分
     */
    public void initData() {

        // Returns the views to the unanswered look, with the analysis hidden and the mark, collect
        // and analysis icons unpressed; setData then presses them again from stored state.
        analysisContainer.setVisibility(View.GONE);
        markImageView.setImageResource(R.drawable.mark_n);
        collectionImageView.setImageResource(R.drawable.collection_n);
        analysisImageButton.setImageResource(R.drawable.analysis_n);

        // 错题本
        if ("False".equals(category)) {
            // Only the three categories below change visibility; for any other or null category
            // these views are left as they were. Delete is VISIBLE only for "False", and INVISIBLE
            // elsewhere still keeps its space.
            calendarView.setVisibility(GONE);
            mark.setVisibility(GONE);
            delete.setVisibility(VISIBLE);
        }
        // 做题历史
        else if ("History".equals(category)) {
            calendarView.setVisibility(GONE);
            mark.setVisibility(GONE);
            delete.setVisibility(INVISIBLE);
        }
        //收藏
        else if ("Favorite".equals(category)) {
            calendarView.setVisibility(GONE);
            mark.setVisibility(GONE);
            delete.setVisibility(INVISIBLE);
        }

        //数据埋点信息
        um_Action = "Skip";
        um_Calendar = "Skip";
        um_Entry = category != null ? category : "Main";
        um_Mark = "";
    }

    /**
     * The callback receives the stored mark id when the user picks skip in a mark popup.
     */
    public void setISkipCallback(ISkipCallback ISkipCallback) {
        this.ISkipCallback = ISkipCallback;
    }

    public void setCategory(String category) {
        // Also sets um_Entry, but initData overwrites it from category on every setData.
        this.category = category;
        this.um_Entry = category;
    }

    public void setParentView(View parentView) {
        // Anchor for the first-time mark popup and the scroll tip popup.
        this.parentView = parentView;
    }

    /**
     * 设置具体数据
     *
     * @param questionM model
     */
    public void setData(QuestionM questionM) {

        //数据埋点
        if (isFirst) {
            // The event is sent before initData resets the um_* fields and before topic_id
            // changes, so it describes the previous question. For example, after a first question
            // answered wrongly, the second setData sends that question's id with Action "Wrong".
            HashMap<String, String> map = new HashMap<>();
            map.put("NoteID", String.valueOf(topic_id));
            map.put("Action", um_Action);
            map.put("Calendar", um_Calendar);
            map.put("Mark", um_Mark);
            map.put("Entry", um_Entry);
            UmengManager.onEvent(context, UM_EVENT_ID, map);
        }

        initData();

        isFirst = true;
        topic_id = questionM.getId();
        final QuestionTopicM topic = questionM.getTopic();
        this.questionM = questionM;

        // The label shows the section count plus one, so three sections display "4".
        int displayId = questionM.getSections().size() + 1;
        label.setText(String.valueOf(displayId));
        questionTitle.setText(questionM.getName());

        // The date must have at least three dash-separated parts: the third fills day, and the
        // second plus the month suffix fills month.
        String[] dates = questionM.getDate().split("-");
        day.setText(dates[2]);
        month.setText(dates[1] + "月");

        title.setText(topic.getTitle());
        questionContent.setText(topic.getContent());

        // The options are filled only when exactly four are given; otherwise the option texts keep
        // their previous content.
        if (topic.getOptions() != null && topic.getOptions().size() == 4) {
            tvA.setText(topic.getOptions().get(0));
            tvB.setText(topic.getOptions().get(1));
            tvC.setText(topic.getOptions().get(2));
            tvD.setText(topic.getOptions().get(3));
        }

        analysisContent.setText(questionM.getTopic().getAnalysis());

        // The question counts as collected if the server flag is set or the local DAO returns 1.
        // When only the DAO says so, is_collection is forced true so the next tap cancels the
        // collection.
        is_collection = questionM.is_collected();
        if (!is_collection && DailyDataDAO.getIsCollection(topic_id, "question") != 1) {
            collectionImageView.setImageResource(R.drawable.collection_n);
        } else {
            collectionImageView.setImageResource(R.drawable.collection_p);
            is_collection = true;
        }

        // -1 means no mark is stored; the icon is pressed only when the stored id equals this
        // topic, and otherwise it keeps the unpressed image set by initData.
        int mark_id = DailyQuestionModel.getMarkId();
        if (mark_id != -1 && mark_id == topic_id) {
            markImageView.setImageResource(R.drawable.mark_p);
        }

        // The server answer wins for a done question; otherwise the local DAO supplies the answer
        // and the done flag, where 1 means done.
        if (questionM.is_done()) {
            userAnswer = questionM.getUser_answer();
            is_done = questionM.is_done();
        } else {
            userAnswer = DailyDataDAO.getUserAnswer(topic_id, "question");
            is_done = DailyDataDAO.getIsDone(topic_id, "question") == 1;
        }

        // This must follow the is_done assignment: for answered questions clearSelect keeps
        // userAnswer and sets Action to "Review", and for new ones it clears userAnswer to "".
        clearSelect();

        dealImages();

    }

    /**
     * 处理图片展示
     */
    public void dealImages() {

        // All four containers are emptied first, so images from the previous question do not pile
        // up; with no images the method stops right after this.
        questionContentFrontImages.removeAllViews();
        questionContentEndImages.removeAllViews();

        analysisFrontImages.removeAllViews();
        analysisEndImages.removeAllViews();

        List<QuestionImageM> images = questionM.getImages();
        if (images.size() == 0) {
            return;
        }

        for (int i = 0; i < images.size(); i++) {

            final QuestionImageM qImage = images.get(i);
            // Each image is loaded from baseUrl plus its filename before it is placed.
            final String imageUrl = baseUrl + qImage.getFilename();

            final ImageView imageView = new ImageView(context);
            ImageManager.displayImage(context, imageUrl, imageView);

            // The title picks the question area or the analysis area, and a position of "front"
            // picks the front container, with any other value going to the end one. Images with
            // neither title are loaded but never attached.
            if ("小试牛刀".equals(qImage.getTitle())) {
                if ("front".equals(qImage.getPosition())) {
                    questionContentFrontImages.addView(imageView);
                    questionContentFrontImages.setVisibility(VISIBLE);
                } else {
                    questionContentEndImages.addView(imageView);
                    questionContentEndImages.setVisibility(VISIBLE);
                }
            } else if ("解析".equals(qImage.getTitle())) {
                if ("front".equals(qImage.getPosition())) {
                    analysisFrontImages.addView(imageView);
                    analysisFrontImages.setVisibility(VISIBLE);
                } else {
                    analysisEndImages.addView(imageView);
                    analysisEndImages.setVisibility(VISIBLE);
                }
            }

            // Tapping an image opens the zoom screen with its URL under the "imgUrl" extra.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent();
                    intent.putExtra("imgUrl", imageUrl);
                    intent.setClass(context, ScaleImageActivity.class);
                    context.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * 设置ListView的HeaderView和FooterView的部分点击事件
     */
    public void setClickListeners() {

        // Called once from init; the handlers read the shared per-question fields at tap time, so
        // they always act on the question set last.
        testClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // Toggles the question body. Collapsing it calls clearSelect, which drops a pick
                // that was not submitted.
                if (testContainer.getVisibility() != VISIBLE) {
                    testContainer.setVisibility(VISIBLE);
                    image_arrow.setImageResource(R.drawable.arrow_up);
                    analysisImageButton.setImageResource(R.drawable.analysis_p);
                } else {
                    testContainer.setVisibility(GONE);
                    image_arrow.setImageResource(R.drawable.arrow_down);
                    //收起答案详情时，点击的选项无意义
                    clearSelect();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        analysisClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // The analysis can be shown only after an option is picked or an earlier answer
                // was loaded.
                if (userAnswer == null || userAnswer == "") {
                    ToastManager.showToast(context, "请先选择后再看答案");
                } else {

                    if (questionM == null) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // The pick is graded by exact equality with the topic's answer letter.
                    boolean result = userAnswer.equals(questionM.getTopic()
                            .getAnswer());
                    //添加判断，如果已经做过，那么不再重复提交网络答案信息
                    if (!is_done) {
                        submitAnswer(result);
                    }
                    // The right and wrong marks are drawn before the toggle; if the toggle hides
                    // the analysis, clearSelect wipes these marks again.
                    setSelect(result);

                    dealAnalysisView();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        calendarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // Besides the immediate event, EnterCal is stored so the next setData report
                // includes it.
                um_Calendar = "EnterCal";
                Map<String, String> map = new HashMap<>();
                map.put("Calendar", "EnterCal");
                UmengManager.onEvent(context, UM_EVENT_ID, map);

                Intent intent = new Intent(context, CalendarActivity.class);
                ((Activity) context).startActivityForResult(intent, 10);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mark.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // markIntro defaults to true, so the first-time popup anchored on parentView is
                // shown until that key is false, after which the compact popup anchored on the
                // mark button is used. In both popups, mark records "1" and stores the mark, while
                // skip records "2" and jumps to the mark.
                if (!Globals.sharedPreferences.getBoolean("markIntro", true)) {
                    PopupWindowManager.showBookMark(mark, context, new IMarkCallback() {
                        @Override
                        public void mark() {
                            um_Mark = "1";
                            dealMark();
                        }

                        @Override
                        public void skip() {
                            um_Mark = "2";
                            dealSkipToBookMark();
                        }
                    });
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                PopupWindowManager.showBookMarkFirst(parentView, context, new IMarkCallback() {
                    @Override
                    public void mark() {
                        um_Mark = "1";
                        dealMark();
                    }

                    @Override
                    public void skip() {
                        um_Mark = "2";
                        dealSkipToBookMark();
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        collection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // A user who is not logged in gets the login prompt, and the collection state is
                // left unchanged.
                if (!LoginModel.isLogin()) {
                    AlertManager.showLoginAlert(context);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                dealCollection();
                NBSEventTraceEngine.onClickEventExit();

            }
        });

        share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // Both the global settings and a loaded question are needed; the link is the topic
                // share URL with topic_id appended, so id 42 adds "42".
                GlobalSettingResp globalSettingResp = CommonModel.getGlobalSettingResp();
                if (globalSettingResp == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (questionM == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                CommonModel.openShare((Activity) context, "Note",
                        globalSettingResp.getTopic_share_url() + topic_id, questionM.getName());
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // A confirmation dialog guards the deletion; cancel only dismisses it.
                new AlertDialog.Builder(context)
                        .setTitle("确认删除吗？")
                        .setMessage("删除后不可恢复")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // Confirming sends the server delete with "correct_topic",
                                        // removes the local row and then finishes the host when
                                        // one was set, because the question shown no longer
                                        // exists.
                                        UmengManager.onEvent(context, "DeleteNote");
                                        mRequest.deleteDailyQuestion(ParamBuilder.deleteQuestion(
                                                "correct_topic", topic_id));
                                        // 删除本地数据库中的错题
                                        DailyDataDAO.deleteData(topic_id, "question");
                                        ToastManager.showToast(context, "错题已删除");
                                        dialog.dismiss();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
                NBSEventTraceEngine.onClickEventExit();

            }
        });

        // All four option rows go to this view's own onClick.
        rowA.setOnClickListener(this);
        rowB.setOnClickListener(this);
        rowC.setOnClickListener(this);
        rowD.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        if (is_done) {
            ToastManager.showToast(context, "你已经做过啦，点击看解析");
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        switch (v.getId()) {
            case R.id.tableRow1:
                clearSelect();
                optionAImage.setImageResource(R.drawable.a1);
                setUserAnswer("A");
                break;
            case R.id.tableRow2:
                clearSelect();
                optionBImage.setImageResource(R.drawable.b1);
                setUserAnswer("B");
                break;
            case R.id.tableRow3:
                clearSelect();
                optionCImage.setImageResource(R.drawable.c1);
                setUserAnswer("C");
                break;
            case R.id.tableRow4:
                clearSelect();
                optionDImage.setImageResource(R.drawable.d1);
                setUserAnswer("D");
                break;
        }

        analysisImageButton.setImageResource(R.drawable.analysis_d);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 处理答案详情的展示
     */
    public void dealAnalysisView() {
        // Toggles the analysis. Hiding it also calls clearSelect, which removes the right and
        // wrong marks but keeps the answer once is_done is true.
        if (analysisContainer.getVisibility() != VISIBLE) {
            analysisContainer.setVisibility(VISIBLE);
            analysisImageButton.setImageResource(R.drawable.analysis_p);
        } else {
            analysisContainer.setVisibility(GONE);
            analysisImageButton.setImageResource(R.drawable.analysis_n);
            clearSelect();
        }
    }

    /**
     * 清除选择的状态
     */
    public void clearSelect() {
        // Resets all four option icons. Only an unanswered question loses its userAnswer here; an
        // answered one keeps it and is counted as a review for analytics.
        optionAImage.setImageResource(R.drawable.a);
        optionBImage.setImageResource(R.drawable.b);
        optionCImage.setImageResource(R.drawable.c);
        optionDImage.setImageResource(R.drawable.d);

        if (is_done) {
            analysisImageButton.setImageResource(R.drawable.analysis_d);
            um_Action = "Review"; //复习
        } else {
            userAnswer = "";
            analysisImageButton.setImageResource(R.drawable.analysis_n);
        }
    }

    /**
     * 设置用户选择的答案
     *
     * @param answer 传入的答案（ABCD）
     */
    public void setUserAnswer(String answer) {
        // Stores the letter and writes it to the your-answer text at the same moment.
        userAnswer = answer;
        yourAnswer.setText(answer);
    }

    /**
     * 展示正确答案及用户的答案
     *
     * @param result 用户答案是否正确
     */
    public void setSelect(boolean result) {

        // The correct letter gets the right icon; if the pick was wrong, the picked letter gets
        // the wrong icon. For example, with answer "B" and pick "D", B shows right, D shows wrong
        // and the text turns red. A letter outside A to D matches no case and leaves the icons as
        // they are.
        String answer = questionM.getTopic().getAnswer();

        switch (answer) {
            case "A":
                optionAImage.setImageResource(R.drawable.right);
                break;
            case "B":
                optionBImage.setImageResource(R.drawable.right);
                break;
            case "C":
                optionCImage.setImageResource(R.drawable.right);
                break;
            case "D":
                optionDImage.setImageResource(R.drawable.right);
                break;
        }

        // 答案错误时标出用户选择的选项
        if (!result) {
            switch (userAnswer) {
                case "A":
                    optionAImage.setImageResource(R.drawable.wrong);
                    break;
                case "B":
                    optionBImage.setImageResource(R.drawable.wrong);
                    break;
                case "C":
                    optionCImage.setImageResource(R.drawable.wrong);
                    break;
                case "D":
                    optionDImage.setImageResource(R.drawable.wrong);
                    break;
            }
        }

        tvAnswer.setText(answer);
        yourAnswer.setText(userAnswer);
        yourAnswer.setTextColor(getResources().getColor(result ? R.color.green_selector : R.color.red_selector));
    }

    /**
     * 回答错误的样式
     */
    public void setWrongSelect() {
        // Marks the picked option as wrong and turns the your-answer text red; submitAnswer calls
        // this for a wrong pick.
        switch (userAnswer) {
            case "A":
                optionAImage.setImageResource(R.drawable.wrong);
                break;
            case "B":
                optionBImage.setImageResource(R.drawable.wrong);
                break;
            case "C":
                optionCImage.setImageResource(R.drawable.wrong);
                break;
            case "D":
                optionDImage.setImageResource(R.drawable.wrong);
                break;
        }
        yourAnswer.setTextColor(getResources().getColor(R.color.red_selector));
    }

    /**
     * 提交答案
     *
     * @param result 正确或者错误
     */
    public void submitAnswer(boolean result) {

        // Shows a right or wrong custom toast and records Action for analytics.
        if (result) {
            View toastView = LayoutInflater.from(context).inflate(
                    R.layout.answer_right_toast, null);
            ToastManager.showCustomToast(context, toastView);
            um_Action = "Correct"; //正确
        } else {
            View toastView = LayoutInflater.from(context).inflate(
                    R.layout.answer_wrong_toast, null);
            ToastManager.showCustomToast(context, toastView);
            setWrongSelect();
            um_Action = "Wrong"; //错误
        }

        // When logged in, the result is stored locally with 1 or 0 and the current time, then
        // posted to the server. Otherwise the login prompt is posted through handler to appear
        // after 3000 ms.
        if (LoginModel.isLogin()) {
            if (result)
                DailyDataDAO.setUserIs_right(topic_id, questionM.getName(),
                        "question", Utils.getCurDateFullTime(), 1, userAnswer);
            if (!result)
                DailyDataDAO.setUserIs_right(topic_id, questionM.getName(),
                        "question", Utils.getCurDateFullTime(), 0, userAnswer);

            mRequest.postQuestionAnswer(ParamBuilder.getSubmitQuestionAnswer("do_topic",
                    topic_id, userAnswer, result));
        } else {
            handler.sendEmptyMessageDelayed(LOGIN_ALERT, 3000);
        }

        // Set whether or not the user is logged in, so this view never submits the same question
        // twice.
        is_done = true;
    }

    /**
     * 处理收藏的逻辑
     */
    public void dealCollection() {

        // The flag is flipped and the request sent first; the local record, icon, toast and
        // analytics event follow only when a question is loaded.
        if (is_collection) {
            is_collection = false;
            mRequest.collectionQuestion(ParamBuilder.collectionQuestion("cancel_topic", topic_id));

            if (questionM != null) {
                DailyDataDAO.setCollected(topic_id, 0, questionM.getName(), "question",
                        Utils.getCurDateFullTime(), 0);
                collectionImageView.setImageResource(R.drawable.collection_n);
                ToastManager.showToast(context, "取消收藏");
                CommonModel.UMCollect(context, "Note", 0);
            }
        } else {
            is_collection = true;
            mRequest.collectionQuestion(ParamBuilder.collectionQuestion("collect_topic", topic_id));

            if (questionM != null) {
                DailyDataDAO.setCollected(topic_id, 0, questionM.getName(), "question",
                        Utils.getCurDateFullTime(), 1);
                collectionImageView.setImageResource(R.drawable.collection_p);
                ToastManager.showToast(context, "收藏成功");
                CommonModel.UMCollect(context, "Note", 1);
            }

        }

    }

    /**
     * 标记
     */
    public void dealMark() {
        // Only one mark id is stored, so marking a new question replaces the earlier mark; commit
        // writes synchronously before the icon changes.
        final SharedPreferences.Editor editor = Globals.sharedPreferences.edit();
        editor.putInt("markId", topic_id);
        editor.commit();

        markImageView.setImageResource(R.drawable.mark_p);
        ToastManager.showToast(context, "标记成功");
    }

    /**
     * 跳转到标记页面
     */
    public void dealSkipToBookMark() {
        // Passes the currently stored mark id to the host; without a callback nothing happens.
        if (ISkipCallback != null) {
            ISkipCallback.skip(DailyQuestionModel.getMarkId());
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds this view; only
     * LOGIN_ALERT is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOGIN_ALERT:
                    AlertManager.showLoginAlert(context); //显示提示登陆的讯息框
                    break;
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The super call comes first so the base list keeps its own scroll behaviour. The tip is
        // requested on every scroll event where the last visible position is at least 8 and the
        // tip flag is set.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        //最后可见的位置不小于8且需要版本提示时，显示滑动提示
        if (getLastVisiblePosition() >= 8 && CommonModel.getVersionTip("version_tip_scroll")) {
            PopupWindowManager.showVersionTips05(parentView, context);
        }
    }

    /**
     * Gives the host the footer that holds the question body, options and analysis.
     */
    public View getFootView() {
        return footView;
    }

}

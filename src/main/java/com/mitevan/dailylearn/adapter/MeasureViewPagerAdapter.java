/*
 * Drives a paged quiz: one WebView page per question, then a final submit page with an answer
 * grid. Callers must run initPages, which also creates the network client, and setPager before the
 * pager asks for items or the user taps next. They must also set action, nid and the related
 * fields before the user submits. Answers come from the one WebViewHandler attached to every page;
 * on submit, wrong answers are saved locally, a request is sent on a background thread, and
 * requestCompleted opens the follow-up screen that action selects.
 */
package com.mitevan.dailylearn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.MeasureActivity;
import com.mitevan.dailylearn.activity.MeasureResultActivity;
import com.mitevan.dailylearn.activity.PlanConfermActivity;
import com.mitevan.dailylearn.db.UserRecordsDao;
import com.mitevan.dailylearn.db.ZhentiTopicDao;
import com.mitevan.dailylearn.model.WebViewHandler;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.lib_basic.ToastManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MeasureViewPagerAdapter extends PagerAdapter implements
        ResponseListener {
    Context context;
    JSONArray questions;
    ArrayList<View> pages;
    WebViewHandler jsHandler;
    ViewGroup container;
    ViewPager pager;
    WebView webView;
    ImageView nextButton;
    View submitView;

    // Some necessary vars used for submitting the questions
    private HashMap<String, String[]> answers = new HashMap<>();
    /**
     * Ids of wrongly answered questions, rebuilt on each submit tap.
     */
    private ArrayList<String> mistakeIds;
    /**
     * Created in initPages with this adapter as its listener, so responses arrive in
     * requestCompleted.
     */
    private DailyLearnApi submitter;
    public String from;
    /**
     * Selects both the request label sent on submit and the screen opened after success: plan, xq,
     * xh, test or dbk. With any other value the submit tap sends nothing.
     */
    public String action;
    public String nid;
    public String extraId; // Only used when action is "dbk".
    public boolean measured;
    public String date;

    public MeasureViewPagerAdapter(Context context, JSONArray questions) {
        this.context = context;
        this.questions = questions;
        this.pages = new ArrayList<View>();
        // The same handler instance is attached to every page in initPages, so all page scripts
        // share one handler.
        this.jsHandler = new WebViewHandler(context, questions);
    }


    @Override
    public int getCount() {
        // One page per question plus the submit page at index questions.length(); 10 questions
        // give 11 pages.
        return questions.length() + 1;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // Question pages come from the list that initPages fills, so it must have run first. The
        // submit page is inflated anew each time it is instantiated, and submitView always points
        // to the latest one.
        if (position < questions.length()) {
            view = pages.get(position);
            container.addView(view);
            this.container = container;
        } else {
            submitView = LayoutInflater.from(context).inflate(R.layout.activity_measure_submit, null);
            container.addView(submitView);
            view = submitView;
        }

        return view;
    }


    /**
     * Index of the submit page, equal to the question count.
     */
    public int getLastPageIndex() {
        return questions.length();
    }


    public void setPager(ViewPager pager) {
        this.pager = pager;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    /**
     * Must be called after the submit page has been instantiated, because it reads its views from
     * submitView. Builds the answer grid from the handler's current answers and sets up the grid
     * and submit button listeners.
     */
    public void setupSubmitView(String type) {
        GridView gridView = (GridView) submitView.findViewById(R.id.sm_gridview);
        TextView submitBtn = (TextView) submitView.findViewById(R.id.btn_submit);

        answers = jsHandler.getQuestions();
        ArrayList<HashMap<String, Object>> gridItem = new ArrayList<>();
        // Walks indices 0 to size-1 and looks each one up by its string key, so the map must hold
        // exactly those keys.
        for (int i = 0; i < answers.size(); i++) {
            String answer = answers.get(String.valueOf(i))[0];
            HashMap<String, Object> item = new HashMap<>();
            // Each grid cell shows the 1-based question number and the drawable for the chosen
            // option; e.g. index 2 answered C shows 3 on the C drawable.
            item.put("number", String.valueOf(i + 1));
            item.put("answer", getOptionBackground(answer));
            gridItem.add(item);
        }

        ListAdapter gridViewAdapter = new SimpleAdapter(
                context,
                gridItem,
                R.layout.item_measure_gridview,
                new String[]{"number", "answer"},
                new int[]{R.id.question_num, R.id.question_opt}
        );

        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position equals question index: tapping the third cell (position 2) of 10
                // jumps to page 2 and sets the title to 3/10. The context must be a
                // MeasureActivity for the title update.
                pager.setCurrentItem(position);

                ((MeasureActivity) context).getSupportActionBar().setTitle(
                        new StringBuilder()
                                .append(position + 1)
                                .append("/")
                                .append(questions.length())
                                .toString()
                );
                ((MeasureActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        });



        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog stays up until requestCompleted handles a submitDaily
                // response or requestEndedWithError runs.
                DateUtils.showProgress(context);
                mistakeIds = new ArrayList<String>();
                for (int i = 0; i < answers.size(); i++) {
                    String userAnswer = answers.get(String.valueOf(i))[0];
                    String correctAnswer = answers.get(String.valueOf(i))[1];

                    // Any answer that differs from the correct one counts as a mistake and is
                    // written to both local tables.
                    if (!userAnswer.equals(correctAnswer)) {
                        // The id is added to mistakeIds before the question JSON is read, so a
                        // question whose cats or type cannot be read skips its database writes but
                        // stays in the list. The id must parse as an integer.
                        try {
                            String questionId = answers.get(String.valueOf(i))[3];
                            mistakeIds.add(questionId);

                            JSONObject questionInfo = questions.getJSONObject(i);
                            String cats = questionInfo.getString("cats");
                            String type = questionInfo.getString("type");

                            //Save the mistakes to the database
                            ZhentiTopicDao.saveTopic(
                                    cats,
                                    correctAnswer,
                                    Integer.parseInt(questionId),
                                    questionInfo.toString(),
                                    type
                            );

                            // Records the wrong answer with the current time under the zhenti
                            // kind; the unique_user_id stored in preferences must parse as an
                            // integer.
                            UserRecordsDao.saveRecord(
                                    userAnswer,
                                    null,
                                    new Date(),
                                    false,
                                    1,
                                    Integer.parseInt(questionId),
                                    "zhenti",
                                    Integer.parseInt(DailyLearnApp.storePrefs.getString("unique_user_id", "")),
                                    true,
                                    false
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The branches differ only in the label and ids sent: plan always sends 0 as the
                // id, and only dbk passes extraId. Each request runs on a new thread, and its
                // result comes back through requestCompleted.
                if (action.equals("plan")) {
                    new Thread() {
                        public void run() {
                            Map<String, String> params = ApiRequests.buildExamSubmitParams(
                                    DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                                    "0",
                                    answers,
                                    "学前测评",
                                    ""
                            );

                            submitter.submitDaily(params);
                        }
                    }.start();
                } else if (action.equals("xq")) {
                    new Thread() {
                        public void run() {
                            Map<String, String> params = ApiRequests.buildExamSubmitParams(
                                    DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                                    nid,
                                    answers,
                                    "知识点xq",
                                    ""
                            );

                            submitter.submitDaily(params);
                        }
                    }.start();
                } else if (action.equals("xh")) {
                    new Thread() {
                        public void run() {
                            Map<String, String> params = ApiRequests.buildExamSubmitParams(
                                    DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                                    nid,
                                    answers,
                                    "知识点xh",
                                    ""
                            );

                            submitter.submitDaily(params);
                        }
                    }.start();
                } else if (action.equals("test")) {
                    new Thread() {
                        public void run() {
                            HashMap<String, String> statistics = new HashMap<String, String>();

                            Map<String, String> params = ApiRequests.buildExamSubmitParams(
                                    DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                                    nid,
                                    answers,
                                    "小测验",
                                    ""
                            );

                            submitter.submitDaily(params);
                        }
                    }.start();
                } else if (action.equals("dbk")) {
                    new Thread() {
                        public void run() {
                            Map<String, String> params = ApiRequests.buildExamSubmitParams(
                                    DailyLearnApp.storePrefs.getString("unique_user_id", ""),
                                    nid,
                                    answers,
                                    "点播课",
                                    extraId
                            );

                            submitter.submitDaily(params);
                        }
                    }.start();
                }
            }
        });
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * Maps option letters A to D to their drawables; any other value, such as an empty answer,
     * gets the empty-option drawable.
     */
    public int getOptionBackground(String option) {
        int backgroundId;

        if (option.equals("A"))
            backgroundId = R.drawable.optabg;
        else if (option.equals("B"))
            backgroundId = R.drawable.optbbg;
        else if (option.equals("C"))
            backgroundId = R.drawable.optcbg;
        else if (option.equals("D"))
            backgroundId = R.drawable.optdbg;
        else
            backgroundId = R.drawable.optempty;

        return backgroundId;
    }


    // 回调
    public WebViewHandler getJsHandler() {
        return jsHandler;
    }


    /**
     * Must run before the pager instantiates pages and before submit, since it creates the request
     * client and fills pages. Builds one page per question by loading the measure.html asset and
     * replacing its placeholders with the question's fields.
     */
    public void initPages() {
        submitter = new DailyLearnApi(context, this);

        for (int i = 0; i < questions.length(); i++) {
            View view;
            if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.
                        item_measure_viewpager, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.
                        item_measure_viewpager, null);
            }

            webView = (WebView) view.findViewById(R.id.measure_webview);
            nextButton = (ImageView) view.findViewById(R.id.measure_next);
            // JavaScript is enabled so the page script can call jsHandler under the name handler.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(jsHandler, "handler");

            if (questions != null) {
                try {
                    JSONObject question = questions.getJSONObject(i);
                    String content = "";

                    // The asset is read again for every question, into one buffer sized by
                    // available().
                    try {
                        InputStream is = context.getResources().getAssets().open("measure.html");

                        // Some necessary operations to read the file
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        // If reading fails, content stays empty and every replacement below leaves
                        // it empty, so the page loads blank.
                        content = EncodingUtils.getString(buffer, "UTF-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Each @name@ placeholder is replaced by the matching field, e.g. @position@
                    // by the page index and @origAnswer@ by the correct answer. A missing field
                    // throws, which leaves that page unloaded but still added to pages.
                    webView.loadDataWithBaseURL(
                            null,
                            content.replace("@position@", String.valueOf(i))
                                    .replace("@id@", question.getString("id"))
                                    .replace("@content@", question.getString("content"))
                                    .replace("@tigan@", question.getString("tigan"))
                                    .replace("@optA@", question.getString("option_A"))
                                    .replace("@optB@", question.getString("option_B"))
                                    .replace("@optC@", question.getString("option_C"))
                                    .replace("@optD@", question.getString("option_D"))
                                    .replace("@origAnswer@", question.getString("answer")),
                            "text/html",
                            "UTF-8",
                            null
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Advances only while the current page is a question page, so next on the
                        // last question moves onto the submit page.
                        if (pager.getCurrentItem() < questions.length()) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        }
                    }
                });
            }

            // Pages are appended in question order, so pages[i] holds question i.
            pages.add(view);
        }
    }


    @Override
    public void requestCompleted(JSONArray response, String tag) {

    }


    @Override
    public void requestCompleted(JSONObject response, String tag) {
        // Only a non-null response tagged submitDaily is handled. The progress dialog is dismissed
        // only on this path, after the next screen has been started.
        if (response != null) {
            if (tag.equals("submitDaily")) {
                // plan opens the plan confirmation screen with the answers and, unlike the other
                // branches, does not finish this activity.
                if (action.equals("plan")) {
                    Intent intent = new Intent();
                    intent.setClass(context, PlanConfermActivity.class);
                    intent.putExtra("questions", answers);
                    intent.putExtra("isMeasured", true);
                    context.startActivity(intent);
                } else if (action.equals("xq")) {
                    // xq reports result code 11 to the caller before finishing.
                    Intent intent = new Intent();
                    intent.setClass(context, MeasureResultActivity.class);
                    intent.putExtra("questions", answers);
                    intent.putExtra("nid", nid);
                    intent.putExtra("date", date);
                    intent.putExtra("action", "xq");
                    intent.putExtra("from", from);
                    intent.putExtra("title", "热身");
                    ((MeasureActivity) context).setResult(11);
                    ((MeasureActivity) context).startActivity(intent);
                    ((MeasureActivity) context).finish();
                } else if (action.equals("xh")) {
                    // xh reports result code 12 before starting the result screen and finishing.
                    Intent intent = new Intent();
                    intent.setClass(context, MeasureResultActivity.class);
                    intent.putExtra("questions", answers);
                    intent.putExtra("from", from);
                    intent.putExtra("nid", nid);
                    intent.putExtra("action", "xh");
                    intent.putExtra("date", date);
                    intent.putExtra("title", "测评");

                    // Adds 5 to studyplanScore only when it is already set; -1 means unset, so 20
                    // becomes 25 and an unset score stays unset.
                    int studyplanScore = DailyLearnApp.storePrefs.getInt("studyplanScore", -1);
                    if (studyplanScore != -1) {
                        SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                        editor.putInt("studyplanScore", studyplanScore + 5);
                        editor.commit();
                    }

                    ((MeasureActivity) context).setResult(12);
                    context.startActivity(intent);
                    ((MeasureActivity) context).finish();
                } else if (action.equals("test")) {
                    Intent intent = new Intent();
                    intent.setClass(context, MeasureResultActivity.class);
                    intent.putExtra("questions", answers);
                    intent.putExtra("from", from);
                    intent.putExtra("nid", nid);
                    intent.putExtra("date", date);
                    // The result screen receives action xcy for the test flow, and this branch
                    // sets no result code.
                    intent.putExtra("action", "xcy");
                    intent.putExtra("title", "小测验");

                    // The nid flag is set to true only when the key already exists in user
                    // preferences; this code never creates it.
                    if(DailyLearnApp.userPrefs.contains(nid)){
                        SharedPreferences.Editor editor = DailyLearnApp.userPrefs.edit();
                        editor.putBoolean(nid, true);
                        editor.commit();
                    }

                    int studyplanScore = DailyLearnApp.storePrefs.getInt("studyplanScore", -1);
                    if (studyplanScore != -1) {
                        SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                        editor.putInt("studyplanScore", studyplanScore + 5);
                        editor.commit();
                    }

                    ((MeasureActivity) context).startActivity(intent);
                    ((MeasureActivity) context).finish();
                } else if (action.equals("dbk")) {
                    // dbk reports result code 14 and, unlike xq, xh and test, sends no from extra.
                    Intent intent = new Intent();
                    intent.setClass(context, MeasureResultActivity.class);
                    intent.putExtra("questions", answers);
                    intent.putExtra("nid", nid);
                    intent.putExtra("action", "dbk");
                    intent.putExtra("date", date);
                    intent.putExtra("title", "点播课测评");

                    int studyplanScore = DailyLearnApp.storePrefs.getInt("studyplanScore", -1);
                    if (studyplanScore != -1) {
                        SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                        editor.putInt("studyplanScore", studyplanScore + 5);
                        editor.commit();
                    }

                    ((MeasureActivity) context).setResult(14);
                    context.startActivity(intent);
                    ((MeasureActivity) context).finish();
                }

                DateUtils.dismissProgress();
            }
        }
    }


    @Override
    public void requestEndedWithError(VolleyError error) {
        // A network error only dismisses the progress dialog and shows a toast, so this activity
        // stays open on the submit page.
        DateUtils.dismissProgress();
        ToastManager.showToast(context, "网络出问题了,请检查网络......");
    }
}

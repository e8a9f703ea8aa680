/*
 * Presents one note as a ListView whose header and footer are inflated once and reused. setData
 * fills the header from the JSON and calls initView, which rebuilds the option buttons from
 * "topic". setName, setId, setUserAnswer and setLearnedView must be called before setData, or
 * initView called again afterwards, because initView and answer read those fields. A tap goes
 * through answer: it accepts only the first pick, updates the footer through showAnswer, logs the
 * result and then writes the stores.
 */
package com.mitevan.dailylearn.customUI;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.db.CuotijiStore;
import com.mitevan.dailylearn.db.DailyTopicStore;
import com.mitevan.dailylearn.db.UserRecordsDao;
import com.mitevan.dailylearn.util.DateUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One daily note: a header with its name and date, the sections (the adapter set by the caller)
 * and a footer with the note's test ("小试牛刀", the JSON "topic"). Answering marks the options,
 * shows the analysis and stores the answer (Cuotiji; a wrong answer also as a daily wrong record,
 * with the note kept in DailyTopicStore for Mine).
 */
public class QuestionListView extends ListView {

    private final View header, footer;
    private JSONObject data;
    private String name = "";
    private String noteId = "";
    /**
     * Null or empty means unanswered. Any other value makes later taps do nothing.
     */
    private String userAnswer;
    private TextView learnedView;

    public QuestionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.drawer_note_header, this, false);
        footer = inflater.inflate(R.layout.drawer_note_footer, this, false);
        // isSelectable false keeps taps on the header and footer from counting as list item
        // clicks.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
    }

    public void setData(JSONObject data) {
        this.data = data;
        String date = data.optString("date");
        ((TextView) header.findViewById(R.id.tvName)).setText(data.optString("name"));
        // Reads characters 0-3, 5-6 and 8-9 of the date as year, month and day. A shorter string
        // leaves those three fields showing their previous text.
        if (date.length() >= 10) {
            ((TextView) header.findViewById(R.id.tvYear)).setText(date.substring(0, 4));
            ((TextView) header.findViewById(R.id.tvMonth)).setText(date.substring(5, 7) + "月");
            ((TextView) header.findViewById(R.id.tvDay)).setText(date.substring(8, 10));
        }
        initView();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes a String, so this is an overload: View.setId(int) and the view's own id are untouched.
     */
    public void setId(String id) {
        this.noteId = id;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setLearnedView(TextView learnedView) {
        this.learnedView = learnedView;
    }

    /** Builds the test footer; with an answer already given, it shows that answer. */
    public void initView() {
        // The footer hides when setData has not run or the JSON has no "topic" object.
        JSONObject topic = data == null ? null : data.optJSONObject("topic");
        footer.setVisibility(topic == null ? View.GONE : View.VISIBLE);
        if (topic == null) {
            return;
        }
        ((TextView) footer.findViewById(R.id.note_test_content)).setText(topic.optString("content"));
        LinearLayout options = (LinearLayout) footer.findViewById(R.id.note_options);
        // Clearing first keeps a repeated setData or initView from stacking duplicate buttons.
        options.removeAllViews();
        JSONArray texts = topic.optJSONArray("options");
        for (int i = 0; texts != null && i < texts.length(); i++) {
            // The index becomes the letter, 0 to "A" and 1 to "B". That letter is the tag
            // showAnswer compares with topic "answer".
            final String letter = String.valueOf((char) ('A' + i));
            Button option = new Button(getContext());
            option.setText(texts.optString(i));
            option.setTag(letter);
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(letter);
                }
            });
            options.addView(option);
        }
        // Restores a saved answer: options are disabled and coloured without saving again, because
        // showAnswer is called directly rather than answer.
        if (userAnswer != null && !userAnswer.equals("")) {
            showAnswer(userAnswer);
        }
    }

    private void answer(String letter) {
        // This guard is what keeps the stores from being written twice for one note.
        if (userAnswer != null && !userAnswer.equals("")) {
            return;
        }
        userAnswer = letter;
        // The UI updates before any storage call, so a storage failure still leaves the answer
        // shown.
        boolean right = showAnswer(letter);
        DailyLearnApp.putEventParam("ReadNote", "Answer", right ? "Right" : "Wrong");
        try {
            CuotijiStore.insertIfAbsent(noteId, name, right ? 1 : 0, data, letter, null);
            // Integer.parseInt throws on a non-numeric noteId after the CuotijiStore call has
            // already run. The remaining writes are then skipped and the exception only printed.
            DailyTopicStore.insertTopicIfAbsent(Integer.parseInt(noteId), "", "",
                    DateUtils.parseDate(data.optString("date")), "", data.optInt("timestamp"), name, data.toString());
            // A wrong answer is saved only when no "daily" record exists yet for this topic id, so
            // repeats do not add duplicates.
            if (!right && UserRecordsDao.findByTopicIdAndType(Integer.parseInt(noteId), "daily") == null) {
                UserRecordsDao.saveRecord(letter, null, new Date(), false, 1,
                        Integer.parseInt(noteId), "daily", 0, false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Colours the right option green and a wrong pick red, and shows the analysis. */
    private boolean showAnswer(String letter) {
        // topic is non-null here because option buttons exist only when initView found a topic.
        JSONObject topic = data.optJSONObject("topic");
        String rightAnswer = topic.optString("answer");
        LinearLayout options = (LinearLayout) footer.findViewById(R.id.note_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            // Every option is disabled, so no further pick is possible.
            option.setEnabled(false);
            // The right-answer check comes first, so a correct pick gets only the right colour and
            // the else branch colours a pick only when it differs.
            if (rightAnswer.equals(option.getTag())) {
                option.setBackgroundColor(Color.parseColor("#8BC34A"));
            } else if (letter.equals(option.getTag())) {
                option.setBackgroundColor(Color.parseColor("#F44336"));
            }
        }
        TextView analysis = (TextView) footer.findViewById(R.id.note_analysis);
        analysis.setText("答案：" + rightAnswer + "\n" + topic.optString("analysis"));
        analysis.setVisibility(View.VISIBLE);
        if (learnedView != null) {
            learnedView.setText("你的答案：" + letter);
        }
        // With answer "B", a pick of "B" returns true and a pick of "C" returns false.
        return rightAnswer.equals(letter);
    }
}

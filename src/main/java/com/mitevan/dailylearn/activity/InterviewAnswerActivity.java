package com.mitevan.dailylearn.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.mitevan.dailylearn.R;

/**
 * The text answer of an interview question. InterviewPagerAdapter sends it as "answer",
 * InterviewListAdapter as "content"; whichever comes is shown.
 */
public class InterviewAnswerActivity extends android.support.v7.app.ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_answer);
        getSupportActionBar().setTitle("参考答案");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String answer = getIntent().getStringExtra("answer");
        if (answer == null) {
            answer = getIntent().getStringExtra("content");
        }
        ((TextView) findViewById(R.id.interview_answer)).setText(Html.fromHtml(answer == null ? "" : answer));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

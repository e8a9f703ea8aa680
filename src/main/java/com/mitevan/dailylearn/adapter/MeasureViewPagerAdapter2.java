/*
 * Builds one ViewPager page per quiz question. Each page fills an HTML template from the assets
 * with the question's fields and the user's chosen answer, then shows it in a WebView.
 * instantiateItem inflates the page, loads the HTML and wires the page's next button to advance
 * the pager. That pager is passed in through setViewPager, which must be called before any next
 * button is tapped. questions and userAnswers are read at the same position, so entry i of each
 * must describe the same question.
 */
package com.mitevan.dailylearn.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureViewPagerAdapter2 extends PagerAdapter {

	Context context;
	JSONArray questions;
	JSONArray userAnswers;
	/**
	 * Each instantiateItem call overwrites these, so they hold the views of the page built most
	 * recently, not necessarily the page on screen.
	 */
	WebView webView;
	ImageView nextButton;
	ViewPager viewPager;

	public MeasureViewPagerAdapter2(Context context, JSONArray questions, JSONArray userAnswers) {
		this.context = context;
		this.questions = questions;
		this.userAnswers = userAnswers;
	}

	@Override
	public int getCount() {
		return questions.length();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v;
		if (DailyLearnApp.storePrefs.getInt("selMode",0)==0) {
            v = LayoutInflater.from(context).inflate(R.layout.item_measure_viewpager, null);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.item_measure_viewpager, null);
        }

        webView = (WebView) v.findViewById(R.id.measure_webview);
        nextButton = (ImageView) v.findViewById(R.id.measure_next);
        // Hides the next button on the final page; with 5 questions, only the page at position 4
        // loses it.
        if (position==(questions.length()-1))
            nextButton.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);


        if(questions == null) {
        } else {
            try {
                JSONObject question = questions.getJSONObject(position);

                // 获取 HTML 模板
                String baseHTML = "";
                // Reads the whole asset into a buffer sized by available(); on IOException the
                // stack trace is printed, the template keeps its initial value and the page shows
                // no question text.
                try {
                    InputStream download_html_is = context.getResources().getAssets().open("analysis.html"); // 打开文件
                    int size = download_html_is.available(); // 取得数据流的长度
                    byte[] html_buffer = new byte[size]; // 新建byte数组
                    download_html_is.read(html_buffer); // 读取流
                    download_html_is.close(); // 关闭流
                    baseHTML = EncodingUtils.getString(html_buffer, "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Each @name@ marker in the template is replaced by the matching question field,
                // and @selAnswer@ comes from the user's answer at the same position. Any missing
                // key throws JSONException, which is printed and leaves this page's WebView
                // unloaded.
                String infoPair = baseHTML.replace("@content@", question.getString("content"))
                        .replace("@tigan@", question.getString("tigan"))
                        .replace("@optA@", question.getString("option_A"))
                        .replace("@optB@", question.getString("option_B"))
                        .replace("@optC@", question.getString("option_C"))
                        .replace("@optD@", question.getString("option_D"))
                        .replace("@analysis@", question.getString("analysis"))
                        .replace("@origAnswer@", question.getString("answer"))
                        .replace("@selAnswer@", userAnswers.getJSONObject(position).getString("answer"));
                webView.loadDataWithBaseURL(null, infoPair, "text/html", "UTF-8", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is set after the try, so the button still advances the pager even when
            // the page's HTML failed to build.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewPager.getCurrentItem() < questions.length())
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });
        }

        container.addView(v);

		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}
}

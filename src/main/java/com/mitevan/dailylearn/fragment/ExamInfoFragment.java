/*
 * Shows a paged news list in an XListView, filled from DailyLearnApp.favoritesCache when that has
 * entries and otherwise from DailyLearnApi. onRefresh resets page to 1 and onLoadMore raises it
 * before each request. requestCompleted replaces newsItems for page 1 or appends to it for later
 * pages, and an error or empty reply lowers page again so that page is requested next time.
 * Handled replies end in finishLoading, which stops the list indicators and hides the spinners,
 * and taps open WebPageActivity with a link chosen by the item's category.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.WebPageActivity;
import com.mitevan.dailylearn.adapter.PoliticListAdapter;
import com.mitevan.dailylearn.customUI.XListView;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamInfoFragment extends Fragment implements AdapterView.OnItemClickListener, ResponseListener, XListView.OnLoadListener {

    Activity activity;
    View rootView;
    XListView listView;
    FrameLayout progressLayout;
    public ProgressBar loadingProgressBar;
    ProgressBar progressBar;
    public WebView webView;
    PoliticListAdapter adapter;
    /**
     * Rows shown by adapter. Taps subtract 1 from the list position to index into it.
     */
    JSONArray newsItems;
    Handler handler;
    TextView headerHintView;
    TextView footerHintView;

    /**
     * Each instance owns its loader. onCreate(Bundle) assigns it with this fragment as listener, and
     * onCreateView, onRefresh and onLoadMore assume that has already run.
     */
    private DailyLearnApi loader = null;
    /**
     * Last page requested. It is raised before a load-more request and lowered again if that page
     * fails or comes back empty.
     */
    int page = 1;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_examinfo, container, false);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.pbLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        listView = (XListView) rootView.findViewById(R.id.XListView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        headerHintView = (TextView)rootView.findViewById(R.id.xlistview_header_hint_textview);
        footerHintView = (TextView)rootView.findViewById(R.id.xlistview_footer_hint_textview);

        int selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
        if (selMode == 0) {
            listView.setBackgroundColor(getResources().getColor(R.color.category_bg_color));
        } else {
            listView.setBackgroundColor(getResources().getColor(R.color.night_category_bg_color));
        }

        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setVisibility(View.GONE);

        // The assignment shares the cached array object, so pages that requestCompleted later
        // appends with put also go into it, until a page-1 reply replaces newsItems.
        newsItems = DailyLearnApp.favoritesCache;

        // With nothing cached, page 1 is requested and the spinners stay until the reply arrives.
        // Otherwise the cache is shown at once and no request is made.
        if (newsItems == null || newsItems.length() == 0) {
            loader.loadNewsList(page);
        } else {
            adapter = new PoliticListAdapter(activity, newsItems);
            listView.setAdapter(adapter);
            finishLoading();
        }

        handler = new Handler();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);

        if(isVisibleToUser) {
            // The flag is the hidden state, so true ends the "News" page tracking begun in
            // onCreate and false starts it again.
            StatService.trackEndPage(activity, "News");
            TCAgent.onPageEnd(activity, "News");
        } else {
            StatService.trackBeginPage(activity,"News");
            TCAgent.onPageStart(activity, "News");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        loader = new DailyLearnApi(getActivity().getApplicationContext(), this);
        StatService.trackBeginPage(activity, "News");
        TCAgent.onPageStart(activity, "News");
    }

    @Override
    public void onRefresh() {
        // A refresh drops the loaded pages, because the page-1 reply replaces newsItems and gets a
        // new adapter.
        page = 1;
        loader.loadNewsList(page);
    }

    @Override
    public void onLoadMore() {
        // Example: with page 2 loaded, load-more asks for page 3. If it fails or comes back empty,
        // page goes back to 2 and the next load-more asks for 3 again.
        page++;
        loader.loadNewsList(page);
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.setContinueSessionMillis(60 * 1000);
        FlurryAgent.onStartSession(activity, getString(R.string.flurry_apikey));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ExamInfoSetting");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExamInfoSetting");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = null;
        try {
            String category = newsItems.getJSONObject(position - 1).getString("category");

            // Entries of category taobao, YY or activity link through "src", all others through
            // "url". If the category or the link is missing, url stays null and nothing opens.
            if(category.equals("taobao") || category.equals("YY") || category.equals("activity")){
                url = newsItems.getJSONObject(position - 1).getString("src");
            }
            else {
                url = newsItems.getJSONObject(position - 1).getString("url");
            }

            Map<String, String> articleNews = new HashMap<String, String>();
            articleNews.put("NewsID", newsItems.getJSONObject(position - 1).getString("id"));
            // The true argument makes this a timed Flurry event.
            FlurryAgent.logEvent("ReadNews", articleNews, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(url != null) {
            Intent intent = new Intent();
            intent.setClass(activity, WebPageActivity.class);
            intent.putExtra("url", url);

            // id and title are each read in their own try, so a missing key only leaves out that
            // extra and the page still opens.
            try {
                intent.putExtra("id", newsItems.getJSONObject(position - 1).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            intent.putExtra("from","news");
            try {
                intent.putExtra("title", newsItems.getJSONObject(position - 1).getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

    @Override
    public void requestCompleted(JSONObject res, String requestType) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        // The failed page is asked for again by the next load-more.
        if (page > 1) page--;
        finishLoading();
    }

    @Override
    public void requestCompleted(JSONArray res, String requestType) {
        try {
            // isAdded() returning false exits before finishLoading. An empty page leaves newsItems
            // unchanged, stops the indicators, and is asked for again by the next load-more.
            if (!isAdded()) {
                return;
            }
            if (res.length() == 0) {
                if (page > 1) page--;
                finishLoading();
                return;
            }
            // A reply of any other type changes nothing here but still goes on to the adapter
            // update and finishLoading below.
            if (requestType.equals("newsList")) {
                if (page == 1) {
                    newsItems = res;
                } else {
                    for (int i = 0; i < res.length(); i++) {
                        newsItems.put(res.getJSONObject(i));
                    }
                }
            }
        } catch(Exception e){
            // Any failure, including a bad entry partway through appending, resets newsItems to a
            // new empty array.
            e.printStackTrace();
            newsItems = new JSONArray();
        }
        // Page 1 gets a new adapter over the new array. Later pages were appended to newsItems in
        // place, so a notify follows instead.
        if (page == 1) {
            adapter = new PoliticListAdapter(activity, newsItems);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        finishLoading();
    }

    public void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();

        // Stamps the current time as the last refresh, in year-month-day hours:minutes:seconds
        // form and the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        listView.setRefreshTime(sdf.format(new Date()));

        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}

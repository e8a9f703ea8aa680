/*
 * Shows a paged list of items in an XListView, filled from DailyLearnApp.wrongsCache when that has
 * entries and otherwise from loader.loadShizhengList. onRefresh resets page to 1 and onLoadMore
 * raises it before requesting. requestCompleted replaces hotSpotItems for page 1 or appends to it
 * for later pages, and lowers page again on an empty or failed reply. Handled replies end in
 * finishLoading, and a tap logs the item's id and opens NewsDetailActivity with the entry's JSON.
 */
package com.mitevan.dailylearn.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.NewsDetailActivity;
import com.mitevan.dailylearn.adapter.PoliticListAdapter2;
import com.mitevan.dailylearn.customUI.XListView;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSpotFragment extends Fragment implements AdapterView.OnItemClickListener,
        ResponseListener, XListView.OnLoadListener {

    Activity activity;
    View rootView;
    XListView listView;
    FrameLayout progressLayout;
    ProgressBar progressBar;
    PoliticListAdapter2 adapter;
    JSONArray hotSpotItems;
    Handler handler;
    TextView headerHintView;
    TextView footerHintView;

    /**
     * Each instance owns its loader. onCreate(Bundle) assigns it with this fragment as listener, and
     * onCreateView, onRefresh and onLoadMore assume that has already run.
     */
    private DailyLearnApi loader = null;
    /**
     * Last page requested. onLoadMore raises it before the request, and an empty or failed reply
     * lowers it again.
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.pbLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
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

        // The assignment shares the cached array object, so later pages appended with put in
        // requestCompleted also go into it, until a page-1 reply replaces hotSpotItems.
        hotSpotItems = DailyLearnApp.wrongsCache;

        // With an empty or null cache, page 1 is requested and the spinners wait for the reply.
        // Otherwise the cache is shown at once with no request.
        if (hotSpotItems == null || hotSpotItems.length() == 0) {
            loader.loadShizhengList(page);
        } else {
            adapter = new PoliticListAdapter2(activity, hotSpotItems);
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
            // The flag is the hidden state, so true ends the "HotSpot" page tracking and false
            // starts it again.
            StatService.trackEndPage(activity, "HotSpot");
            TCAgent.onPageEnd(activity, "HotSpot");
        } else {
            StatService.trackBeginPage(activity,"HotSpot");
            TCAgent.onPageStart(activity, "HotSpot");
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
        StatService.trackBeginPage(activity, "HotSpot");
        TCAgent.onPageStart(activity, "HotSpot");
    }

    @Override
    public void onRefresh() {
        // The page-1 reply replaces hotSpotItems and gets a new adapter, dropping the pages loaded
        // before.
        page = 1;
        loader.loadShizhengList(page);
    }

    @Override
    public void onLoadMore() {
        // Example: with page 2 loaded, this asks for 3. An empty or failed reply sets page back to
        // 2, so the next load-more asks for 3 again.
        page++;
        loader.loadShizhengList(page);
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
        MobclickAgent.onPageStart("HotSpot");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HotSpot");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject exam = null;
        try {
            // The list header shifts positions by one, so position 1 is entry 0. A lookup that
            // fails leaves exam null and nothing opens.
            exam = hotSpotItems.getJSONObject(position - 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(exam != null) {
            try {
                // If "id" is missing or not an int, only the logging is skipped and the detail
                // screen still opens.
                DailyLearnApp.logFlurryEvent("ReadHotSpot", "HotSpotID", String.valueOf(exam.getInt("id")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.setClass(activity, NewsDetailActivity.class);
            // NewsDetailActivity receives the whole entry as JSON text.
            intent.putExtra("data",exam.toString());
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
            // isAdded() returning false exits before finishLoading. An empty page leaves hotSpotItems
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
            if (requestType.equals("shizhengList")) {
                if (page == 1) {
                    hotSpotItems = res;
                } else {
                    for (int i = 0; i < res.length(); i++)
                        hotSpotItems.put(res.getJSONObject(i));
                }
            }
        } catch(Exception e){
            // Any failure, including a bad entry partway through appending, resets hotSpotItems to
            // a new empty array.
            e.printStackTrace();
            hotSpotItems = new JSONArray();
        }
        // Page 1 gets a new adapter over the new array. Later pages were appended to hotSpotItems
        // in place, so a notify follows instead.
        if (page == 1) {
            adapter = new PoliticListAdapter2(activity, hotSpotItems);
            listView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();

        finishLoading();
    }

    @SuppressLint("SimpleDateFormat")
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

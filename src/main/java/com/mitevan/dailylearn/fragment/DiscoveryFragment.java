/*
 * Shows a discovery screen with two modes switched by a segmented control: a category list fetched
 * once in onCreateView, and an "All" question list paged through an XListView. Replies from
 * DailyLearnApi arrive in requestCompleted, which stores them in categories or in allItems and
 * qlistItems, then posts a message so the handler refreshes the matching adapter and hides the
 * spinner or overlay. allItems keeps the raw JSON of every loaded page, while qlistItems holds the
 * parsed rows, so a tap maps a row back to its JSON by id. Analytics page tracking is spread over
 * onCreate, onHiddenChanged, onResume and onPause, and a Flurry session runs from onStart to
 * onStop.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.CategoryQlistActivity;
import com.mitevan.dailylearn.activity.DetailActivity;
import com.mitevan.dailylearn.adapter.CategoryAdapter;
import com.mitevan.dailylearn.adapter.QlistAdapter;
import com.mitevan.dailylearn.customUI.SegmentedRadioGroup;
import com.mitevan.dailylearn.customUI.XListView;
import com.mitevan.dailylearn.model.QlistItem;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives taps on the "All" list, mode switches from the segmented control, loader replies and
 * XListView load-more requests, all through the callbacks below.
 */
public class DiscoveryFragment extends Fragment implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, ResponseListener, XListView.OnLoadListener {

    Activity activity;
    View rootView;
    LinearLayout categoryLayout;
    ListView listView;
    XListView mListView;
    FrameLayout progressLayout;
    FrameLayout overlayLayout;
    SegmentedRadioGroup segmentText;
    RadioButton buttonOne;
    RadioButton buttonTwo;
    ProgressBar progressBar;
    /**
     * Raw array from the "categoryList" reply; listView row positions index straight into it.
     */
    JSONArray categories;
    CategoryAdapter crList;
    /**
     * Rebuilt on every switch to "All", each time wrapped around qlistItems.
     */
    QlistAdapter qList;
    /**
     * Parsed rows of the "All" list. Only entries with a name are kept, so an index here can
     * differ from the same entry's index in allItems.
     */
    ArrayList<QlistItem> qlistItems = new ArrayList<QlistItem>();
    /**
     * Each instance owns its loader. onCreate(Bundle) assigns it with this fragment as
     * listener, and onCreateView and onLoadMore assume that has already run.
     */
    private DailyLearnApi loader = null;
    /**
     * Raw JSON of every "All" page loaded so far. Empty means no first page has arrived yet, which
     * makes onCheckedChanged request one.
     */
    private JSONArray allItems = new JSONArray();
    /**
     * Last loaded "All" page. It starts at 1 and is raised when a load-more page arrives.
     */
    int page = 1;
    int filterMode; // 1 for "Category"; 2 for "All".

    /**
     * Refreshes adapters on the looper of the thread that builds the fragment. Message 11 follows
     * a category reply and also hides the spinner; 12 follows an "All" reply and also hides the
     * overlay; 10 only refreshes qList. The null checks skip an adapter that has not been created
     * yet.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (qList != null)
                        qList.notifyDataSetChanged();
                    break;
                case 11:
                    if (crList != null)
                        crList.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 12:
                    if (qList != null)
                        qList.notifyDataSetChanged();
                    overlayLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Replaces the rows instead of adding to them. The list object stays the same one that
     * onCheckedChanged hands to QlistAdapter; only its contents are rebuilt.
     */
    private void resetItems(JSONArray items) {
        if (!qlistItems.isEmpty()) {
            qlistItems.clear();
        }
        parseItems(items);
    }

    /**
     * Appends one QlistItem per entry that has a "name" and drops the rest. id and date are
     * optional, and content comes from the first element of "sections". A JSONException, such as
     * one from an empty sections array, ends the loop, and the rows added before it stay in
     * qlistItems.
     */
    private void parseItems(JSONArray items) {
        try {
            // Null or empty input adds nothing.
            if(items == null || items.length() == 0) {
                return;
            }
            for (int i = 0; i < items.length(); i++) {
                QlistItem item = new QlistItem();
                JSONObject tmp = items.getJSONObject(i);
                if (tmp.has("id"))
                    item.setId(tmp.getString("id"));
                if (tmp.has("name")) {
                    item.setName(tmp.getString("name"));
                    if (tmp.has("sections"))
                        item.setContent(tmp.getJSONArray("sections").getJSONObject(0).getString("content"));
                    if (tmp.has("date")) {
                        item.setDate(tmp.getString("date"));
                    }
                    qlistItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
        segmentText = (SegmentedRadioGroup) rootView.findViewById(R.id.segment_text);

        segmentText.setOnCheckedChangeListener(this);
        buttonOne = (RadioButton) rootView.findViewById(R.id.button_one);
        buttonTwo = (RadioButton) rootView.findViewById(R.id.button_two);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        overlayLayout = (FrameLayout) rootView.findViewById(R.id.overlayout);
        listView = (ListView) rootView.findViewById(R.id.listview);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.flCateList);
        mListView = (XListView) rootView.findViewById(R.id.loadMoreListView);
        // Only load-more is enabled, which is why onRefresh has no body.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        // selMode 0 picks the day colours and any other value the night ones, here and in
        // onCheckedChanged.
        int selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
        categoryLayout = (LinearLayout) rootView.findViewById(R.id.llCategory);

        if (selMode == 0) {
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.category_bg_color));
            progressBar.setBackgroundColor(getResources().getColor(R.color.category_bg_color));
            mListView.setBackgroundColor(getResources().getColor(R.color.category_bg_color));
        } else {
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.night_category_bg_color));
            progressBar.setBackgroundColor(getResources().getColor(R.color.category_bg_color));
            mListView.setBackgroundColor(getResources().getColor(R.color.night_category_bg_color));
        }

        // loader must already be assigned by onCreate(Bundle). The reply arrives in requestCompleted with
        // type "categoryList".
        loader.loadCategoryList();

        // Category mode is the starting mode, matching the selected background given to the first
        // button below.
        filterMode = 1;

        if (selMode == 0) {
            buttonOne.setBackgroundResource(R.drawable.found_category_selected);
            listView.setBackgroundColor(getResources().getColor(R.color.category_bg_color));
        } else {
            buttonOne.setBackgroundResource(R.drawable.night_found_category_selected);
            listView.setBackgroundColor(getResources().getColor(R.color.night_category_bg_color));
        }

        // Handles taps in category mode only. The position indexes categories directly because
        // this is a plain ListView with no header row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (filterMode == 1) {
                    Intent intent = new Intent(activity, CategoryQlistActivity.class);
                    try {
                        // If the name lookup fails, the exception is printed and no activity
                        // starts.
                        intent.putExtra("name", categories.getJSONObject(position).getString("name"));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Context for intents, adapters and analytics calls. onAttach runs before
        // onCreate, so the calls made in onCreate already see it set.
        this.activity = activity;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);

        if(isVisibleToUser) {
            StatService.trackEndPage(activity, "Discover");
            TCAgent.onPageEnd(activity, "Discover");
        } else {
            StatService.trackBeginPage(activity,"Discover");
            TCAgent.onPageStart(activity, "Discover");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the Flurry session opened in onStart().
        FlurryAgent.onEndSession(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Replies to every request made through this loader come back to this fragment's
        // requestCompleted and requestEndedWithError.
        loader = new DailyLearnApi(getActivity().getApplicationContext(), this);
        StatService.trackBeginPage(activity, "Discover");
        TCAgent.onPageStart(activity, "Discover");
    }

    @Override
    public void onLoadMore() {
        // The next page is requested with the same query as the first load in
        // onCheckedChanged. The reply is appended in requestCompleted, which then raises page.
        loader.loadCategoryQuestions("全部", page + 1, "desc");
    }

    @Override
    public void onStart() {
        super.onStart();

        // A Flurry session restarted within 60 × 1000 = 60000 ms of ending is continued instead of
        // starting anew.
        FlurryAgent.setContinueSessionMillis(60 * 1000);
        FlurryAgent.onStartSession(activity, getString(R.string.flurry_apikey));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the "All" list with any rows added while the fragment was paused.
        if (qList != null)
            qList.notifyDataSetChanged();
        TCAgent.onResume(activity);
        MobclickAgent.onPageStart("Discover");
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(activity);
        MobclickAgent.onPageEnd("Discover");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
        if ( checkedId == R.id.button_one ) {
            int firstBackground, secondBackground;
            if (selMode == 0) {
                firstBackground  = R.drawable.found_category_selected;
                secondBackground = R.drawable.found_all;
            } else {
                firstBackground  = R.drawable.night_found_category_selected;
                secondBackground = R.drawable.night_found_all;
            }
            buttonOne.setBackgroundResource(firstBackground);
            buttonTwo.setBackgroundResource(secondBackground);

            Map<String, String> extributes = new HashMap<String, String>();
            extributes.put("Switch", "Category");
            FlurryAgent.logEvent("Filter", extributes);

            filterMode = 1;
            //重新填充数据
            listView.setAdapter(crList);
            // crList is null until the categoryList reply arrives, and that reply sets it on
            // listView itself, so the adapter set above may still be null.
            listView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

        } else if ( checkedId == R.id.button_two ) {
            // An empty allItems means no first page is loaded, so page, which is still 1 at this
            // point, is requested. The overlay covers the list until requestCompleted or
            // requestEndedWithError hides it.
            if (allItems.length() == 0) {
                overlayLayout.setVisibility(View.VISIBLE);
                loader.loadCategoryQuestions("全部", page, "desc");
            }
            int backgroundOne, backgroundTwo;
            if (selMode == 0) {
                backgroundOne = R.drawable.found_category;
                backgroundTwo = R.drawable.found_all_selected;
            } else {
                backgroundOne = R.drawable.night_found_category;
                backgroundTwo = R.drawable.night_found_all_selected;
            }
            buttonOne.setBackgroundResource(backgroundOne);
            buttonTwo.setBackgroundResource(backgroundTwo);

            Map<String, String> extributes = new HashMap<String, String>();
            extributes.put("Switch", "All");
            FlurryAgent.logEvent("Filter", extributes);

            filterMode = 2;
            // A fresh adapter over the same qlistItems, so switching back to "All" shows every row
            // loaded so far without another request.
            qList = new QlistAdapter(activity, qlistItems);
            mListView.setAdapter(qList);
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // Load-more and taps on mListView are wired here, not in onCreateView, so they only
            // take effect after the first switch to "All".
            mListView.setXListViewListener(this);
            mListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header or footer taps give an index outside qlistItems; the lookup throws and the tap
        // does nothing.
        try {
            // Positions include the list header, hence the offset. The rows are qlistItems, which
            // skips entries without a name, so the row's entry is found in allItems by its id.
            String rowId = qlistItems.get(position - 1).getId();
            JSONObject dic = null;
            for (int i = 0; i < allItems.length(); i++) {
                if (allItems.getJSONObject(i).optString("id").equals(rowId)) {
                    // The loop does not break, so with duplicate ids the last match wins. If
                    // nothing matches, dic stays null, dic.toString() throws, the catch absorbs
                    // it, and nothing opens.
                    dic = allItems.getJSONObject(i);
                }
            }
            Intent comment = new Intent(activity, DetailActivity.class);
            // DetailActivity receives the whole raw entry as JSON text.
            comment.putExtra("dictionary", dic.toString());
            comment.putExtra("from", "知识点");
            startActivity(comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestCompleted(JSONObject res, String requestType) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        // isAdded() keeps a reply that arrives after the fragment is detached from touching its
        // views.
        if (isAdded()) {
            mListView.stopLoadMore();
            overlayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestCompleted(JSONArray res, String requestType) {
        if (isAdded() && res.toString() != null) {
            try {
                if (requestType.equals("categoryQlist")) {
                    // On the first page the reply becomes allItems and the rows are rebuilt from
                    // it. page stays at 1, which matches the page just loaded.
                    if (allItems.length() == 0) {
                        allItems = res;
                        resetItems(allItems);
                    } else if (res.length() > 0) {
                        // Join the new page onto the cached array by splicing their JSON text
                        StringBuffer sb = new StringBuffer();
                        // Example: for allItems [A] and res [B], the text becomes "[A" + "," +
                        // "B]" = "[A,B]", which is parsed into a new array. Only res is parsed
                        // into rows because the earlier rows are already in qlistItems.
                        String string1 = allItems.toString();
                        sb.append(string1.substring(0, string1.length() - 1))
                                .append(",").append(res.toString().substring(1));
                        allItems = new JSONArray(sb.toString());
                        parseItems(res);
                        page++;
                    }
                    // Reached for every categoryQlist reply. An empty later page adds nothing and
                    // leaves page unchanged, so the next load-more asks for the same page again.
                    mListView.stopLoadMore();
                    handler.sendEmptyMessage(12);
                } else if (requestType.equals("categoryList")) {
                    // Kept raw so the listView tap handler can read the category name by position.
                    categories = res;
                    crList = new CategoryAdapter(activity, categories);
                    listView.setAdapter(crList);
                    handler.sendEmptyMessage(11);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Shows daily notes in a swipeable ViewPager, fetched page by page from the homepage API and
 * cached in the app-wide DailyLearnApp.historyCache and currentTab. Lifecycle callbacks start the
 * first load (onStart, onResume). requestCompleted then installs the first page, replaces the list
 * or appends the next page, and a Handler refreshes the adapter afterwards. Swiping to the last
 * page requests the next one, and each page change credits the time spent on the note just left
 * through DailyPlan.update. Page views and read events go to several analytics services as the
 * fragment starts, pauses, hides and shows.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.MainDrawerActivity;
import com.mitevan.dailylearn.adapter.ViewPagerAdapter;
import com.mitevan.dailylearn.db.CuotijiStore;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.dailylearn.model.BannerManager;
import com.mitevan.dailylearn.model.DailyPlan;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network replies arrive through the ResponseListener callbacks at the end of the class.
 */
public class DailyQuestionFragment extends Fragment implements ResponseListener {
    /**
     * Set in onAttach, which runs before onCreate, so the analytics calls there already have the
     * host.
     */
    MainDrawerActivity activity;

    ViewPager pager;
    ViewPagerAdapter adapter;
    JSONArray notes;
    ProgressBar progressBar;
    ImageView bannerView;
    ImageButton closeAdButton;
    FrameLayout headerLayout;
    private BannerManager bannerManager;

    private DailyLearnApi dailyApi = null;

    // 请求相关
    int requestPage = 0;
    /**
     * Pager index of the note on screen; onPageSelected reads it before overwriting it, so there
     * it names the page being left.
     */
    int currentPosition = 0;
    /**
     * True while a swipe-triggered next-page request is outstanding. Any homepage reply or error
     * clears it, so reaching the last page again does not send a second request before the first
     * returns.
     */
    boolean isLoadingMore = false;

    protected String extraTextA = "";
    protected String extraTextB = "";
    protected String extraTextC = "";

    // 选中模式
    int selectedMode = 0;

    /**
     * Wall-clock millis when the current page became visible; set in onCreateView and on each page
     * change.
     */
    long pageStartTime;
    long pageDuration;

    /**
     * Id of the note on screen, used by onPause to look up an answer record in CuotijiStore.
     */
    String currentNoteId;

    /**
     * Both message codes do the same work: point the existing adapter at notes, or create and
     * attach it on first use, then hide the spinner. Built with the no-argument constructor, it
     * handles messages on the looper of the thread that created the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: {
                    if (adapter != null) {
                        adapter.setItems(notes);
                        adapter.refresh();
                    } else {
                        adapter = new ViewPagerAdapter(activity, notes);
                        pager.setAdapter(adapter);
                    }
                    progressBar.setVisibility(View.GONE);

                    break;
                }
                case 11:
                    if (adapter != null) {
                        adapter.setItems(notes);
                        adapter.refresh();
                    } else {
                        adapter = new ViewPagerAdapter(activity, notes);
                        pager.setAdapter(adapter);
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };


    /**
     * Asks for the page after DailyLearnApp.currentTab. For example, after resetNotes sets
     * currentTab to 0, requestPage becomes 1, so requestCompleted replaces the list instead of
     * appending.
     */
    private void requestNextPage() {
        this.requestPage = DailyLearnApp.currentTab;
        this.requestPage++;
        DateUtils.showProgress(activity);
        new DailyLearnApi(
                getActivity().getApplicationContext(),
                this
        ).loadHomepage(requestPage);
    }


    /**
     * Builds a fresh adapter over the shared cache and rewinds to the first page. It also resets
     * the ReadNote event parameters to their defaults and installs the listener that times reading
     * and triggers load-more.
     */
    private void setupPager() {
        this.requestPage = DailyLearnApp.currentTab;
        this.notes = DailyLearnApp.historyCache;

        adapter = new ViewPagerAdapter(activity, this.notes);
        pager.setAdapter(adapter);
        currentPosition = 0;

        DailyLearnApp.putEventParam("ReadNote", "Entry", "Main");
        DailyLearnApp.putEventParam("ReadNote", "Favorite", "Skip");
        DailyLearnApp.putEventParam("ReadNote", "Share", "Skip");
        DailyLearnApp.putEventParam("ReadNote", "Answer", "Skip");

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For example, a page shown at 10000 ms and left at 25000 ms gives 15000 ms,
                // credited to the note at the old currentPosition.
                pageDuration = System.currentTimeMillis() - pageStartTime;
                pageStartTime = System.currentTimeMillis();

                try {
                    // The duration is credited to the note on the page just left.
                    int i = currentPosition;
                    if (i >= 0) {
                        DailyPlan.update(activity,
                                notes.getJSONObject(i).getString("id"),
                                pageDuration,
                                new DailyLearnApi(
                                        activity.getApplicationContext(),
                                        DailyQuestionFragment.this)
                        );
                    }
                    // A JSON error skips the duration update and the id change, but the position
                    // update and load-more check below still run.
                    currentNoteId = notes.getJSONObject(position).getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                currentPosition = position;
                //Load More
                if (position == pager.getAdapter().getCount() - 1 && !isLoadingMore) {
                    isLoadingMore = true;
                    requestPage = DailyLearnApp.currentTab;
                    requestPage++;
                    progressBar.setVisibility(View.VISIBLE);
                    new DailyLearnApi(
                            getActivity().getApplicationContext(),
                            DailyQuestionFragment.this
                    ).loadHomepage(requestPage);
                }

                // The timed ReadNote event is ended on the first page change of a first launch,
                // and then the flag is cleared.
                if (DailyLearnApp.isFirstLaunch) {
                    Map<String, String> params = new HashMap<>();
                    params.putAll(DailyLearnApp.eventParams.get("ReadNote"));
                    if (params != null) {
                        FlurryAgent.endTimedEvent("ReadNote", params);
                    }
                    DailyLearnApp.isFirstLaunch = false;
                    DailyLearnApp.putEventParam("ReadNote", "NoteID", "");

                }

                DailyLearnApp.launchCount = position;
                // Defaults are restored so the next note starts with Skip for each action.
                DailyLearnApp.putEventParam("ReadNote", "Favorite", "Skip");
                DailyLearnApp.putEventParam("ReadNote", "Share", "Skip");
                DailyLearnApp.putEventParam("ReadNote", "Answer", "Skip");
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Clears the shared cache and page counter, so the next homepage reply is treated as page 1
     * and replaces the list rather than appending.
     */
    private void resetNotes() {
        progressBar.setVisibility(View.VISIBLE);
        DailyLearnApp.currentTab = 0;
        DailyLearnApp.historyCache = new JSONArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        selectedMode = DailyLearnApp.storePrefs.getInt("selMode", 0);

        View rootView =
                inflater.inflate(R.layout.fragment_daily_question, container, false);

        // Created here, so showBanner in onStart depends on onCreateView having run first.
        bannerManager = new BannerManager(rootView, activity);

        pager = (ViewPager) rootView.findViewById(R.id.vp);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        headerLayout = (FrameLayout) rootView.findViewById(R.id.header);
        bannerView = (ImageView) rootView.findViewById(R.id.banner);
        closeAdButton = (ImageButton) rootView.findViewById(R.id.closeAd);
        dailyApi = new DailyLearnApi(activity);

        // Reattaches an adapter kept from an earlier view of this fragment; on first creation it
        // is still null.
        pager.setAdapter(adapter);

        pageStartTime = System.currentTimeMillis();

        try {
            // With an empty cache, getJSONObject(0) throws and the id falls back to an empty
            // string.
            currentNoteId = DailyLearnApp.historyCache.getJSONObject(0).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            currentNoteId = "";
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity parent) {
        super.onAttach(parent);
        // The cast requires the host to be MainDrawerActivity.
        activity = (MainDrawerActivity) parent;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears the host's items so only this fragment's two actions show.
        menu.clear();

        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps both icons in the action bar.
        MenuItemCompat.setShowAsAction(menu.add("顶级扫码入口").setIcon(
                        R.drawable.scancode),
                2
        );

        // selMode 0 picks the day icon and any other value the night one. The title stays the same
        // because onOptionsItemSelected matches on it.
        if (DailyLearnApp.storePrefs.getInt("selMode", 0) == 0) {
            MenuItemCompat.setShowAsAction(menu.add("回到首页").setIcon(
                            R.drawable.btn_home_bg),
                    2
            );
        } else {
            MenuItemCompat.setShowAsAction(menu.add("回到首页").setIcon(
                            R.drawable.night_btn_home_bg),
                    2
            );
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            StatService.trackBeginPage(activity, "DailyNote");
            TCAgent.onPageStart(activity, "DailyNote");

            if (!DailyLearnApp.isStoreSynced && adapter != null) {
                adapter.refresh();
                adapter.setItems(notes);
                adapter.refresh();
                pager.setAdapter(adapter);
                pager.setCurrentItem(currentPosition);
            } else {
                DailyLearnApp.isStoreSynced = false;
            }
        } else {
            bannerManager.showBanner();

            StatService.trackEndPage(activity, "DailyNote");
            TCAgent.onPageEnd(activity, "DailyNote");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart by title, so this string must match the one added in
        // onCreateOptionsMenu.
        if (item.getTitle().equals("回到首页")) {
            resetNotes();
            requestNextPage();
            // Resets the tracked index so the next page change credits its time to the first note.
            currentPosition = 0;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(activity);
        DailyLearnApp.isFirstLaunch = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        StatService.trackBeginPage(activity, "DailyNote");
        TCAgent.onPageStart(activity, "DailyNote");
    }

    @Override
    public void onStart() {
        super.onStart();
        bannerManager.showBanner();
        // Unless isStoreSynced is set, opens a Flurry session and either shows the cached notes
        // or, with no cache, requests page 1.
        if (!DailyLearnApp.isStoreSynced) {
            FlurryAgent.setContinueSessionMillis(60000);
            FlurryAgent.onStartSession(activity, getString(R.string.flurry_apikey));
            if (DailyLearnApp.historyCache != null && DailyLearnApp.historyCache.length() != 0) {
                setupPager();
            } else {
                dailyApi.loadHomepage(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // currentTab stays 0 until a first homepage reply is installed, so page 1 is requested
        // again while nothing is loaded.
        if (DailyLearnApp.currentTab == 0) {
            new DailyLearnApi(getActivity().getApplicationContext(), this).loadHomepage(1);
        }
        MobclickAgent.onPageStart("DailyNote");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // On a first launch, ends the timed ReadNote event and logs NoAnswer when CuotijiStore
            // has no record for the note on screen; otherwise logs Skip. Exceptions are ignored,
            // so the page-end call below still runs.
            if (DailyLearnApp.isFirstLaunch) {
                Map<String, String> params = new HashMap<>();
                params.putAll(DailyLearnApp.eventParams.get("ReadNote"));
                if (params != null) {
                    FlurryAgent.endTimedEvent("ReadNote", params);
                }
                DailyLearnApp.isFirstLaunch = false;
                DailyLearnApp.putEventParam("ReadNote", "NoteID", "");

                if (CuotijiStore.findByNoteId(currentNoteId) == null) {
                    DailyLearnApp.logFlurryEvent("ReadNote", "Answer", "NoAnswer");
                }

            } else {
                DailyLearnApp.logFlurryEvent("ReadNote", "Answer", "Skip");
            }
        } catch (Exception e) {
        }
        MobclickAgent.onPageEnd("DailyNote");
    }

    @Override
    public void requestCompleted(JSONArray json, String method) {
        try {
            DateUtils.dismissProgress();
            // Every homepage reply clears the load-more flag, even one dropped just below.
            if (method.equals("homepage")) {
                isLoadingMore = false;
            }

            // Replies are dropped when isAdded() returns false or the array is null.
            if (!isAdded())
                return;

            if (json == null) {
                return;
            }

            if (method.equals("homepage")) {
                // requestPage 0 means no page request was made yet, so the reply becomes the first
                // page and the pager is built. A value of 1 replaces the list, and larger values
                // are appended.
                if (requestPage == 0) {
                    DailyLearnApp.historyCache = json;
                    DailyLearnApp.currentTab = 1;
                    requestPage = 1;
                    setupPager();
                } else if (requestPage == 1) {
                    DailyLearnApp.currentTab = requestPage;
                    DailyLearnApp.historyCache = json;
                    notes = DailyLearnApp.historyCache;
                    handler.sendEmptyMessage(10);
                } else {
                    // Merge the new page into the existing array by joining their JSON texts
                    StringBuffer sb = new StringBuffer();
                    sb.append(notes.toString().substring(0,
                            notes.toString().length() - 1))
                            .append(",")
                            .append(json.toString()
                                    .substring(
                                            1));
                    notes = new JSONArray(sb.toString());

                    DailyLearnApp.historyCache = notes;
                    DailyLearnApp.currentTab = requestPage;
                    handler.sendEmptyMessage(11);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void requestCompleted(JSONObject jsonObject, String method) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        DateUtils.dismissProgress();
        isLoadingMore = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}

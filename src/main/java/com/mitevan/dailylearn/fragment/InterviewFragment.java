/*
 * Shows interview questions in a ViewPager, fetching them from the server one page at a time and
 * appending each page to mQuestions. Arriving at the last pager item asks for the next server
 * page, and requestCompleted(JSONArray) merges the result and rebuilds the adapter at
 * mCurrentPage. After a video upload is accepted, requestCompleted(JSONObject) sets a submit
 * marker, and the array callback then refetches pages 1 through mPageCount in order before showing
 * them again. requestEndedWithError rolls the page counters back. onAttach must supply mActivity
 * before onCreate builds mRequest, and onCreateView's first load depends on that mRequest.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.InterviewPagerAdapter;
import com.mitevan.dailylearn.util.AudioPlayer;
import com.mitevan.dailylearn.util.DateUtils;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.BannerManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewFragment extends Fragment implements ResponseListener{

    private Activity mActivity;
    private ViewPager mViewPager;

    private InterviewPagerAdapter pagerAdapter;

    private JSONArray mQuestions;
    private DailyLearnApi mRequest;
    private AudioPlayer mAudioPlayer;

    private String mSubmitStatus;
    /**
     * mCurrentPage is the pager position. mLastAllowedPage is the last position reached while no
     * recording timer ran. mPageCount is the highest server page requested so far. mLoadPage is
     * the cursor used to refetch every page after a video upload. mNextPageLoading is true while
     * the page that an arrival at the end asked for is on its way.
     */
    private int mCurrentPage = 0,mLastAllowedPage = 0 ,mLoadPage = 1 , mPageCount = 1;
    private boolean mNextPageLoading;

    /**
     * Builds a new adapter over the whole of mQuestions each time the data changes, then returns
     * to mCurrentPage so a merge does not move the user. It does nothing while mQuestions is null.
     * A new page listener replaces the old one on every call.
     */
    private void setupViewPager() {

        if(null != mQuestions){

            pagerAdapter = new InterviewPagerAdapter(mActivity,mQuestions,this);
            mViewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mCurrentPage);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int i) {
                    mCurrentPage = i;

                    // Stop scroll when recording.
                    if (pagerAdapter.timer != null
                            && mLastAllowedPage != mCurrentPage) {
                        mViewPager.setCurrentItem(mLastAllowedPage);
                        Toast.makeText(mActivity, "录音中不能滑动唷......",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mLastAllowedPage = mCurrentPage;
                    }

                    // Load next page.
                    if (mCurrentPage == mViewPager.getAdapter().getCount() - 1) {
                        mPageCount++;
                        mNextPageLoading = true;
                        mRequest.loadInterview(
                                DailyLearnApp.storePrefs.getString(
                                        "unique_user_id", ""), mPageCount);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRootView = inflater.inflate(
                R.layout.fragment_interview, container,false);

        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);

        BannerManager mBannerManager = new BannerManager(mRootView,mActivity);
        mBannerManager.showBanner();

        // A rebuilt view reuses mQuestions if it still holds data. Otherwise it fetches page 1,
        // relying on mRequest having been built in onCreate(Bundle).
        if(null != mQuestions && mQuestions.length() != 0){
            setupViewPager();
        }else{
            DateUtils.showLoading(mActivity);
            mRequest.loadInterview(DailyLearnApp.storePrefs.getString("unique_user_id", ""), 1);
        }
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequest = new DailyLearnApi(mActivity, this);
        mAudioPlayer = new AudioPlayer(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("InterviewFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback and recording run on the pager adapter's player.
        if (pagerAdapter != null) {
            pagerAdapter.recorder.stop();
        }
        MobclickAgent.onPageEnd("InterviewFragment");
    }

    /**
     * Only responses flagged "interview" are handled. A null response only hides the loading
     * indicator.
     */
    @Override
    public void requestCompleted(JSONArray response, String flag) {

        if(response == null){
            DateUtils.hideLoading();
        }else{

            try {
                if (flag.equals("interview")) {
                    mNextPageLoading = false;
                    // Only load question.
                    if (mSubmitStatus != null
                            && mSubmitStatus.equals("VideoSubmit")) {
                        // During a refetch, page 1 replaces the old array and later pages are
                        // appended to it, so questions from before the upload are not kept twice.
                        if (mLoadPage == 1) {
                            mQuestions = response;
                        } else {
                            mQuestions = new JSONArray(DateUtils.mergeJsonArrays(mQuestions,
                                    response));
                        }

                        // With mPageCount 3, this requests page 2 and then page 3. The third
                        // response resets the cursor, clears the marker and shows the pager.
                        if (mLoadPage < mPageCount) {
                            mLoadPage++;
                            mRequest.loadInterview(
                                    DailyLearnApp.storePrefs.getString(
                                            "unique_user_id", ""), mLoadPage);
                        } else {
                            mLoadPage = 1;
                            mSubmitStatus = null;
                            setupViewPager();
                        }
                    } else {
                        // An empty page marks the end of the questions. For example, mPageCount 4
                        // drops back to 3, so the next arrival at the end asks for page 4 again.
                        if (response.length() == 0) {
                            Toast toast = Toast.makeText(mActivity, "已经滑到最后啦......",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            if (mPageCount != 0) {
                                mPageCount--;
                            }
                            DateUtils.hideLoading();
                            return;
                        }

                        // The first page replaces the array, and any later page is merged onto the
                        // questions already held.
                        if (mPageCount == 1) {
                            mQuestions = response;
                            setupViewPager();
                        } else {
                            mQuestions = new JSONArray(DateUtils.mergeJsonArrays(mQuestions,
                                    response));
                            setupViewPager();
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The loading indicator is also hidden after a JSONException.
            DateUtils.hideLoading();
        }
    }

    @Override
    public void requestCompleted(JSONObject response, String flag) {

        DateUtils.hideLoading();
        if (response == null)
            return;
        // A result of either "exit" or "success" counts as an accepted upload.
        if (flag.equals("postInterviewVideo")) {
            try {
                if (response.getString("result").equals("exit")
                        || response.getString("result").equals("success")) {
                    DateUtils.showLoading(mActivity);

                    /**
                     * Refresh the question if 视频面试
                     */
                    mSubmitStatus = "VideoSubmit";
                    // Starts the refetch from page 1. The array callback then walks mLoadPage up
                    // to the current mPageCount.
                    mRequest.loadInterview(DailyLearnApp.storePrefs.getString("unique_user_id", ""), 1);
                    Toast.makeText(mActivity, "上传成功", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(mActivity, "上传失败......", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        DateUtils.hideLoading();
        // A failed refetch ends it: the pages refetched so far are shown, and later pages count
        // as new pages again from the one that failed. A failed next page is asked for again on
        // the next arrival at the end.
        if (mSubmitStatus != null) {
            if (mLoadPage > 1) {
                // If page 3 of a refetch fails, mPageCount becomes 2 and the merged pages 1 and 2
                // are shown.
                mPageCount = mLoadPage - 1;
                setupViewPager();
            }
            mSubmitStatus = null;
            mLoadPage = 1;
        } else if (mNextPageLoading) {
            mPageCount--;
        }
        mNextPageLoading = false;
    }
}

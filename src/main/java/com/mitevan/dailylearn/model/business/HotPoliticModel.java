/*
 * Drives a hot-politics list screen and its detail screen, and the constructor used decides which
 * one. Both fetch through one DailyRequest, which calls back into this object's requestCompleted
 * and requestEndedWithError. There, "get_politics" responses are parsed and sent either to the
 * list or, when mFrom is "record", to the detail view. Paging depends on mIsRefresh, which
 * onRefresh and onLoadMore set before each fetch, and on mBaseId, the last received item's id,
 * which is the cursor for the next page. Collection state is kept in three places: the item's
 * is_collected flag, a local DAO row keyed by id and type "hotpolitic", and a request to the
 * server.
 */
package com.mitevan.dailylearn.model.business;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.HotPoliticDetailActivity;
import com.mitevan.dailylearn.adapter.HotPoliticListAdapter;
import com.mitevan.dailylearn.dao.DailyDataDAO;
import com.mitevan.dailylearn.fragment.HotPoliticFragment;
import com.mitevan.dailylearn.model.CommonModel;
import com.mitevan.dailylearn.model.db.DailyData;
import com.mitevan.dailylearn.netdata.hotpolitic.HotPoliticCommentM;
import com.mitevan.dailylearn.netdata.hotpolitic.HotPoliticM;
import com.mitevan.dailylearn.netdata.hotpolitic.HotPoliticResp;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.dailylearn.utils.AlertManager;
import com.mitevan.dailylearn.view.XListView;
import com.mitevan.lib_basic.ProgressBarManager;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotPoliticModel implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener, RequestCallback {

    private HotPoliticFragment mHotPoliticFragment;
    private DailyRequest mDailyRequest;
    private HotPoliticListAdapter mHotPoliticListAdapter;
    /**
     * Backing list of the adapter: a refresh replaces it and a load-more appends to it. Only
     * showPoliticList fills it, so it stays null in a detail-screen instance.
     */
    private ArrayList<HotPoliticM> mPolitics;
    /**
     * Item rendered by the detail screen, set through setDetailHotPolitic or taken from the first
     * entry of a "record" fetch.
     */
    private HotPoliticM mDetailHotPolitic;
    private HotPoliticDetailActivity mHotPoliticDetailActivity;

    private String mFrom;
    /**
     * Id of the last item from the most recent page, sent as the cursor by onLoadMore; it stays 0
     * until a page arrives.
     */
    private int mBaseId;
    /**
     * Id used for collect and share requests; the caller sets it and it is independent of
     * mDetailHotPolitic.
     */
    private int mHotPoliticId;

    /**
     * When true, the next list response replaces the list and adapter instead of appending to
     * them.
     */
    private boolean mIsRefresh;

    /**
     * List-screen constructor: mHotPoliticDetailActivity stays null here, so detail methods such
     * as showDetailHotPolitic or onClick need the other constructor.
     */
    public HotPoliticModel(HotPoliticFragment hotPoliticFragment) {
        mHotPoliticFragment = hotPoliticFragment;
        mDailyRequest = new DailyRequest(mHotPoliticFragment.getActivity(), this);
        mIsRefresh = true;
        mHotPoliticFragment.mXListView.setPullLoadEnable(true);
        mHotPoliticFragment.mXListView.setXListViewListener(this);
        mHotPoliticFragment.mXListView.setHeaderText("松开刷新", "下拉刷新");
        mHotPoliticFragment.mXListView.setFooterText("松开加载更多", "上拉加载更多");
        mHotPoliticFragment.mXListView.setOnItemClickListener(this);
    }

    /**
     * Detail-screen constructor: mHotPoliticFragment stays null, so list methods such as
     * showPoliticList and onItemClick need the fragment constructor; stopLoading checks for null
     * and works with either.
     */
    public HotPoliticModel(HotPoliticDetailActivity hotPoliticDetailActivity) {
        mHotPoliticDetailActivity = hotPoliticDetailActivity;
        mDailyRequest = new DailyRequest(mHotPoliticDetailActivity, this);
    }

    /**
     * A refresh passes 0 and a load-more passes mBaseId; the second argument is always 10.
     */
    public void getPolitics(int id) {
        mDailyRequest.getPolitics(id, 10);
    }

    /**
     * Nothing changes unless response_code is 1 and the list is non-empty, so an empty page leaves
     * the current rows and mBaseId untouched.
     */
    public void showPoliticList(HotPoliticResp response) {
        if (response == null) {
            return;
        }

        if (response.getResponse_code() == 1) {
            ArrayList<HotPoliticM> politicList = response.getList();

            if (politicList == null || politicList.size() == 0) {
                return;
            }

            if (mIsRefresh || mPolitics == null) {
                mPolitics = politicList;
                mHotPoliticListAdapter = new HotPoliticListAdapter(mHotPoliticFragment.getActivity(), mPolitics);
                mHotPoliticFragment.mXListView.setAdapter(mHotPoliticListAdapter);
            } else {
                // The first element of a load-more page is dropped before appending, so a page of
                // 10 adds 9 rows; a page of 1 adds nothing and leaves mBaseId as it was.
                politicList.remove(0);
                mPolitics.addAll(politicList);
                mHotPoliticListAdapter.notifyDataSetChanged();
            }

            // Uses the list after any removal, so the cursor is the last appended id, e.g. a page
            // with ids 50 down to 41 sets mBaseId to 41.
            updateBaseId(politicList);
        }
    }

    /**
     * Keeps the previous cursor when the list is null or empty or its last element is null.
     */
    private void updateBaseId(ArrayList<HotPoliticM> politicList) {
        if (politicList != null) {
            int size = politicList.size();
            if (size != 0) {
                HotPoliticM politicM = politicList.get(size - 1);
                if (politicM != null) {
                    mBaseId = politicM.getId();
                }
            }
        }
    }

    /**
     * Runs after every response, success or error, and ends both the refresh and load-more
     * indicators as well as the shared progress bar and dialog.
     */
    private void stopLoading() {
        if (mHotPoliticFragment != null && mHotPoliticFragment.mXListView != null) {
            mHotPoliticFragment.mXListView.stopLoadMore();
            mHotPoliticFragment.mXListView.stopRefresh();
        }

        ProgressBarManager.hideProgressBar();
        ProgressDialogManager.closeProgressDialog();
    }

    /**
     * An item with no comments is shown as plain news: title "新闻", with the share row and both tab
     * buttons hidden. Otherwise the title is "时政热点", the original tab is preselected, and both
     * tabs get this object as click listener.
     */
    public void showDetailHotPolitic() {

        if (mDetailHotPolitic == null) {
            return;
        }

        // 判断是时政还是文章
        if (mDetailHotPolitic.getComments() == null || mDetailHotPolitic.getComments().size() == 0) {
            mHotPoliticDetailActivity.setTitle("新闻");
            mHotPoliticDetailActivity.mLlShare.setVisibility(View.GONE);
        } else {
            mHotPoliticDetailActivity.setTitle("时政热点");
        }

        mHotPoliticDetailActivity.mTvTitle.setText(mDetailHotPolitic.getTitle());

        if (isCollect(mDetailHotPolitic) == 0) {
            mHotPoliticDetailActivity.mIvCollect.setImageDrawable(mHotPoliticDetailActivity.getResources().getDrawable(R.drawable.collection_n));
        } else {
            mHotPoliticDetailActivity.mIvCollect.setImageDrawable(mHotPoliticDetailActivity.getResources().getDrawable(R.drawable.collection_p));
        }

        showOriginal();

        if (mDetailHotPolitic.getComments() == null || mDetailHotPolitic.getComments().size() == 0) {
            mHotPoliticDetailActivity.mLlBtnComment.setVisibility(View.GONE);
            mHotPoliticDetailActivity.mLlBtnOriginal.setVisibility(View.GONE);
        } else {
            mHotPoliticDetailActivity.mIvOriginal.setSelected(true);
            mHotPoliticDetailActivity.mIvOriginal.setOnClickListener(this);
            mHotPoliticDetailActivity.mIvComment.setOnClickListener(this);
        }
    }

    /**
     * Returns 0 for a null item and 1 when the item's own flag is set; only otherwise does it read
     * the local DB value. The flag wins, so an item the server marks collected shows as collected
     * without a local row.
     */
    private int isCollect(HotPoliticM politicM) {
        int isCollect = 0;

        if (politicM == null) {
            isCollect = 0;
        } else if (politicM.is_collected()) {
            isCollect = 1;
        } else {
            isCollect = checkCollectFromDB(politicM.getId());
        }

        return isCollect;
    }

    /**
     * Switches to the original tab even when no item is set. The HTML gets a prepended CSS block
     * that removes margins and padding and sets the text colour, and the WebView background is set
     * to transparent (0).
     */
    public void showOriginal() {
        mHotPoliticDetailActivity.mOriginal.setVisibility(View.VISIBLE);
        mHotPoliticDetailActivity.mComment.setVisibility(View.GONE);

        if (mDetailHotPolitic != null) {
            mHotPoliticDetailActivity.mOriginal.setBackgroundColor(0);
            mHotPoliticDetailActivity.mOriginal.loadDataWithBaseURL(null, "<style type='text/css'>html, body {" +
                    "width:100%;" +
                    "height: 100%;" +
                    "margin: 0px;" +
                    "padding: 0px;" +
                    "color:#262B2D" +
                    "}</style>" + mDetailHotPolitic.getContent(), "text/html", "UTF-8", null);
        }
    }

    /**
     * Rebuilds the comment area on every call: it removes the old views, then adds one TextView
     * per non-null comment, formatted as "【title】comment" at 16sp with a 60px bottom margin.
     */
    private void showComment() {
        mHotPoliticDetailActivity.mOriginal.setVisibility(View.GONE);

        mHotPoliticDetailActivity.mComment.setVisibility(View.VISIBLE);
        mHotPoliticDetailActivity.mComment.removeAllViews();

        if (mDetailHotPolitic == null) {
            return;
        }

        ArrayList<HotPoliticCommentM> comments = mDetailHotPolitic.getComments();
        if (comments == null) {
            return;
        }

        for (HotPoliticCommentM comment : comments) {
            if (comment == null) {
                continue;
            }

            TextView textView = new TextView(mHotPoliticDetailActivity);
            textView.setText("【" + comment.getTitle() + "】" + comment.getComment());
            textView.setTextColor(mHotPoliticDetailActivity.getResources().getColor(R.color.common_text));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 60);
            textView.setLayoutParams(params);

            mHotPoliticDetailActivity.mComment.addView(textView);
        }
    }

    /**
     * Used when mFrom is "record": only the first returned item becomes the detail item and is
     * rendered, and the rest are ignored.
     */
    private void showPoliticFromRecord(HotPoliticResp response) {
        if (response == null) {
            return;
        }

        if (response.getResponse_code() == 1) {
            ArrayList<HotPoliticM> hotPoliticList = response.getList();
            if (hotPoliticList == null || hotPoliticList.size() == 0) {
                return;
            }

            setDetailHotPolitic(hotPoliticList.get(0));
            showDetailHotPolitic();
        }
    }

    private int checkCollectFromDB(int id) {
        return DailyDataDAO.getIsCollection(id, "hotpolitic");
    }

    /**
     * Stores the collect flag for this id under type "hotpolitic" with the current time, the same
     * key checkCollectFromDB reads.
     */
    private void saveCollectToDB(int id, int isCollection) {
        DailyDataDAO.setCollected(id, 0, "", "hotpolitic", new Date(), isCollection);
    }

    /**
     * Inserts a read record (done = 1) only when none exists for this id and type, so later views
     * keep the first done_time.
     */
    public void saveHotPoliticToDB(HotPoliticM politicM) {
        DailyData dailyData;

        if (politicM != null) {
            dailyData = DailyDataDAO.findById(politicM.getId(), "hotpolitic");

            if (dailyData == null) {
                dailyData = new DailyData();
                dailyData.item_id = politicM.getId();
                dailyData.item_type = "hotpolitic";
                dailyData.item_title = politicM.getTitle();
                dailyData.done_time = Utils.getCurDateFullTime();
                dailyData.item_date = Utils.StringToDate(politicM.getDate());
                dailyData.done = 1;

                dailyData.save();
            }
        }
    }

    /**
     * Reads the cached global settings JSON from shared preferences. If its response_code is 1, it
     * appends mHotPoliticId to politic_share_url and opens sharing with the item title, or "" when
     * no item is set. A missing or malformed setting throws and is swallowed, so the tap does
     * nothing.
     */
    private void setShare() {
        String settingString = Globals.sharedPreferences.getString("global_setting", "");
        try {
            JSONObject settingJson = NBSJSONObjectInstrumentation.init(settingString);
            if (settingJson.getInt("response_code") == 1) {
                String politic_share = settingJson.getString("politic_share_url");
                if (politic_share != null) {
                    String shareUrl = politic_share + mHotPoliticId;
                    String title = (mDetailHotPolitic == null) ? "" : mDetailHotPolitic.getTitle();
                    CommonModel.openShare(mHotPoliticDetailActivity, "Hot", shareUrl, title);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets is_collected on every list entry with a matching id, so the list reflects a collect
     * made elsewhere; it returns at once when mPolitics was never filled.
     */
    private void updateListData(int id, int isCollect) {
        if (mPolitics == null) {
            return;
        }

        for (HotPoliticM hotPoliticM : mPolitics) {
            if (hotPoliticM == null) {
                continue;
            }

            if (hotPoliticM.getId() == id) {
                if (isCollect == 0) {
                    hotPoliticM.setIs_collected(false);
                } else {
                    hotPoliticM.setIs_collected(true);
                }
            }
        }
    }

    public void postDone(int id) {
        mDailyRequest.postHotpoliticDone(id);
    }

    /**
     * Only "get_politics" responses are parsed; responses to other tags, such as collect or done
     * posts, only stop loading.
     */
    @Override
    public void requestCompleted(JSONObject response, String tag) {
        if ("get_politics".equals(tag)) {
            HotPoliticResp hotPoliticResp = GsonManager.getModel(response, HotPoliticResp.class);
            if ("record".equals(mFrom)) {
                showPoliticFromRecord(hotPoliticResp);
            } else {
                showPoliticList(hotPoliticResp);
            }
        }

        stopLoading();
    }

    @Override
    public void requestCompleted(JSONArray response, String tag) {
        stopLoading();
    }

    @Override
    public void requestEndedWithError(VolleyError error, String tag) {
        stopLoading();
    }

    /**
     * Starts from cursor 0 and replaces the list with the response.
     */
    @Override
    public void onRefresh() {
        mIsRefresh = true;
        getPolitics(0);
    }

    /**
     * Continues from the last received id and appends the response.
     */
    @Override
    public void onLoadMore() {
        mIsRefresh = false;
        getPolitics(mBaseId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (mPolitics == null || position < 1 || position - 1 >= mPolitics.size()) {
            return;
        }

        HotPoliticM hotPoliticM = mPolitics.get(position - 1);
        Intent intent = new Intent(mHotPoliticFragment.getActivity(), HotPoliticDetailActivity.class);
        intent.putExtra("HotPolitic", hotPoliticM);
        // Passes the id separately from the item so the detail screen can read it directly.
        intent.putExtra("hotpolitic_id", hotPoliticM.getId());
        mHotPoliticFragment.getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hotpolitic_original_iv:
                mHotPoliticDetailActivity.mIvOriginal.setSelected(true);
                mHotPoliticDetailActivity.mIvComment.setSelected(false);
                showOriginal();
                break;
            case R.id.hotpolitic_comment_iv:
                mHotPoliticDetailActivity.mIvOriginal.setSelected(false);
                mHotPoliticDetailActivity.mIvComment.setSelected(true);
                showComment();
                // Flags on the activity that the comment tab was opened.
                mHotPoliticDetailActivity.mUMParamEnd = "1";
                break;
            // Collecting sets the icon, the DB flag, the server flag and the list copies.
            // Uncollecting also clears mDetailHotPolitic's own flag, because isCollect checks that
            // flag before the DB; without clearing it the next tap would still read 1. The else
            // branch only runs with a non-null item, since isCollect returns 0 for null.
            case R.id.hotpolitic_collect_iv:
                if (LoginModel.isLogin()) {
                    if (isCollect(mDetailHotPolitic) == 0) {
                        mHotPoliticDetailActivity.mIvCollect.setImageDrawable(mHotPoliticDetailActivity.getResources().getDrawable(R.drawable.collection_p));
                        saveCollectToDB(mHotPoliticId, 1);
                        mDailyRequest.postHotpoliticCollect(mHotPoliticId, 1);
                        updateListData(mHotPoliticId, 1);
                        ToastManager.showToast(mHotPoliticDetailActivity, "收藏成功");
                        mHotPoliticDetailActivity.mUMParamFavorite = "1";
                    } else {
                        mHotPoliticDetailActivity.mIvCollect.setImageDrawable(mHotPoliticDetailActivity.getResources().getDrawable(R.drawable.collection_n));
                        mDetailHotPolitic.setIs_collected(false);
                        saveCollectToDB(mHotPoliticId, 0);
                        mDailyRequest.postHotpoliticCollect(mHotPoliticId, 0);
                        ToastManager.showToast(mHotPoliticDetailActivity, "取消收藏");
                        mHotPoliticDetailActivity.mUMParamFavorite = "-1";
                    }
                } else {
                    // A user who is not logged in gets the login prompt, and no state changes.
                    AlertManager.showLoginAlert(mHotPoliticDetailActivity);
                }
                break;
            case R.id.hotpolitic_share:
                setShare();
                break;
        }
    }

    public HotPoliticM getDetailHotPolitic() {
        return mDetailHotPolitic;
    }

    public void setDetailHotPolitic(HotPoliticM detailHotPolitic) {
        mDetailHotPolitic = detailHotPolitic;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    public int getHotPoliticId() {
        return mHotPoliticId;
    }

    public void setHotPoliticId(int hotPoliticId) {
        mHotPoliticId = hotPoliticId;
    }
}

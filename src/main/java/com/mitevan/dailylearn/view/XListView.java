/*
 * Extends ListView with two drag gestures read in onTouchEvent. Dragging down while row 0 is first
 * visible grows the header by the finger distance divided by OFFSET_RADIO, and dragging up at the
 * last row builds mFooterPull the same way. When the gesture ends, a value past mThreshold calls
 * onRefresh, or onLoadMore through startLoadMore. mPullRefreshing or mPullLoading then blocks
 * repeats until stopRefresh or stopLoadMore. The view registers itself as its own scroll listener
 * and forwards both callbacks to the caller's listener.
 */
package com.mitevan.dailylearn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevan.dailylearn.R;

/**
 * A ListView with pull-to-refresh (a header row 0 that grows while pulled down from the top) and
 * load-more (a footer that is tapped or pulled up from the bottom). The listener hears the gesture;
 * stopRefresh() / stopLoadMore() end it.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * E.g. a 90px drag changes the header height or footer pull by 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private View mHeaderView, mFooterView;
    private TextView mHeaderHint, mHeaderTime, mFooterHint;
    private String mReleaseText = "松开刷新", mRefreshText = "下拉刷新";
    private String mReadyText = "松开加载更多", mLoadText = "上拉加载更多";
    /**
     * Refresh starts enabled and load-more disabled; the constructor also hides the footer, so
     * load-more stays off until setPullLoadEnable(true).
     */
    private boolean mEnablePullRefresh = true, mEnablePullLoad, mPullRefreshing, mPullLoading;
    private boolean mFooterAdded;
    /**
     * -1 means no known previous position; a move that arrives without a seen down then starts
     * with a delta of 0.
     */
    private float mLastY = -1;
    /**
     * mThreshold is 60dp in pixels, e.g. 180 at density 3; the header height or footer pull must
     * exceed it to trigger on release.
     */
    private int mHeaderHeight, mFooterPull, mThreshold;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.view_xlistview_header, null);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mFooterView = inflater.inflate(R.layout.view_xlistview_footer, null);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addHeaderView(mHeaderView);
        setHeaderHeight(0);
        setPullLoadEnable(false);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added on the first setAdapter only, so a later adapter swap does not add a
        // second footer.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) setHeaderHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Any load in progress stops being tracked, so the next tap or pull can call onLoadMore
        // again.
        mPullLoading = false;
        mFooterHint.setText(mLoadText);
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
        mFooterView.setClickable(enable);
    }

    public void setHeaderText(String releaseText, String normalText) {
        mReleaseText = releaseText;
        mRefreshText = normalText;
        mHeaderHint.setText(normalText);
    }

    public void setFooterText(String readyText, String normalText) {
        mReadyText = readyText;
        mLoadText = normalText;
        mFooterHint.setText(normalText);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterHint.setText(mLoadText);
    }

    private void setHeaderHeight(int height) {
        // The release hint shows only strictly above mThreshold, e.g. 181 against 180.
        mHeaderHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        if (lp == null) lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // mHeaderHeight keeps 0 for the gesture checks while the row itself is laid out 1px tall.
        lp.height = mHeaderHeight == 0 ? 1 : mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
        mHeaderHint.setText(mHeaderHeight > mThreshold ? mReleaseText : mRefreshText);
    }

    private void startLoadMore() {
        // Shared by the footer tap and a released pull-up; it does nothing while load-more is off
        // or a load is unfinished.
        if (!mEnablePullLoad || mPullLoading) return;
        mPullLoading = true;
        mFooterHint.setText(mLoadText);
        if (mListener != null) mListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) mLastY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // While the header is open, upward moves shrink it rather than building the footer
                // pull. A closed header opens only on a downward move with row 0 first visible.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // Upward moves have a negative deltaY, so subtracting grows the pull, e.g.
                    // -90px adds 50; downward moves shrink it to no lower than 0.
                    mFooterPull = Math.max(0, mFooterPull - (int) (deltaY / OFFSET_RADIO));
                    mFooterHint.setText(mFooterPull > mThreshold ? mReadyText : mLoadText);
                }
                break;
            // Any other action, including lift and cancel, ends the gesture. A header past
            // mThreshold starts a refresh and stays open until stopRefresh; otherwise it closes.
            // The footer pull is reset either way.
            default:
                mLastY = -1;
                if (mHeaderHeight > mThreshold && mEnablePullRefresh) {
                    mPullRefreshing = true;
                    if (mListener != null) mListener.onRefresh();
                }
                if (!mPullRefreshing) setHeaderHeight(0);
                if (mFooterPull > mThreshold) startLoadMore();
                mFooterPull = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) mScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null)
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}

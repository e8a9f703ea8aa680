/*
 * A calendar cell that inflates calendar_item into itself and exposes small setters to colour the
 * date text and show or hide the bookmark, correctness and collect icons. It implements Checkable
 * by adding state_checked to its drawable state and passing the checked flag to any Checkable
 * children, so selectors on the cell and its children can draw the selection.
 */
package com.mitevan.dailylearn.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.R;

public class CheckableLayout extends RelativeLayout implements Checkable {
    private boolean checked = false;
    /**
     * Single-state array merged into the drawable state while checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private TextView mTvDate;
    private ImageView mIvBookmark;
    private ImageView mIvCorrectness;
    private ImageView mIvCollect;
    private Context mContext;

    public CheckableLayout(Context context) {
        super(context);
        init(context);
    }

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public CheckableLayout(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * The setters below rely on these four lookups being non-null, so calendar_item must contain
     * all four ids.
     */
    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.calendar_item, this);

        mTvDate = (TextView) findViewById(R.id.calendar_item_date);
        mIvBookmark = (ImageView) findViewById(R.id.calendar_item_bookmark);
        mIvCorrectness = (ImageView) findViewById(R.id.calendar_item_correctness);
        mIvCollect = (ImageView) findViewById(R.id.calendar_item_collect);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Rebuilds the drawable state so onCreateDrawableState adds or drops state_checked at
        // once.
        refreshDrawableState();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setDate(String date) {
        mTvDate.setText(date);
    }

    public void setDateUnable() {
        mTvDate.setTextColor(mContext.getResources().getColor(R.color.calendar_gray));
        // Grey, non-clickable text marks padding days.
        mTvDate.setClickable(false);
    }

    public void setCorrectness(boolean isRight) {
        if (isRight) mIvCorrectness.setImageResource(R.drawable.calendar_right);
        else mIvCorrectness.setImageResource(R.drawable.calendar_wrong);
        mIvCorrectness.setVisibility(VISIBLE);
    }

    public void showToday() {
        mTvDate.setTextColor(mContext.getResources().getColor(R.color.themeColor));
    }

    public void showBookmark() {
        mIvBookmark.setVisibility(VISIBLE);
    }

    public void showCollect() {
        mIvCollect.setVisibility(VISIBLE);
    }

    /**
     * Restores the default date colour and hides all three icons, clearing state left by an
     * earlier render of this reused cell.
     */
    public void resetStatus() {
        mTvDate.setTextColor(mContext.getResources().getColor(R.color.calendar_date));
        mIvCorrectness.setVisibility(GONE);
        mIvBookmark.setVisibility(GONE);
        mIvCollect.setVisibility(GONE);
    }

    /**
     * Exposed so renderers can attach their own click listener and colours to the date text.
     */
    public TextView getTvDate() {
        return mTvDate;
    }

}

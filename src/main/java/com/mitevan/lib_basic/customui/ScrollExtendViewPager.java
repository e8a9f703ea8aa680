/*
 * Extends ViewPager so swipes can be blocked both ways, leftward only, or rightward only, and
 * notifies a listener when that happens. The forbid methods set one shared ban mode.
 * onInterceptTouchEvent and onTouchEvent both pass each event to isScrollForbid, which records the
 * down X and measures later moves from it. A blocked event returns true, so ViewPager's own
 * handling never sees it.
 */
package com.mitevan.lib_basic.customui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollExtendViewPager extends ViewPager {

    /**
     * BAN_NONE is also the starting mode, since an unset int field is 0.
     */
    private final static int BAN_NONE = 0;
    private final static int BAN_ALL = 1;
    private final static int BAN_LEFT = 2;
    private final static int BAN_RIGHT = 3;

    private int mBanScrollDirection;
    /**
     * Moves are measured from this X. It is set on each down and, in some modes, moved forward on
     * passing moves.
     */
    private float mStartX;
    /**
     * May be null; events are blocked with or without a listener.
     */
    private OnForbidListener mOnForbidListener;

    public ScrollExtendViewPager(Context context) {
        super(context);
    }

    public ScrollExtendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setBanScrollDirection(int banType) {
        this.mBanScrollDirection = banType;
    }

    /**
     * 禁用左右滑动
     */
    public void forbidLeftAndRight() {
        setBanScrollDirection(BAN_ALL);
    }

    /**
     * 禁用左滑
     */
    public void forbidLeft() {
        setBanScrollDirection(BAN_LEFT);
    }

    /**
     * 禁用右滑
     */
    public void forbidRight() {
        setBanScrollDirection(BAN_RIGHT);
    }

    public void removeForbid() {
        setBanScrollDirection(BAN_NONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming the move here keeps ViewPager from dragging or changing page.
        if (isScrollForbid(ev)) {
            sendOnForbidDirection();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void sendOnForbidDirection() {
        if (mOnForbidListener != null) {
            mOnForbidListener.onForbidDirection();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from child views, so later events arrive at
        // onTouchEvent and are checked again.
        if (isScrollForbid(ev)) {
            sendOnForbidDirection();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isScrollForbid(MotionEvent ev) {
        switch (mBanScrollDirection) {
            case BAN_ALL:
                // Any move with a nonzero X change is blocked. A move with no X change passes and
                // resets the start. Up and cancel fall through to false.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (ev.getX() - mStartX == 0) {
                            mStartX = ev.getX();
                            return false;
                        }
                        return true;
                }
                break;
            // A leftward move is blocked and the start stays put. Other moves pass and advance the
            // start. For example, down at 100, then a move to 120 passes and the start becomes
            // 120; a move to 115 is blocked.
            case BAN_LEFT:
                switch (ev.getAction()) {  // 取出点击事件的动作类型
                    case MotionEvent.ACTION_DOWN: // 按下
                        mStartX = ev.getX(); // 按下的时候获取坐标
                        break;
                    case MotionEvent.ACTION_MOVE: // 移动
                        float moveX = ev.getX() - mStartX; // 获取是左滑还是右滑
                        if (moveX < 0) { // 左滑（left）
                            return true;
                        }
                        mStartX = ev.getX();
                        return false;
                }
                break;
            case BAN_RIGHT:
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = ev.getX() - mStartX;
                        // Unlike the left ban, up to 10 pixels of rightward drift passes. For
                        // example, from a start of 100, a move to 108 passes and the start stays
                        // 100. A move to 111 is then blocked.
                        if (moveX > 10) { // 右滑（right）
                            return true;
                        }
                        // Only leftward or still moves advance the start, so small rightward moves
                        // add up against the earlier start.
                        if (moveX <= 0) {
                            mStartX = ev.getX();
                        }
                        return false;
                }
                break;
            // Passes every event; unknown modes and non-move actions also end at false below.
            case BAN_NONE:
                return false;
        }
        return false;
    }

    /**
     * 设置监听器
     */
    public void setOnForbidListener(OnForbidListener listener) {
        // Passing null stops notifications.
        this.mOnForbidListener = listener;
    }

    /**
     * 被阻止时回调
     */
    public interface OnForbidListener {
        /**
         * Called once per blocked event, so a single drag can call it many times.
         */
        void onForbidDirection();
    }
}

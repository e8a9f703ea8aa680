/*
 * Custom view that draws two adjacent circles which swap size and colour back and forth while
 * loading. TimerUtil drives onTimerTick, which reads the linear interpolator's progress (0 to 1).
 * It blends each circle's colour toward the other fixed RGB colour, trades radius between the max
 * and min, and invalidates. When progress reaches 1, the direction flips and the interpolator
 * restarts. Radii come from setRadius or, if it was not called, from 16dp/6dp at first layout,
 * where the drawing origin is also computed. startLoading and stopLoading start and stop the timer
 * and toggle mIsLoading, which gates drawing.
 */
package com.mitevan.dailylearn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mitevan.dailylearn.utils.InterpolatorUtil;
import com.mitevan.dailylearn.utils.OnTimerCallback;
import com.mitevan.dailylearn.utils.TimerUtil;
import com.mitevan.lib_basic.Utils;

public class LoadingView extends View implements OnTimerCallback {

    /**
     * Length of one half-cycle (one direction of the swap), passed to InterpolatorUtil.
     */
    private final int KDefaultDuration = 625;                          // 默认渐变时长

    private final int KAlpha         = 255;                            // 透明度
    private final int R1             = 39, G1 = 140, B1 = 222;         // 圆形1固定颜色
    private final int R2             = 169, G2 = 209, B2 = 242;        // 圆形2固定颜色

    /**
     * In dp; converted to pixels in the layout listener only when setRadius has not set
     * mRadiusMax.
     */
    private final int KRadiusMaxDp      = 16;                          // 圆半径
    private final int KRadiusMinDp      = 6;

    private int mWidth, mHeight;                                       // 宽、高
    private float mX, mY;                                              // 坐标

    /**
     * Radii actually drawn; they stay 0 until setRadius or the first layout sets them.
     */
    private int mRadius1                     = 0;                      // 圆形1
    private int mRadius2                     = 0;                      // 圆形2
    private int mRadiusMax, mRadiusMin;                                // 半径

    private Paint mPaintCircle1, mPaintCircle2;                        // 画笔
    private TimerUtil mTimerUtil;                                      // 计时器
    private InterpolatorUtil mInUtil;                                  // 插值器

    /**
     * Chooses which circle is shrinking: false means circle 1 goes from max to min, true means it
     * grows back.
     */
    private boolean mRevert                  = false;                  // 是否反向
    private int mDuration                    = KDefaultDuration;       // 渐变时长

    private boolean mIsLoading = false;                                // 是否在 Loading

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        mPaintCircle1 = new Paint();
        mPaintCircle2 = new Paint();
        mPaintCircle1.setAntiAlias(true);
        mPaintCircle2.setAntiAlias(true);

        mPaintCircle1.setColor(Color.argb(KAlpha, R1, G1, B1));
        mPaintCircle2.setColor(Color.argb(KAlpha, R2, G2, B2));

        mInUtil = new InterpolatorUtil();
        mTimerUtil = new TimerUtil(this);

        // 设置插值器
        mInUtil.setAttrs(mDuration, InterpolatorUtil.TInterpolatorType.ELinear, 0);

        // The listener recomputes size and centre on each global layout until the view has a
        // non-zero width, then removes itself.
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            mWidth = getWidth();
                            mHeight = getHeight();

                            // 通过 setRadius 设置的半径
                            if (mRadiusMax != 0) {
                                // Centre of the left circle, with integer division: for width 200,
                                // max 32 and min 12, mX = 100 - 16 - 6 = 78. The right circle's
                                // centre is then 78 + 12 + 32 = 122, so the pair sits around the
                                // middle.
                                mX = mWidth / 2 - mRadiusMax / 2 - mRadiusMin / 2;
                                mY = mHeight / 2;

                                // Keeping the listener while width is 0 lets a zero-size first
                                // pass be retried on the next layout.
                                if(mWidth != 0) {
                                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            } else {
                                // A zero mRadiusMax means setRadius was never called, so the dp
                                // defaults are used.
                                mRadiusMax = Utils.dip2px(getContext(), KRadiusMaxDp);
                                mRadiusMin = Utils.dip2px(getContext(), KRadiusMinDp);

                                mRadius1 = mRadiusMax;
                                mRadius2 = mRadiusMin;

                                mX = mWidth / 2 - mRadiusMax / 2 - mRadiusMin / 2;
                                mY = mHeight / 2;

                                if(mWidth != 0) {
                                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }

                        }
                    }
            );
        }
    }

    /**
     * 设置半径 (必须在绘制之前进行设置)
     *
     * @param min 半径小
     * @param max 半径大
     */
    public void setRadius(int min, int max) {
        mRadiusMin = min;
        mRadiusMax = max;

        mRadius1 = mRadiusMax;
        mRadius2 = mRadiusMin;

        // 初始坐标
        // 说明在设置宽高之前指定了半径，则此时宽高尚未测定
        if (mWidth == 0) {
            // Before layout there is no width to centre on, so the left circle is placed one
            // radius in from the top-left corner; the layout listener later recentres it.
            mX = mRadiusMax;
            mY = mRadiusMax;
        } else {
            mX = mWidth / 2 - mRadiusMax / 2 - mRadiusMin / 2;
            mY = mHeight / 2;
        }
    }

    /**
     * 设置动画时长
     *
     * @param duration 渐变时长
     */
    public void setDuration(int duration) {
        mDuration = duration;
        mInUtil.setAttrs(mDuration, InterpolatorUtil.TInterpolatorType.ELinear, 0);
    }

    @Override
    public void onTimerTick() {

        int dt = 0;

        // 得到插值器计算出结果
        float inValue = mInUtil.getInterpolation();

        // 根据 RGB 值及插值器计算出时间间隔对应的各 RGB 值改变的大小
        dt = R2 - R1;
        // Example at inValue 0.5: dR = 130 * 0.5 = 65 and dG = (int) (69 * 0.5) = 34. This gives
        // r1 = r2 = 104, so both colours meet midway.
        int dR = (int) (Math.abs(dt) * inValue);
        dt = G2 - G1;
        int dG = (int) (Math.abs(dt) * inValue);
        dt = 0;                                                        // 蓝色分量保持不变
        // dB is always 0, so circle 1 keeps blue 222 and circle 2 keeps blue 242 throughout.
        int dB = (int) (Math.abs(dt) * inValue);

        dt = mRadiusMax - mRadiusMin;
        // With max 32 and min 12 at inValue 0.5, dx = 10, and both radius1 and radius2 become 22.
        int dx = (int) (Math.abs(dt) * inValue);

        // 计算当前时间的 RGB 值
        int r1 = R1 + dR;
        int g1 = G1 + dG;
        int b1 = B1 + dB;
        int r2 = R2 - dR;
        int g2 = G2 - dG;
        int b2 = B2 - dB;

        int radius1 = mRadiusMin + dx;
        int radius2 = mRadiusMax - dx;

        // Forward pass: circle 1 shrinks while moving from colour 1 toward colour 2, and circle 2
        // does the opposite. The reversed pass assigns the mirrored values, so each pass starts
        // where the previous one ended.
        if (!mRevert) {
            mPaintCircle1.setColor(Color.argb(KAlpha, r1, g1, b1));
            mRadius1 = radius2;

            mPaintCircle2.setColor(Color.argb(KAlpha, r2, g2, b2));
            mRadius2 = radius1;
        } else {
            mPaintCircle1.setColor(Color.argb(KAlpha, r2, g2, b2));
            mRadius1 = radius1;

            mPaintCircle2.setColor(Color.argb(KAlpha, r1, g1, b1));
            mRadius2 = radius2;
        }

        invalidate();

        // 渐变结束，反向重置继续
        if (inValue == 1.000) {
            mRevert = !mRevert ? true : false;
            mInUtil.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        if (mIsLoading) {
            canvas.drawCircle(mX, mY, mRadius1, mPaintCircle1);
            // Offsetting by the sum of both radii makes the circles touch edge to edge as the
            // sizes change.
            canvas.drawCircle(mX + mRadius2 + mRadius1, mY, mRadius2, mPaintCircle2);
        }
    }

    /**
     * Restarts the interpolator before the timer. mRevert is not reset, so a new run continues in
     * whichever direction was last active.
     */
    public void startLoading() {
        mInUtil.start();
        mTimerUtil.start();

        mIsLoading = true;
    }

    public void stopLoading() {
        mTimerUtil.stop();

        mIsLoading = false;
        // Redraws with mIsLoading false, so onDraw clears the circles.
        invalidate();
    }
}

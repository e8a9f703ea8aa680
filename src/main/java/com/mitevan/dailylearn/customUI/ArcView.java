/*
 * Paints a filled two-slice pie in the largest square centred in the view. The setters store their
 * values and call invalidate, so onDraw always repaints from the current accuracy and colours.
 */
package com.mitevan.dailylearn.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie of the accuracy: the right share (0..1) in the first colour, the rest in the second.
 */
public class ArcView extends View {

    /**
     * Starts at 0, so a fresh view draws the whole circle in wrongColor.
     */
    private float accuracy;
    private int rightColor = Color.parseColor("#5196FF");
    private int wrongColor = Color.parseColor("#DDDDDD");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAccuracy(float accuracy) {
        // Clamped so the sweeps stay within 0..360: 1.3 becomes 1 and -0.2 becomes 0.
        this.accuracy = Math.max(0f, Math.min(1f, accuracy));
        invalidate();
    }

    public void setColors(String rightHex, String wrongHex) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, before
        // invalidate is reached.
        rightColor = Color.parseColor(rightHex);
        wrongColor = Color.parseColor(wrongHex);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        // The square's side is the shorter dimension. A 300x200 view gives size 200 and an oval
        // spanning x 50..250, y 0..200.
        oval.set((getWidth() - size) / 2f, (getHeight() - size) / 2f,
                (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        // With accuracy 0.25 the sweep is 90: the right slice runs clockwise from 12 o'clock to 3
        // o'clock, and the other slice covers the remaining 270.
        float sweep = 360f * accuracy;
        paint.setColor(rightColor);
        // useCenter true closes each arc to the centre, giving wedges rather than a ring.
        canvas.drawArc(oval, -90f, sweep, true, paint);
        paint.setColor(wrongColor);
        canvas.drawArc(oval, -90f + sweep, 360f - sweep, true, paint);
    }
}

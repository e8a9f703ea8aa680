/*
 * Draws the static label list evenly down the view and turns a touch's y into a label index, which
 * the list adapter's SectionIndexer maps to a row to select. Because the labels are static, every
 * SideSelector shares them. Nothing happens until labels are filled and setListView is called, and
 * changed labels appear only after a redraw.
 */
package com.mitevan.dailylearn.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical index bar beside a list: touching a label scrolls the list to that section (the
 * list's adapter is a SectionIndexer). The labels are the static indexLabels.
 */
public class SideSelector extends View {

    /**
     * Shared by all instances. The separate sections list is neither drawn nor read here.
     */
    public static List<String> indexLabels = new ArrayList<String>();
    /** The older name of the labels. */
    public static ArrayList<String> sections = new ArrayList<String>();

    private ListView listView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (indexLabels.isEmpty() || listView == null) {
            // Returning true still consumes the touch, so the view keeps receiving the following
            // move events.
            return true;
        }
        // y is scaled to an index: with height 260 and 26 labels, y 130 gives 13. Math.max(1, ...)
        // avoids dividing by zero before layout.
        int i = (int) (event.getY() * indexLabels.size() / Math.max(1, getHeight()));
        // Clamped so a drag above or below the view selects the first or last label.
        i = Math.max(0, Math.min(indexLabels.size() - 1, i));
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            listView.setSelection(((SectionIndexer) adapter).getPositionForSection(i));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = indexLabels.size();
        for (int i = 0; i < n; i++) {
            // Places each label at the middle of its band: with n 4 and height 200, y is 25, 75,
            // 125 and 175. y is the text baseline, so labels sit slightly above centre.
            float y = getHeight() * (i + 0.5f) / n;
            canvas.drawText(indexLabels.get(i), getWidth() / 2f, y, paint);
        }
    }
}

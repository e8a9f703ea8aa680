/*
 * Shows one month as a Monday-first grid of CheckableLayout cells, with a title and two arrow
 * images exposed for navigation. Construction inflates the card, labels the weekday headers and
 * collects a fixed pool of cells. updateCells then fills that pool in order: the previous month's
 * trailing days, the month's own days, then the next month's leading days, and hides any cells
 * left over. Each cell gets a CardGridItem tag and is drawn by the custom OnItemRender or the
 * built-in default, which looks up per-day QuestionM data by date string. Callers set the date or
 * data and then call notifyChanges to redraw.
 */
package com.mitevan.dailylearn.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.CalendarActivity;
import com.mitevan.dailylearn.model.business.DailyQuestionModel;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.netdata.QuestionTopicM;
import com.mitevan.lib_basic.ToastManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CalendarCard extends RelativeLayout {

    /**
     * Question data keyed by yyyy-MM-dd strings, matching what dateToString produces; while null,
     * no day shows any status icons.
     */
    private HashMap<String, QuestionM> topicDataMap;
    /**
     * Read only while init inflates the cells, so changing it after construction leaves existing
     * cells unchanged.
     */
    private int itemLayout = R.layout.calendar_item_simple;
    private OnItemRender mOnItemRender;
    private OnItemRender mOnItemRenderDefault;
    /**
     * Month being shown; updateCells works only on clones of it, so rendering never moves the
     * instance held here.
     */
    private Calendar dateDisplay;
    /**
     * Every grid cell in row-major order, filled once in init; updateCells indexes it
     * sequentially, so the layout must supply at least as many cells as a month plus its padding
     * needs, or cells.get throws.
     */
    private ArrayList<CheckableLayout> cells = new ArrayList<>();
    private TextView cardTitle;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private OnCellItemClick mOnCellItemClick;

    public CalendarCard(Context context) {
        super(context);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context ctx) {
        // In the layout editor nothing is inflated and the cell list stays empty.
        if (isInEditMode()) return;
        View v = LayoutInflater.from(ctx).inflate(R.layout.calendar_view, null, false);

        if (dateDisplay == null) dateDisplay = Calendar.getInstance();

        cardTitle = (TextView) v.findViewById(R.id.cardTitle);
        arrowLeft = (ImageView) v.findViewById(R.id.cardArrowLeft);
        arrowRight = (ImageView) v.findViewById(R.id.cardArrowRight);
        final LinearLayout cardGrid = (LinearLayout) v.findViewById(R.id.cardGrid);

        cardTitle.setText(new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(dateDisplay.getTime()));

        // Walks one Calendar from this week's Monday to Sunday, one step per header, so header
        // order matches the grid's Monday-first columns.
        Calendar calSun = Calendar.getInstance();
        calSun.set(Calendar.DAY_OF_WEEK,2); // 第一天为周一
        ((TextView) v.findViewById(R.id.cardDay1)).setText(formatWeekName(calSun));
        calSun.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) v.findViewById(R.id.cardDay2)).setText(formatWeekName(calSun));
        calSun.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) v.findViewById(R.id.cardDay3)).setText(formatWeekName(calSun));
        calSun.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) v.findViewById(R.id.cardDay4)).setText(formatWeekName(calSun));
        calSun.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) v.findViewById(R.id.cardDay5)).setText(formatWeekName(calSun));
        calSun.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) v.findViewById(R.id.cardDay6)).setText(formatWeekName(calSun));
        calSun.add(Calendar.DAY_OF_WEEK, 1);
        ((TextView) v.findViewById(R.id.cardDay7)).setText(formatWeekName(calSun));

        LayoutInflater vi = LayoutInflater.from(ctx);
        // Each child of cardGrid is treated as a row and each row child as a CheckableLayout; the
        // casts fail if the layout holds anything else.
        for (int i = 0; i < cardGrid.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) cardGrid.getChildAt(i);
            for (int i1 = 0; i1 < row.getChildCount(); i1++) {
                final CheckableLayout cell = (CheckableLayout) row.getChildAt(i1);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Unchecking every cell before checking the tapped one keeps a single
                        // selection across the whole card.
                        for (CheckableLayout c : cells) {
                            c.setChecked(false);
                        }
                        ((CheckableLayout) v).setChecked(true);
                        if(getOnCellItemClick() != null){
                            getOnCellItemClick().onCellClick(v, (CardGridItem) v.getTag());
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // The item layout is inflated without attaching, then added inside the cell next
                // to what CheckableLayout inflated itself.
                View view = vi.inflate(itemLayout, cell, false);
                cell.addView(view);
                cells.add(cell);
            }
        }
        addView(v);
        // Cells are reused across months, so every state is reset first; disabled padding days are
        // greyed and get no status icons or tap handling.
        mOnItemRenderDefault = new OnItemRender() {
            @Override
            public void onRender(final CheckableLayout layout, final CardGridItem item) {
                layout.resetStatus();
                layout.setDate(String.valueOf(item.getDayOfMonth()));
                if (!item.isEnabled()) {
                    layout.setDateUnable();
                } else {
                    if(item.getDate() != null) {
                        // Today is recognised by matching year, month and day of month against the
                        // current time, each read from a fresh Calendar.
                        if(item.getDate().get(Calendar.YEAR) ==
                                Calendar.getInstance().get(Calendar.YEAR)
                                && item.getDate().get(Calendar.MONTH) ==
                                Calendar.getInstance().get(Calendar.MONTH)
                                && item.getDate().get(Calendar.DATE) ==
                                Calendar.getInstance().get(Calendar.DATE)) {
                            layout.showToday();
                        }
                    }
                    showDateStatus(layout, item);
                    // Tapping the date text opens that day's question when hosted by
                    // CalendarActivity, or shows a wait message when the day has no data.
                    layout.getTvDate().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            if (ctx instanceof CalendarActivity) {
                                QuestionM entity = getQuestionM(item);
                                if (entity != null) {
                                    layout.getTvDate().setTextColor(0xffffffff);
                                    ((CalendarActivity) ctx).mCalendarModel
                                            .skipToDailyQuestion(entity.getId());
                                } else {
                                    ToastManager.showToast(ctx, "暂无内容，请耐心等待");
                                }
                            }
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
            }
        };
        updateCells();
    }

    /**
     * Adds icons from the day's QuestionM: collected; right or wrong only once answered; a
     * bookmark when its id equals DailyQuestionModel.getMarkId().
     */
    private void showDateStatus(CheckableLayout layout, CardGridItem item) {
        QuestionM entity = getQuestionM(item);
        if (entity != null) {
            if (entity.is_collected()) layout.showCollect();
            if (entity.is_done())  setCorrectness(layout, entity);
            if (entity.getId() == DailyQuestionModel.getMarkId()) {
                layout.showBookmark();
            }
        }
    }

    /**
     * Looks up the item's date by its yyyy-MM-dd string; a missing map or key gives null.
     */
    private QuestionM getQuestionM(CardGridItem item) {
        QuestionM entity = null;
        String dateStr = dateToString(item.getDate(), "yyyy-MM-dd");
        if (topicDataMap != null && topicDataMap.containsKey(dateStr)) {
            entity = topicDataMap.get(dateStr);
        }
        return entity;
    }

    /**
     * Shows right when the topic answer equals the user answer by String.equals and wrong
     * otherwise, including a null user answer; with no topic or no topic answer, nothing is shown.
     */
    private void setCorrectness(CheckableLayout layout, QuestionM entity) {
        if (entity == null) {
            return;
        }

        String userAnswer = entity.getUser_answer();
        QuestionTopicM topic = entity.getTopic();

        if (topic == null || topic.getAnswer() == null) {
            return;
        }

        if (topic.getAnswer().equals(userAnswer)) {
            layout.setCorrectness(true);
        } else {
            layout.setCorrectness(false);
        }
    }

    /**
     * Returns the short localized weekday name with every 周 removed; null input gives an empty
     * string.
     */
    private String formatWeekName(Calendar calSun) {
        if (calSun == null) return "";
        String name = calSun.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        if (name != null && name.contains("周")) name = name.replace("周", "");
        return name;
    }

    /**
     * Counts previous-month cells before day 1 on a Monday-first grid: Monday (2) gives 0,
     * Wednesday (4) gives 2, Sunday (1) gives 6.
     */
    private int getDaySpacing(int firstDayOfWeek) {
        // calendar给出的周日为1，我们显示的第一天为周一
        return 1 == firstDayOfWeek ? 6 : firstDayOfWeek - 2;
    }

    /**
     * Counts next-month cells after the last day: Sunday (1) gives 0, Saturday (7) gives 1, Monday
     * (2) gives 6.
     */
    private int getDaySpacingEnd(int lastDayOfWeek) {
        // calendar给出的周日为1，我们显示的最后一天为周日
        int space = 1 == lastDayOfWeek ? 0 : 8 - lastDayOfWeek;
        return space;
    }

    /**
     * 更新item单元显示
     */
    private void updateCells() {
        // Index of the next cell to fill, shared by all three passes so they write consecutive
        // cells.
        int i = 0;
        Calendar calendarLeft;
        if (dateDisplay != null) {
            calendarLeft = (Calendar) dateDisplay.clone();
        } else {
            calendarLeft = Calendar.getInstance();
        }
        // Day 1 of the clone tells which weekday the month starts on.
        calendarLeft.set(Calendar.DAY_OF_MONTH, 1);

        // 处理月初的空白
        int startDaySpacing = getDaySpacing(calendarLeft.get(Calendar.DAY_OF_WEEK));
        if (startDaySpacing > 0) {
            Calendar prevCal = (Calendar) calendarLeft.clone();
            prevCal.add(Calendar.MONTH, -1);
            // The first padding day is the previous month's length minus the spacing plus one: a
            // 30-day month with spacing 2 gives 29, so the cells show 29 and 30.
            int prevDisplayDate = prevCal.getActualMaximum(Calendar.DAY_OF_MONTH) - startDaySpacing + 1;
            prevCal.set(Calendar.DAY_OF_MONTH, prevDisplayDate);
            for (int i2 = 0; i2 < startDaySpacing; i2++) {
                CheckableLayout cell = cells.get(i);
                // Padding items carry only a day number and are given no date via setDate.
                cell.setTag(new CardGridItem(prevCal.get(Calendar.DAY_OF_MONTH))
                        .setEnabled(false));
                cell.setEnabled(false);
                OnItemRender onItemRender = mOnItemRender == null ? mOnItemRenderDefault : mOnItemRender;
                onItemRender.onRender(cell, (CardGridItem) cell.getTag());
                i++;
                prevCal.add(Calendar.DATE, 1);
            }
        }

        // 处理月份天数
        int minDate = calendarLeft.get(Calendar.DAY_OF_MONTH);
        calendarLeft.set(Calendar.DAY_OF_MONTH, calendarLeft.getActualMaximum(Calendar.DAY_OF_MONTH));
        int maxDate = calendarLeft.get(Calendar.DAY_OF_MONTH);

        for (int i1 = minDate; i1 < maxDate + 1; i1++) {
            // Each cell's Calendar is a separate clone, so items do not share an instance with
            // calendarLeft or with each other.
            calendarLeft.set(Calendar.DAY_OF_MONTH, i1 - 1);
            Calendar calendar = (Calendar) calendarLeft.clone();
            calendar.add(Calendar.DATE, 1);
            CheckableLayout cell = cells.get(i);
            cell.setTag(new CardGridItem(i1)
                    .setEnabled(true)
                    .setDate(calendar));

            cell.setEnabled(true);
            cell.setVisibility(View.VISIBLE);
            OnItemRender onItemRender = mOnItemRender == null ? mOnItemRenderDefault : mOnItemRender;
            onItemRender.onRender(cell, (CardGridItem) cell.getTag());
            i++;
        }

        Calendar calendarRight;
        if (dateDisplay != null) {
            calendarRight = (Calendar) dateDisplay.clone();
        } else {
            calendarRight = Calendar.getInstance();
        }
        // A second clone, set to the month's last day, decides how many next-month cells complete
        // the final row.
        calendarRight.set(Calendar.DAY_OF_MONTH, calendarRight.getActualMaximum(Calendar.DAY_OF_MONTH));

        // 处理月末的空白
        int endDaySpacing = getDaySpacingEnd(calendarRight.get(Calendar.DAY_OF_WEEK));
        if (endDaySpacing > 0) {
            for (int i1 = 0; i1 < endDaySpacing; i1++) {
                CheckableLayout cell = cells.get(i);
                // Next-month padding is numbered from 1 and, like the leading padding, has no
                // date.
                cell.setTag(new CardGridItem(i1 + 1)
                        .setEnabled(false));
                cell.setEnabled(false);
                cell.setVisibility(View.VISIBLE);
                OnItemRender onItemRender = mOnItemRender == null ? mOnItemRenderDefault : mOnItemRender;
                onItemRender.onRender(cell, (CardGridItem) cell.getTag());
                i++;
            }
        }

        // 处理行空白
        if (i < cells.size()) {
            for (int i1 = i; i1 < cells.size(); i1++) {
                cells.get(i1).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Sets each cell's height to one seventh of the card width, so cells are as tall as a
        // column is wide; applied only when the bounds changed.
        if (changed && cells.size() > 0) {
            int width = (r - l) / 7;
            for (CheckableLayout cell : cells) {
                ViewGroup.LayoutParams params = cell.getLayoutParams();
                params.height = width;
            }
        }
    }

    /**
     * Formats with a default-locale SimpleDateFormat; any exception, such as a null date or a bad
     * pattern, is swallowed and an empty string returned.
     */
    public static String dateToString(Calendar date, String format) {
        String str = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            str = simpleDateFormat.format(date.getTime());
        } catch (Exception e) {
        }
        return str;
    }

    public int getItemLayout() {
        return itemLayout;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public OnItemRender getOnItemRender() {
        return mOnItemRender;
    }

    /**
     * Takes effect on the next updateCells; null restores the default renderer.
     */
    public void setOnItemRender(OnItemRender onItemRender) {
        mOnItemRender = onItemRender;
    }

    public Calendar getDateDisplay() {
        return dateDisplay;
    }

    public void setDateDisplay(Calendar dateDisplay) {
        // Updates only the title; the cells change after notifyChanges, and updateCells clones the
        // stored Calendar before using it.
        this.dateDisplay = dateDisplay;
        cardTitle.setText(new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(dateDisplay.getTime()));
    }

    public OnCellItemClick getOnCellItemClick() {
        return mOnCellItemClick;
    }

    public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
        this.mOnCellItemClick = onCellItemClick;
    }

    /**
     * Stored as given; call notifyChanges so the icons reflect it.
     */
    public void setTopicDataMap(HashMap<String, QuestionM> topicDataMap) {
        this.topicDataMap = topicDataMap;
    }

    public ImageView getArrowLeft() {
        return arrowLeft;
    }

    public ImageView getArrowRight() {
        return arrowRight;
    }

    /**
     * Refills every cell from dateDisplay and topicDataMap.
     */
    public void notifyChanges() {
        updateCells();
    }
}

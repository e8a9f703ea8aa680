/*
 * Drives a fragment's course list screen. It turns a JSON course-list response into list rows,
 * runs two drop-down filter popups (exam category and price range), and opens a web page for a
 * tapped course. Filter choices are written into static fields on CourseFragment, and
 * getCourseList sends them with the next request, so a choice reaches the server only after the
 * confirm button triggers a reload. One click listener serves both filter bars and the popups'
 * confirm and cancel buttons, and one item listener serves both popup grids and the course list;
 * each tells its sources apart by view id.
 */
package com.mitevan.lib_course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitevan.lib_basic.ProgressBarManager;
import com.mitevan.lib_basic.StatisticsManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_course.CourseWebViewActivity;
import com.mitevan.lib_course.R;
import com.mitevan.lib_course.coursecenter.adapter.CourseFilterAreaAdapter;
import com.mitevan.lib_course.coursecenter.adapter.CourseFilterTagAdapter;
import com.mitevan.lib_course.coursecenter.netdata.CourseListResp;
import com.mitevan.lib_course.coursecenter.netdata.CourseM;
import com.mitevan.lib_login.activity.LoginActivity;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.volley.LoginParamBuilder;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-screen state: the cached popups, the course list and its adapter, the filter option
 * lists and the last highlighted popup items.
 */
public class CourseModel {

    // 筛选弹框
    private PopupWindow mPwCategory;
    /**
     * Each popup is built on the first tap of its bar and then reused, so its options and
     * highlight state persist between openings.
     */
    private PopupWindow mPwPrice;

    // 当前选中的筛选项
    private static int mCurFilter;

    /**
     * Values for mCurFilter, which records which popup was opened last so that cancel and confirm
     * know which bar to reset or report.
     */
    private static final int CATEGORY = 1;
    private static final int PRICE = 2;

    // 课程列表
    private ArrayList<CourseM> mCourses;

    // 考试类别
    private ArrayList<String> mCategoryFilter = new ArrayList<>();
    // 课程价格
    private Map<Integer, String> mFilterPrice;

    // 上一个选中的考试类别和价格区间
    public TextView mTvLastCategory;
    /**
     * Remembered so a new pick can restore the previous item's colours; it refers to a cell inside
     * the reused popup grid.
     */
    public TextView mTvLastPrice;

    // Fragment
    private CourseFragment mFragment;
    /**
     * mFragment is fixed at construction and only used to show loading; mCourseFragment is
     * replaced by each getCourseList call and each non-null response, and backs every other view
     * access.
     */
    public CourseFragment mCourseFragment;

    // Adapter
    public CourseListAdapter mCourseListAdapter;

    /**
     * Used for resources, theme colour lookup, starting the login screen and tracking calls.
     */
    private Context mContext;

    // 友盟筛选
    private String mUMFilter;

    /**
     * Only stores the arguments; no views are touched until a response or a getCourseList call
     * arrives.
     */
    public CourseModel(Context context, CourseFragment fragment) {
        this.mContext = context;
        this.mFragment = fragment;
    }

    /**
     * 处理课程返回数据
     *
     * @param data           Net Data
     * @param courseFragment Fragment
     */
    public void dealCourseListResp(JSONObject data, CourseFragment courseFragment) {
        // A null payload is treated like an empty list: the empty view is shown and the progress
        // bar hidden.
        if (data == null) {
            showCourseNone(courseFragment);

        } else {
            // Hides the network error view that dealRespError may have shown after an earlier
            // failure.
            courseFragment.netBadView.setVisibility(View.INVISIBLE);
            mCourseFragment = courseFragment;

            // In this branch data is a non-null JSONObject, so the condition is false and the
            // object is serialised by the instrumentation helper's toString before being parsed
            // into CourseListResp.
            CourseListResp resp = GsonManager.getModel(
                    !(data instanceof JSONObject)
                            ? data.toString()
                            : NBSJSONObjectInstrumentation.toString(data),
                    CourseListResp.class);
            // A failed parse, a response code other than 1, or a null or empty course list each
            // show the empty view and leave the current rows and filter options untouched.
            if (resp == null || resp.getResponse_code() != 1
                    || resp.getCourses() == null || resp.getCourses().size() == 0) {
                showCourseNone(courseFragment);
                return;
            }
            // Category options are replaced only when the response carries exam types; otherwise
            // the earlier options stay.
            if (resp.getExam_type() != null && resp.getExam_type().size() > 0) {
                mCategoryFilter.clear();
                // Position 0 is the all-categories entry, which recordCurCategory maps back to an
                // empty category. For example, exam types [A, B] give [全部, A, B].
                mCategoryFilter.add(0, "全部");
                mCategoryFilter.addAll(resp.getExam_type());
            }

            // 更新列表数据
            if (mCourseListAdapter == null) {
                // The first response's list becomes the adapter's backing list, and later
                // responses copy into that same list.
                mCourses = resp.getCourses();
                mCourseListAdapter = new CourseListAdapter(courseFragment.mActivity, mCourses);
                courseFragment.mLvCourse.setAdapter(mCourseListAdapter);
            } else {
                // Clearing and refilling in place matters because the adapter was built on this
                // exact list; assigning a new list to mCourses would leave the adapter showing old
                // rows.
                mCourses.clear();
                mCourses.addAll(resp.getCourses());
                mCourseListAdapter.notifyDataSetChanged();
            }
            courseFragment.mCourseNull.setVisibility(View.GONE);
            courseFragment.mLvCourse.setVisibility(View.VISIBLE);
            // The list shares onItemClickListener with the popup grids; the listener tells them
            // apart by the list's view id.
            courseFragment.mLvCourse.setOnItemClickListener(onItemClickListener);
            ProgressBarManager.hideProgressBar();
        }
    }

    /**
     * Shows the empty view in place of the list. The adapter's data is not cleared, so it keeps
     * the last successful rows out of sight.
     */
    private void showCourseNone(CourseFragment courseFragment) {
        courseFragment.mCourseNull.setVisibility(View.VISIBLE);
        courseFragment.mLvCourse.setVisibility(View.GONE);
        ProgressBarManager.hideProgressBar();
    }

    /**
     * 初始化类别弹框
     */
    private void initPwCategory() {
        // Inflated with the fragment's activity, so mCourseFragment must already be set.
        View context = LayoutInflater.from(mCourseFragment.mActivity).inflate(R.layout.course_popup_tag, null);
        // Full-width, content-height, focusable popup; with a background drawable set and outside
        // touch enabled, a tap outside dismisses it.
        mPwCategory = new PopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPwCategory.setOutsideTouchable(true);
        mPwCategory.setBackgroundDrawable(mCourseFragment.mActivity.getResources().getDrawable(R.color.transparency));

        GridView gridView = (GridView) context.findViewById(R.id.filter_course_ehgv);

        TextView confirm = (TextView) context.findViewById(R.id.course_filter_confirm);
        TextView cancel = (TextView) context.findViewById(R.id.course_filter_cancel);

        // Options are laid out two per row.
        gridView.setNumColumns(2);
        CourseFilterTagAdapter courseFilterAdapter = new CourseFilterTagAdapter(mCourseFragment.mActivity, mCategoryFilter);
        gridView.setAdapter(courseFilterAdapter);
        // Grid taps go to the shared item listener, which highlights the cell and records the
        // category; nothing is requested until confirm.
        gridView.setOnItemClickListener(onItemClickListener);

        confirm.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
    }

    /**
     * 初始化价格弹框
     */
    private void initPwPrice() {
        // Same layout and behaviour as the category popup, but with a fixed price list instead of
        // server data.
        View context = LayoutInflater.from(mCourseFragment.mActivity).inflate(R.layout.course_popup_area, null);
        mPwPrice = new PopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPwPrice.setOutsideTouchable(true);
        mPwPrice.setBackgroundDrawable(mCourseFragment.mActivity.getResources().getDrawable(R.color.transparency));

        GridView gridView = (GridView) context.findViewById(R.id.course_filter_area_ehgv);

        TextView confirm = (TextView) context.findViewById(R.id.course_filter_confirm);
        TextView cancel = (TextView) context.findViewById(R.id.course_filter_cancel);

        gridView.setNumColumns(2);
        // Keys are grid positions 0 to 5, and recordCurPirce turns the same positions into numeric
        // bounds, so the two must stay in step.
        mFilterPrice = new HashMap<>();
        mFilterPrice.put(0, "全部");
        mFilterPrice.put(1, "免费");
        mFilterPrice.put(2, "0元-10元");
        mFilterPrice.put(3, "10元-100元");
        mFilterPrice.put(4, "100元-1000元");
        mFilterPrice.put(5, "1000元以上");

        CourseFilterAreaAdapter courseFilterAdapter = new CourseFilterAreaAdapter(mCourseFragment.mActivity, mFilterPrice);
        gridView.setAdapter(courseFilterAdapter);
        gridView.setOnItemClickListener(onItemClickListener);

        confirm.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
    }

    /**
     * 记录当前选中的类别
     *
     * @param position Item Position
     */
    private void recordCurCategory(int position) {
        // Ignores positions past the options list; the grid's adapter and this list must stay
        // aligned for a position to pick the right label.
        if (mCategoryFilter != null && position < mCategoryFilter.size()) {
            CourseFragment.mCurCategory = mCategoryFilter.get(position);
            // The all entry is sent as an empty category, meaning no category filter, while the
            // bar still shows the all label.
            if ("全部".equals(CourseFragment.mCurCategory))
                CourseFragment.mCurCategory = "";
            changeFilterText(mCourseFragment.mTvFilterCategory, mCategoryFilter.get(position));
        }
    }

    /**
     * 记录当前的价格区间
     *
     * @param position Item Position
     */
    private void recordCurPirce(int position) {
        // Only positions within the price map are handled; the default branch falls back to no
        // bounds.
        if (mFilterPrice != null && position < mFilterPrice.size()) {
            // A value of -1 for both bounds means no price filter. For example, position 3 sets 10
            // and 100, and the bar shows "10元-100元".
            switch (position) {
                case 0:
                    CourseFragment.startPrice = -1;
                    CourseFragment.endPrice = -1;
                    break;
                case 1:
                    CourseFragment.startPrice = 0;
                    CourseFragment.endPrice = 0;
                    break;
                case 2:
                    CourseFragment.startPrice = 0;
                    CourseFragment.endPrice = 10;
                    break;
                case 3:
                    CourseFragment.startPrice = 10;
                    CourseFragment.endPrice = 100;
                    break;
                case 4:
                    CourseFragment.startPrice = 100;
                    CourseFragment.endPrice = 1000;
                    break;
                case 5:
                    // The open-ended top range is given a fixed upper bound of 99999.
                    CourseFragment.startPrice = 1000;
                    CourseFragment.endPrice = 99999;
                    break;
                default:
                    CourseFragment.startPrice = -1;
                    CourseFragment.endPrice = -1;
            }
            // The label comes from the same map, so the bar text matches the chosen bounds.
            changeFilterText(mCourseFragment.mTvFilterPrice, mFilterPrice.get(position));
        }
    }

    /**
     * 重置筛选状态
     */
    private void resetFilter() {
        // Only the bar of the popup opened last is reset. The static filter values are left as
        // they were, so the next request still uses them.
        switch (mCurFilter) {
            case CATEGORY:
                mCourseFragment.mTvFilterCategory.setText(R.string.course_filter_category);
                mCourseFragment.mTvFilterCategory.setTextColor(mCourseFragment.getResources().getColor(R.color.common_text));
                cancelPopupTextViewSelect(mTvLastCategory);
                break;
            case PRICE:
                mCourseFragment.mTvFilterPrice.setText(R.string.course_filter_price);
                mCourseFragment.mTvFilterPrice.setTextColor(mCourseFragment.getResources().getColor(R.color.common_text));
                cancelPopupTextViewSelect(mTvLastPrice);
                break;
        }
    }

    /**
     * 跳转至课程相关页面
     *
     * @param position 课程列表 Item 下标
     */
    private void skipToCoursePage(int position) {
        // Out-of-range positions and null entries are ignored, so no page opens.
        if (mCourses != null && position < mCourses.size()) {
            CourseM course = mCourses.get(position);
            if (course == null) return;

            String type = course.getType();
            String courseName = course.getName();
            String url = "";
            int courseId = course.getId();
            String detailPage = course.getDetail_page();

            // The URL depends on type. Live courses use the detail page passed through
            // LoginParamBuilder.finalUrl plus the course id. Vod courses use a purchased or
            // purchase-info page carrying the course and user ids. Any other type leaves the URL
            // empty but still opens the page.
            if ("live".equals(type)) {
                // 直播课程
                url = LoginParamBuilder.finalUrl(detailPage);
                url += "&course_id=" + String.valueOf(courseId);

            } else if ("vod".equals(type)) {
                // 录播课程
                if (course.is_purchased()) {
                    // 已购买
                    url = "http://daily.edu.service.example"
                            + "/buy/detail.php?courseid=" + String.valueOf(courseId)
                            + "&uid=" + LoginModel.getUserId();
                } else {
                    url = "http://daily.edu.service.example"
                            + "/buy/info.php?courseid=" + String.valueOf(courseId)
                            + "&uid=" + LoginModel.getUserId();
                }
            }

            // A null name becomes empty, so the title extra is never null.
            courseName = (courseName == null) ? "" : courseName;
            Intent intent = new Intent(mCourseFragment.mActivity, CourseWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("bar_title", courseName);
            intent.putExtra("from", "course");
            intent.putExtra("course_id", courseId);
            intent.putExtra("umeng_entry", "Cell");
            intent.putExtra("um_status", course.is_purchased() ? "1" : "0");
            // Started for a result with request code 1005, so the fragment's result handling can
            // match the return from this page.
            mCourseFragment.startActivityForResult(intent, 1005);
        }
    }

    /**
     * 设置筛选弹框 item 的颜色为选中状态下的颜色
     *
     * @param view TextView
     */
    private void setPopupTextViewSelect(TextView view) {
        // Highlights the cell with white text; when its background is a GradientDrawable, the fill
        // is also set to the theme's primary colour. Other background types only get the text
        // colour.
        if (view != null) {
            view.setTextColor(Color.WHITE);

            Drawable drawable = view.getBackground();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(getThemeColor());
            }
        }
    }

    /**
     * 将筛选弹框中 Item 的选中状态改为未选中状态
     *
     * @param view TextView
     */
    private void cancelPopupTextViewSelect(TextView view) {
        // Reverses setPopupTextViewSelect, restoring the common text colour and the normal item
        // background.
        if (view != null) {
            view.setTextColor(mContext.getResources().getColor(R.color.common_text));

            Drawable drawable = view.getBackground();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(mContext.getResources().getColor(R.color.course_filter_item_bg));
            }
        }
    }

    /**
     * 获取当前主题颜色
     *
     * @return Color Int
     */
    public int getThemeColor() {
        TypedValue typedValue = new TypedValue();
        // Resolves colorPrimary from the context's theme; typedValue.data holds the colour when
        // the attribute resolves to a colour value.
        mContext.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        return color;
    }

    /**
     * 改变顶部筛选项的文字内容以及颜色
     *
     * @param target Text View
     * @param text   文字内容
     */
    public void changeFilterText(TextView target, String text) {
        // Labels of five or more characters shrink to 14sp and shorter ones use 18sp. For example,
        // "0元-10元" has 6 characters and gets 14sp, while "免费" has 2 and gets 18sp.
        if (text != null && text.length() >= 5) {
            target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        // The bar is tinted with the theme colour to show that a filter is active; resetFilter
        // later restores the default text and colour.
        target.setText(text);
        target.setTextColor(getThemeColor());
    }

    /**
     * 处理 Net Error
     *
     * @param tag Request Tag
     */
    public void dealRespError(String tag, CourseFragment courseFragment) {
        // Hides the progress bar for any failed tag; only the course list tag clears the rows and
        // shows the error view.
        ProgressBarManager.hideProgressBar();
        if ("course_list".equals(tag)) {
            // The list is emptied and the adapter notified, so stale courses are not shown behind
            // the error view.
            if (mCourses != null)
                mCourses.clear();
            if (mCourseListAdapter != null)
                mCourseListAdapter.notifyDataSetChanged();

            courseFragment.netBadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes whichever filter popups exist and are showing; used by both confirm and cancel.
     */
    private void dismissAllPw() {
        if (mPwCategory != null && mPwCategory.isShowing())
            mPwCategory.dismiss();

        if (mPwPrice != null && mPwPrice.isShowing())
            mPwPrice.dismiss();
    }

    /**
     * 获取课程列表
     *
     * @param fragment Fragment
     */
    public void getCourseList(CourseFragment fragment) {
        // The request sends the static filter values as they stand.
        mCourseFragment = fragment;
        // The bar listeners are installed here, so taps on the filter bars do nothing until the
        // first list request.
        mCourseFragment.mRlCategory.setOnClickListener(onClickListener);
        mCourseFragment.mRlPrice.setOnClickListener(onClickListener);
        // Sends the price bounds, category and purchased id stored in CourseFragment's static
        // fields.
        fragment.mRequest.getCourseList(CourseFragment.startPrice, CourseFragment.endPrice,
                CourseFragment.mCurCategory, CourseFragment.mPurchasedId);
    }

    /**
     * 获取官网服务端域名
     *
     * @return Domain
     */
    public static String getDomain() {
        // The host depends on whether this API address contains "dev"; with the address shown, the
        // check is false and the second host is returned.
        String apiDomain = "http://api.service.example/";
        if (apiDomain.contains("dev")) {
            return "dev.m.site.example";

        } else {
            return "m.site.example";
        }
    }

    /**
     * Shared by both filter bars and by the confirm and cancel buttons of both popups. The popups'
     * buttons share ids, so confirm and cancel act the same whichever popup holds them.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.course_category_rl) {
                if (mPwCategory == null) {
                    initPwCategory();
                }
                // Drops the popup 2 pixels below the bar and records which filter is open.
                mPwCategory.showAsDropDown(mCourseFragment.mRlCategory, 0, 2);
                mCurFilter = CATEGORY;
            } else if (viewId == R.id.course_price_rl) {
                if (mPwPrice == null) {
                    initPwPrice();
                }
                mPwPrice.showAsDropDown(mCourseFragment.mRlPrice, 0, 2);
                mCurFilter = PRICE;
            } else if (viewId == R.id.course_filter_confirm) {
                // Confirm reloads with whatever the static filters hold, including a choice made
                // earlier in the other popup, then closes the popups.
                mFragment.showLoading();
                getCourseList(mCourseFragment);
                dismissAllPw();

                // 友盟筛选
                if (CourseFragment.mCurCategory == null) {
                    // A null category is normalised to empty so the length checks below can run on
                    // it.
                    CourseFragment.mCurCategory = "";
                }
                // The analytics label summarises the active filters: nothing set gives None, a
                // category plus a price range gives All, a category alone gives CourseType, and a
                // price range alone gives Price. For example, an empty category with bounds 10 and
                // 100 gives Price.
                if (CourseFragment.mCurCategory.length() == 0
                        && CourseFragment.startPrice == -1
                        && CourseFragment.endPrice == -1) {
                    mUMFilter = "None";
                } else if (CourseFragment.mCurCategory.length() != 0
                        && (CourseFragment.startPrice != -1
                        || CourseFragment.endPrice != -1)) {
                    mUMFilter = "All";
                } else if (CourseFragment.mCurCategory.length() != 0
                        && CourseFragment.startPrice == -1
                        && CourseFragment.endPrice == -1) {
                    mUMFilter = "CourseType";
                } else if (CourseFragment.mCurCategory.length() == 0
                        && (CourseFragment.startPrice != -1
                        || CourseFragment.endPrice != -1)) {
                    mUMFilter = "Price";
                }

                // The tracking event is chosen by the popup opened last; if its bar text equals
                // the fixed default label, the method returns and no event is sent.
                String filter = "";
                String event = "";
                if (mCurFilter == CATEGORY) {
                    filter = String.valueOf(mCourseFragment.mTvFilterCategory.getText());
                    if (("考试类别").equals(filter)) {
                        return;
                    } else {
                        event = "2.5-课程-考试类别筛选点击确认";
                    }
                } else if (mCurFilter == PRICE) {
                    filter = String.valueOf(mCourseFragment.mTvFilterPrice.getText());
                    if (("价格区间").equals(filter)) {
                        return;
                    } else {
                        event = "2.5-课程-价格筛选点击确认";
                    }
                }

                // Sends the bar text as the filter result; a JSONException from put is only
                // printed.
                JSONObject object = new JSONObject();
                try {
                    object.put("筛选结果", filter);
                    StatisticsManager.track(mContext, event, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.course_filter_cancel) {
                // Cancel resets only the label and highlight of the popup opened last, then closes
                // the popups.
                resetFilter();
                dismissAllPw();
            }
        }
    };

    /**
     * Routes clicks by the parent's id: the category grid, the price grid or the course list.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int gvId = parent.getId();
            if (gvId == R.id.filter_course_ehgv) {
                TextView textCategoryItem = (TextView) view.findViewById(R.id.course_filter_gv_item);
                // 设置该子项为选中状态
                setPopupTextViewSelect(textCategoryItem);
                // The new cell is highlighted and then the previous one cleared, leaving one
                // highlighted item; tapping the same cell twice skips the clear, so it stays
                // highlighted.
                if (mTvLastCategory != null && mTvLastCategory != textCategoryItem) {
                    // 将上一个选中项设为未选中
                    cancelPopupTextViewSelect(mTvLastCategory);
                }

                // recordCurCategory writes CourseFragment.mCurCategory and updates the bar text
                // without sending a request.
                mTvLastCategory = textCategoryItem;
                recordCurCategory(position);
            } else if (gvId == R.id.course_filter_area_ehgv) {
                TextView textPriceItem = (TextView) view.findViewById(R.id.course_filter_gv_item);
                // 设置该子项为选中状态
                setPopupTextViewSelect(textPriceItem);
                if (mTvLastPrice != null && mTvLastPrice != textPriceItem) {
                    // 将上一个选中项设为未选中
                    cancelPopupTextViewSelect(mTvLastPrice);
                }

                mTvLastPrice = textPriceItem;
                recordCurPirce(position);
            } else if (gvId == R.id.course_listview) {
                // Logged-out users are sent to the login screen instead; the course page opens
                // only for a logged-in user.
                if (!LoginModel.isLogin()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    skipToCoursePage(position);
                    // 友盟统计 Filter
                    HashMap<String, String> params = new HashMap<>();
                    // mUMFilter holds the label computed at the most recent confirm on this model.
                    params.put("Filter", mUMFilter);
                    UmengManager.onEvent(mContext, "CourseCenter", params);

                    JSONObject object = new JSONObject();
                    // Looks the course up again by position to track its name; a null entry stops
                    // the tracking.
                    CourseM course = mCourses.get(position);
                    if (course == null)
                        return;
                    String courseName = course.getName();
                    try {
                        object.put("课程名称", courseName);
                        StatisticsManager.track(mContext, "2.5-课程-点击课程", object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}

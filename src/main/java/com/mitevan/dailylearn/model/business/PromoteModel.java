/*
 * Fetches one promotion entry through DailyRequest and renders it into the promote layout inside
 * mParentView, as an image or as text with an optional highlighted link line. The object is its
 * own request callback. requestCompleted parses the promote_live_course JSONObject into
 * mPromoteResp and calls showPromote, while a JSONArray reply or a request error hides the layout.
 * mPromoteResp also acts as a cache, so obtainPromoteByCache requests only when nothing is stored.
 * A click on the layout uses target_type and target_content to open a web page, go to an in-app
 * place, or download an APK.
 */
package com.mitevan.dailylearn.model.business;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.dailylearn.activity.WebViewActivity;
import com.mitevan.dailylearn.model.CommonModel;
import com.mitevan.dailylearn.netdata.PromoteResp;
import com.mitevan.dailylearn.network.DailyRequest;
import com.mitevan.lib_basic.AppDownload;
import com.mitevan.lib_basic.ImageManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_course.CourseWebViewActivity;
import com.mitevan.lib_login.activity.LoginActivity;
import com.mitevan.lib_login.model.business.LoginModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteModel implements RequestCallback {

    private Context mContext;
    private DailyRequest mDailyRequest;
    private PromoteResp mPromoteResp;
    /**
     * Root searched for the promote widgets. The one-argument constructor leaves it null, so it
     * must be assigned before showPromote or hidePromote runs.
     */
    public View mParentView;
    /**
     * Set on the first showPromote or hidePromote. The array and error callbacks hide it only once
     * it is non-null.
     */
    private LinearLayout mLlPromote;

    public PromoteModel(Context context, View view) {

        mContext = context;
        mParentView = view;
        mDailyRequest = new DailyRequest(mContext, this);
    }

    public PromoteModel(Context context) {

        mContext = context;
        mDailyRequest = new DailyRequest(mContext, this);
    }

    /**
     * 请求数据
     */
    public void obtainPromote() {

        mDailyRequest.getPromoteLiveCourse();
    }

    /**
     * 优先加载缓存数据
     */
    public void obtainPromoteByCache() {

        // Once any reply is stored, even one with a code other than 1, this shows it instead of
        // requesting, and showPromote then does nothing.
        if (mPromoteResp == null)
            mDailyRequest.getPromoteLiveCourse();
        else
            showPromote();
    }

    /**
     * Promote设置
     */
    private void showPromote() {

        // Only a response with response_code 1 is shown; otherwise the layout keeps its current
        // visibility.
        if (mPromoteResp == null || mPromoteResp.getResponse_code() != 1)
            return;

        mLlPromote = (LinearLayout) mParentView.findViewById(R.id.promote);
        TextView promoteText = (TextView) mParentView.findViewById(R.id.promote_text);
        ImageView promoteImage = (ImageView) mParentView.findViewById(R.id.promote_img);

        String displayType = mPromoteResp.getDisplay_type();
        // A null display_content becomes empty so the string building below never concatenates
        // null.
        String displayContent = mPromoteResp.getDisplay_content() == null ? "" : mPromoteResp.getDisplay_content();

        // Types other than image and text make neither child visible, yet the container is still
        // shown and made clickable below.
        if (displayType == null) {

            mLlPromote.setVisibility(View.GONE);
            return;

        } else if ("image".equals(displayType)) {

            mLlPromote.setVisibility(View.VISIBLE);
            promoteImage.setVisibility(View.VISIBLE);

            ImageManager.displayImage(mContext, displayContent, promoteImage);

        } else if ("text".equals(displayType)) {

            mLlPromote.setVisibility(View.VISIBLE);
            promoteText.setVisibility(View.VISIBLE);

            String targetContent = mPromoteResp.getTarget_content();

            // With a non-empty target, a second line is appended and the span runs from its last
            // "点" to the end. Example: display_content "Sale" gives "Sale\n点击看详情", start 5 and end
            // 10, so only the five appended characters are coloured and linked.
            if (targetContent != null && 0 != targetContent.length()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(displayContent + "\n点击看详情");

                int start = (displayContent + "\n点击看详情").lastIndexOf("点");
                int end = (displayContent + "\n点击看详情").length();

                ssb.setSpan(new URLSpan(displayContent + "\n点击看详情"), start, end, 0);

                ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.themeColor)),
                        start, end, 0);

                promoteText.setText(ssb);

            } else {
                promoteText.setText(displayContent);
            }
        }

        mLlPromote.setVisibility(View.VISIBLE);
        // The listener reads mPromoteResp at click time, so a later response changes what an
        // existing click does.
        mLlPromote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Paired with onClickEventExit at the end. No branch returns early, so each enter
                // gets its exit.
                NBSEventTraceEngine.onClickEventEnter(view, this);

                String targetType = mPromoteResp.getTarget_type();
                String targetContent = mPromoteResp.getTarget_content();

                // A null or empty target makes the click do nothing besides the trace calls.
                if (targetContent != null && 0 != targetContent.length()) {

                    if ("url".equals(targetType)) {

                        // Web link
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("url", targetContent);
                        intent.putExtra("bar_title", "快讯");
                        mContext.startActivity(intent);

                    } else if ("app".equals(targetType)) {

                        // App targets are matched by substring in this order, so a value
                        // containing both market@ and courselist takes the grade branch.
                        if (targetContent.contains("market@")) {

                            // To grade
                            String id = targetContent.replace("market@", "");
                            // Every "market@" occurrence is removed, e.g. "market@abc" passes
                            // "abc".
                            CommonModel.skipToGrade(mContext, id, null);

                        } else if (targetContent.contains("courselist")) {

                            // Works only when the model was built with a MainActivity; with any
                            // other context the click is ignored.
                            if (mContext instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) mContext;
                                mainActivity.courseButton.performClick();
                            }

                        } else if (targetContent.contains("zhiboke@")) {

                            if (LoginModel.isLogin()) {
                                // zhiboke
                                Intent intent = new Intent(mContext, CourseWebViewActivity.class);
                                // The prefix is dropped, and the login id and token are appended
                                // with "&" as extra query parameters.
                                intent.putExtra("url", targetContent.replace("zhiboke@", "") + "&user_id="
                                        + LoginModel.getUserId() + "&user_token=" + LoginModel.getUserToken());
                                intent.putExtra("from", "course");
                                intent.putExtra("bar_title", "快讯");
                                mContext.startActivity(intent);

                            } else {

                                // A logged-out user goes to login instead; the analytics event
                                // below is recorded either way.
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            }

                            try {
                                // The course id is taken from after "course_id=" up to "&user_id="
                                // or the end. Example: "zhiboke@x?course_id=12" gives start 20 and
                                // end 22, so "12". Any exception here is swallowed and only skips
                                // the event.
                                int userIdIndex = targetContent.indexOf("&user_id=");
                                String source = targetContent.substring(targetContent.indexOf("course_id=") + "course_id=".length(),
                                        userIdIndex == -1 ? targetContent.length() : userIdIndex);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("CourseID", source);
                                map.put("Entry", "KX");
                                map.put("Status", "");
                                MobclickAgent.onEvent(mContext, "EnterCourse", map);
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
                    } else if ("apk".equals(targetType)) {

                        AppDownload.downloadApk(mContext, targetContent);
                    }
                }

                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    /**
     * 隐藏 Promote
     */
    public void hidePromote() {

        // Looks the container up again, so it works even before any response was shown.
        mLlPromote = (LinearLayout) mParentView.findViewById(R.id.promote);
        mLlPromote.setVisibility(View.GONE);
    }

    @Override
    public void requestCompleted(JSONObject response, String action) {

        // Only the promote_live_course action is handled; other actions are ignored.
        if ("promote_live_course".equals(action)) {
            mPromoteResp = GsonManager.getModel(response,
                    PromoteResp.class);
            showPromote();
        }
    }

    @Override
    public void requestCompleted(JSONArray response, String action) {
        // An array reply is not the expected shape, so the area is hidden just as on error.
        if (mLlPromote != null)
            mLlPromote.setVisibility(View.GONE);
    }

    @Override
    public void requestEndedWithError(VolleyError error, String action) {
        if (mLlPromote != null)
            mLlPromote.setVisibility(View.GONE);
    }
}

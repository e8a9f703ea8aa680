/*
 * Robolectric tests of secondary screens, each run with a signed-in user on the local server. They
 * walk the settings entries: notices, feedback, the help page, the version check and the push
 * switch. They cover the notice list, whose read state is kept both locally and on the server.
 * They step through the chain of version tips, whose last step leaves the record tip flag false.
 * They also walk the discovery screen's categories, its all-topics list and one category's topic
 * list.
 */
package com.mitevan.dailylearn.newgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.NoticeDetailActivity;
import com.mitevan.dailylearn.activity.QaActivity;
import com.mitevan.dailylearn.activity.QuestionActivity;
import com.mitevan.dailylearn.activity.SettingActivity;
import com.mitevan.dailylearn.activity.SystemNoticeActivity;
import com.mitevan.dailylearn.activity.VersionTipActivity;
import com.mitevan.dailylearn.activity.discovery.DiscoveryActivity;
import com.mitevan.dailylearn.activity.discovery.DiscoveryTopicListActivity;
import com.mitevan.dailylearn.model.CommonModel;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_login.model.business.LoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        NewGen.start(true);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settings() throws Exception {
        // An exam with is_interview false makes the settings screen show the non-interview stage
        // label.
        LoginModel.updateExamInfo("{\"exam_id\":1,\"name\":\"国家公务员考试\",\"code\":\"guojia\",\"date\":\"2027-11-28\",\"is_interview\":false}");
        final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("笔试", text(s, R.id.current_exam_name));
        assertEquals("国家公务员考试", text(s, R.id.setting_exam));
        s.findViewById(R.id.setting_notice).performClick();
        LocalRun.next(s, SystemNoticeActivity.class);
        // Opening the notices is enough to hide the red point on the settings entry.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.setting_redpoint).getVisibility());
        s.findViewById(R.id.setting_feedback).performClick();
        s.findViewById(R.id.setting_qa).performClick();
        final QaActivity qa = LocalRun.next(s, QaActivity.class);
        // The help text arrives later and is loaded as data with a base URL, so the wait polls the
        // shadow until that load is recorded.
        LocalRun.await(() -> shadowOf((WebView) qa.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) qa.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("每天零点更新"));
        s.findViewById(R.id.setting_version).performClick();
        // With no newer version available, the version check ends in a toast.
        assertEquals("已经是最新版啦！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) s.findViewById(R.id.setting_push_cb)).setChecked(false);
        // Unchecking the box must turn push off in the push manager itself, not only in the view.
        assertFalse(PushManager.getInstance().isPushTurnedOn(s));
    }

    /** A notice opens its detail; the read one loses its red point, here and on the server. */
    @Test
    public void noticesAndReadMarking() throws Exception {
        final SystemNoticeActivity n = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        // Waits until the list view has laid out more than two children, so that the child at
        // index 1 exists.
        LocalRun.await(() -> n.mNotices != null && n.listView.getChildCount() > 2);
        assertEquals(3, n.mNotices.size());
        // On load the id of the first notice in the list is stored.
        assertEquals(n.mNotices.get(0).getId(), Globals.sharedPreferences.getInt("notice_id", 0));
        View row = n.listView.getChildAt(1);
        // Position 1 opens the first notice, the one whose content the detail is checked against.
        n.listView.performItemClick(row, 1, 1);
        // Peeking leaves the started request in place for LocalRun.next below; the intent is kept
        // so the detail's result can be routed back.
        Intent asked = shadowOf(n).peekNextStartedActivityForResult().intent;
        NoticeDetailActivity detail = LocalRun.next(n, NoticeDetailActivity.class);
        assertEquals(n.mNotices.get(0).getContent(), text(detail, R.id.notice_detail_content));
        // Handing the detail's result code back to the list is what hides the row's red point.
        shadowOf(n).receiveResult(asked, shadowOf(detail).getResultCode(), null);
        assertEquals(View.GONE, row.findViewById(R.id.notice_item_redpoint).getVisibility());
        // A fresh screen reads each notice's status from the server, proving that the read mark
        // was sent.
        final SystemNoticeActivity again = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        LocalRun.await(() -> again.mNotices != null);
        assertEquals("done", again.mNotices.get(0).getStatus());
    }

    @Test
    public void versionTipsChain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionTipActivity.class).putExtra("type", "mark");
        VersionTipActivity tip = Robolectric.buildActivity(VersionTipActivity.class, intent).setup().get();
        // Each pair is a tip view that must be visible and the button that moves past it; the
        // order matters because each OK click leads to the next tip.
        int[][] chain = {{R.id.markView, R.id.markOkView}, {R.id.changeView, R.id.changeOkView},
                {R.id.openClassView, R.id.openOkView}, {R.id.recordView, R.id.recordOkView}};
        for (int[] step : chain) {
            assertEquals(View.VISIBLE, tip.findViewById(step[0]).getVisibility());
            tip.findViewById(step[1]).performClick();
        }
        assertTrue(tip.isFinishing());
        assertFalse(CommonModel.getVersionTip("version_tip_record"));
    }

    @Test
    public void discoveryCategoriesAllTopicsAndACategory() throws Exception {
        final DiscoveryActivity d = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        // Three category rows are awaited before any count is read; the first row's count, digits
        // only, must be 2.
        LocalRun.await(() -> d.mLvCategory.getAdapter() != null && d.mLvCategory.getChildCount() == 3);
        assertEquals("2", text(d, R.id.discovery_categorylist_item_count).replaceAll("\\D", ""));
        d.mBtnAll.performClick();
        LocalRun.await(() -> d.mLvAll.getAdapter() != null);
        assertEquals(6 + 2, d.mLvAll.getAdapter().getCount()); // header, six topics, footer
        // Position 1 is the first topic after the header; opened from here, the question screen
        // receives mFrom set to Discover.
        d.mLvAll.performItemClick(null, 1, 1);
        assertEquals("Discover", LocalRun.next(d, QuestionActivity.class).getIntent().getStringExtra("mFrom"));

        // Position 0 in the category list opens its first category.
        d.mLvCategory.performItemClick(null, 0, 0);
        final DiscoveryTopicListActivity list = LocalRun.next(d, DiscoveryTopicListActivity.class);
        assertEquals("言语理解", list.getTitle().toString());
        LocalRun.await(() -> list.mLvTopicList.getAdapter() != null);
        // Two topics in the category, plus a header and a footer.
        assertEquals(2 + 2, list.mLvTopicList.getAdapter().getCount());
    }
}

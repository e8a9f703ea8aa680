/*
 * Drives live courses, coupons, mock exams and code scanning through Robolectric against the local
 * server, with a freshly logged-in account for each test. Paid courses end at a failed payment,
 * while the free course 204 is enrolled at once and opens the study hub. Several tests end in
 * scanAndConfirm, which types a code into the capture screen's manual field, confirms it on the
 * confirm screen and waits for that screen to close. The "扫码失败？" page is reached from both the
 * study hub and the scan entry list, and in both cases it must show the course's replay URL.
 */
package com.mitevan.dailylearn.activity;

import static com.mitevan.lib_basic.LocalRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.lib_basic.LocalRun;
import com.parse.ParseInstallation;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.QRConfirmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Live courses, coupons and scanning against the local server, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class LiveCourseTest {

    /**
     * Shared ending of the scanning tests: the code goes in through the capture screen's text
     * field, and the confirm screen started by next() must close after its button is tapped.
     */
    static void scanAndConfirm(CaptureActivity capture, String text) throws Exception {
        ((EditText) capture.findViewById(R.id.capture_scan_text)).setText(text);
        capture.findViewById(R.id.capture_scan_confirm).performClick();
        final QRConfirmActivity confirm = next(capture, QRConfirmActivity.class);
        confirm.findViewById(R.id.qr_confirm_button).performClick();
        LocalRun.await(() -> confirm.isFinishing()); // the server answered "success"
    }

    @Before
    public void setUp() throws Exception {
        // Only login's side effects matter here (server started, preferences set, user stored), so
        // its uid is ignored.
        PlanSetupTest.login();
    }

    @Test
    public void paidCourseEndsUnpaidWithPickedCoupon() throws Exception {
        final ZhibokeActivity live = Robolectric.buildActivity(ZhibokeActivity.class,
                new Intent().putExtra("zhiboke_id", "201")).setup().get();
        // course is filled once the course details have loaded; the price and buttons are read
        // only after that.
        LocalRun.await(() -> live.course != null);
        assertEquals("￥299", live.priceView.getText().toString());

        live.couponView.performClick();
        // peek leaves the intent queued for next(), and the same intent is reused to return the
        // coupon result.
        Intent pick = shadowOf(live).peekNextStartedActivity();
        assertEquals("zhiboke", pick.getStringExtra("from"));
        final MyCouponsActivity coupons = next(live, MyCouponsActivity.class);
        LinearLayout rows = (LinearLayout) coupons.findViewById(R.id.mycoupons_item);
        LocalRun.await(() -> rows.getChildCount() > 0);
        // Walks every card in every row and keeps the last clickable one; cards that can't be used
        // are not clickable. If none is clickable, usable stays null and the click below fails the
        // test.
        View usable = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (int j = 0; j < ((LinearLayout) rows.getChildAt(i)).getChildCount(); j++) {
                View card = ((LinearLayout) rows.getChildAt(i)).getChildAt(j);
                if (card.isClickable()) usable = card;
            }
        }
        usable.performClick();
        // The coupon screen answers with result code 11, which is passed straight back to the
        // course screen.
        assertEquals(11, shadowOf(coupons).getResultCode());
        shadowOf(live).receiveResult(pick, 11, shadowOf(coupons).getResultIntent());
        assertEquals("3", live.zhiboke.coupon_id);
        // Coupon 3 takes 10 off the price: 299 − 10 = 289.
        assertEquals("￥289", live.priceView.getText().toString());

        live.buyButton.performClick();
        // Payment cannot complete locally, so the course stays unbought and the buy button stays
        // visible.
        LocalRun.await(() -> "付款出现问题，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(live.zhiboke.isBuy);
        assertEquals(View.VISIBLE, live.buyButton.getVisibility());

        live.findViewById(R.id.zhiboke_help).performClick();
        final ZhibokeHelpActivity help = next(live, ZhibokeHelpActivity.class);
        LocalRun.await(() -> help.gifView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void freeCourseEnrolsThenStudyHubReplayAndScan() throws Exception {
        final ZhibokeActivity live = Robolectric.buildActivity(ZhibokeActivity.class,
                new Intent().putExtra("zhiboke_id", "204")).setup().get();
        LocalRun.await(() -> live.course != null);
        // For free course 204, buying enrols directly and the study button appears instead.
        live.buyButton.performClick();
        LocalRun.await(() -> live.studyButton.getVisibility() == View.VISIBLE);
        // Enrolling subscribes the installation to the push channel "ZBK_" plus the course id.
        assertEquals("ZBK_204", ParseInstallation.getCurrentInstallation().getJSONArray("channels").getString(0));
        // Dismisses the dialog shown after enrolling before the test moves on.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        live.studyButton.performClick();
        ZhibokeStudyActivity study = next(live, ZhibokeStudyActivity.class);
        study.findViewById(R.id.zbk_study_xiti).performClick(); // the hub's scan: its 扫码失败？ finds the course's replay
        CaptureActivity scan = next(study, CaptureActivity.class);
        scan.findViewById(R.id.capture_scan_fail).performClick();
        final CaptureFailActivity fail = next(scan, CaptureFailActivity.class);
        LocalRun.await(() -> "http://daily.edu.service.example/replay/12".equals(fail.urlTextView.getText().toString()));
        study.findViewById(R.id.zbk_study_replay).performClick();
        final ZhibokeReplayActivity replay = next(study, ZhibokeReplayActivity.class);
        ListView list = (ListView) replay.findViewById(R.id.zhiboke_replayTable);
        // The first replay row opens capture with that replay's URL as studentUrl.
        shadowOf(list).performItemClick(0);
        CaptureActivity capture = next(replay, CaptureActivity.class);
        assertEquals("http://daily.edu.service.example/replay/12", capture.getIntent().getStringExtra("studentUrl"));
        scanAndConfirm(capture, "http://daily.edu.studyapp.example/class?sid=S1");
    }

    @Test
    public void scanEntryScanAndFailedPage() throws Exception {
        ActivityController<MainDrawerActivity> drawer = Robolectric.buildActivity(MainDrawerActivity.class,
                new Intent().putExtra("Switch", "CourseCenter")).setup();
        final ZhibokeActivity live = Robolectric.buildActivity(ZhibokeActivity.class,
                new Intent().putExtra("zhiboke_id", "204")).setup().get();
        LocalRun.await(() -> live.course != null);
        live.buyButton.performClick();
        LocalRun.await(() -> live.studyButton.getVisibility() == View.VISIBLE);
        drawer.pause().resume(); // back on the drawer: the courses enrolled since are loaded
        // The drawer's resume reloads the live-course list, which now includes course 204.
        LocalRun.await(() -> DailyLearnApp.liveCourseList.length() > 0);

        ScanCodeEntryActivity entry = Robolectric.buildActivity(ScanCodeEntryActivity.class).setup().get();
        // The entry list's first class is the enrolled course; its failed-scan page shows the same
        // replay URL.
        shadowOf((ListView) entry.findViewById(R.id.sce_class_lv)).performItemClick(0);
        CaptureActivity capture = next(entry, CaptureActivity.class);
        capture.findViewById(R.id.capture_scan_fail).performClick();
        final CaptureFailActivity fail = next(capture, CaptureFailActivity.class);
        LocalRun.await(() -> "http://daily.edu.service.example/replay/12".equals(fail.urlTextView.getText().toString()));
        scanAndConfirm(capture, "S2");
    }

    @Test
    public void mockExamScanIsConfirmed() throws Exception {
        final MokaoActivity mokao = Robolectric.buildActivity(MokaoActivity.class,
                new Intent().putExtra("paper_id", "1")).setup().get();
        final TextView count = (TextView) mokao.findViewById(R.id.mokao_count);
        // The count text fills once the paper has loaded; scanning waits for that.
        LocalRun.await(() -> count.getText().length() > 0);
        mokao.findViewById(R.id.mokao_scan).performClick();
        CaptureActivity capture = next(mokao, CaptureActivity.class);
        assertEquals("Mokao", capture.getIntent().getStringExtra("from"));
        scanAndConfirm(capture, "S3");
    }

    @Test
    public void couponsListedFromSettings() throws Exception {
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        LinearLayout rows = (LinearLayout) coupons.findViewById(R.id.mycoupons_item);
        // The account has two coupon rows. The first card, "新人券", is not clickable, so it can't be
        // picked.
        LocalRun.await(() -> rows.getChildCount() == 2);
        View first = ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        assertEquals("新人券", ((TextView) first.findViewById(R.id.mycoupons_title)).getText().toString());
        assertFalse(first.isClickable());
    }
}

/*
 * Drives the essay question, upload, correction, sample and paper screens, and recorded-course
 * ordering and playback, through Robolectric against the local server. A fresh account is
 * registered for every test. Most tests build a screen with the extras its caller would pass, tap
 * through it, then wait with LocalRun.await for the server's answer to appear on screen or in the
 * server's records. Pictures picked with addSheet land in sheetDir. The picked counter gives each
 * picture its own width and content URI, so sheets can be told apart by file size after they are
 * renumbered.
 */
package com.mitevan.dailylearn.activity;

import static com.mitevan.lib_basic.LocalRun.confirm;
import static com.mitevan.lib_basic.LocalRun.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.customUI.SideSelector;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.player.ApCCVideoPlayer;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.activity.ScaleImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import localserver.LocalServer;

/** Essays, corrections and recorded courses against the local server, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class EssayAndCourseTest {

    /**
     * Account registered in setUp; tests use it to read and edit that user's records on the local
     * server.
     */
    String uid;
    /**
     * Number of gallery pictures picked so far; JUnit builds a new instance for each test, so it
     * starts at 0 every time.
     */
    int picked;

    @Before
    public void setUp() throws Exception {
        // login registers a new username each call, so no test sees another's essays, corrections
        // or enrolments.
        uid = PlanSetupTest.login();
    }

    /** The question screen, once it shows how many corrections are left. */
    ShenlunQuestionActivity question(String left) throws Exception {
        // shenlunId 70 and questionId 1 reappear in sheetDir's path, so the sheets picked on this
        // screen are the files the tests inspect.
        final ShenlunQuestionActivity q = Robolectric.buildActivity(ShenlunQuestionActivity.class, new Intent()
                .putExtra("title", "基层治理").putExtra("shenlunId", "70").putExtra("questionId", "1")
                .putExtra("questionStr", "1、概括问题").putExtra("repeat", "0")
                .putExtra("paperUrl", "http://dl.cdn.example/shenlun70.pdf")).setup().get();
        // Waits until the remaining-corrections text carries the expected count, e.g. "1次" after
        // the balance is set, so the user's balance has loaded before the test acts.
        LocalRun.await(() -> q.restPigaiText.getText().toString().contains(left));
        return q;
    }

    /** Picks a gallery picture (of its own size) for the empty slot, as the user does. */
    void addSheet(ShenlunQuestionActivity q) throws Exception {
        // The last child of imageContainer is the empty slot; tapping its picture raises a chooser
        // whose first item must start an ACTION_PICK.
        q.imageContainer.getChildAt(q.imageContainer.getChildCount() - 1).findViewById(R.id.shenlun_dati).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Width is 40 + 20 × picked before the increment, so four calls give 40, 60, 80 and 100
        // pixels and JPEG files of differing lengths.
        ImageIO.write(new BufferedImage(40 + 20 * picked++, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // picked has already been incremented, so the first picture's URI ends in 1, the second in
        // 2.
        Uri uri = Uri.parse("content://media/external/images/media/" + picked);
        // The shadow content resolver returns these JPEG bytes when the screen opens the picked
        // URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(jpeg.toByteArray()));
        // Hands back the pick result as the gallery would, which makes the screen store the
        // picture as the next numbered sheet.
        shadowOf(q).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    File sheetDir() {
        // Sheets for this question are stored here as 1.jpg, 2.jpg and so on, as the renumbering
        // test checks.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "shenlun/70/1/1");
    }

    @Test
    public void essayWithTwoSheetsIsUploadedPostedAndShownCorrected() throws Exception {
        // With a balance of 1, submitting leads to the upload rather than to buying corrections,
        // as it does for a new account.
        LocalServer.storedUser(uid).put("rest_pigai", 1); // one correction bought
        ShenlunQuestionActivity q = question("1次");
        addSheet(q);
        addSheet(q);
        ((EditText) q.findViewById(R.id.shenlun_email)).setText("me@mail.example");
        // Submitting asks for confirmation first; confirm() gets past that dialog.
        q.submitButton.performClick();
        confirm();
        ShadowActivity.IntentForResult upload = shadowOf(q).getNextStartedActivityForResult();
        // The upload is started for a result under request code 12, and the same intent is used
        // both to build UploadActivity and to return its result.
        assertEquals(12, upload.requestCode);
        final UploadActivity up = Robolectric.buildActivity(UploadActivity.class, upload.intent).setup().get();
        // UploadActivity finishes on its own once the sheets are sent, then must report RESULT_OK.
        LocalRun.await(() -> up.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());

        // Returning RESULT_OK to the question screen lets it post the essay and move on to the
        // correction screen.
        shadowOf(q).receiveResult(upload.intent, Activity.RESULT_OK, null);
        confirm();
        ShenlunCorrectActivity corrected = next(q, ShenlunCorrectActivity.class);
        // Two sheets were sent, so exactly the first two image views are shown.
        assertEquals(View.VISIBLE, corrected.secondImage.getVisibility());
        assertEquals(View.GONE, corrected.thirdImage.getVisibility());
        final String list = "/daily.edu.studyapp.example/api/?type=shenlunList&uid=" + uid;
        // Polls the server's essay list until this answer appears with sequence 1, i.e. the post
        // has been stored.
        LocalRun.await(() -> LocalRun.http(list, null).contains("\"sequence\":\"1\""));

        // on another device the sheets come back from where they were uploaded
        JSONObject answered = new JSONObject(LocalRun.http(list, null))
                .getJSONArray("myessay").getJSONObject(0).getJSONArray("question").getJSONObject(0);
        // Emptying sheetDir leaves the server's userImage value as the only source for the
        // pictures.
        for (File f : sheetDir().listFiles()) {
            f.delete();
        }
        // Copies the first correction screen's extras and adds only userImage, so the second
        // screen differs only in where its sheets come from.
        final ShenlunCorrectActivity again = Robolectric.buildActivity(ShenlunCorrectActivity.class, new Intent(corrected.getIntent())
                .putExtra("userImage", answered.getString("userImage"))).setup().get();
        LocalRun.await(() -> again.secondImage.getVisibility() == View.VISIBLE);
    }

    @Test
    public void removingASheetRenumbersTheRestAndRefillsTheSlots() throws Exception {
        ShenlunQuestionActivity q = question("0次");
        for (int i = 0; i < 4; i++) {
            addSheet(q);
        }
        assertEquals(4, q.imageContainer.getChildCount()); // four sheets, no empty slot
        // 2.jpg is the 60-pixel picture; its length identifies it after the renumbering.
        long secondSize = new File(sheetDir(), "2.jpg").length();
        // Removes the first sheet.
        q.imageContainer.getChildAt(0).findViewById(R.id.remove_dati).performClick();
        String[] names = sheetDir().list();
        Arrays.sort(names);
        // The three sheets left are renumbered 1 to 3, so no gap is left at 1.jpg.
        assertArrayEquals(new String[]{"1.jpg", "2.jpg", "3.jpg"}, names);
        // The old 2.jpg is now 1.jpg, proven by its unchanged length.
        assertEquals(secondSize, new File(sheetDir(), "1.jpg").length());
        assertEquals(4, q.imageContainer.getChildCount()); // an empty slot is back

        // Tapping a filled slot opens the picture full size. ScaleImageActivity.scaleImagePath
        // names the sheet file, and the "toscale" extra goes with it.
        q.imageContainer.getChildAt(0).findViewById(R.id.shenlun_dati).performClick();
        assertEquals(new File(sheetDir(), "1.jpg").getPath(), new File(ScaleImageActivity.scaleImagePath).getPath());
        assertEquals("toscale", shadowOf(q).getNextStartedActivity().getStringExtra("bitmap"));
    }

    @Test
    public void sampleAndMaterialsAreShown() throws Exception {
        final ShenlunSampleActivity sample = Robolectric.buildActivity(ShenlunSampleActivity.class, new Intent()
                .putExtra("shenlunId", "70").putExtra("questionId", "1").putExtra("title", "基层治理")
                .putExtra("questionStr", "1、概括问题")).setup().get();
        LocalRun.await(() -> sample.contentView.getText().toString().contains("范文"));
        // The sample screen picks its action by item title, so only the title "材料" is set, in the
        // anonymous subclass's initializer.
        sample.onOptionsItemSelected(new RoboMenuItem(RuntimeEnvironment.getApplication()) {{ setTitle("材料"); }});
        // The materials appear in the popup's list rather than in the activity's layout.
        final ListView materials = (ListView) sample.popupWindow.getContentView().findViewById(R.id.list_view);
        LocalRun.await(() -> materials.getAdapter() != null);
        assertEquals(3, materials.getAdapter().getCount());
        // Three materials give SideSelector one index label each, numbered from 1.
        assertEquals(Arrays.asList("1", "2", "3"), SideSelector.indexLabels);
    }

    @Test
    public void answerSheetPdfIsDownloadedAndShown() throws Exception {
        final PaperDownloadActivity paper = Robolectric.buildActivity(PaperDownloadActivity.class,
                new Intent().putExtra("paperUrl", "http://dl.cdn.example/shenlun70.pdf")).setup().get();
        // The view becomes visible once the PDF has downloaded, and its text then starts with the
        // stored file name.
        LocalRun.await(() -> paper.pdfView.getVisibility() == View.VISIBLE);
        assertTrue(paper.pdfView.getText().toString().startsWith("paper.pdf"));
    }

    @Test
    public void aNewAccountsEssayLeadsToBuyingCorrectionsWhichEndsUnpaid() throws Exception {
        // A new account has no corrections, so submitting leads to buying them.
        ShenlunQuestionActivity q = question("0次");
        addSheet(q);
        ((EditText) q.findViewById(R.id.shenlun_email)).setText("me@mail.example");
        q.submitButton.performClick();
        confirm();
        final BuyPigaiActivity buy = next(q, BuyPigaiActivity.class);
        LocalRun.await(() -> "￥30".equals(buy.priceView.getText().toString()));
        buy.btnAdd.performClick();
        // Adding one more correction doubles the price, 30 × 2 = 60, now shown with two decimals.
        assertEquals("￥60.00", buy.priceView.getText().toString());
        buy.btnBuy.performClick();
        // Paying cannot complete here, so the failure toast appears and the buy screen stays open.
        LocalRun.await(() -> "付款出现问题，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(buy.isFinishing());
    }

    @Test
    public void onlyAFreeRecordedCourseIsEnrolledWithoutPayment() throws Exception {
        final JSONObject[] order = new JSONObject[1];
        // The listener keeps only the object reply; the one-element array lets the anonymous class
        // write a result the loop can read.
        DailyLearnApi api = new DailyLearnApi(RuntimeEnvironment.getApplication(), new ResponseListener() { // as the course centre orders
            public void requestCompleted(JSONObject what, String sender) { order[0] = what; }
            public void requestCompleted(JSONArray what, String sender) { }
            public void requestEndedWithError(VolleyError error) { }
        });
        for (String course : new String[]{"202", "205"}) {
            // Cleared for each course so await waits for this course's own reply, not the previous
            // one.
            order[0] = null;
            api.payWithAlipay(ApiRequests.buildCourseOrderParams(uid, course, "0", "android", ""));
            LocalRun.await(() -> order[0] != null);
            assertEquals(course.equals("205"), order[0].getString("out_trade_no").isEmpty()); // only the ¥0 course needs no payment
        }
        // Only the free course 205 gets an enrolment time on the server.
        assertTrue(LocalServer.record(uid, "enrolled", "205").has("time"));
        assertFalse(LocalServer.record(uid, "enrolled", "202").has("time"));
    }

    @Test
    public void boughtRecordedCourseListsAndPlaysItsVideos() throws Exception {
        LocalServer.record(uid, "enrolled", "202").put("time", "2026-12-16 08:00:00"); // what buying the course gives
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        drawer.courseTab.performClick();
        // Idling the main looper lets the course fragment attach, so targetFragment has a view to
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView courses = (ListView) drawer.targetFragment.getView().findViewById(R.id.course_listview);
        // Waits for the click listener and more than one row before tapping position 1.
        LocalRun.await(() -> courses.getOnItemClickListener() != null && courses.getCount() > 1);
        shadowOf(courses).performItemClick(1);
        final CoursePlayListActivity course = next(drawer, CoursePlayListActivity.class);
        final ListView videos = (ListView) course.findViewById(R.id.videoList);
        LocalRun.await(() -> videos.getAdapter() != null);
        assertEquals("行测速算点播课", ((TextView) course.findViewById(R.id.title)).getText().toString());
        shadowOf(videos).performItemClick(1);
        ApCCVideoPlayer player = next(course, ApCCVideoPlayer.class);
        // The video row hands its vid to the player screen.
        assertEquals("V2022", player.getIntent().getStringExtra("vid"));
    }
}

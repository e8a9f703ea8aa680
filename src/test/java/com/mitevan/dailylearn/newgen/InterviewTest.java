/*
 * Drives the daily interview screens under Robolectric, with NewGen started before each test. The
 * first test takes one question through recording, submitting, playing the standard, best and
 * another user's answers, voting and collecting. Along the way it checks the files saved under the
 * interview folder, the DAO flags and NewGen's synced data. The second test trims the answers to
 * two and checks that the third slot hides on change. The third test, with interviews not opened,
 * follows recording to the opening screen and checks that an unfinished payment leaves interviews
 * closed.
 */
package com.mitevan.dailylearn.newgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.OpenInterviewActivity;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.dailylearn.dao.DailyDataDAO;
import com.mitevan.dailylearn.fragment.DailyInterviewFragment;
import com.mitevan.lib_basic.FileManager;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_login.model.business.LoginModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InterviewTest {

    @Before
    public void setUp() throws Exception {
        NewGen.start(true);
    }

    @Test
    public void dailyInterviewRecordSubmitPlayVoteCollect() throws Exception {
        // Marks the daily interview as opened, so recording starts on the main screen instead of
        // leading to the opening screen.
        LoginModel.setOpenDailyInterview();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DailyInterviewFragment f = (DailyInterviewFragment) main.getSupportFragmentManager().getFragments().get(0);
        LocalRun.await(() -> f.interviewMList.size() > 0 && main.findViewById(R.id.recordView) != null
                && f.interviewMList.get(0).getAnswersList().size() >= 3);
        // The question id names the audio files, and the interview id keys the DAO rows.
        int qid = f.interviewMList.get(0).getQuestion_id(), id = f.interviewMList.get(0).getId();
        // Each kind of audio has its own folder under this root: user, stander, hot and answers.
        String root = FileManager.getRootFilePath(main) + "/interview/";

        main.findViewById(R.id.recordView).performClick();
        final TextView status = (TextView) main.findViewById(R.id.recordStatus);
        assertEquals("录音中", status.getText().toString());
        Field duration = f.adapter.getClass().getDeclaredField("duration");
        duration.setAccessible(true);
        duration.set(f.adapter, 29); // the recorder has run 29 s; its next tick makes 30
        // The status text is expected to start with 3 once the recorder ticks from 29 to 30
        // seconds.
        LocalRun.await(() -> status.getText().toString().startsWith("3"));
        main.findViewById(R.id.submitView).performClick(); // confirm: the recording may be submitted
        // Writes the user's recording file with an AMR header line, so that submitting finds a
        // file for this question.
        new FileOutputStream(root + "user/" + qid + ".amr").write("#!AMR\n".getBytes());
        main.findViewById(R.id.submitView).performClick();
        // Accepts the confirmation dialog. The DAO row is then marked done, and the sync sends
        // is_done for the question.
        LocalRun.confirm();
        LocalRun.await(() -> DailyDataDAO.getIsDone(id, "interview") == 1);
        JSONObject done = NewGen.synced().getJSONArray("interviews").getJSONObject(0);
        assertEquals(qid, done.getInt("question_id"));
        assertTrue(done.getBoolean("is_done"));

        main.findViewById(R.id.standardView).performClick();
        main.findViewById(R.id.bestAnswerView).performClick();
        final File standard = new File(root + "stander/" + qid + ".amr"), hot = new File(root + "hot/" + qid + ".amr");
        // Playing the standard and best answers downloads them into their own folders.
        LocalRun.await(() -> standard.exists() && hot.exists());
        View other = main.findViewById(R.id.num_01);
        other.findViewById(R.id.avatarView).performClick();
        // The folder is listed once, before the wait. The check then looks for the question's file
        // in any of its first three entries.
        final File[] others = new File(root + "answers/" + qid).listFiles();
        LocalRun.await(() -> new File(others[0], qid + ".amr").exists() || new File(others[1], qid + ".amr").exists()
                || new File(others[2], qid + ".amr").exists());

        TextView votes = (TextView) other.findViewById(R.id.voteCount);
        int before = Integer.parseInt(votes.getText().toString());
        other.findViewById(R.id.voteUp).performClick();
        // Voting up raises the shown count by one straight away, without waiting for the server.
        assertEquals(before + 1, Integer.parseInt(votes.getText().toString()));
        main.findViewById(R.id.collection).performClick();
        assertEquals(1, DailyDataDAO.getIsCollection(id, "interview"));
        LocalRun.await(() -> NewGen.synced().getJSONArray("interviews").getJSONObject(0).optBoolean("is_collected"));
        f.interviewMList.get(0).setIs_collected(true); // as a list fetched after the sync reports it
        // a cancel, then a tap that collects it again
        main.findViewById(R.id.collection).performClick();
        main.findViewById(R.id.collection).performClick();
        assertEquals(1, DailyDataDAO.getIsCollection(id, "interview"));
    }

    @Test
    public void changeShowsTwoAnswers() throws Exception {
        LoginModel.setOpenDailyInterview();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DailyInterviewFragment f = (DailyInterviewFragment) main.getSupportFragmentManager().getFragments().get(0);
        LocalRun.await(() -> main.findViewById(R.id.changeView) != null && f.interviewMList.get(0).getAnswersList().size() >= 3);
        // With only two answers left, a change has nothing to put in the third slot, num_03. That
        // slot is expected to be hidden while keeping its layout space.
        f.interviewMList.get(0).setAnswersList(f.interviewMList.get(0).getAnswersList().subList(0, 2));
        main.findViewById(R.id.changeView).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.num_03).getVisibility());
    }

    /** Not opened yet: recording leads to the opening screen, whose payment ends unpaid. */
    @Test
    public void openingEndsUnpaid() throws Exception {
        // Global settings fetched from the server are stored as JSON text before the main screen
        // is built.
        Globals.sharedPreferences.edit().putString("global_setting",
                NewGen.post("/api.dailyhost.example/dailylearn/get_global_settings", "").toString()).commit();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalRun.await(() -> main.findViewById(R.id.recordView) != null);
        // With interviews not opened, recording starts the opening screen instead.
        main.findViewById(R.id.recordView).performClick();
        final OpenInterviewActivity open = LocalRun.next(main, OpenInterviewActivity.class);
        open.findViewById(R.id.btn_open_interview).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Alipay
        LocalRun.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // An unfinished payment leaves the interview unopened and the opening screen in place.
        assertFalse(LoginModel.isOpenDailyInterview());
        assertFalse(open.isFinishing());
    }
}

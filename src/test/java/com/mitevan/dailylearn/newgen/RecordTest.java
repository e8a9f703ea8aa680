/*
 * Robolectric tests of the record tab. Setup signs a user in and posts four actions to the local
 * server: a topic answered wrongly, a collected topic, a collected politic and a recorded
 * interview. Each test sets the exam stage, opens the main screen on the record tab and triggers
 * the load that syncs those records. It then checks the history, favourites and wrong-answer
 * lists, and which activity a row opens.
 */
package com.mitevan.dailylearn.newgen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.HotPoliticDetailActivity;
import com.mitevan.dailylearn.activity.InterviewActivity;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.dailylearn.activity.QuestionActivity;
import com.mitevan.dailylearn.dao.DailyDataDAO;
import com.mitevan.dailylearn.fragment.RecordFragment;
import com.mitevan.dailylearn.model.db.DailyData;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_login.model.business.LoginModel;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private MainActivity main;
    private RecordFragment f;

    @Before
    public void setUp() throws Exception {
        NewGen.start(true);
        // Every action carries the same user id and token, which are read after the sign-in done
        // by NewGen.start.
        String me = "user_id=" + LoginModel.getUserId() + "&user_token=" + LoginModel.getUserToken();
        String action = "/api.dailyhost.example/dailylearn/user_action";
        NewGen.post(action, me + "&action_type=do_topic&topic_id=101&answer=A&is_right=false");
        NewGen.post(action, me + "&action_type=collect_topic&topic_id=102");
        NewGen.post(action, me + "&action_type=collect_politic&politic_id=201");
        NewGen.post(action, me + "&action_type=do_interview&question_id=31&filename=31.zip&duration=40");
    }

    /**
     * The exam info is updated before the activity is built so that the record tab reads the
     * wanted stage; passing true selects the interview stage.
     */
    private void openAndSync(boolean interviewStage) throws Exception {
        LoginModel.updateExamInfo("{\"exam_id\":1,\"name\":\"国家公务员考试\",\"code\":\"guojia\",\"date\":\"2027-11-28\",\"is_interview\":"
                + interviewStage + "}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_record).performClick();
        LocalRun.await(() -> main.findViewById(R.id.loadDataView) != null);
        // Index 1 assumes that at this point the manager holds only the first tab's fragment and
        // then the record fragment.
        f = (RecordFragment) main.getSupportFragmentManager().getFragments().get(1);
        // Tapping the load view starts the sync; the wait ends once the list holds any row.
        main.findViewById(R.id.loadDataView).performClick();
        LocalRun.await(() -> f.list.size() > 0);
    }

    /** Opens the first record of the given kind, as a tap on its row does. */
    private void open(String type) {
        for (int i = 0; i < f.list.size(); i++) {
            if (type.equals(f.list.get(i).item_type)) {
                // Positions are offset by one because the list view has a header row before the
                // data rows.
                f.listView.performItemClick(null, i + 1, i + 1);
                return;
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void historyFavouritesWrongAfterSync() throws Exception {
        openAndSync(false);
        DailyData done = f.list.get(0);
        // The history holds only the one topic that was answered, 101; collected items that were
        // never answered do not appear here.
        assertEquals(1, f.list.size());
        assertEquals(101, done.item_id);
        open("question");
        QuestionActivity question = LocalRun.next(main, QuestionActivity.class);
        assertEquals("History", question.getIntent().getStringExtra("mFrom"));
        assertEquals(101, question.getIntent().getIntExtra("topic_id", 0));

        f.collectionRadio.setChecked(true);
        // The radio switches the list at once, since the size is read right after the check.
        assertEquals(2, f.list.size()); // topic 102 and politic 201
        open("hotpolitic");
        HotPoliticDetailActivity politic = LocalRun.next(main, HotPoliticDetailActivity.class);
        assertEquals(201, politic.getIntent().getIntExtra("hotpolitic_id", 0));

        f.wrongRadio.setChecked(true);
        // Only topic 101 was answered wrongly.
        assertEquals(1, f.list.size());
        assertEquals(101, f.list.get(0).item_id);
        main.findViewById(R.id.main_tab_hotpolitic).performClick();
        // A wrong answer to topic 103 is written locally while another tab is showing; returning
        // to the record tab and idling the looper reloads the list, which grows from one row to
        // two.
        DailyDataDAO.setUserIs_right(103, "t", "question", new Date(), 0, "B");
        main.findViewById(R.id.main_tab_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, f.list.size()); // shown again, the tab reloads
    }

    @Test
    public void interviewListFromRecords() throws Exception {
        openAndSync(true);
        open("interview");
        final InterviewActivity interview = LocalRun.next(main, InterviewActivity.class);
        LocalRun.await(() -> interview.interviewMList.size() == 1);
        assertEquals(31, interview.interviewMList.get(0).getQuestion_id());
        f.wrongRadio.setChecked(true); // the interview stage has no wrong-answer book: the rows go
        // A count equal to the header and footer rows alone means that no data rows remain.
        assertEquals(f.listView.getHeaderViewsCount() + f.listView.getFooterViewsCount(), f.listView.getCount());
    }
}

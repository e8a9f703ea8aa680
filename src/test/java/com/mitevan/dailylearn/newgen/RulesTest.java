/*
 * Robolectric tests of list-merge and collect rules. The interview test feeds pages straight into
 * InterviewModel on an activity whose isPush, isPull and position fields select how each page is
 * merged. The hot-politic test pages through HotPoliticModel into the fragment's list. The collect
 * test builds a detail screen from an item that is not collected on its own but is collected in
 * the local records.
 */
package com.mitevan.dailylearn.newgen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.HotPoliticDetailActivity;
import com.mitevan.dailylearn.activity.InterviewActivity;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.dailylearn.dao.DailyDataDAO;
import com.mitevan.dailylearn.fragment.HotPoliticFragment;
import com.mitevan.dailylearn.model.business.HotPoliticModel;
import com.mitevan.dailylearn.model.business.InterviewModel;
import com.mitevan.dailylearn.netdata.InterviewResp;
import com.mitevan.dailylearn.netdata.hotpolitic.HotPoliticM;
import com.mitevan.dailylearn.netdata.hotpolitic.HotPoliticResp;
import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.gson.GsonManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() throws Exception {
        NewGen.start(true);
    }

    /**
     * Builds a server-style reply with response code 1 and one entry per id under the given key,
     * each entry pointing at question 31.
     */
    private static JSONObject page(String key, int... ids) throws Exception {
        JSONArray a = new JSONArray();
        for (int id : ids) a.put(new JSONObject().put("id", id).put("question_id", 31)); // a question with answers
        return new JSONObject().put("response_code", 1).put(key, a);
    }

    /**
     * Reads the id of each model by turning it back into JSON, giving "3 2 1" for three items with
     * those ids.
     */
    private static String ids(List<?> l) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object o : l) b.append(new JSONObject(GsonManager.modelToString(o)).getInt("id")).append(' ');
        return b.toString().trim();
    }

    @Test
    public void interviewPageMerge() throws Exception {
        InterviewActivity a = Robolectric.buildActivity(InterviewActivity.class).setup().get();
        // Starts from a list holding 3 and 2, as if that page were already loaded.
        a.interviewMList = GsonManager.getModel(page("list", 3, 2).toString(), InterviewResp.class).getList();
        a.isPush = true;
        a.position = 2;
        // With isPush set and a page holding 2 and 1, the duplicate 2 is not added again and 1 is
        // appended, giving 3 2 1, while position stays 2.
        InterviewModel.dealInterviewResp(page("list", 2, 1), a);
        assertEquals("3 2 1", ids(a.interviewMList));
        assertEquals(2, a.position);
        a.isPull = true;
        a.position = -1;
        // With isPull set and a page holding 3, 5 and 4, the new items 5 and 4 go in front and 3
        // is not repeated; position ends at 1.
        InterviewModel.dealInterviewResp(page("list", 3, 5, 4), a);
        assertEquals("5 4 3 2 1", ids(a.interviewMList));
        assertEquals(1, a.position);
    }

    /** A later page starts at the last item shown: that one is dropped, the rest appended. */
    @Test
    public void hotPoliticPaging() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_hotpolitic).performClick();
        LocalRun.await(() -> main.getSupportFragmentManager().getFragments().size() == 2);
        final HotPoliticFragment f = (HotPoliticFragment) main.getSupportFragmentManager().getFragments().get(1);
        // Waits until the fragment has set an adapter, so that the model's updates have a list to
        // fill.
        LocalRun.await(() -> f.mXListView.getAdapter() != null);
        HotPoliticModel m = new HotPoliticModel(f);
        m.showPoliticList(GsonManager.getModel(page("list", 9, 8).toString(), HotPoliticResp.class));
        m.onLoadMore(); // asks from 8, the last shown
        m.showPoliticList(GsonManager.getModel(page("list", 8, 7).toString(), HotPoliticResp.class));
        // The two pages are 9 8 and then 8 7; dropping the repeated 8 leaves three data rows, plus
        // one header and one footer.
        assertEquals(3 + 2, f.mXListView.getAdapter().getCount()); // header, 9 8 7, footer
    }

    /** Collected when the item says so or the local records do; a tap turns it over. */
    @Test
    public void hotPoliticCollectState() throws Exception {
        HotPoliticM item = GsonManager.getModel("{\"id\":201,\"title\":\"t\",\"content\":\"c\",\"is_collected\":false}", HotPoliticM.class);
        // Records the item as collected locally while the item itself says false, so the filled
        // icon proves that the local record is counted.
        DailyDataDAO.setCollected(201, 0, "t", "hotpolitic", new Date(), 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotPoliticDetailActivity.class)
                .putExtra("HotPolitic", item).putExtra("hotpolitic_id", 201);
        HotPoliticDetailActivity d = Robolectric.buildActivity(HotPoliticDetailActivity.class, intent).setup().get();
        assertEquals(R.drawable.collection_p, shadowOf(d.mIvCollect.getDrawable()).getCreatedFromResId());
        // The tap clears the local collected flag and switches to the empty icon.
        d.mIvCollect.performClick();
        assertEquals(0, DailyDataDAO.getIsCollection(201, "hotpolitic"));
        assertEquals(R.drawable.collection_n, shadowOf(d.mIvCollect.getDrawable()).getCreatedFromResId());
    }
}

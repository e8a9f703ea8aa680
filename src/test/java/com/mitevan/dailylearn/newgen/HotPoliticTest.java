/*
 * Drives the hot-politics screens under Robolectric, with NewGen started before each test. One
 * test opens the list from the main tab, opens an item and uses its comment, collect and share
 * buttons. It then waits until NewGen's synced data reports the item as collected and done. The
 * other test opens an item by id, as the records screen would, and waits for its title to load.
 */
package com.mitevan.dailylearn.newgen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.HotPoliticDetailActivity;
import com.mitevan.dailylearn.activity.MainActivity;
import com.mitevan.dailylearn.dao.DailyDataDAO;
import com.mitevan.dailylearn.fragment.HotPoliticFragment;
import com.mitevan.dailylearn.netdata.hotpolitic.HotPoliticM;
import com.mitevan.lib_basic.LocalRun;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotPoliticTest {

    @Before
    public void setUp() throws Exception {
        NewGen.start(true);
    }

    /** The list; an item opens with its comments, is collected (and marked read) and shared. */
    @Test
    public void listItemCommentsCollectShare() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_hotpolitic).performClick();
        LocalRun.await(() -> main.findViewById(R.id.hotpolitic_xlv) != null);
        // After the tab click, the hot-politics fragment is the second fragment held by the
        // activity's fragment manager.
        final HotPoliticFragment f = (HotPoliticFragment) main.getSupportFragmentManager().getFragments().get(1);
        LocalRun.await(() -> f.mXListView.getAdapter() != null && f.mXListView.getAdapter().getCount() == 6); // header, 4 items, footer

        // Position 1 is the first item, after the header row.
        f.mXListView.performItemClick(null, 1, 1);
        HotPoliticDetailActivity detail = LocalRun.next(main, HotPoliticDetailActivity.class);
        // The item that the list passed in the HotPolitic extra is the reference for the title and
        // the comment count.
        HotPoliticM item = (HotPoliticM) detail.getIntent().getSerializableExtra("HotPolitic");
        assertEquals(item.getTitle(), detail.mTvTitle.getText().toString());
        detail.mIvComment.performClick();
        // Tapping the comment icon shows one child view per comment on the item.
        assertEquals(item.getComments().size(), detail.mComment.getChildCount());
        detail.mIvCollect.performClick();
        assertEquals(1, DailyDataDAO.getIsCollection(item.getId(), "hotpolitic"));
        detail.mLlShare.performClick();
        LocalRun.await(() -> {
            JSONArray p = NewGen.synced().getJSONArray("politics");
            return p.length() == 1 && p.getJSONObject(0).optBoolean("is_collected") && p.getJSONObject(0).has("done_time");
        });
    }

    @Test
    public void itemFromRecords() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotPoliticDetailActivity.class)
                .putExtra("from", "record").putExtra("hotpolitic_id", 202).putExtra("category", "Favorite");
        final HotPoliticDetailActivity detail = Robolectric.buildActivity(HotPoliticDetailActivity.class, intent).setup().get();
        LocalRun.await(() -> detail.mTvTitle.getText().length() > 0);
        assertEquals("推进生态文明建设", detail.mTvTitle.getText().toString());
        assertEquals("时政热点", detail.getTitle().toString());
    }
}

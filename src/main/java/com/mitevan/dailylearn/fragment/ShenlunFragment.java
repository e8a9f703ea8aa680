/*
 * Shows the essay list as an expandable list built from a server response. onResume requests the
 * list on every resume, and the reply arrives in requestCompleted, which stores it and calls
 * setupListView. That method rebuilds groupData and childData from scratch and hands them to a new
 * ShenlunExpandableAdapter. The groups are an optional first group holding every entry of
 * "myessay", then one group per entry of "essay". The fields essayArray and essayType are set
 * before each build method runs, because both builders read them. expandedGroup survives rebuilds,
 * so the same group reopens after a reload, and only one group is kept open.
 */
package com.mitevan.dailylearn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.ShenlunGuideActivity;
import com.mitevan.dailylearn.adapter.ShenlunExpandableAdapter;
import com.mitevan.dailylearn.customUI.XExpandableListView;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenlunFragment extends Fragment implements ResponseListener {

    Activity hostActivity;
    View rootView;
    XExpandableListView listView;
    ShenlunExpandableAdapter adapter;
    JSONObject response;
    JSONArray essayArray;
    /**
     * Child rows keyed by group: "myessay" for the own-essay group, and "essay" followed by a
     * paper id for each paper.
     */
    HashMap<String, List<HashMap<String, String>>> childData;
    List<HashMap<String, String>> groupData;
    /**
     * Read from storePrefs in onCreate, before onCreateView inflates the layout.
     */
    int selMode;
    String essayType;
    /**
     * Index of the open group. It is -1 until the first build picks a default, and later rebuilds
     * reopen this index.
     */
    int expandedGroup = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (selMode == 0) {
            rootView = inflater.inflate(R.layout.fragment_shenlun, container,
                    false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_shenlun, container,
                    false);
        }

        listView = (XExpandableListView) rootView.findViewById(R.id.list_plan);
        listView.setPullRefreshEnable(false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void requestCompleted(JSONArray response, String jsonObjectType) {

    }

    @Override
    public void requestCompleted(JSONObject response, String jsonObjectType) {
        // Only non-empty results tagged "shenlunList" are used, and only while isAdded() is true; other
        // tags are ignored.
        if (isAdded() && response.length() != 0) {
            if (jsonObjectType.equals("shenlunList")) {
                this.response = response;
                setupListView();
            }
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {

    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (isVisibleToUser) {
            StatService.trackEndPage(hostActivity, "Shenlun");
            TCAgent.onPageEnd(hostActivity, "Shenlun");
        } else {
            if (essayArray != null) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            StatService.trackBeginPage(hostActivity, "Shenlun");
            TCAgent.onPageStart(hostActivity, "Shenlun");
        }
    }

    /**
     * Replaces the previous group and child data on every response, so repeated loads from
     * onResume never stack groups. A missing "essay" key raises JSONException, which is printed,
     * and the list keeps its previous adapter.
     */
    private void setupListView() {
        childData = new HashMap<String, List<HashMap<String, String>>>();
        groupData = new ArrayList<HashMap<String, String>>();

        try {// 获取申论列表
            // The own-essay group is added only when its array is non-empty, so group 0 is either
            // that group or the first paper.
            if (response.has("myessay")) {
                if (response.getJSONArray("myessay").length() > 0) { // 我的申论存在
                    essayArray = response.getJSONArray("myessay");
                    essayType = "myessay";
                    buildMyEssayGroup();
                }
            }
            // essayType is reset before the papers are built, because buildEssayGroups uses it as
            // the key prefix.
            essayType = "essay";
            essayArray = response.getJSONArray("essay");
            buildEssayGroups();

            adapter = new ShenlunExpandableAdapter(
                    hostActivity, childData,
                    groupData);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // First build: with an own-essay group at 0, the first paper sits at index 1 and is
            // opened. Otherwise the first paper at index 0 is opened.
            if (expandedGroup == -1) {
                if (response.has("myessay")
                        && response.getJSONArray("myessay").length() > 0) {
                    listView.expandGroup(1);
                    expandedGroup = 1;
                } else {
                    listView.expandGroup(0);
                    expandedGroup = 0;
                }
            } else {
                listView.expandGroup(expandedGroup);
            }

            // Expanding another group collapses the one recorded in expandedGroup, so at most one
            // group stays open.
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    if (expandedGroup != groupPosition) {
                        listView.collapseGroup(expandedGroup);
                        expandedGroup = groupPosition;
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的申论
     **/
    private void buildMyEssayGroup() {
        // Collects every own essay into one group. The group map gets title1/id1, title2/id2 and
        // so on, plus a "count", and all questions go into a single child list under "myessay".
        // Example: two essays with three and two questions give title1, title2, count "2" and five
        // children whose "myessay" values run from 1 to 5.
        HashMap<String, String> groupMap = new HashMap<String, String>();
        List<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
        int groupNum = 1;
        int count = 1;
        groupMap.put("type", "myessay");

        for (int i = 0; i < essayArray.length(); i++) {
            JSONObject object;
            try {
                object = essayArray.getJSONObject(i);

                groupMap.put("title" + String.valueOf(groupNum),
                        object.getString("title"));
                groupMap.put("id" + String.valueOf(groupNum),
                        object.getString("id"));

                // groupNum is raised only after the title and id are stored, so count ends as the
                // number of essays whose title and id were read.
                groupNum++;
                JSONArray array = object.getJSONArray("question");
                for (int j = 0; j < array.length(); j++) {
                    String title = array.getJSONObject(j).getString("question");
                    // qTitle is the text before the first "、", which the question text is expected
                    // to contain. qAll keeps the whole text, trimmed.
                    String qTitle = title.substring(0,
                            title.indexOf("、"));
                    HashMap<String, String> childMap = new HashMap<String, String>();
                    childMap.put("qTitle", qTitle.trim());
                    childMap.put("qAll", title.trim());
                    childMap.put("qid",
                            array.getJSONObject(j).getString("qid"));
                    childMap.put("qDate",
                            array.getJSONObject(j).getString("date"));
                    childMap.put("qUserImage",
                            array.getJSONObject(j).getString("userImage"));
                    childMap.put("qPigaiImage",
                            array.getJSONObject(j).getString("pigaiImage"));
                    childMap.put("pigai",
                            String.valueOf(array.getJSONObject(j).getBoolean(
                                    "pigai")));
                    childMap.put("repeat",
                            array.getJSONObject(j).getString("sequence"));
                    childMap.put("myessay", String.valueOf(count++));
                    // Each child also carries its parent essay's title and id, so every row holds
                    // its parent's data by itself.
                    childMap.put("title", object.getString("title"));
                    childMap.put("id", object.getString("id"));
                    childList.add(childMap);
                }
            } catch (JSONException e) {
                // A malformed essay is logged and skipped. Any children already added from it stay
                // in the list.
                e.printStackTrace();
            }
        }
        childData.put(essayType, childList);
        groupMap.put("count", String.valueOf(groupNum - 1));
        groupData.add(groupMap);
    }

    /** 申论试卷列表，每份试卷一组 **/
    private void buildEssayGroups() {
        // Each paper becomes its own group with type, title and id, and its questions go to
        // childData under "essay" plus the paper id. These children record submitCount as
        // "repeat", along with the paper URL and a lock flag, in place of the own-essay fields.
        for (int i = 0; i < essayArray.length(); i++) {
            JSONObject object;
            try {
                object = essayArray.getJSONObject(i);
                HashMap<String, String> groupMap = new HashMap<String, String>();
                groupMap.put("type", "essay");
                groupMap.put("title", object.getString("title"));
                groupMap.put("id", object.getString("id"));
                groupData.add(groupMap);

                JSONArray questionArray = object.getJSONArray("question");
                List<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();

                for (int j = 0; j < questionArray.length(); j++) {
                    String title = questionArray.getJSONObject(j).getString(
                            "question");
                    String qTitle = title.substring(0,
                            title.indexOf("、"));
                    HashMap<String, String> childMap = new HashMap<String, String>();
                    childMap.put("qTitle", qTitle.trim());
                    childMap.put("qAll", title.trim());
                    childMap.put("qid",
                            questionArray.getJSONObject(j).getString("qid"));
                    childMap.put("repeat", questionArray.getJSONObject(j)
                            .getString("submitCount"));
                    childMap.put("paperUrl", object.getString("paper"));
                    childMap.put("lock", String.valueOf(questionArray
                            .getJSONObject(j).getBoolean("lock")));
                    childList.add(childMap);
                    // The put runs inside the question loop, so a paper with no questions gets a
                    // group but no childData entry.
                    childData.put(
                            essayType + object.getString("id"),
                            childList);
                }
            } catch (JSONException e) {
                // A failure after groupData.add leaves that group with only the children read
                // before the error.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        StatService.trackBeginPage(hostActivity, "Shenlun");
        TCAgent.onPageStart(hostActivity, "Shenlun");
        // selMode is read here, before onCreateView checks it.
        selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
        // The guide activity opens on each create while "isFirst" is true, which is also the
        // default when the key is unset. This class never changes that flag.
        if (DailyLearnApp.storePrefs.getBoolean("isFirst", true)) {
            Intent intent = new Intent();
            intent.setClass(hostActivity, ShenlunGuideActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested on every resume with the stored user id, and the reply replaces
        // the adapter in requestCompleted. Until then, the notify below redraws the existing
        // adapter.
        new DailyLearnApi(hostActivity, this).loadShenlunList(
                DailyLearnApp.storePrefs.getString("unique_user_id", ""), 1);
        if (essayArray != null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Paired with the MobclickAgent.onPageEnd call in onPause.
        MobclickAgent.onPageStart("Shenlun");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Shenlun");
    }
}

/*
 * Shows the user's profile header, exam countdown and a record list that switches between three
 * categories (History, Favorite, False) with radio buttons. Each category change, and each refresh
 * in updateData, calls RecordModel.dealListData; that model is built with this fragment. The
 * adapter and the click handler share one list. findViews must run before initData, which uses
 * listView, and initData before setViewsValue, which uses recordModel. The sync button sends a
 * request, and requestCompleted hands responses tagged get_sync_data to RecordModel.dealRespData.
 */
package com.mitevan.dailylearn.fragment;

import com.mitevan.lib_basic.volley.ServerSetting;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.HotPoliticDetailActivity;
import com.mitevan.dailylearn.activity.InterviewActivity;
import com.mitevan.dailylearn.activity.QuestionActivity;
import com.mitevan.dailylearn.activity.SettingActivity;
import com.mitevan.dailylearn.activity.VersionTipActivity;
import com.mitevan.dailylearn.adapter.RecordListAdapter;
import com.mitevan.dailylearn.model.CommonModel;
import com.mitevan.dailylearn.model.business.RecordModel;
import com.mitevan.dailylearn.model.db.DailyData;
import com.mitevan.dailylearn.utils.AlertManager;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_login.activity.LoginActivity;
import com.mitevan.lib_login.model.business.LoginModel;
import com.mitevan.lib_login.model.netdata.UserInfoModel;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecordFragment extends BaseFragment{

    public RadioButton historyRadio;
    private ImageView setting;
    /**
     * Holds "History", "Favorite" or "False". Radio listeners set it, and item clicks pass it to
     * detail screens and map it to an analytics code.
     */
    public String category;
    private RoundedImageView avatarImage;
    public RadioButton collectionRadio;
    public RadioButton wrongRadio;
    private TextView examName;
    private TextView examDays;
    public RecordListAdapter adapter;
    /**
     * The same instance is handed to the adapter in initData and indexed by the item click
     * handler.
     */
    public List<DailyData> list;
    private UserInfoModel userInfoModel;
    private RecordModel recordModel;
    /**
     * Set in updateData to "interview" when LoginModel reports the interview stage, otherwise
     * "question".
     */
    public String examPeriod;
    public ListView listView;
    public View emptyView;
    private View loadDataView;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_record;
    }

    @Override
    public void findViews() {
        setting = (ImageView) findViewById(R.id.setting_icon);
        avatarImage = (RoundedImageView) findViewById(R.id.avatar);
        examName = (TextView) findViewById(R.id.exam_name);
        examDays = (TextView) findViewById(R.id.exam_days);
        historyRadio = (RadioButton) findViewById(R.id.historyView);
        collectionRadio = (RadioButton) findViewById(R.id.collectionView);
        wrongRadio = (RadioButton) findViewById(R.id.wrongView);
        loadDataView = findViewById(R.id.loadDataView);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    public void initData() {

        // ListView 添加 Header
        View header = new View(getActivity());
        // A 30dp header converted to pixels for the current screen density; it pads the top of the
        // list.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(getActivity(), 30));
        header.setLayoutParams(layoutParams);
        header.setBackgroundResource(R.color.white);

        // The header is added as not selectable and takes adapter position 0, which is why item
        // clicks subtract one from the position.
        listView.addHeaderView(header, null, false);

        recordModel = new RecordModel(getActivity(), this);
        list = new ArrayList<>();
        adapter = new RecordListAdapter(list, getActivity());
        listView.setAdapter(adapter);

        // The default category until a radio listener changes it.
        category = "History";
    }

    @Override
    public void setViewsValue() {
        setting.setOnClickListener(this);
        loadDataView.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        historyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A switch fires this listener on both the old and the new button; only the newly
                // checked one reloads, so each switch triggers one load. The same holds in the two
                // listeners below.
                if (isChecked) {
                    category = "History";
                    recordModel.dealListData(category);
                }
            }
        });

        collectionRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    category = "Favorite";
                    recordModel.dealListData(category);
                }
            }
        });

        wrongRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    category = "False";
                    recordModel.dealListData(category);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // On an empty list the click is ignored; the trace exit call must run before each
                // return so every enter has a matching exit.
                if (list.size() == 0) {
                    NBSEventTraceEngine.onItemClickExit();
                    return;
                }

                // Position 1 is the first data row and maps to list index 0, because position 0 is
                // the header.
                DailyData dailyData = list.get(position - 1);
                String itemType = dailyData.item_type;
                Intent intent;

                // An item type other than question, interview or hotpolitic opens nothing, but the
                // analytics event below is still sent.
                if ("question".equals(itemType)) {
                    intent = new Intent(getActivity(), QuestionActivity.class);
                    intent.putExtra("topic_id", dailyData.item_id);
                    intent.putExtra("type", "question_detail");
                    intent.putExtra("mFrom", category);
                    startActivity(intent);
                } else if ("interview".equals(itemType)) {
                    intent = new Intent(getActivity(), InterviewActivity.class);
                    intent.putExtra("interview_id", dailyData.item_id);
                    intent.putExtra("mFrom", category);
                    startActivity(intent);
                } else if ("hotpolitic".equals(itemType)) {
                    intent = new Intent(getActivity(), HotPoliticDetailActivity.class);
                    intent.putExtra("hotpolitic_id", dailyData.item_id);
                    intent.putExtra("from", "record");
                    intent.putExtra("category", category);
                    startActivity(intent);
                }
                // History maps to H, Favorite to F and False to R; any other category sends the
                // event with an empty map.
                Map<String, String> params = new HashMap<>();
                if("History".equals(category))
                    params.put("Type", "H");
                else if("Favorite".equals(category))
                    params.put("Type", "F");
                else if("False".equals(category))
                    params.put("Type", "R");

                UmengManager.onEvent(getActivity(), "Review", params);
                NBSEventTraceEngine.onItemClickExit();
            }
        });

    }

    /**
     * Refreshes everything that depends on login and exam state, then reloads whichever radio is
     * checked. It goes by the radio state, not the category field.
     */
    public void updateData() {

        // Load user data
        userInfoModel = LoginModel.getUserInfoM();

        Transformation options = new RoundedTransformationBuilder().cornerRadius(Utils.dip2px(getActivity(), 40)).oval(false).build();

        // Loads the remote avatar only when user info exists and its avatar path is non-empty,
        // with corners rounded to 40dp; otherwise it shows the bundled default.
        if(userInfoModel != null && !"".equals(userInfoModel.getAvatar())) {
            Picasso.with(getActivity())
                    .load(ServerSetting.apply(userInfoModel.getAvatar()))
                    .fit()
                    .transform(options)
                    .into(avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.avatar_big);
        }

        // 是否选择过考试，没选择过给出提示
        if (LoginModel.getExamInfo() != null) {
            examName.setText("距离" + LoginModel.getUserExamName());
            // Days between now and the exam date from Utils.getBetweenDays, shown with the 天
            // suffix; for example 12 becomes "12天".
            int day = Utils.getBetweenDays(LoginModel.getExamInfo().getDate());
            examDays.setText(day + "天");
        } else {
            examName.setText("你还没有选择考试");
            examDays.setText("");
        }

        // The interview stage hides the wrong-answer tab and right-aligns favourites. Hiding
        // wrongRadio does not uncheck it, so if it was checked the False category is still loaded
        // below.
        if (LoginModel.isInterviewStage()) {
            wrongRadio.setVisibility(View.GONE);
            collectionRadio.setGravity(Gravity.RIGHT);
            examPeriod = "interview";
        } else {
            collectionRadio.setGravity(Gravity.CENTER_HORIZONTAL);
            wrongRadio.setVisibility(View.VISIBLE);
            examPeriod = "question";
        }

        // If no radio is checked, no list load is requested.
        if (historyRadio.isChecked()) {
            recordModel.dealListData("History");
        } else if (collectionRadio.isChecked()) {
            recordModel.dealListData("Favorite");
        } else if (wrongRadio.isChecked()) {
            recordModel.dealListData("False");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs for tabs that are hidden, so only the visible tab refreshes and
        // prompts. The version tip takes priority, and the login alert appears only when no tip is
        // shown.
        if (isVisible()) {
            updateData();
            if (CommonModel.getVersionTip("version_tip_search")) {
                Intent intent = new Intent(getActivity(), VersionTipActivity.class);
                intent.putExtra("type", "record");
                startActivity(intent);
            } else if (!LoginModel.isLogin()) {
                AlertManager.showLoginAlert(getActivity());
            }

            UmengManager.onEvent(getActivity(), "Mine");
        }
    }

    /** The host switches tabs by hide/show, so the tab reloads its data each time it is shown. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateData();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch(v.getId()){
            case R.id.avatar:
                // A logged-in user tapping the avatar gets no action.
                if (!LoginModel.isLogin()) {
                    skipLoginActivity();
                }
                break;
            case R.id.setting_icon:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.loadDataView:
                // The break inside the if ends the case, so a logged-out user is sent to login and
                // no sync request is made.
                if (!LoginModel.isLogin()) {
                    skipLoginActivity();
                    break;
                }
                mRequest.getRecordSyncUserData(); //同步收藏
                UmengManager.onEvent(getActivity(), "SyncNote");
                ProgressDialogManager.showProgressDialog(getActivity());
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void requestCompleted(JSONObject response, String jTag) {
        // Responses with any other tag are ignored here.
        if ("get_sync_data".equals(jTag)) recordModel.dealRespData(response);
    }

    public void skipLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the login alert only when logged out, the same condition under which onResume may
        // show it.
        if (!LoginModel.isLogin()) {
            AlertManager.closeAlert();
        }
    }
}

/*
 * Parses the system notice response for SystemNoticeActivity and pages the notices into the
 * activity's mNotices list. An mOffset of 0 replaces the list, installs a new NoticeListAdapter
 * and saves the first notice's id under notice_id; any other offset appends the page. The item
 * click listener is set again after each page. It maps the clicked row to a notice, sends a read
 * request through the activity's mRequest, and opens NoticeDetailActivity for a result.
 */
package com.mitevan.dailylearn.model.business;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.activity.NoticeDetailActivity;
import com.mitevan.dailylearn.activity.SystemNoticeActivity;
import com.mitevan.dailylearn.adapter.NoticeListAdapter;
import com.mitevan.dailylearn.netdata.NoticeM;
import com.mitevan.dailylearn.netdata.NoticeResp;
import com.mitevan.dailylearn.network.ParamBuilder;
import com.mitevan.lib_basic.gson.GsonManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONObject;

public class SystemNoticeModel {

    /**
     * Request code passed to startActivityForResult when a notice is opened.
     */
    public static final int NOTICE_READ = 1002;

    //解析系统通知返回值
    public static void dealNotificationsResp(final SystemNoticeActivity activity, JSONObject response) {

        if (response == null)
            return;

        NoticeResp noticeResp = GsonManager.getModel(!(response instanceof JSONObject) ? response.toString()
                : NBSJSONObjectInstrumentation.toString(response), NoticeResp.class);

        if (noticeResp != null && noticeResp.getResponse_code() == 1) {

            ArrayList<NoticeM> list = noticeResp.getList();

            // An empty page returns before the listener is set, so an empty first page leaves the
            // earlier list and adapter in place.
            if (list == null || list.size() == 0)
                return;

            if (activity.mOffset == 0) {
                // mNotices is assigned before the adapter is created and set.
                activity.mNotices = list;
                NoticeListAdapter adapter = new NoticeListAdapter(activity);
                activity.listView.setAdapter(adapter);
                NoticeM noticeM = list.get(0);
                if (noticeM != null) {
                    SharedPreferences.Editor editor = Globals.sharedPreferences.edit();
                    // Only the first page updates the saved notice_id.
                    editor.putInt("notice_id", noticeM.getId());
                    editor.commit();
                }
            } else {
                // Later pages append to the existing list.
                activity.mNotices.addAll(list);
            }

            // 列表事件处理
            activity.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);

                    // Each early return calls onItemClickExit first so every enter trace is
                    // closed.
                    if (activity.mNotices == null || activity.mNotices.size() == 0) {
                        NBSEventTraceEngine.onItemClickExit();
                        return;
                    }

                    // Position 0 is the list header, so row n maps to index n-1. Example: position
                    // 3 opens the third notice, while the header or a row past the end is ignored.
                    if (position -1 < 0 || position -1 >= activity.mNotices.size()) {
                        NBSEventTraceEngine.onItemClickExit();
                        return;
                    }

                    NoticeM noticeM = activity.mNotices.get(position -1);  //去掉headerView的影响

                    if (noticeM == null) {
                        NBSEventTraceEngine.onItemClickExit();
                        return;
                    }

                    // The clicked row's red-point view is stored on the activity before the detail
                    // screen opens.
                    activity.mCurRedPoint = (ImageView) view.findViewById(R.id.notice_item_redpoint);

                    int noticeId = noticeM.getId();
                    // 将该通知状态修改为已读
                    activity.mRequest.readNotification(ParamBuilder.readNotification(String.valueOf(noticeId)));

                    Intent intent = new Intent(activity, NoticeDetailActivity.class);
                    intent.putExtra("type", noticeM.getType());
                    intent.putExtra("content", noticeM.getContent());
                    // The detail screen gets the notice type and content as extras and returns
                    // under NOTICE_READ.
                    activity.startActivityForResult(intent, NOTICE_READ);
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
        }
    }
}

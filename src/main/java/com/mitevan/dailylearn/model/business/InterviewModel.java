/*
 * Static helpers that merge interview responses into the list held by either a
 * DailyInterviewFragment or an InterviewActivity, with a near-identical pair of methods for each
 * host, plus a zip download. The host's isPull and isPush flags choose the merge: with neither set
 * the response replaces the list, a pull prepends the new page and a push appends it, each without
 * its first element. Each merge sets the host's position to where the view should land, then calls
 * the host's dealInterviewPosition. The activity version also caches the raw response in shared
 * preferences whenever it replaces the list.
 */
package com.mitevan.dailylearn.model.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.activity.InterviewActivity;
import com.mitevan.dailylearn.fragment.DailyInterviewFragment;
import com.mitevan.dailylearn.interfaces.ICommonCallback;
import com.mitevan.dailylearn.netdata.InterviewAnswersResp;
import com.mitevan.dailylearn.netdata.InterviewM;
import com.mitevan.dailylearn.netdata.InterviewResp;
import com.mitevan.lib_basic.DownloadAsyncTask;
import com.mitevan.lib_basic.FileManager;
import com.mitevan.lib_basic.ProgressDialogManager;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.gson.GsonManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class InterviewModel {

    /**
     * Example: a pull that returns 5 items drops the first, leaving 4, and sets position to 3, the
     * last new item just above the old first one. A push onto a list of 20 sets position to 20,
     * the first appended item. If only 1 item arrives, position keeps its old value.
     */
    public static void dealInterviewResp(JSONObject response, DailyInterviewFragment fragment) {
        if (response != null) {
            InterviewResp interviewResp = GsonManager.getModel(response.toString(), InterviewResp.class);

            if (interviewResp != null && interviewResp.getResponse_code() == 1) {
                List<InterviewM> temp = interviewResp.getList();
                if (!fragment.isPull && !fragment.isPush) {
                    fragment.interviewMList = temp;
                } else {
                    if (fragment.isPull) {
                        temp.remove(0);
                        if (temp.size() != 0) {
                            fragment.position = temp.size() - 1;
                        }

                        // The new items are placed first and the old list is appended after them,
                        // so the list order runs from the new page to the old list.
                        temp.addAll(fragment.interviewMList);
                        fragment.interviewMList = temp;
                    } else if (fragment.isPush) {
                        temp.remove(0);
                        if (temp.size() != 0) {
                            fragment.position = fragment.interviewMList.size();
                        }

                        fragment.interviewMList.addAll(temp);
                    }
                }
                // The adapter is given the list again after every successful merge, even for a
                // plain replace.
                fragment.adapter.setList(fragment.interviewMList);
                fragment.dealInterviewPosition();
            } else {
                // Any failed parse or response_code other than 1 shows the error toast and leaves
                // the list untouched.
                ToastManager.showToast(fragment.getActivity(), "数据获取失败");
            }
        }
    }

    /**
     * Treats every answer in the response as belonging to the first entry's question and attaches
     * the whole list to each interview with that question id, refreshing the adapter once per
     * match.
     */
    public static void dealAnswers(JSONObject response, DailyInterviewFragment fragment) {
        if (response != null) {
            InterviewAnswersResp answersResp = GsonManager.getModel(response.toString(), InterviewAnswersResp.class);

            if (answersResp != null && answersResp.getResponse_code() == 1 && !answersResp.getList().isEmpty()) {
                int question_id = answersResp.getList().get(0).getQuestion_id();
                for (int i = 0; i < fragment.interviewMList.size(); i++) {
                    if (question_id == fragment.interviewMList.get(i).getQuestion_id()) {
                        fragment.interviewMList.get(i).setAnswersList(answersResp.getList());
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Same merge as the fragment version above, applied to the activity's fields.
     */
    public static void dealInterviewResp(JSONObject response, InterviewActivity activity) {
        if (response != null) {
            InterviewResp interviewResp = GsonManager.getModel(response.toString(), InterviewResp.class);

            if (interviewResp != null && interviewResp.getResponse_code() == 1) {
                List<InterviewM> temp = interviewResp.getList();
                if (!activity.isPull && !activity.isPush) {
                    activity.interviewMList = temp;
                    // Only a full replace is cached, under "daily_interviews"; pull and push
                    // merges leave the cached response as it was.
                    SharedPreferences.Editor editor = Globals.sharedPreferences.edit();
                    editor.putString("daily_interviews", response.toString());
                    editor.commit();
                } else {
                    if (activity.isPull) {
                        temp.remove(0);
                        if (temp.size() != 0) {
                            activity.position = temp.size() - 1;
                        }

                        temp.addAll(activity.interviewMList);
                        activity.interviewMList = temp;
                    } else if (activity.isPush) {
                        temp.remove(0);
                        if (temp.size() != 0) {
                            activity.position = activity.interviewMList.size();
                        }

                        activity.interviewMList.addAll(temp);
                    }
                }
                activity.adapter.setList(activity.interviewMList);
                activity.dealInterviewPosition();
            } else {
                ToastManager.showToast(activity, "数据获取失败");
            }
        }
    }

    /**
     * Same answer matching as the fragment version, applied to the activity's list.
     */
    public static void dealAnswers(JSONObject response, InterviewActivity activity) {
        if (response != null) {
            InterviewAnswersResp answersResp = GsonManager.getModel(response.toString(), InterviewAnswersResp.class);

            if (answersResp != null && answersResp.getResponse_code() == 1 && !answersResp.getList().isEmpty()) {
                int question_id = answersResp.getList().get(0).getQuestion_id();
                for (int i = 0; i < activity.interviewMList.size(); i++) {
                    if (question_id == activity.interviewMList.get(i).getQuestion_id()) {
                        activity.interviewMList.get(i).setAnswersList(answersResp.getList());
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Shows a blocking progress dialog and downloads videoUrl to zipFile. When the task finishes,
     * success is judged only by whether zipFile exists: in that case the file is unzipped into
     * folder, the zip is deleted and callback(true) runs; otherwise callback(false) runs. The
     * dialog is closed in both cases.
     */
    public static void downloadVideo(final Context context, String videoUrl, final String folder, final String zipFile, final ICommonCallback callback) {
        ProgressDialogManager.showProgressDialog(context);
        DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(videoUrl, zipFile, new DownloadAsyncTask.FinishListener() {
            @Override
            public void onFinished() {
                ProgressDialogManager.closeProgressDialog();
                if (new File(zipFile).exists()) {
                    ToastManager.showToast(context, "音频下载成功");
                    FileManager.unzipFiles(folder, zipFile);
                    FileManager.deleteFiles(zipFile);
                    callback.callback(true);
                } else {
                    callback.callback(false);
                    ToastManager.showToast(context, "音频下载失败，请重试");
                }
            }
        }, null);
        downloadAsyncTask.execute();
    }
}

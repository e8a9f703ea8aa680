/*
 * Static helpers that turn a question-list JSON reply into the list held by a daily-question
 * fragment or by QuestionActivity, then give the list to the adapter and call the owner's
 * dealQuestionPosition. The dealQuestionsResp overloads merge a fetched page according to the
 * owner's isPull and isPush flags: pull puts the page before the current list, push appends it,
 * and with neither flag set the page replaces the list. They also set position so the owner can
 * place the list at the join. The dealQuestionResp overloads always replace the list and reset
 * position to 0. getQuestionLocalPosition turns a question id, such as the bookmark id from
 * getMarkId, into a list index.
 */
package com.mitevan.dailylearn.model.business;

import com.mitevan.dailylearn.Globals;
import com.mitevan.dailylearn.activity.QuestionActivity;
import com.mitevan.dailylearn.adapter.QuestionListAdapter;
import com.mitevan.dailylearn.netdata.QuestionM;
import com.mitevan.dailylearn.netdata.QuestionResp;
import com.mitevan.lib_basic.ToastManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONObject;

public class DailyQuestionModel {

    /**
     * Same value that CalendarModel passes to setResult, so an owner can compare it with the
     * result code it receives.
     */
    public static final int ACTIVITY_SKIP_CODE_CALENDAR = 10;

    /**
     * The newer daily-question fragment these methods serve, as they use it. The tree's
     * fragment.DailyQuestionFragment is the drawer generation's (a pager of notes), so the newer
     * one is named here by its members; it extends this class.
     */
    public static abstract class DailyQuestionFragment extends android.support.v4.app.Fragment {
        /**
         * Set by the owner before the request; isPull is checked first, so it wins when both flags
         * are true.
         */
        public boolean isPull, isPush;
        /**
         * List index passed to dealQuestionPosition; the merge and reset methods overwrite it.
         */
        public int position;
        public List<QuestionM> questionMList;
        public QuestionListAdapter adapter;

        public abstract void dealQuestionPosition();
    }

    /**
     * 处理DailyQuestionsFragment获取到的DailyQuestions数据
     * @param response 网络层返回数据
     * @param questionFragment DailyQuestionFragment
     */
    public static void dealQuestionsResp(JSONObject response,
                                         DailyQuestionFragment questionFragment) {
        // The reply is turned back into a string and parsed by Gson into QuestionResp.
        QuestionResp questionResp = GsonManager.getModel(
                NBSJSONObjectInstrumentation.toString(response), QuestionResp.class);

        if (questionResp != null) {
            List<QuestionM> questionMList = questionResp.getTopics();
            // A null response or null topics list ends the method quietly; only a non-1 code shows
            // the failure toast.
            if (questionMList != null) {
                if (questionResp.getResponse_code() != 1) {
                    ToastManager.showToast(questionFragment.getActivity(), "数据加载失败");
                } else {
                    if (questionFragment.isPull || questionFragment.isPush) {
                        if (questionFragment.isPull) {
                            // Example: the current list holds 10 items and the fetched page holds
                            // 6. After the first element is dropped, 5 remain, so position becomes
                            // 4 (the last new item, just before the old ones) and the merged list
                            // holds 15.
                            questionMList.remove(0);
                            if (questionMList.size() != 0) {
                                questionFragment.position = questionMList.size() - 1;
                            }
                            // position is taken from the new items before the old list is
                            // appended, so it points inside the prepended block.
                            questionMList.addAll(questionFragment.questionMList);
                            questionFragment.questionMList = questionMList;
                        } else if (questionFragment.isPush) {
                            questionMList.remove(0);
                            if (questionMList.size() != 0) {
                                // Uses the old list's size before addAll; with 10 old items,
                                // position 10 is the first appended item.
                                questionFragment.position = questionFragment.questionMList.size();
                            }
                            questionFragment.questionMList.addAll(questionMList);
                        }
                    } else {
                        questionFragment.questionMList = questionMList;
                    }
                    // For push, this is the same list object that was grown in place; for pull or
                    // replace, it is the new list.
                    questionFragment.adapter.setData(questionFragment.questionMList);
                    questionFragment.dealQuestionPosition();
                }
            }
        }
    }

    /**
     * 处理DailyQuestionFragment获取到的DailyQuestion数据
     * @param response 网络层返回数据
     * @param questionFragment DailyQuestionFragments
     */
    public static void dealQuestionResp(JSONObject response,
                                        DailyQuestionFragment questionFragment) {

        // Reset before parsing, so position is 0 even when the load fails.
        questionFragment.position = 0;

        QuestionResp questionResp = GsonManager.getModel(
                NBSJSONObjectInstrumentation.toString(response), QuestionResp.class);

        if (questionResp != null && questionResp.getResponse_code() == 1) {
            // The fetched topics replace the owner's list whole; nothing from the earlier list is
            // kept.
            questionFragment.questionMList = questionResp.getTopics();
            questionFragment.adapter.setData(questionResp.getTopics());
            questionFragment.dealQuestionPosition();
        } else {
            ToastManager.showToast(questionFragment.getActivity(), "数据加载失败");
        }
    }

    /**
     * 获取问题本地position，用于从CalendarActivity返回时定位
     * @param questionFragment QuestionFragment
     * @param questionId 问题id
     * @return 问题在lv中的position
     */
    public static int getQuestionLocalPosition(DailyQuestionFragment questionFragment,
                                               int questionId) {
        // Returns -1 when the list is null or empty, when questionId is -1, or when no item has
        // that id; the first matching index wins.
        int localPosition = -1;
        if (questionFragment.questionMList != null && questionFragment.questionMList.size() != 0) {
            if (questionId != -1) {
                for (int i = 0; i < questionFragment.questionMList.size(); i++) {
                    if (questionFragment.questionMList.get(i).getId() == questionId) {
                        localPosition = i;
                        break;
                    }
                }
            }
        }
        return localPosition;
    }

    /**
     * 处理(存档日期)QuestionActivity获取到的DailyQuestions数据
     * @param response 网络层返回数据
     * @param questionActivity QuestionActivity
     */
    public static void dealQuestionsResp(JSONObject response,
                                         QuestionActivity questionActivity) {
        // Same merge rules as the fragment overload, except that a null response and a non-1 code
        // both lead to the failure toast.
        QuestionResp questionResp = GsonManager.getModel(
                NBSJSONObjectInstrumentation.toString(response), QuestionResp.class);

        if (questionResp != null && questionResp.getResponse_code() == 1) {
            List<QuestionM> questionMList = questionResp.getTopics();

            // As in the fragment overload, a true isPull is handled before isPush.
            if (questionActivity.isPull || questionActivity.isPush) {
                if (questionActivity.isPull) {
                    questionMList.remove(0);
                    if (questionMList.size() != 0) {
                        questionActivity.position = questionMList.size() - 1;
                    }
                    questionMList.addAll(questionActivity.questionMList);
                    questionActivity.questionMList = questionMList;
                } else if (questionActivity.isPush) {
                    questionMList.remove(0);
                    if (questionMList.size() != 0) {
                        questionActivity.position = questionActivity.questionMList.size();
                    }
                    questionActivity.questionMList.addAll(questionMList);
                }
            } else {
                questionActivity.questionMList = questionMList;
            }

            questionActivity.adapter.setData(questionActivity.questionMList);
            questionActivity.dealQuestionPosition();
        } else {
            ToastManager.showToast(questionActivity, "数据加载失败");
        }
    }

    /**
     * 处理(存档日期)QuestionActivity获取到的DailyQuestion数据
     * @param response 网络层返回数据
     * @param questionActivity QuestionActivity
     */
    public static void dealQuestionResp(JSONObject response,
                                        QuestionActivity questionActivity) {

        // Reset first, so a failed load also leaves position at 0.
        questionActivity.position = 0;

        QuestionResp questionResp = GsonManager.getModel(
                NBSJSONObjectInstrumentation.toString(response), QuestionResp.class);

        if (questionResp != null && questionResp.getResponse_code() == 1) {
            questionActivity.questionMList = questionResp.getTopics();
            questionActivity.adapter.setData(questionResp.getTopics());
            questionActivity.dealQuestionPosition();
        } else {
            ToastManager.showToast(questionActivity, "数据加载失败");
        }
    }

    /**
     * (存档日期)获取问题本地position，用于从CalendarActivity返回时定位
     * @param questionActivity QuestionActivity
     * @param questionId 问题id
     * @return 问题在lv中的position
     */
    public static int getQuestionLocalPosition(QuestionActivity questionActivity,
                                               int questionId) {
        // Same lookup as the fragment overload, run on QuestionActivity's list: the first match
        // wins and -1 means not found.
        int localPosition = -1;
        if (questionActivity.questionMList != null && questionActivity.questionMList.size() != 0) {
            if (questionId != -1) {
                for (int i = 0; i < questionActivity.questionMList.size(); i++) {
                    if (questionActivity.questionMList.get(i).getId() == questionId) {
                        localPosition = i;
                        break;
                    }
                }
            }
        }
        return localPosition;
    }

    /**
     * 获取书签 id
     * @return 书签 id
     */
    public static int getMarkId() {
        // Reads the "markId" preference and returns -1 when none is stored, which
        // getQuestionLocalPosition treats as no question.
        return Globals.sharedPreferences.getInt("markId", -1);
    }
}

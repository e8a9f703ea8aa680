/*
 * Handles exam selection against the server in two modes chosen by the constructor. With a view,
 * it loads the exam list, shows sorted area names, highlights those matching the device's
 * province, then sets the exam the user picks. With a listener, it moves a user to the other exam
 * stage while keeping the same exam code. Both modes use one LoginRequest with this object as
 * callback, and requestCompleted routes replies by the shared ExamChangeConstants.from flag and
 * the url tag. mCurExamInfoModel holds the exam chosen before set_exam so it can be saved once the
 * server accepts it.
 */
package com.mitevan.lib_login.model.business;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.mitevan.lib_basic.LocationManager;
import com.mitevan.lib_basic.StatisticsManager;
import com.mitevan.lib_basic.UmengManager;
import com.mitevan.lib_basic.gson.GsonManager;
import com.mitevan.lib_basic.volley.RequestCallback;
import com.mitevan.lib_login.model.netdata.ExamListResp;
import com.mitevan.lib_login.model.netdata.ExamSetResp;
import com.mitevan.lib_login.model.netdata.UserExamInfoModel;
import com.mitevan.lib_login.view.IExamChangeView;
import com.mitevan.lib_login.volley.LoginRequest;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamChangeModel implements RequestCallback {

    /**
     * Display names after suffix stripping, sorted by collation; their order is unrelated to the
     * server list order.
     */
    public String[] mAreas;
    /**
     * Row the user tapped; its text is the key setExam looks up in mExamInfoMap.
     */
    public TextView mCurSelectedTv;
    private UserExamInfoModel mCurExamInfoModel;
    public String mFrom;
    public String mStage;
    /**
     * Maps each display name to its model; exams whose names become equal after stripping share
     * one key, and the later one wins.
     */
    private HashMap<String, UserExamInfoModel> mExamInfoMap;
    private IExamChangeView mExamChangeView;
    private LoginRequest mLoginRequest;
    private Context mContext;
    private ChangeExamStageListener mChangeExamStageListener;

    /**
     * ExamChangeModel 构造函数
     * @param examChangeView 数据返回调用接口
     */
    public ExamChangeModel(IExamChangeView examChangeView) {
        // The view is cast to Context, so it must also be one; mChangeExamStageListener stays null
        // in this mode.
        mLoginRequest = new LoginRequest((Context) examChangeView, this);
        mExamChangeView = examChangeView;
    }

    /**
     * ExamChangeModel 构造函数
     * @param context 上下文环境
     * @param listener 调用接口
     */
    public ExamChangeModel(Context context, ChangeExamStageListener listener) {
        // mExamChangeView stays null in this mode, which requestEndedWithError uses to choose the
        // listener path.
        mContext = context;
        mChangeExamStageListener = listener;
        mLoginRequest = new LoginRequest(context, this);
    }

    /**
     * 判断用户是否已选择考试地区
     * @return true 是
     */
    public boolean isExamItemSelected() {
        // True once selectExamItem has stored a view whose text is not null.
        return mCurSelectedTv != null && mCurSelectedTv.getText() != null;
    }

    /**
     * 判断是否可以跳过选择考试地区
     * @return true 是
     */
    public boolean isCanSkip() {
        return LoginModel.hasExamInfo();
    }

    /**
     * 被选择的考试地区
     * @param view 被选择的地区
     */
    public void selectExamItem(View view) {
        mCurSelectedTv = (TextView) view;
    }

    /**
     * 获取被选择的视图
     * @return 被选择的视图
     */
    public TextView getCurSelectedTv() {
        return mCurSelectedTv;
    }

    /**
     * 网络请求 - 设置考试信息
     */
    public void setExam() {

        // mCurSelectedTv is dereferenced directly, so selectExamItem must come first. If the name
        // is not in the map, nothing is sent and no loading is shown.
        String selectedExamName = mCurSelectedTv.getText().toString();
        if (mExamInfoMap != null && mExamInfoMap.containsKey(selectedExamName)) {
            mCurExamInfoModel = mExamInfoMap.get(selectedExamName);
            if (mCurExamInfoModel != null) {
                mExamChangeView.showLoading();
                mLoginRequest.setExam(String.valueOf(mCurExamInfoModel.getExam_id()));
            }
        }
    }

    /**
     * 网络请求 - 获取考试列表
     */
    public void getExamList() {
        mExamChangeView.showLoading();
        mLoginRequest.getExamList();
    }

    /**
     * 处理获取考试信息列表返回数据
     * @param examListResp 返回数据实体类
     */
    public void setContent(ExamListResp examListResp) {

        if (examListResp != null && examListResp.getResponse_code() == 1) {
            ArrayList<UserExamInfoModel> examInfoModels = new ArrayList<>();

            // The app type picks the list: the type with two stages takes the interview or written
            // list by ExamChangeConstants.stage, and the other two types take the single exams
            // list. Any other type keeps the empty list, giving zero areas.
            if ("dailylearn".equals(LoginModel.mAppType)) {
                // 按考试阶段选择列表
                if ("interview".equals(ExamChangeConstants.stage)) {
                    examInfoModels = examListResp.getInterview_exams();
                } else {
                    examInfoModels = examListResp.getWritten_exams();
                }
            } else if ("quizbank".equals(LoginModel.mAppType)) {
                examInfoModels = examListResp.getExams();
            } else if ("dailyplan".equals(LoginModel.mAppType)) {
                examInfoModels = examListResp.getExams();
            }

            areasSort(examInfoModels);

            mExamChangeView.showExamList();
            // The location lookup starts after the list is stored, so matches are made against the
            // fresh mAreas.
            showGPSArea((Context) mExamChangeView);
        }
    }

    /**
     * 对地区进行排序
     * @param examInfoModels 原始数据
     */
    private void areasSort(ArrayList<UserExamInfoModel> examInfoModels) {

        // A null list leaves mAreas and mExamInfoMap as set by any earlier call.
        if (examInfoModels != null) {
            int size = examInfoModels.size();
            mAreas = new String[size];
            mExamInfoMap = new HashMap<>();

            for (int i = 0; i < size; i++) {
                UserExamInfoModel model = examInfoModels.get(i);
                if (model != null) {
                    String name = formatExamName(model.getName());
                    mAreas[i] = name;
                    mExamInfoMap.put(name, model);
                }
            }

            // The China-locale collator orders names by Chinese collation rules rather than by raw
            // character codes.
            Collator instance = Collator.getInstance(Locale.CHINA);
            Arrays.sort(mAreas, instance);
        }
    }

    /**
     * 调整考试名称
     * @param name 考试名称
     * @return 调整后的考试名称
     */
    private String formatExamName(String name) {

        // Removes every occurrence of the city, province and district exam suffixes; e.g. a name
        // ending in 省考 loses those two characters. Null becomes empty.
        String result;

        if (name == null) {
            result = "";
        } else {
            try {
                if (name.contains("市考")) {
                    result = name.replace("市考", "");
                } else {
                    result = name;
                }

                if (result.contains("省考")) {
                    result = result.replace("省考", "");
                }

                if (result.contains("区考")) {
                    result = result.replace("区考", "");
                }

            } catch (Exception e) {
                result = "";
            }
        }

        return result;
    }

    /**
     * 展示当前位置
     * @param context 上下文环境
     */
    public void showGPSArea(Context context) {
        LocationManager.getLocation(context, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    String province = aMapLocation.getProvince();

                    if (mAreas != null) {
                        for (String item : mAreas) {
                            // Every area name contained in the province string is reported, so
                            // several matches produce several showGPSArea calls in sorted order.
                            if (item != null && province.contains(item)) {
                                mExamChangeView.showGPSArea(item);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 网络请求 - 换届
     */
    public void changeExamStage() {
        // Setting the shared flag routes the coming examList and set_exam replies to the
        // stage-change branch of requestCompleted; nothing in this class resets it.
        ExamChangeConstants.from = "change_exam_stage";
        mLoginRequest.getExamList();
    }

    /**
     * 数据处理 - 换届
     * @param examListResp 考试信息列表
     */
    private void dealChangeExamStageResp(ExamListResp examListResp) {
        // Only the type with two stages can change stage; any other type fails at once.
        if (examListResp == null || examListResp.getResponse_code() != 1 || LoginModel.mAppType == null) {
            mChangeExamStageListener.isSuccess(false);
            return;
        }

        if (LoginModel.mAppType.contains("dailylearn")) {
            ArrayList<UserExamInfoModel> examInfoModels;

            // 取另一考试阶段的列表
            if (LoginModel.isInterviewStage()) {
                examInfoModels = examListResp.getWritten_exams();
            } else {
                examInfoModels = examListResp.getInterview_exams();
            }

            if (examInfoModels == null) {
                mChangeExamStageListener.isSuccess(false);
            } else {
                // 保持地区相同
                String userExamCode = LoginModel.getUserExamCode();
                if (userExamCode == null) {
                    mChangeExamStageListener.isSuccess(false);
                } else {

                    // The chosen model is kept so a successful set_exam can save it. If no exam
                    // has the same code, no request is sent and failure is reported.
                    boolean found = false;
                    for (UserExamInfoModel model : examInfoModels) {
                        if (model != null && userExamCode.equals(model.getCode())) {
                            mCurExamInfoModel = model;
                            found = true;
                            mLoginRequest.setExam(String.valueOf(model.getExam_id()));
                            break;
                        }
                    }
                    if (!found) {
                        mChangeExamStageListener.isSuccess(false);
                    }
                }
            }
        } else {
            mChangeExamStageListener.isSuccess(false);
        }
    }

    /**
     * 网络请求返回
     * @param response 返回数据
     * @param url 请求标识
     */
    @Override
    public void requestCompleted(JSONObject response, String url) {

        // The shared flag, not the constructor mode, decides the branch. In the stage-change
        // branch, loading is never hidden here.
        if ("change_exam_stage".equals(ExamChangeConstants.from)) {

            if ("examList".equals(url)) {
                dealChangeExamStageResp(GsonManager.getModel(response, ExamListResp.class));
            } else if ("set_exam".equals(url)) {
                ExamSetResp resp = GsonManager.getModel(response, ExamSetResp.class);
                if (resp == null || resp.getResponse_code() != 1) {
                    mChangeExamStageListener.isSuccess(false);
                } else {
                    // 保存考试信息
                    LoginModel.updateExamInfo(GsonManager.modelToString(mCurExamInfoModel));
                    mChangeExamStageListener.isSuccess(true);
                }
            }

        } else {

            if ("examList".equals(url)) {

                ExamListResp resp = GsonManager.getModel(response, ExamListResp.class);
                setContent(resp);

            } else if ("set_exam".equals(url)) {

                ExamSetResp resp = GsonManager.getModel(response, ExamSetResp.class);
                if (resp == null || resp.getResponse_code() != 1) {
                    mExamChangeView.showSelectExamFailToast();
                } else {
                    // Read before updateExamInfo so the tracking below can tell a first choice
                    // from a change.
                    boolean hadExamInfo = LoginModel.hasExamInfo();
                    // 保存考试信息
                    LoginModel.updateExamInfo(GsonManager.modelToString(mCurExamInfoModel));
                    mExamChangeView.finishActivity();

                    if ("register".equals(mFrom)) {
                        HashMap<String, String> umeng_data = new HashMap<>();
                        umeng_data.put("Action", "1");
                        UmengManager.onEvent((Context) mExamChangeView, "SetExam", umeng_data);
                    }

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Tracked as coming from registration when mFrom says so or no exam info
                        // was stored before this selection.
                        if ("register".equals(mFrom) || !hadExamInfo) {
                            jsonObject.put("来源", "注册成功后");
                        } else {
                            jsonObject.put("来源", "设置页");
                        }

                        jsonObject.put("选择类型", LoginModel.getUserExamName());
                        StatisticsManager.track((Context) mExamChangeView, "2.5-选择考试页", jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Loading is hidden after every reply in this branch, including an unrecognized url.
            mExamChangeView.hideLoading();
        }

    }

    @Override
    public void requestCompleted(JSONArray response, String url) {
        mExamChangeView.hideLoading();
    }

    @Override
    public void requestEndedWithError(VolleyError error, String url) {
        // A null view means the listener mode, so any failed request is reported as a failed stage
        // change; otherwise only loading is cleared.
        if (mExamChangeView == null) {
            mChangeExamStageListener.isSuccess(false);
            return;
        }
        mExamChangeView.hideLoading();
    }

    /**
     * 切换考试阶段回调接口
     */
    public interface ChangeExamStageListener {
        /**
         * Called with false on any failed step and with true once set_exam succeeds and the exam
         * info is saved.
         */
        void isSuccess(boolean isSuccess);
    }
}

/*
 * Builds the request URLs, storage paths and form-parameter maps that the app's network calls send
 * to its server, each as a static method that keeps no state of its own. The URL helpers
 * concatenate caller values onto fixed endpoints, and the path helpers produce zip file locations.
 * The map builders return a fresh HashMap that the caller fills into a request, usually with an
 * "action" key that selects the server operation. Several builders share the "userExamData"
 * action-type, convert a millisecond duration to whole seconds, and carry a JSON payload
 * serialized as text under "data". Only the essay storage path and the feedback map read shared
 * state: stored preferences and the open UDID from AppInitializer.
 */
package com.mitevan.dailylearn.network;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.utils.AppInitializer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests implements ApiInterface{

    /**
     * Values are appended exactly as passed, with no URL encoding, so callers must supply text
     * that is already valid inside a query string.
     */
    public static String getTestApiUrl(String nid, String cat, String uid){
        return "http://service.example/api/" + "?union=true&type=test&" + "nid=" + nid + "&cat=" + cat + "&uid=" + uid;
    }

    // 获取指定日期历史练习
    public static String getTestApiUrlByDate(String nid, String uid, String date, String cat){
        // The date argument comes third but is appended last, and cat is placed before uid
        // regardless of argument order; nid "5", uid "9", date "d", cat "c" gives
        // "...nid=5&cat=c&uid=9&date=d".
        return "http://service.example/api/" + "?union=true&type=test&" + "nid=" + nid + "&cat=" + cat + "&uid=" + uid
                + "&date=" + date;
    }

    public static String getTopicFeedUrl(String param) {
        // The id is appended as given after a fixed topic feed type.
        return "http://service.example" + "/feed/json?type=topic2&id=" + param;
    }

    /**
     * Uses a different type value than the test URLs and omits the union flag.
     */
    public static String getShizhengUrl(String paperId) {
        return "http://service.example/api/" + "?type=shizheng&id=" + paperId;
    }

    // The first argument is not part of the path; the user id comes from the stored preferences
    public static String getShenlunPath(String uid, String name, String time, String fileName){
        String sPath = "/shenlun/";
        // Falls back to "0" when no user id has been stored, so every such user writes under the
        // same folder; with id "42", name "a", time "t" and fileName "f" the result is
        // "/shenlun/42/a_t/shenlun_f.zip".
        sPath += DailyLearnApp.storePrefs.getString("unique_user_id", "0");
        sPath += "/" + name + "_" + time + "/shenlun_" + fileName + ".zip";
        return sPath;
    }

    /**
     * SEARCH
     */

    public static String getSearchUrl(String url, String uid) {
        // Only the query text is encoded, using the single-argument URLEncoder overload and
        // therefore the platform default charset; uid is appended raw.
        return "http://service.example/api/" + "?union=true&type=test&" + "q=" + URLEncoder.encode(url) + "&uid="
                + uid;
    }

    public static String getUserAnswerPath(String uid, String fileName) {
        // fileName is used both as the folder and as the zip name, so uid "7" and fileName "rec"
        // give "/interview/user_answer/7/rec/rec.zip".
        return "/interview/user_answer/" + uid + "/" + fileName + "/" + fileName + ".zip";
    }

    public static Map<String, String> buildAnnouncementParams(String uid, String id, long duration) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("id", id);
        // An empty data string is sent rather than omitting the key.
        params.put("data", "");
        params.put("action-type", "userExamData");
        params.put("action", "公告");
        // Integer division truncates to whole seconds, so 2500 ms becomes "2" and anything under
        // 1000 ms becomes "0".
        params.put("duration", String.valueOf(duration / 1000));
        return params;
    }

    public static Map<String, String> buildFeedbackParams(String action, String content) {
        Map<String, String> params = new HashMap<>();
        // The UDID getter is called twice, and a null result is replaced by an empty string, as is
        // a null content below.
        params.put("userid", AppInitializer.getOpenUdid() == null ? "" : AppInitializer.getOpenUdid());
        params.put("type", "openudid");
        params.put("action", action);
        params.put("content", content == null ? "" : content);
        params.put("device", "android");
        return params;
    }

    public static Map<String, String> buildUploadParams(String action, String uid, String qid, String fileName, String duration) {
        Map<String, String> params = new HashMap<>();
        // Null arguments are stored as null values, since HashMap allows them; how they are sent
        // depends on the caller.
        params.put("action", action);
        params.put("uid", uid);
        params.put("qid", qid);
        params.put("filename", fileName);
        params.put("duration", duration);
        return params;
    }

    public static Map<String, String> buildPraiseParams(String action, String uid, String praisedUid, String qid) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("uid", uid);
        params.put("praised_uid", praisedUid);
        params.put("qid", qid);
        return params;
    }

    public static Map<String, String> buildDeleteWrongParams(String uid, String tid, String type) {
        Map<String, String> params = new HashMap<>();

        // The action is fixed here, while the sibling builder below leaves it to the caller with
        // the same uid, tid and type keys.
        params.put("action", "deleteStoreWrong");
        params.put("uid", uid);
        params.put("tid", tid);
        params.put("type", type);

        return params;
    }

    public static Map<String, String> buildWrongQuestionParams(String uid, String tid, String type, String action) {
        Map<String, String> params = new HashMap<>();

        params.put("uid", uid);
        params.put("tid", tid);
        params.put("type", type);
        params.put("action", action);

        return params;
    }

    public static Map<String, String> buildUserDataParams(String uid, String data, String action) {
        Map<String, String> params = new HashMap<>();

        params.put("uid", uid);
        params.put("data", data);
        params.put("action", action);

        return params;
    }

    public static Map<String, String> buildUserUpdateParams(String username, String password, String nickname,
                                                            String job, String birthday, String area, String avatar){
        Map<String, String> params = new HashMap<>();
        // Profile updates send app "exam", while login, register and exam requests send app
        // "daily".
        params.put("action", "update");
        params.put("app", "exam");

        params.put("username", username);
        params.put("password", password);
        params.put("nickname", nickname);
        params.put("area", area);
        // The birthday argument is sent under the key "birth".
        params.put("birth", birthday);
        params.put("job", job);
        params.put("avatar", avatar);

        return params;
    }

    public static Map<String, String> buildZhibokeQueryParams(String action, String type, String zhibokeId, String uid, String sid) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("type", type);
        params.put("zhiboke_id", zhibokeId);
        params.put("uid", uid);
        params.put("sid", sid);
        return params;
    }

    public static Map<String, String> buildZhibokeCourseParams(String action, String uid, String sid, String zhibokeId, String courseId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("uid", uid);
        params.put("sid", sid);
        params.put("zhiboke_id", zhibokeId);
        params.put("course_id", courseId);
        return params;
    }

    public static Map<String, String> buildLiveOrderParams(String uid, String product_id, String count, String client, String price,
                                                           String couponId, String couponCount){
        Map<String, String> params = new HashMap<>();
        // Both live-course order builders fix the action to "zhiboke"; the next one differs only
        // by adding a "data" entry.
        params.put("action", "zhiboke");
        params.put("uid", uid);
        params.put("product_id", product_id);
        params.put("price", price);
        params.put("client", client);
        params.put("count", count);
        params.put("coupon_id", couponId);
        params.put("coupon_count", couponCount);
        return params;
    }

    public static Map<String, String> buildLiveOrderDataParams(String uid, String product_id, String count, String client, String price,
                                                               String data, String couponId, String couponCount){
        Map<String, String> params = new HashMap<>();
        params.put("action", "zhiboke");
        params.put("uid", uid);
        params.put("product_id", product_id);
        params.put("price", price);
        params.put("client", client);
        params.put("count", count);
        params.put("data", data);
        params.put("coupon_id", couponId);
        params.put("coupon_count", couponCount);
        return params;
    }

    public static Map<String, String> buildCourseOrderParams(String uid, String courseId, String price, String client, String data){
        Map<String, String> params = new HashMap<>();
        // No "action" key is set, and the course id goes under "courseid" without an underscore.
        params.put("uid", uid);
        params.put("courseid", courseId);
        params.put("price", price);
        params.put("client", client);
        params.put("data", data);
        return params;
    }

    public static Map<String, String> buildStatisticParams(String uid, String type, String action, String launch){
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // The type argument is sent under "statistic_type", not "type".
        params.put("statistic_type", type);
        params.put("action", action);
        params.put("launch", launch);
        return params;
    }

    public static Map<String, String> buildPaperParams(String action, String type, String paperId, String uid, String sid) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("type", type);
        params.put("paperId", paperId);
        params.put("uid", uid);
        params.put("sid", sid);
        return params;
    }

    public static Map<String, String> buildUpdatePasswordParams(String username, String password, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("newPassword", newPassword);
        params.put("action", "update");
        params.put("app", "exam");
        return params;
    }

    public static Map<String, String> buildLoginParams(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("action", "login");
        params.put("app", "daily");
        return params;
    }

    public static Map<String, String> buildExamParams(String uid, int examId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // The numeric exam id is converted to its decimal string.
        params.put("exam_id", String.valueOf(examId));
        params.put("app", "daily");
        return params;
    }

    public static Map<String, String> buildRegisterParams(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("action", "register");
        params.put("app", "daily");
        return params;
    }

    public static Map<String, String> buildReportErrorParams(String errorId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "reportErrorQuestion");
        // The error id is sent as "qid".
        params.put("qid", errorId);
        params.put("app", "daily");

        return params;
    }

    // 购买
    public static Map<String, String> buildProductOrderParams(String action, String uid, String yearId, String count, String client,
                                                              String price){
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("uid", uid);
        // The yearId argument is sent as the product id; the companion builder below adds only
        // "data".
        params.put("product_id", yearId);
        params.put("price", price);
        params.put("client", client);
        params.put("count", count);
        return params;
    }

    public static Map<String, String> buildProductOrderDataParams(String action, String uid, String yearId, String count, String client,
                                                                  String price, String data){
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("uid", uid);
        params.put("product_id", yearId);
        params.put("price", price);
        params.put("client", client);
        params.put("count", count);
        params.put("data", data);
        return params;
    }

    // 第三方登录
    public static Map<String, String> buildThirdPartyLoginParams(String action, String loginType, String loginId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("loginType", loginType);
        params.put("loginId", loginId);
        return params;
    }

    public static Map<String, String> buildThirdPartyInfoParams(String action, String loginType, String loginId, String nickname,
                                                                String deviceType, String avatar) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("loginType", loginType);
        params.put("loginId", loginId);
        params.put("nickname", nickname);
        params.put("device_type", deviceType);
        params.put("avatar", avatar);
        return params;
    }

    public static Map<String, String> buildThirdPartyBindParams(String action, String loginType, String loginId, String nickname,
                                                                String deviceType, String avatar, String userId) {
        // Same keys as the info builder above plus "userId", so both stay in step when a field is
        // added.
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("loginType", loginType);
        params.put("loginId", loginId);
        params.put("nickname", nickname);
        params.put("device_type", deviceType);
        params.put("avatar", avatar);
        params.put("userId", userId);
        return params;
    }

    // 考情资讯
    public static Map<String, String> buildInfoParams(String uid, String id, long duration) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("id", id);
        params.put("data", "");
        params.put("action-type", "userExamData");
        params.put("action", "考情资讯");
        // Same shape as the announcement map; only the action value differs, and duration is again
        // truncated to seconds.
        params.put("duration", String.valueOf(duration / 1000));
        return params;
    }

    // 申论
    public static Map<String, String> buildEssayParams(String uid, String id, String qid, String repeat, String email) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("id", id);
        // If building the JSON throws, the exception is only printed and the map is returned with
        // no "data" entry at all.
        try {
            JSONObject json = new JSONObject();
            json.put("qid", qid);
            json.put("repeat", repeat);
            json.put("email", email);
            params.put("data", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action-type", "userExamData");
        params.put("action", "申论");
        // Duration is always sent as one second rather than a measured time.
        params.put("duration", String.valueOf(1));
        return params;
    }

    // 时政热点
    public static Map<String, String> buildHotspotParams(String uid, String id, long duration) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("id", id);
        params.put("data", "");
        params.put("action-type", "userExamData");
        params.put("action", "时政热点");
        params.put("duration", String.valueOf(duration / 1000));
        return params;
    }

    public static Map<String, String> buildPlanParams(String uid, int qz_id, int exam_type) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("exam_id", String.valueOf(qz_id));
        params.put("action", "getPlan");
        // Maps exam_type to a daily rate: 1 gives "0.5", 2 gives "1", 3 gives "2", 4 gives "10";
        // any other value leaves "timesperday" out of the map.
        switch (exam_type){
            case 1: params.put("timesperday", "0.5");
                break;
            case 2: params.put("timesperday", "1");
                break;
            case 3: params.put("timesperday", "2");
                break;
            case 4: params.put("timesperday", "10");
                break;
            default:break;
        }
        return params;
    }

    public static Map<String, String> buildAnswerParams(String uid, String id, String isWrong, long duration, String action) {
        Map<String, String> params = new HashMap<>();

        // The JSON object exists before the try block, so "data" is always present, even if the
        // put fails and the object stays empty.
        JSONObject json = new JSONObject();
        try {
            json.put("isWrong", isWrong);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("uid", uid);
        params.put("action", action);
        params.put("id", id);
        params.put("action-type", "userExamData");
        // Truncated to whole seconds like the other userExamData builders.
        params.put("duration", String.valueOf(duration / 1000));
        params.put("data", json.toString());

        return params;
    }

    // 知识点
    public static Map<String, String> buildExamSubmitParams(String uid, String id, HashMap<String, String[]> qListTmp, String infoType,
                                                            String duration) {
        // Each qListTmp entry must be keyed "0" up to size minus one and hold at least five
        // strings: index 0 the user's answer, 1 the correct answer, 2 the time in milliseconds, 3
        // the question id and 4 its categories. A missing key makes get return null and the loop
        // throw, and a non-numeric time throws NumberFormatException, which is not caught.
        Map<String, String> params = new HashMap<>();

        long timer = 0;
        // Sums the raw millisecond times before dividing, so 1500 ms and 2700 ms give 4200 ms and
        // a total of "4" seconds, while the per-item times below become "1" and "2".
        for (int i = 0; i < qListTmp.size(); i++) {
            timer += Long.parseLong(qListTmp.get(String.valueOf(i))[2]);
        }

        JSONObject json = new JSONObject();
        JSONArray jsonList = new JSONArray();
        try {
            // infoType must not be null, since equals is called on it. The two suffixed values are
            // rewritten to the shared action plus a "type" of "xq" or "xh"; an unmatched value
            // keeps its action and gets no "type" key.
            if (infoType.equals("知识点xq")) {
                infoType = "知识点";
                json.put("type", "xq");
            } else if (infoType.equals("知识点xh")) {
                infoType = "知识点";
                json.put("type", "xh");
            } else if (infoType.equals("学前测评")) {
                json.put("type", "");
            } else if (infoType.equals("小测验")) {
                json.put("type", "xcy");
            } else if (infoType.equals("点播课")) {
                // The duration argument is used only here, as "vduration" for this case; the
                // top-level duration always comes from the summed item times.
                json.put("vduration", duration);
                json.put("type", "dbk");
            }

            for (int i = 0; i < qListTmp.size(); i++) {
                JSONObject cur = new JSONObject();
                cur.put("id", qListTmp.get(String.valueOf(i))[3]);
                cur.put("time", String.valueOf(Long.parseLong(qListTmp.get(String.valueOf(i))[2]) / 1000));
                cur.put("answer", qListTmp.get(String.valueOf(i))[0]);
                // Answers are compared as exact strings, so "A" against "A" gives "0" and any
                // difference, including case or spacing, gives "1".
                cur.put("isWrong", qListTmp.get(String.valueOf(i))[0].equals(qListTmp.get(String.valueOf(i))[1]) ? "0" : "1");
                cur.put("cats", qListTmp.get(String.valueOf(i))[4]);
                jsonList.put(cur);
            }
            json.put("list", jsonList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("uid", uid);
        // Sent after the rewrite above, so suffixed knowledge-point types reach the server under
        // the plain action.
        params.put("action", infoType);
        params.put("id", id);
        params.put("action-type", "userExamData");
        params.put("duration", String.valueOf(timer / 1000));
        params.put("data", json.toString());

        return params;
    }

    // 错题本
    public static Map<String, String> buildSaveWrongParams(String uid, JSONArray wrongArr) {
        Map<String, String> params = new HashMap<>();

        params.put("action", "saveStoreWrong");
        params.put("uid", uid);
        // The whole array is serialized to text; a null array would throw here.
        params.put("data", wrongArr.toString());

        return params;
    }

    // 申论批改
    public static Map<String, String> buildEssayCorrectionParams(String uid, String pigaiId, String pigaiCount, String client,
                                                                 String price, String data){
        Map<String, String> params = new HashMap<>();
        // The action is fixed, and the count and id use the "pigai_" prefixed keys.
        params.put("action", "shenlun");
        params.put("uid", uid);
        params.put("pigai_id", pigaiId);
        params.put("price", price);
        params.put("client", client);
        params.put("pigai_count", pigaiCount);
        params.put("data", data);
        return params;
    }
}

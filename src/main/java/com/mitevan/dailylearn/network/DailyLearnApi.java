/*
 * Builds request URLs and form parameters for the app's feed, user, course, exam and payment
 * endpoints, and hands each one to the inherited request helpers. Each call passes a tag and the
 * expected JSON shape, "object" or "array". The void methods return nothing, and the listener
 * given to the two-argument constructor is passed to setListener. geocode, getUserInfo and
 * loadPlan instead return the parsed JSON from requestSync. The Volley queue is created only when
 * absent, and image display shares one ImageCacheManager singleton that is rebuilt when the
 * requested minimum width changes.
 */
package com.mitevan.dailylearn.network;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.model.images.ImageCacheManager;
import com.mitevan.lib_basic.volley.ServerSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLearnApi
    extends RequestBase
    implements ApiInterface {

	/**
	 * Shared by all instances: initCache sets it and both display methods read it, so the image
	 * cache is built once and rebuilt only when the minimum width changes.
	 */
	private static Boolean m_IsCacheInitialized = false;

	private Context mcontext;
	/**
	 * Creates the Volley queue with the ServerSetting stack only while the inherited requestQueue
	 * is null, so an existing queue is reused; this form sets no listener.
	 */
	public DailyLearnApi(Context context) {
		if(requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context, ServerSetting.stack());
		}

		mcontext = context;
	}

	/**
	 * Same lazy queue setup, then passes the listener to setListener before storing the context.
	 */
	public DailyLearnApi(Context context, ResponseListener listener) {
		if(requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context, ServerSetting.stack());
		}

		super.setListener( listener );
		mcontext = context;
	}

	/**
	 * Sets up the shared ImageCacheManager as a disk cache of 10 * 1024 * 1024 = 10,485,760 bytes
	 * in the inherited cacheDir, using the stored context, so a constructor must have run first.
	 * The flag is set only after init returns, so if init throws, the next display call tries
	 * again.
	 */
	private void initCache() {
		// 10 MB disk cache
		ImageCacheManager.getInstance().init(mcontext, this.mcontext.getPackageCodePath(),
				10 * 1024 * 1024,
				this.cacheDir, 100, ImageCacheManager.CacheType.DISK);

		DailyLearnApi.m_IsCacheInitialized = true;
	}
	/**
	 * Latitude goes before longitude in the query, although the parameters take them the other way
	 * round: geocode(116.4, 39.9) sends location=39.9,116.4. A result that is not a JSONObject
	 * throws ClassCastException.
	 */
	public JSONObject geocode(double lon, double lat) {
		String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location=" + lat + "," + lon + "&output=json&pois=0";
		return (JSONObject) this.requestSync(url, "object");
	}

	public void loadHomepage(int page) {
		// The page number and the app-wide area code are appended unencoded.
		String url = "http://daily.edu.studyapp.example/feed/json?type=topic2"
		        + "&device=android" + "&page=" + page + "&area=" + DailyLearnApp.areaCode;
		this.request(url, "homepage", "array");
	}

	public void loadUserInfo(String what) {
		String url = null;
		// An argument containing '@' is sent as udid, and anything else as uid with union=true:
		// "x@y" gives udid=x@y, "1024" gives uid=1024. A null argument throws
		// NullPointerException.
		boolean isEmail = what.toString().contains("@");
		if(isEmail) {

			url = "http://daily.edu.studyapp.example/api/?type=uinfo&udid=" + what;

		} else {

			url = "http://daily.edu.studyapp.example/api/?type=uinfo&uid=" + what + "&union=true";

		}
		this.request(url, "userInfo", "object");
	}

	public void loadConfig(String uid, int launch_count) {
        // Sends the app version and the caller's launch count along with the user id.
        String url = "http://daily.edu.studyapp.example/api/?type=conf&uid=" + uid + "&union=true&version="
                + DailyLearnApp.appVersionName + "&device=android&launch=" + launch_count;
		this.request(url, "config", "object");
	}

	public void loadCategoryQuestions(String cat, int page, String order) {
		String url = "http://daily.edu.studyapp.example/feed/json?type=topic2&cat=";
		try {
			// The category is UTF-8 encoded so non-ASCII names survive in the query; Java always
			// supports UTF-8, so the empty catch is not reached in practice.
			url += URLEncoder.encode(cat, "UTF-8");
		} catch(UnsupportedEncodingException e) {
		}
		url += "&page=" + page;
		// Sort order is optional, and null leaves the parameter out instead of sending order=null.
		if(order != null) {
			url += "&order=" + order;
		}
		this.request(url, "categoryQlist", "array");
	}



	/**
	 * Shows the image at url in iv through the shared ImageLoader with minimum width 0. If the
	 * cache was never built, or was last built for another width, this resets the width to 0 and
	 * rebuilds the cache first. Alternating with displayImageWithWidth(url, iv, 300) therefore
	 * rebuilds the cache on every switch.
	 */
	public void displayImage(String url, ImageView iv) {
		if(!DailyLearnApi.m_IsCacheInitialized || ImageCacheManager.getInstance().minWidth != 0) {
			ImageCacheManager.getInstance().minWidth =0;
			initCache();
		}
		ImageLoader imageLoader = ImageCacheManager.getInstance().getImageLoader();


		// Resource ids of 0 mean no placeholder or error drawable is set on the view.
		ImageLoader.ImageListener imageContainer = ImageLoader.getImageListener(iv, 0, 0);
		imageLoader.get(url, imageContainer);
		// Retry on memory cache failure, or load from the fallback host on disk cache failure
		if(ImageCacheManager.getInstance().mBitmapCache == null
		        || ImageCacheManager.getInstance().mBitmapCache.success) {

			// Reached when the memory cache is absent or reports success. A disk cache that exists
			// and reports failure triggers one retry with the primary image host swapped for the
			// fallback host; an absent or successful one needs nothing more.
			if(ImageCacheManager.getInstance().mDistCache == null
			        || ImageCacheManager.getInstance().mDistCache.success) {

			} else {

				// Only URLs that start with the primary host change, so any other URL is requested
				// again unchanged.
				url = url.replace("http://dl.cdn.studyapp.example/", "http://img.edu.studyapp.example/");
				imageLoader.get(url, imageContainer);
			}
		} else {
			// The memory cache exists and reports failure, so the same URL is requested once more.
			imageLoader.get(url, imageContainer);
		}
	}



	/**
	 * Same flow as displayImage but with a caller-chosen minimum width. A width that differs from
	 * the last build resets the singleton's minWidth and rebuilds the cache: a call with 200 then
	 * one with 400 rebuilds twice, while repeated calls with 400 reuse it.
	 */
	public void displayImageWithWidth(String url, ImageView iv, int minWidth) {
		if(!DailyLearnApi.m_IsCacheInitialized || ImageCacheManager.getInstance().minWidth != minWidth) {
			ImageCacheManager.getInstance().minWidth = minWidth;
			initCache();
		}
		ImageLoader imageLoader = ImageCacheManager.getInstance().getImageLoader();


		ImageLoader.ImageListener imageContainer = ImageLoader.getImageListener(iv, 0, 0);
		imageLoader.get(url, imageContainer);
		// Retry on memory cache failure, or load from the fallback host on disk cache failure
		if(ImageCacheManager.getInstance().mBitmapCache == null
		        || ImageCacheManager.getInstance().mBitmapCache.success) {

			// Same fallback-host retry as in displayImage when the disk cache reports failure.
			if(ImageCacheManager.getInstance().mDistCache == null
			        || ImageCacheManager.getInstance().mDistCache.success) {

			} else {

				url = url.replace("http://dl.cdn.studyapp.example/", "http://img.edu.studyapp.example/");
				imageLoader.get(url, imageContainer);
			}
		} else {

			// Memory cache failure: the unchanged URL is requested again.
			imageLoader.get(url, imageContainer);
		}
	}

	/**
	 * Finished sets use the finishedReshen tag and unfinished ones use questionsByNote, and both
	 * expect an object. The boxed flag must not be null, since unboxing null throws
	 * NullPointerException.
	 */
	public void loadQuestionSet(String url, Boolean alreadyFinished) {
		if(alreadyFinished) {

			this.request(url, "finishedReshen", "object");
		} else {

			this.request(url, "questionsByNote", "object");
		}
	}

	/**
	 * Only courseCategory is encoded, and the one-argument URLEncoder.encode uses the platform
	 * default charset. uid, courseType and purchased go in raw, so callers must pass values that
	 * are safe in a query.
	 */
	public void loadCourseList(String uid, String courseType, String courseCategory, String purchased, int launch) {
		String url = "http://daily.edu.studyapp.example/api/?type=courseList&uid=" + uid + "&union=true&courseType=" + courseType
		        + "&courseCategory=" + URLEncoder.encode(courseCategory) + "&purchased=" + purchased
		        + "&version=" + DailyLearnApp.appVersionName + "&device=android&launch="+launch;
		this.request(url, "courseList", "array");
	}

	/**
	 * Posts to the same user endpoint as login and loginBySocial; the three calls differ only in
	 * params and in the tag passed to request.
	 */
	public void signUp(Map<String, String> params) {
		String url = "http://edu.studyapp.example/api/user.php?union=true";
		this.request(url, params, "signup", "object");
	}

	/**
	 * The caller supplies the full URL, so nothing here is encoded or checked.
	 */
	public void loadQrInfo(Map<String, String> params, String url) {
		this.request(url, params, "qrInfo", "object");
	}



	/**
	 * Requests the same URL as loadExam; only the tag differs, examList against exam.
	 */
	public void loadExamList() {
		String url = "http://daily.edu.studyapp.example/api/index.php?type=exam";
		this.request(url, "examList", "object");
	}

	public void loadNewsList(int page) {
        String url = "http://daily.edu.studyapp.example/feed/json?type=new&page=" + page
                + "&area=" + DailyLearnApp.examCode;
		this.request(url, "newsList", "array");
	}

	public void loadShenlunInfo(String slid) {
		String url = "http://daily.edu.studyapp.example/api/?type=shenlunMaterial&slid=" + slid;
		this.request(url, "shenlunInfo", "object");
	}



	public void loadShenlunList(String uid, int page) {
		String url = "http://daily.edu.studyapp.example/api/?type=shenlunList&uid=" + uid + "&page=" + page;
		this.request(url, "shenlunList", "object");
	}


	public void loadShenlunSample(String slid, String sid) {
		String url = "http://daily.edu.studyapp.example/api/?type=shenlunSample&slid=" + slid + "&qid=" + sid;
		this.request(url, "shenlunSample", "array");
	}

	public void loadZhibokeReplayUrl(String uid, String zhibokeId, String courseId) {
        String url = "http://daily.edu.studyapp.example/api/?type=getZhibokeUrl&uid=" + uid
                + "&union=true&zhiboke_id=" + zhibokeId + "&course_id=" + courseId;
		this.request(url, "zhibokeReplayURL", "object");
	}

	public void login(Map<String, String> params) {
		this.request("http://edu.studyapp.example/api/user.php?union=true", params, "login",
		        "object");
	}

	public void loadProducts() {
		String url = "http://daily.edu.studyapp.example/api/?type=products";
		this.request(url, "products", "array");
	}

	public void loadShizhengList(int page) {
		String url = "http://daily.edu.studyapp.example/feed/json?type=politic2&page=" + page;
		this.request(url, "shizhengList", "array");
	}

	public void loadZhibokeStatus(String uid) {
		String url = "http://daily.edu.studyapp.example/api/?type=getZhibokeStatus&uid=" + uid + "";
		this.request(url, "ScanCodeEntry", "array");
	}

	public void loadPlanList(String uid, int page) {
        String url = "http://daily.edu.studyapp.example/api/?type=plan&union=true&uid=" + uid
                + "&page=" + page + "&version=" + DailyLearnApp.appVersionName;
		this.request(url, "planList", "array");
	}

	public void loadVideoList(String cid, String uid) {
		String url = "http://daily.edu.studyapp.example/api/courses.php?courseid=" + cid + "&uid=" + uid;
		this.request(url, "videoList", "object");
	}

	/**
	 * Exchanges an OAuth authorization code for an access token; appID, secret and code are
	 * appended unencoded.
	 */
	public void loadWeixinAccessToken(String appID, String secret, String code) {
	    String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appID + "&secret="
                + secret + "&code=" + code + "&grant_type=authorization_code";
		this.request(url, "access_token", "object");
	}
	public void loginBySocial(Map<String, String> params) {
		this.request("http://edu.studyapp.example/api/user.php?union=true", params, "loginBySocial",
		        "object");
	}

	public void loadCategoryList() {
		String url = "http://daily.edu.studyapp.example/feed/json?type=cat";
		this.request(url, "categoryList", "array");
	}

	public void loadDailyTopic(String date) {
	    String url = "http://daily.edu.studyapp.example/feed/json?type=topic2&id=" + date;
		this.request(url, "dailyTopic", "array");
	}

	public void loadInterview(String uid, int page) {
	    String url = "http://daily.edu.studyapp.example/api/?type=interview&uid=" + uid + "&page=" + page;
		this.request(url, "interview", "array");
	}

	public void loadNotesById(String id, String nid) {
	    String url = "http://daily.edu.studyapp.example/api/?type=topic&by=guilei&id=" + id + "&nid=" + nid;
		this.request(url, "notesById", "array");
	}

	public void changePassword(Map<String, String> params) {
		// Unlike signUp and login, this calls the user endpoint without union=true, as
		// updateUserInfo does.
		String url = "http://edu.studyapp.example/api/user.php";
		this.request(url, params, "changePwd", "object");
	}

	public void loadZhibokeCategory() {
        String url = "http://daily.edu.studyapp.example/feed/json?type=cat&courseType=zhiboke";
		this.request(url, "category", "array");
	}

	/**
	 * Takes a ready URL from the caller, as loadQuestions and loadShizhengDetail also do.
	 */
	public void loadNoteDetail(String url) {
		this.request(url, "noteDetail", "array");
	}
	
	public void loadZhiboke(String uid, String zhibokeId) {
		String url = "http://daily.edu.studyapp.example/api/index.php?type=zhibokeList&uid=" + uid + "&zhiboke_id="
		        + zhibokeId;
		this.request(url, "zhiboke", "object");
	}

	public void updateUserInfo(Map<String, String> params) {
		String url = "http://edu.studyapp.example/api/user.php";
		this.request(url, params, "updateUserinfo", "object");
	}

	public void loadAnnouncements() {
		String url = "http://daily.edu.studyapp.example/cats/announce.json";
		this.request(url, "gonggao", "array");
	}

	public void resetPassword(String email) {
		String url = "http://edu.studyapp.example/api/sendmail/mail.php?app=daily&username=" + URLEncoder.encode(email);
		this.request(url, "resetPassword", "object");
	}
	public void loadWeixinUserInfo(String accessToken, String openID) {
	    String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
                + "&openid=" + openID;
		// Sets the inherited encoding field before sending; nothing here resets it, so later
		// requests through this same instance keep UTF-8.
		this.encoding = "UTF-8";
		this.request(url, "weixinUserInfo", "object");
	}
	public void uploadShareOrWrong(Map<String, String> params) {
		// Several post methods share this endpoint, including the delete, plan, launch, purchase
		// and store calls, and they differ only in params and tag.
		String url = "http://daily.edu.studyapp.example/api/post.php?union=true";
		this.request(url, params, "uploadShareOrWrong", "object");
	}
	public void loadFreqQuestions() {
		String url = "http://daily.edu.studyapp.example/cats/qa.json";
		this.request(url, "freqQuestion", "array");
	}

	public void loadQuestions(String url) {
		this.request(url, "questions", "object");
	}
	public void loadWrongByDate(String uid, String date) {
	    String url = "http://daily.edu.studyapp.example/api/?type=getQuestionsByDate&uid=" + uid
                + "&date=" + date;
		this.request(url, "zhentiWrongByDate", "object");
	}
	public void deleteShareOrWrong(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/api/post.php?union=true";
		this.request(url, params, "delShareOrWrong", "object");
	}
	public void loadExam() {
		String url = "http://daily.edu.studyapp.example/api/index.php?type=exam";
		this.request(url, "exam", "object");
	}

	public void reportErrorQuestion(Map<String, String> params) {
		String url = "http://edu.studyapp.example/api/post.php";
		this.request(url, params, "errorQuestionReport", "object");
	}

	public void loadShizhengDetail(String url) {
		this.request(url, "shizhengDetail", "array");
	}

	public void loadCoupons(String uid, String zhibokeId) {
        String url = "http://daily.edu.studyapp.example/api/?type=coupon&uid=" + uid
                + "&cType=zhiboke&zid=" + zhibokeId;
		this.request(url, "coupons", "array");
	}
	
	/**
	 * Posts to get a plan and reports through request, while loadPlan returns the plan list
	 * directly as an array.
	 */
	public void getPlan(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/api/post.php?union=true";
		this.request(url, params, "getPlan", "object");
	}

	public void loadGuilei(String subject) {
		String url = "http://daily.edu.studyapp.example/api/?note=" + URLEncoder.encode(subject);
		this.request(url, "guilei", "object");
	}

	public void submitDaily(Map<String, String> params) {
		// Daily submissions go to a different host from the other post methods.
		String url = "http://stat.edu.studyapp.example/api/post.php?union=true";
		this.request(url, params, "submitDaily", "object");
	}

	public void loadDianboke(String nid) {
		String url = "http://daily.edu.studyapp.example/api/?type=dbk&nid=" + nid;
		this.request(url, "dianboke", "object");
	}

	public void changeExam(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/users?union=true";
		this.request(url, params, "changeExam", "object");
	}
	public void loadXiaoceyan(String cId) {
		String url = "http://daily.edu.studyapp.example/api/?type=test&q=" + cId;
		this.request(url, "xiaoceyan", "object");
	}

	/**
	 * Returns the user record directly by uid only, unlike loadUserInfo, which returns nothing and
	 * also accepts an email-style identifier.
	 */
	public JSONObject getUserInfo(String uid) {
		return (JSONObject) this.requestSync(
		        "http://daily.edu.studyapp.example/api/?type=uinfo&union=true&uid=" + uid,
		        "object");

	}
	public void sendFeedback(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/feedback";
		this.request(url, params, "feedback", "object");
	}
	/**
	 * A result that is not a JSONArray throws ClassCastException at this cast.
	 */
	public JSONArray loadPlan(String uid) {
        String url = "http://daily.edu.studyapp.example/api/?type=plan&uid=" + uid
                + "&version=" + DailyLearnApp.appVersionName + "&union=true&device=android";
		return (JSONArray) this.requestSync(url, "array");
	}

	public void payWithAlipay(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/buy/index.php?sign=android";
		this.request(url, params, "alipaySign", "object");
	}

	public void loadZhibokeAlert(String uid) {
        String url = "http://daily.edu.studyapp.example/api/?type=alert&uid=" + uid
                + "&union=true&version=" + DailyLearnApp.appVersionName + "&device=android";
		this.request(url, "zhibokeAlert", "object");
	}

	public void payWithMi(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/buy/index.php?sign=android&pay=xiaomi";
		this.request(url, params, "miPay", "object");
	}

	public void reportZhibokePurchase(String uid, String zhibokeId) {
		String url = "http://daily.edu.studyapp.example/api/post.php?union=true";
		// Unlike the other post methods, this builds its own params: action zhibokePurchase plus
		// the user id and the zhiboke id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "zhibokePurchase");
		params.put("uid", uid);
		params.put("zhiboke_id", zhibokeId);
		this.request(url, params, "zhibokePurchase", "object");
	}

	public void loadZhentiWrong(String uid) {
		String url = "http://daily.edu.studyapp.example/api/?type=questionList&uid=" + uid + "&qtype=question_wrong";
		this.request(url, "zhenti_wrong", "array");
	}

	public void postInterviewVideo(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/api/post.php?union=true";
		this.request(url, params, "postInterviewVideo", "object");
	}

	public void postLaunch(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/api/post.php?union=true";
		// Posts but expects an array response, unlike the other post.php calls, which expect an
		// object.
		this.request(url, params, "postLaunch", "array");
	}

	public void loadDailyWrong(String uid) {
		String url = "http://daily.edu.studyapp.example/api/?type=questionList&uid=" + uid + "&qtype=daily_wrong";
		this.request(url, "daily_wrong", "array");
	}

	public void postStoreAndWrong(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/api/post.php?union=true";
		this.request(url, params, "postStoreAndWrong", "object");
	}

	public void loadStore(String uid) {
		String url = "http://daily.edu.studyapp.example/api/?type=questionList&uid=" + uid + "&qtype=store";
		this.request(url, "store", "array");
	}

	public void deleteStoreAndWrong(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/api/post.php?union=true";
		this.request(url, params, "deleteStoreAndWrong", "object");
	}

	public void loadMokao(String id) {
		String url = "http://daily.edu.studyapp.example/api/?type=exampaper&paper_id=" + id;
		this.request(url, "mokao", "object");
	}

	public void postInterviewPraise(Map<String, String> params) {
		String url = "http://daily.edu.studyapp.example/api/post.php?union=true";
		this.request(url, params, "postInterviewPraise", "object");
	}

    /**
     * Shares the coupons tag with loadCoupons but sends no cType or zid, so the query carries only
     * the user id.
     */
    public void loadCouponsByUser(String uid) {
        String url = "http://daily.edu.studyapp.example/api/?type=coupon&uid=" + uid;
		this.request(url, "coupons", "array");
	}
}

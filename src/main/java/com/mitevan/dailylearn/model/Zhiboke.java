/*
 * Runs the purchase of one live course through two payment paths and handles what follows a
 * successful purchase. For the Mi path, miLogin starts the SDK login, finishLoginProcess places an
 * order with the server, and requestCompleted turns a "miPay" reply into a MiBuyInfo that mHandler
 * hands to miUniPay. For the Alipay path, alipay places an order, and requestCompleted signs the
 * "alipaySign" reply before passing it to AlipayManager.pay. SDK results become mHandler messages
 * that show toasts and clear isBuy. RQF_PAY subscribes the push installation to the course
 * channel, offers the QQ group and reports the purchase. setJsonObject, setZhibokeId and
 * finalPrice must be set before any order is placed.
 */
package com.mitevan.dailylearn.model;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.activity.ZhibokeActivity;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.parse.ParseInstallation;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state of a single course purchase: the course JSON, its id, prices,
 * coupon and QQ group data. Both SDK listeners and the handler read and write that state.
 */
@SuppressLint("HandlerLeak")
public class Zhiboke implements OnLoginProcessListener, OnPayProcessListener {

	private PopupWindow popView;
	private final ZhibokeActivity activity;
	private JSONObject jsonObject;
	private String zid;
	/**
	 * Used as display text in the Alipay description and parsed with Integer.parseInt as the Mi
	 * amount, so the Mi path needs a whole-number string.
	 */
	public String finalPrice;
	public String price;
	/**
	 * Every handler case except RQF_PAY sets this to false; nothing in this class sets it to true.
	 */
	public boolean isBuy = false;
	public String group="";
	public String groupKey="";
	/**
	 * Both default to empty strings and are passed unchanged into each order request.
	 */
	public String coupon_id = "";
	public String coupon_count = "";

	/**
	 * These are handler message codes, not SDK result codes; finishLoginProcess and
	 * finishPayProcess map SDK codes onto them.
	 */
	private static final int MI_LOGIN_SUCCESS = 30000; // 登录成功
	private static final int MI_LOGIN_FAILED = 40000; // 登录失败
	private static final int MI_LOGIN_PROGRESS = 70000; // 登陆过程中

	private static final int RQF_PAY = 1; // 计费支付回调
	private static final int MI_PAY_SUCCESS = 10100; // 购买成功
	private static final int MI_PAY_CANCEL = 10200; // 取消购买
	private static final int MI_PAY_FAILED = 10300; // 购买失败
	private static final int RQF_PAY_INTERRUPT = 3;
	private static final int MI_PAY_PROGRESS = 10400; //操作进行中
	private static final int MI_PAY_LOGIN = 10500; //没有登录

	private static final int RQF_SIGN_FAILED = 4;
	private static final int MI_PAY = 60000;

	public Zhiboke(ZhibokeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		// An SDK code of 0 means the login succeeded, and -18006 means a login is already in
		// progress.
		if (code == 0) {
			String version = "";
			try {
				// If the lookup fails, version stays empty and the client field is sent as just
				// "android".
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			try {
				Map<String, String> params = ApiRequests.buildLiveOrderParams(
						DailyLearnApp.storePrefs.getString("unique_user_id", ""),
						jsonObject.getString("id"), "1", "android" + version, jsonObject.getString("price"), coupon_id, coupon_count);
				DailyLearnApi dailyLearnApi = new DailyLearnApi(activity, activity);
				dailyLearnApi.payWithMi(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sent whether or not the order request above was built, because a JSONException is
			// only printed.
			mHandler.sendEmptyMessage(MI_LOGIN_SUCCESS);

		} else if (-18006 == code) {
			mHandler.sendEmptyMessage(MI_LOGIN_PROGRESS);
		} else {
			mHandler.sendEmptyMessage(MI_LOGIN_FAILED);
		}
	}

	@Override
	public void finishPayProcess(int code) {
		if (code == 0) {
			mHandler.sendEmptyMessage(RQF_PAY);
		} else if (code == -12 || code == -18004) {
			mHandler.sendEmptyMessage(MI_PAY_CANCEL);
		} else if (code == -18003) {
			mHandler.sendEmptyMessage(MI_PAY_FAILED);
		} else if (code == -18006) {
			mHandler.sendEmptyMessage(MI_PAY_PROGRESS);
		} else if (code == -102) {
			mHandler.sendEmptyMessage(MI_PAY_LOGIN);
		}
	}

	/**
	 * Bound to the looper of the thread that builds this object, so SDK callbacks from other
	 * threads show their UI on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case RQF_SIGN_FAILED:
					Toast.makeText(activity, "签名出错", Toast.LENGTH_SHORT).show();
					isBuy = false;
					break;

				case RQF_PAY:
					if (null != popView) {
						popView.dismiss();
						popView = null;
					}
					try {
						// Replaces the installation's channels with a one-element array, for
						// example ["ZBK_42"] when zid is "42". The save runs in the background.
						ParseInstallation installation = ParseInstallation.getCurrentInstallation();
						installation.getJSONArray("channels");
						JSONArray channels = new JSONArray();
						channels.put(0, "ZBK_" +zid);
						installation.put("channels", channels);
						installation.saveInBackground();
						} catch (JSONException e) {
						e.printStackTrace();
					}


					new AlertDialog.Builder(activity)
							.setTitle("报名成功")
							.setMessage("直播课程的信息将通过QQ群实时发布，请加入Q群（" + group+"）参加讨论")
							.setNegativeButton(
									"稍后再加",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(
							"马上加群",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
									int which) {
									// The join is offered only when a group key exists; otherwise
									// the button just closes the dialog.
									if (groupKey!=null && !groupKey.equals("")){
										joinQQGroup(groupKey);
									}
									dialog.dismiss();
								}
							}).create()
							.show();

					// The activity is updated first, and then the purchase is reported with the
					// stored user id and zid.
					activity.onPurchaseSucceeded();

					DailyLearnApi dailyLearnApi = new DailyLearnApi(activity, activity);
					dailyLearnApi.reportZhibokePurchase(DailyLearnApp.storePrefs.getString("unique_user_id", ""), zid);

					break;
				case MI_PAY_SUCCESS:
					Toast.makeText(activity, "购买成功", Toast.LENGTH_SHORT).show();
					isBuy = false;
					break;
				case MI_PAY_CANCEL:
					Toast.makeText(activity, "取消购买", Toast.LENGTH_SHORT).show();
					DailyLearnApp.logFlurryEvent("LivePurchase", "Payby", "Cancel");
					isBuy = false;
					break;
				case MI_PAY_FAILED:
					Toast.makeText(activity, "购买失败", Toast.LENGTH_SHORT).show();
					isBuy = false;
					break;
				case MI_PAY_LOGIN:
					Toast.makeText(activity, "您还没有登陆，请先登陆", Toast.LENGTH_SHORT).show();
					isBuy = false;
					break;
				case MI_PAY_PROGRESS:
					Toast.makeText(activity, "正在执行，不要重复操作", Toast.LENGTH_SHORT).show();
					isBuy = false;
					break;

				case MI_LOGIN_SUCCESS:
					Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
					isBuy = false;
					break;
				case MI_LOGIN_FAILED:
					Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
					isBuy = false;
					break;
				case MI_LOGIN_PROGRESS:
					Toast.makeText(activity, "正在执行，不要重复操作", Toast.LENGTH_SHORT).show();
					isBuy = false;
					break;


				case 0:
					isBuy = false;
					break;

				// The value 3 is the same as RQF_PAY_INTERRUPT.
				case 3:
					Toast.makeText(activity, "付款出现问题，请重试", Toast.LENGTH_SHORT).show();
					DailyLearnApp.logFlurryEvent("LivePurchase", "Payby", "Cancel");
					isBuy = false;
					break;
				// Starts the Mi payment with the order built in requestCompleted. The case then
				// falls through, so isBuy is cleared while the payment screen is still open.
				case MI_PAY:
					MiBuyInfo miBuyInfo = (MiBuyInfo) msg.obj;
					MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, Zhiboke.this);
					// falls through to reset isBuy
				default:
					isBuy = false;
					break;
			}
		}
	};

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public void setZhibokeId(String zhibokeId) {
		this.zid = zhibokeId;
	}


	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		// The key is appended raw after the already-encoded "k=" query parameter.
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			// startActivity throws when no installed app handles this scheme, which leads to the
			// toast and a false return.
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			Toast.makeText(activity, "未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	public void requestCompleted(String command,
								 JSONObject response) {

		try {
			// A reply with result "free" skips payment and goes straight to RQF_PAY. A reply with
			// some other result does nothing.
			if (command.equals("alipaySign")) {
				if (response.has("result")) {
					if (response.getString("result").equals("free")) {
						mHandler.sendEmptyMessage(RQF_PAY);
					}
				} else if (!(response.getString("out_trade_no").equals("") || response
						.getString("sign").equals(""))) {
					String payInfo = AlipayManager.getZhibokeInfo(jsonObject.getString("title"),
							finalPrice, "直播课_安卓");
					// Uses the one-argument encode, which relies on the platform default charset.
					// The result is payInfo&sign="..."&sign_type="RSA"&out_trade_no="...".
					String sign = URLEncoder.encode(response.getString("sign"));
					payInfo += "&sign=\"" + sign + "\"&sign_type=\"RSA\"&"
							+ "out_trade_no=\"" + response.getString("out_trade_no")
							+ "\"";

					AlipayManager.pay(activity, mHandler, payInfo, "zhiboke");

				} else {
					mHandler.sendEmptyMessage(RQF_SIGN_FAILED);
				}
			} else if (command.equals("miPay")) {
				if (response.has("result")) {
					if (response.getString("result").equals("free")) {
						mHandler.sendEmptyMessage(RQF_PAY);
					}
				} else if (!(response.getString("out_trade_no").equals(""))) {

					// A finalPrice of "30" gives 30. A value such as "29.9" throws
					// NumberFormatException, and the catch below stops the payment silently.
					int amount = Integer.parseInt(finalPrice);

					MiBuyInfo miBuyInfo = new MiBuyInfo();
					miBuyInfo.setCpOrderId(response.getString("out_trade_no")); //订单号
					miBuyInfo.setCpUserInfo("直播课_安卓");
					miBuyInfo.setAmount(amount);
					// The order is posted to the handler rather than paid here, so miUniPay runs
					// on the handler's thread.
					mHandler.sendMessage(mHandler.obtainMessage(MI_PAY, miBuyInfo));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void alipay() {
		String version = "";
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// The server amount comes from the course JSON's price, while the description uses
			// finalPrice.
			Map<String, String> params = ApiRequests.buildLiveOrderDataParams(
					DailyLearnApp.storePrefs.getString("unique_user_id", ""),
					jsonObject.getString("id"), "1", "android" + version, jsonObject.getString("price"),
					AlipayManager.getZhibokeInfo(jsonObject.getString("title"), finalPrice, "直播课_安卓"), coupon_id, coupon_count);
			DailyLearnApi dailyLearnApi = new DailyLearnApi(activity, activity);
			dailyLearnApi.payWithAlipay(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DailyLearnApp.logFlurryEvent("LivePurchase", "Payby", "AliPay");
	}

	public void freeCourse() {
		String version = "";
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// Places an order with amount "0" through the Alipay endpoint. Here the description
			// uses the JSON's price and intro.
			Map<String, String> params = ApiRequests.buildLiveOrderDataParams(
					DailyLearnApp.storePrefs.getString("unique_user_id", ""),
					jsonObject.getString("id"), "1", "android" + version, "0",
					AlipayManager.getZhibokeInfo(jsonObject.getString("title"), jsonObject.getString("price"), jsonObject.getString("intro")), coupon_id, coupon_count);
			DailyLearnApi dailyLearnApi = new DailyLearnApi(activity, activity);
			dailyLearnApi.payWithAlipay(params);
			} catch (JSONException e) {
			e.printStackTrace();
		}

		DailyLearnApp.logFlurryEvent("LivePurchase", "Payby", "Free");
	}

	public void miLogin() {
		// The SDK reports the outcome to finishLoginProcess on this object.
		MiCommplatform.getInstance().miLogin(activity, this);
	}

}

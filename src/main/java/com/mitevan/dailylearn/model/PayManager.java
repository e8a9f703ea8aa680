/*
 * Runs one product purchase for an Activity and reports the outcome to a PayCallback. The
 * constructor checks the product map and decides whether Xiaomi payment is offered. pay() then
 * either passes a free product straight through, shows a chooser between Alipay and Xiaomi, or
 * goes straight to Alipay. The Alipay route asks the server for a signature through DailyLearnApi,
 * builds the order string in requestCompleted and runs AliPay on a worker thread. The Xiaomi route
 * logs in, requests an order in finishLoginProcess, pays through miUniPay and ends in
 * finishPayProcess; every outcome is posted to mHandler, which shows a toast and, for payment
 * results, calls afterPay.
 */
package com.mitevan.dailylearn.model;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager implements ResponseListener, OnLoginProcessListener, OnPayProcessListener {
	/**
	 * Message codes handled by mHandler; pay() and requestCompleted also send the literals 10000
	 * and 20000, so those must keep matching PAY_SUCCESS and PAY_FAILED.
	 */
	private static final int PAY_SUCCESS = 10000;
	private static final int PAY_FAILED = 20000;
	private static final int MI_LOGIN_SUCCESS = 30000;
	private static final int MI_LOGIN_FAILED = 40000;
	private static final int MI_LOGIN_PROGRESS = 70000;
	
	/**
	 * Copied from the constructor's map and all non-null once construction succeeds; productPrice
	 * stays a string that is compared with "0" and later parsed as a decimal.
	 */
	private String productType;
	private String productName;
	private String productPrice;
	private String productDesc;
	private String productId;
	/**
	 * Client tag sent with order requests: "android" followed by the app's versionName, or just
	 * "android" when the package lookup fails.
	 */
	private String versionInfo;
	
	/**
	 * True only when the manufacturer string is exactly "Xiaomi" and the cached enableXiaomi value
	 * is the string "true"; it decides whether pay() shows the chooser.
	 */
	private boolean enableXiaomiPay;
	private Activity container;
	private PayCallback mPayCallback;
	
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that creates the
	 * PayManager, so results posted from the Alipay worker thread are handled there. Only the two
	 * payment codes reach mPayCallback; login codes only toast, and other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("handle message", "true");
			switch (msg.what) {
			case PAY_SUCCESS:
				Toast.makeText(container, "支付成功", Toast.LENGTH_SHORT).show();
				mPayCallback.afterPay("SUCCESS");
				break;
			case PAY_FAILED:
				Toast.makeText(container, "支付失败", Toast.LENGTH_SHORT).show();
				mPayCallback.afterPay("FAILED");
				break;
			case MI_LOGIN_SUCCESS:
				Toast.makeText(container, "登录成功", Toast.LENGTH_SHORT).show();
				break;
			case MI_LOGIN_PROGRESS:
				Toast.makeText(container, "正在登录...", Toast.LENGTH_SHORT).show();
				break;
			case MI_LOGIN_FAILED:
				Toast.makeText(container, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public interface PayCallback {
		public void afterPay(String result);
	}
	
	/**
	 * Reads the keys name, price, description, type and id, and throws AttrLeakException if any is
	 * missing, before the Activity, versionInfo and enableXiaomiPay are set.
	 */
	public PayManager(Activity act, HashMap<String, String> productInfo, PayCallback payCallback) throws AttrLeakException {
		mPayCallback = payCallback;
		productName = productInfo.get("name");
		productPrice = productInfo.get("price");
		productDesc = productInfo.get("description");
		productType = productInfo.get("type");
		productId = productInfo.get("id");
		
		// 属性泄露检查
		if ((productType == null) || (productName == null) || (productDesc == null) || (productId == null) 
			|| (productPrice == null)) {
			throw new AttrLeakException();
		}
		
		container = act;
		try {
			versionInfo = "android"
					+ container.getPackageManager().getPackageInfo(container.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionInfo = "android";
			e.printStackTrace();
		}
		
		try {
			// A missing enableXiaomi entry makes getString throw JSONException, which is caught
			// here and leaves enableXiaomiPay false.
			if (android.os.Build.MANUFACTURER.equals("Xiaomi")
				&& DailyLearnApp.dailyCache.getString("enableXiaomi").equals("true")) {
				enableXiaomiPay = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public class AttrLeakException extends Exception {
		@Override
		public String getMessage() {
			return "leak product attributes!";
		}
	}
	
	/**
	 * Builds the unsigned Alipay order string from the product fields and fixed merchant settings.
	 * The server signs this text and getAlipayInfo rebuilds it, so both calls must give identical
	 * text; they do because the product fields are not reassigned after construction.
	 */
	private String getAlipaySign() {
		StringBuilder sb = new StringBuilder();
		
		try {
			// Each append opens with the quote that closes the previous value, and the final
			// append closes the last one, giving partner="..."&subject="Name"&body="..." and so
			// on; keep that pairing when adding or moving keys.
			sb.append("partner=\"");
			sb.append("YOUR_ALIPAY_PARTNER_ID");
			sb.append("\"&subject=\"");
			sb.append(productName);
			sb.append("\"&body=\"").append(productDesc);
			sb.append("\"&total_fee=\"");
			sb.append(productPrice);
			sb.append("\"&notify_url=\"");
			
			// 网址需要做URL编码
			sb.append(URLEncoder.encode("http://pay.example/buy/ws_secure_pay_server/notify_url.php", "UTF-8"));
			sb.append("\"&service=\"mobile.securitypay.pay");
			sb.append("\"&_input_charset=\"UTF-8");
			sb.append("\"&return_url=\"");
			sb.append(URLEncoder.encode("http://m.alipay.com", "UTF-8"));
			sb.append("\"&payment_type=\"1");
			sb.append("\"&seller_id=\"");
			sb.append("seller@shop.example");
			sb.append("\"&it_b_pay=\"1d");
			sb.append("\"");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run; if it did, the partly built string would be returned.
			e.printStackTrace();
		}
		
		String info = new String(sb);
		return info;
	}
	
	/**
	 * Appends the URL-encoded server signature, the RSA sign type and the server's trade number to
	 * a fresh getAlipaySign() result, giving the full string handed to AliPay.pay.
	 */
	private String getAlipayInfo(String rsaSign, String outTradeNo) {
		// 对sign进行URL编码
		String sign = "";
		try {
			sign = URLEncoder.encode(rsaSign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String info = getAlipaySign() + "&sign=\"" + sign + "\""
				+ "&sign_type=\"RSA\"" + "&out_trade_no=\"" + outTradeNo + "\"";
		
		return info;
	}
	
	public void pay() {
		
		// 商品价格为0，直接通过
		if (productPrice.equals("0")) {
			mHandler.sendEmptyMessage(10000);
			return;
		}
		
		// 如果是小米手机，并且开启了小米支付
		if (enableXiaomiPay) {
			// The chooser is a focusable popup whose left button starts Alipay and right button
			// starts Xiaomi login; each handler dismisses it first.
			View view = View.inflate(
					container.getApplicationContext(), R.layout.pay_chose, null);
			final PopupWindow popView = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
			ImageButton imgBtnLeft = (ImageButton)view.findViewById(R.id.pay_chose_left);
			ImageButton imgBtnRight = (ImageButton)view.findViewById(R.id.pay_chose_right);
			imgBtnLeft.setImageResource(R.drawable.pay_alipay_logo);
			imgBtnRight.setImageResource(R.drawable.pay_mi_logo);
			
			ImageView popClose = (ImageView)view.findViewById(R.id.pop_share_close);
			
			// 左侧：支付宝支付
			imgBtnLeft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popView.dismiss();
					
					// 传入UserID,product_id计算sign
					Map<String, String> params = ApiRequests.buildProductOrderDataParams(
							productType, DailyLearnApp.storePrefs.getString("unique_user_id", ""),
							productId, "1", versionInfo, productPrice, getAlipaySign());

					// The reply comes back to requestCompleted with this PayManager as listener.
					new DailyLearnApi(container, PayManager.this).payWithAlipay(params);
				}
			});
			
			// 右侧：小米支付
			imgBtnRight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The login outcome arrives in finishLoginProcess, which places the Xiaomi
					// order only after a successful login.
					popView.dismiss();
					
					// 小米支付
					MiCommplatform.getInstance().miLogin(container, PayManager.this);
					
				}
			});
			
			// 关闭pop弹层
			popClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popView.dismiss();
				}
			});
			
			// Centred on the Activity's root view; closing it with popClose reports nothing to the
			// callback.
			popView.showAtLocation(container.getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
			popView.update();
		} else {
			// 传入UserID,product_id计算sign
			Map<String, String> params = ApiRequests.buildProductOrderDataParams(
					productType, DailyLearnApp.storePrefs.getString("unique_user_id", ""),
					productId, "1", versionInfo, productPrice, getAlipaySign());

			// Same request as the left chooser button, used whenever Xiaomi payment is off.
			new DailyLearnApi(container, PayManager.this).payWithAlipay(params);
		}
	}

	/**
	 * Dispatches on the reply's identifier; any other identifier is ignored.
	 */
	@Override
	public void requestCompleted(JSONObject _response, String identifier) {
		
		// 支付宝支付
		if (identifier.equals("alipaySign")) {
			try {
				
				// 免费
				if (_response.has("result")) {
					// A "result" key marks a reply that skips payment: "free" is reported as
					// success, while any other value returns without a message, so afterPay is not
					// called.
					if (_response.getString("result").equals("free")) {
						mHandler.sendEmptyMessage(10000);
					}
					return;
				}
				
				// A blank trade number or signature counts as failure; a missing key makes
				// getString throw and the catch below also reports failure.
				if (_response.getString("out_trade_no").equals("")
						|| _response.getString("sign").equals("")) {
					mHandler.sendEmptyMessage(20000);
					return;
				}
				final String orderInfo = getAlipayInfo(_response.getString("sign"),
						_response.getString("out_trade_no"));
				// AliPay.pay runs on a new thread and its outcome is posted as a message, so the
				// toast and afterPay run on mHandler's thread.
				new Thread() {
					public void run() {
						AliPay alipay = new AliPay(container, mHandler);
						
						String result = alipay.pay(orderInfo);
						// Only a result containing resultStatus={9000} counts as success; null or
						// any other status is reported as failure.
						if (result != null && result.contains("resultStatus={9000}")) {
							mHandler.sendEmptyMessage(PAY_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(PAY_FAILED);
						}
					}
				}.start();
				
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(PAY_FAILED);
			}
			
		} 
		
		// 小米支付
		else if (identifier.equals("miPay")) {
			try {
				
				// 免费
				if (_response.has("result")) {
					if (_response.getString("result").equals("free")) {
						mHandler.sendEmptyMessage(10000);
					}
					return;
				}
				
				// A blank trade number returns without a message, so neither a toast nor afterPay
				// follows.
				if (_response.getString("out_trade_no").equals("")) return;
				
				// The amount is rounded up to a whole number: "12.5" becomes 13 and "12" stays 12.
				// A non-numeric price makes parseDouble throw NumberFormatException, which this
				// catch does not handle.
				int money = (int) Math.ceil(Double.parseDouble(productPrice));

				MiBuyInfo miBuyInfo = new MiBuyInfo();
				miBuyInfo.setCpOrderId(_response.getString("out_trade_no"));
				miBuyInfo.setCpUserInfo(productType);
				miBuyInfo.setAmount(money);								// 支付金额
				// The server's trade number becomes the order id and productType travels as user
				// info; the result comes back in finishPayProcess.
				MiCommplatform.getInstance().miUniPay(container, miBuyInfo, this);
				
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(PAY_FAILED);
			}
		}
	}

	/**
	 * Network errors send no message, so afterPay is not called for them.
	 */
	@Override
	public void requestEndedWithError(VolleyError error) {
		
	}

	@Override
	public void requestCompleted(JSONArray response, String identifier) {
		
	}

	/**
	 * Code 0 is success; every other code is reported as failure.
	 */
	@Override
	public void finishPayProcess(int code) {
		if (code == 0) {
			mHandler.sendEmptyMessage(PAY_SUCCESS);
		} else {
			mHandler.sendEmptyMessage(PAY_FAILED);
		}
	}

	@Override
	public void finishLoginProcess(int code, MiAccountInfo info) {
        // After a successful login the order request uses the fixed type "interview" rather than
        // productType and carries no Alipay string.
        if (code == 0) {
			Map<String, String> params = ApiRequests.buildProductOrderParams(
					"interview", DailyLearnApp.storePrefs.getString("unique_user_id", ""),
					productId, "1", versionInfo, productPrice);
			new DailyLearnApi(container, PayManager.this).payWithMi(params);

			mHandler.sendEmptyMessage(MI_LOGIN_SUCCESS);
		} else if (-18006 == code) {
			// Code -18006 only shows an in-progress toast; neither it nor the failure case reaches
			// mPayCallback.
			mHandler.sendEmptyMessage(MI_LOGIN_PROGRESS);
		} else {
			mHandler.sendEmptyMessage(MI_LOGIN_FAILED);
		}
	}
	
}

/*
 * Registers a new account from an email and a twice-typed password. The submit handler validates
 * the input, obscures the password with encryptPassword and sends it through DailyLearnApi. The
 * network callbacks turn the server's result into a code from 0 to 3 and pass it to
 * messageHandler, which shows a toast. On success the handler also stores the login and, after one
 * second, finishes, possibly opening ChooseExamActivity first. The registering flag blocks
 * duplicate submissions from the moment a request is sent until the handler settles the outcome.
 * The action extra tells the activity where the user came from and is passed on to LoginActivity.
 */
package com.mitevan.dailylearn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.util.EmailValidator;
import com.mitevan.dailylearn.model.NightMode;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupActivity extends ActionBarActivity implements ResponseListener {

	/**
	 * Set on any submit tap. It is read only when the user leaves through Up from the "studyplan"
	 * flow, to decide whether to log a give-up event.
	 */
	private boolean submitted = false;
	private EditText emailField, passwordField, confirmField;
	private Button loginButton, submitButton;
	private String userEmail, password, encryptedPassword, action;
	/**
	 * True from sending the sign-up request until the handler receives a failure code or the
	 * success timer fires. While it is true, further submits are ignored.
	 */
	private boolean registering = false;
	/**
	 * Message codes: 0 is success, 1 is the server's "failed", 2 is "exists", and any other value,
	 * sent as 3, covers an unknown result or a network error.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Toast toast = null;

			switch (msg.what) {
				case 0:
					// Marks the user as logged in and stores the email and the obscured password,
					// not the plain one.
					Editor editor = DailyLearnApp.storePrefs.edit();
					editor.putBoolean("isLogin", true);
					editor.putString("userEmail", userEmail);
					editor.putString("userPwd", encryptedPassword);
					editor.commit();

					// Reloads the shared store from "dailylearn_store" after committing.
					DailyLearnApp.storePrefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
					if(action.equals("shenlun")){
						DailyLearnApp.isDebugMode = true;
					}
					toast = Toast.makeText(SignupActivity.this, "注册成功！", Toast.LENGTH_SHORT);
					break;
				case 1:
					toast = Toast.makeText(SignupActivity.this, "注册失败！", Toast.LENGTH_SHORT);
					registering = false;
					break;
				case 2:
					toast = Toast.makeText(SignupActivity.this, "该用户名已存在！", Toast.LENGTH_SHORT);
					registering = false;
					break;
				default:
					toast = Toast.makeText(SignupActivity.this, "网络异常，请重新尝试！", Toast.LENGTH_SHORT);
					registering = false;
			}

			if (toast != null) {
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}


			// Only success closes the screen, and it waits one second so the toast can be read
			// first.
			if (msg.what == 0) {
				final Timer timer = new Timer();
				try {
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Opens exam selection when the user came from the study plan or the
							// main drawer's selected tab is the home tab. Otherwise the activity
							// simply closes.
							if (action.equals("studyplan") || DailyLearnApp.mainDrawerActivity.selectedTab == DailyLearnApp.mainDrawerActivity.homeTab) {
								Intent intent = new Intent();
								intent.setClass(SignupActivity.this, ChooseExamActivity.class);
								startActivity(intent);
							}
							finish();
							registering = false;
							timer.cancel();
						}
					}, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Obscures password with a key derived from saltKey. The salt's MD5 is written as 32 hex
	 * characters and repeated to the password's length, and each password char is added to the
	 * matching hex char modulo 256. For example, if the hex starts with "7", a first password char
	 * 'a' (97) plus '7' (55) gives char 152. The result is Base64-encoded from its ISO-8859-1
	 * bytes.
	 */
	private static String encryptPassword(String password, String saltKey) {
		String salt = saltKey;
		String msdPassword = "";
		String monePassword = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(salt.getBytes(), 0, salt.length());
			// BigInteger drops leading zero bytes, so a digest starting with 0x0a prints 31 hex
			// digits. The loop below pads it back to 32.
			msdPassword = new BigInteger(1, md.digest()).toString(16);

			while (msdPassword.length() < 32) {
				msdPassword = "0" + msdPassword;
			}

			int plainLength = password.length();
			int saltLength = msdPassword.length();
			StringBuilder salted = new StringBuilder();

			// c wraps at 32, so a 40-char password uses hex positions 0 to 31 and then 0 to 7.
			for (int i = 0, c = 0; i < plainLength; i++, c++) {
				if (c == saltLength)
					c = 0;

				salted.append(msdPassword.charAt(c));
			}

			String finalPassword = "";

			for (int i = 0; i < plainLength; i++) {
				char mp = password.charAt(i);
				char sp = salted.charAt(i);
				// The modulo keeps every char in the range 0 to 255, so the ISO-8859-1 encoding
				// below turns each char into exactly one byte.
				finalPassword += Character.toString((char) ((mp + sp) % 256));
			}

			try {
				monePassword = Base64.encodeToString(
						finalPassword.getBytes("ISO-8859-1"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return monePassword;

		} catch (NoSuchAlgorithmException e) {
			System.out.println("Exception while encrypting to md5");
		}

		// This is reached only if MD5 is unavailable. It returns the empty string, which the
		// submit handler treats as "do not send".
		return monePassword;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		getSupportActionBar().setTitle("注册");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		int selectMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
		if(selectMode == 0)
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		else
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));

		//NightMode Model
		NightMode.setTitleColor(this);
		// A missing action becomes "", so the later equals calls have a non-null receiver.
		action = getIntent().getExtras().getString("action");
		if (action == null)
			action = "";

		emailField = (EditText) findViewById(R.id.email);
		emailField.requestFocus();
		passwordField = (EditText) findViewById(R.id.password);
		confirmField = (EditText) findViewById(R.id.confirm);

		InputMethodManager inputManager = (InputMethodManager) emailField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(emailField, 0);

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast toast = null;
				submitted = true;

				/*
				 * Check the user input first
				 */
				userEmail = emailField.getText().toString();
				password = passwordField.getText().toString();
				String confirm = confirmField.getText().toString();

				// The checks run in order, and only the first failing check is reported. A
				// 6-character password passes the length check and a 5-character one does not.
				if (userEmail.isEmpty()) {
					toast = Toast.makeText(SignupActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT);
				} else if (!EmailValidator.isValid(userEmail)) {
					toast = Toast.makeText(SignupActivity.this, "邮箱地址无效", Toast.LENGTH_SHORT);
				} else if (password.isEmpty() || confirm.isEmpty()) {
					toast = Toast.makeText(SignupActivity.this, "密码不能为空", Toast.LENGTH_SHORT);
				} else if (password.length() < 6) {
					toast = Toast.makeText(SignupActivity.this, "密码长度不能小于6位", Toast.LENGTH_SHORT);
				} else if (!password.equals(confirm)) {
					toast = Toast.makeText(SignupActivity.this, "密码不一致", Toast.LENGTH_SHORT);
				} else {
					encryptedPassword = encryptPassword(password, "ENCRYPTION_KEY_PLACEHOLDER");

					// An empty result means encryption failed, so nothing is sent and no toast is
					// shown.
					if (encryptedPassword.isEmpty()) {
						return;
					}

					// This check comes after validation, so a repeated tap while a request is
					// pending still re-validates but does not send a second request.
					if (registering) {
						return;
					}

					DailyLearnApi dailyLearnApi = new DailyLearnApi(SignupActivity.this, SignupActivity.this);
					dailyLearnApi.signUp(ApiRequests.buildRegisterParams(userEmail, encryptedPassword));

					registering = true;
				}

				if (toast != null) {
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		// Returning false lets the keyboard's action on the confirm field fall through to its
		// default handling.
		confirmField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the same action to the login screen and finishes, so Back from the login
				// screen does not return here.
				Intent i = new Intent(SignupActivity.this, LoginActivity.class);
				i.putExtra("action", action);
				startActivity(i);

				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Result code 1 tells the calling activity that the user left through Up.
			setResult(1);

			if (action.equals("studyplan")) {
				if (!submitted) {
					DailyLearnApp.logFlurryEvent("SetPlan", "GiveUpPoint", "RegLog");
				}
			}
			finish();

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		StatService.onPause(this);

		MobclickAgent.onPageEnd("SignupActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		StatService.onResume(this);

		MobclickAgent.onPageStart("SignupActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Logs a "Reg" RegLogin event with the entry point recorded earlier in the app-wide
			// event params. Any exception, such as no "RegLogin" entry, is swallowed and the log
			// is skipped.
			Map<String, String> RegLoginParams = (Map) DailyLearnApp.eventParams
					.get("RegLogin");
			params.put("Action", "Reg");
			params.put("ReglogEntry", RegLoginParams.get("ReglogEntry"));
			FlurryAgent.logEvent("RegLogin", params);
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void requestCompleted(JSONArray response, String tag) {
	}

	@Override
	public void requestCompleted(JSONObject response, String tag) {
		// Maps the server's "result" string to a handler code. On success, userId and default
		// profile fields are stored before the handler runs. If reading a key throws, no message
		// is sent.
		if (response != null)
			try {
				if (response.getString("result").equals("success")) {
					Editor editor = DailyLearnApp.storePrefs.edit();

					editor.putString("userId", response.getString("userid"));
					editor.putString("uinfo_birth", "1990-1-1");
					editor.putString("uinfo_nickname", "");
					editor.putString("uinfo_job", "work");
					editor.putString("uinfo_area", "BJ");
					editor.putString("uinfo_avatar", "");
					editor.putString("unique_user_id", response.getString("unique_user_id"));
					editor.commit();

					messageHandler.sendEmptyMessage(0);
				} else if (response.getString("result").equals("failed")) {
					messageHandler.sendEmptyMessage(1);
				} else if (response.getString("result").equals("exists")) {
					messageHandler.sendEmptyMessage(2);
				} else {
					messageHandler.sendEmptyMessage(3);
				}
			} catch (Exception e) {

			}
	}

	@Override
	public void requestEndedWithError(VolleyError error) {
		// Every transport error is reported as code 3, the network-error toast, which also clears
		// registering.
		messageHandler.sendEmptyMessage(3);
	}
}

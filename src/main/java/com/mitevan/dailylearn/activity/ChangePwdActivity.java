/*
 * Lets the signed-in user change their password. The submit click checks the three fields, encodes
 * the old and new passwords with encryptPassword and a fixed salt string, and sends both with the
 * stored userEmail. Replies tagged "changePwd" reach requestCompleted, which turns "success" and
 * "failed" into handler messages 0 and 1. On message 0 the encoded new password is saved under
 * "userPwd". The encryptedPwd field carries that value from the click to the handler.
 */
package com.mitevan.dailylearn.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.model.NightMode;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    private Button submitButton;
    private EditText oldPwdEdit, newPwdEdit, confirmEdit;
    /**
     * Overwritten on each valid submit. Message 0 saves whatever encryptedPwd holds at that
     * moment, so it must still be the value that was sent.
     */
    private String oldPwd, newPwd, encryptedPwd;

    /**
     * password encrypted: each character is shifted by the matching character
     * of the MD5 hex digest of the salt, then the result is Base64-encoded
     *
     * @param password the origin password
     * @return encrypted password, or an empty string on failure
     */
    private static String encryptPassword(String password, String salt) {
        String result = "", key = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Digest input is the salt's bytes in the platform default charset.
            md.update(salt.getBytes(), 0, salt.length());
            // The digest becomes a positive BigInteger in hex, which drops leading zero digits.
            // The loop below pads it back to 32 characters; for example, a digest starting with
            // byte 0x0a yields 31 digits and becomes "0a…".
            key = new BigInteger(1, md.digest()).toString(16);

            while (key.length() < 32) {
                key = "0" + key;
            }

            int passLength = password.length();
            int keyLength = key.length();

            StringBuilder sb = new StringBuilder();
            // Builds a key stream as long as the password by repeating the 32-character key. A
            // 40-character password uses key characters 0–31, then 0–7.
            for (int i = 0, j = 0; i < passLength; i++, j++) {
                if (j == keyLength) {
                    j = 0;
                }
                char c = key.charAt(j);
                sb.append(c);
            }

            for (int i = 0; i < passLength; i++) {
                char origin = password.charAt(i);
                char encodedChar = sb.charAt(i);
                // Adds each password character code to its key character code, mod 256, so every
                // result fits in one ISO-8859-1 byte. For example, 'a' (97) + '3' (51) = 148.
                result += Character.toString((char) (((int) origin + (int) encodedChar) % 256));
            }
            try {
                // ISO-8859-1 maps codes 0–255 one to one onto bytes, so Base64 encodes exactly the
                // shifted values. Base64.DEFAULT also wraps long output and ends it with a
                // newline.
                result = Base64.encodeToString(result.getBytes("ISO-8859-1"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = "";
            }
        } catch (NoSuchAlgorithmException ex) {
            // When MD5 is unavailable the result stays empty, and the caller treats that as a
            // failure.
            System.out.println("Exception while encrypting to md5");
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chpwd);

        getSupportActionBar().setTitle("更改密码");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int selMode = DailyLearnApp.storePrefs.getInt("selMode", 0);
        if (selMode == 0) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        }else{
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.night_actionbar_bg));
        }

        //个性化标题栏
        NightMode.setTitleColor(this);
        
        oldPwdEdit = (EditText) findViewById(R.id.oldpwd);
        oldPwdEdit.requestFocus();
        newPwdEdit = (EditText) findViewById(R.id.password);
        confirmEdit = (EditText) findViewById(R.id.confirm);

        InputMethodManager imm = (InputMethodManager) oldPwdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Puts focus on the old-password field and asks for the soft keyboard to show there.
        imm.showSoftInput(oldPwdEdit, 0);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oldPwd = oldPwdEdit.getText().toString();
                newPwd = newPwdEdit.getText().toString();
                String confirmPwd = confirmEdit.getText().toString();
                // Checks run in this order: any field empty, new password under 6 characters,
                // confirmation mismatch. Only the first failing check shows a toast, and the
                // minimum length applies only to the new password.
                if (oldPwd.isEmpty() || newPwd.isEmpty() || confirmPwd.isEmpty()) {
                    Toast.makeText(ChangePwdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (newPwd.length() < 6) {
                    Toast.makeText(ChangePwdActivity.this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
                } else if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(ChangePwdActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    encryptedPwd = encryptPassword(newPwd, "ENCRYPTION_KEY_PLACEHOLDER");

                    // An empty encoding means it failed, so nothing is sent. The old password is
                    // encoded again inside the call, and that result is not checked.
                    if (!encryptedPwd.isEmpty()) {
                        DailyLearnApi api = new DailyLearnApi(ChangePwdActivity.this, ChangePwdActivity.this);
                        api.changePassword(ApiRequests.buildUpdatePasswordParams(
                                DailyLearnApp.storePrefs.getString("userEmail", ""),
                                encryptPassword(oldPwd, "ENCRYPTION_KEY_PLACEHOLDER"),
                                encryptedPwd));
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only the Up button sets result code 1 before closing.
            setResult(1);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd("ChangePwdActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart("ChangePwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void requestCompleted(JSONObject dictionary, String requestTag) {
        try {
            // Any "result" other than "success" or "failed" sends no message, so no toast appears.
            if (dictionary != null && requestTag.equals("changePwd")) {

                if (dictionary.getString("result").equals("success")) {
                    handler.sendEmptyMessage(0);
                } else if (dictionary.getString("result").equals("failed")) {
                    handler.sendEmptyMessage(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestCompleted(JSONArray array, String requestTag) {

    }

    @Override
    public void requestEndedWithError(VolleyError error) {

    }

    /**
     * Runs the reply outcome as toasts and preferences writes on the looper the activity was
     * created on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0: {
                    SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
                    editor.putString("userPwd", encryptedPwd);
                    // commit writes synchronously. The static storePrefs is then fetched again
                    // from the "dailylearn_store" file.
                    editor.commit();
                    DailyLearnApp.storePrefs = getSharedPreferences("dailylearn_store", MODE_PRIVATE);
                    Toast.makeText(ChangePwdActivity.this, "更改成功！", Toast.LENGTH_SHORT).show();
                }
                break;

                case 1: {
                    Toast.makeText(ChangePwdActivity.this, "更改失败！", Toast.LENGTH_SHORT).show();
                }
                break;

                default:
                    break;
            }
        }

    };

}

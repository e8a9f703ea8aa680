/*
 * Copies locally stored exam settings onto the current Parse installation. A non-empty exam "name"
 * becomes a one-element "exam" array. A non-empty "code" is written as a "K_" channel, replacing
 * the first channel that contains "K_" when it differs, or appended when none does. Each change is
 * saved in the background, and a JSONException is only printed.
 */
package com.mitevan.dailylearn.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.json.JSONException;

public class ExamService extends IntentService {

	public ExamService() {
		super("ExamService");
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            SharedPreferences sPrefs = this.getSharedPreferences("dailylearn_store", Context.MODE_PRIVATE);

            String examName = sPrefs.getString("name", "");
            if (examName != null && !examName.equals("")) {
                JSONArray values = new JSONArray();
                values.put(0, examName);
                installation.put("exam", values);
                installation.saveInBackground();
            }

            String securityCode = sPrefs.getString("code", "");
            if (securityCode != null && !securityCode.equals("")) {
                JSONArray channels = installation.getJSONArray("channels");
                // With no channels yet, an empty placeholder entry at index 0 means the loop finds
                // no match and the code is appended at index 1.
                if (channels == null) {
                    channels = new JSONArray();
                    channels.put(0, "");
                }
                if (channels != null) {
                    int i;
                    for (i = 0; i < channels.length(); i++) {
                        String oneChannel = channels.get(i).toString();
                        // This is contains, not a prefix test, so a channel with "K_" anywhere
                        // counts; for example ["news", "K_old"] with code 123 turns index 1 into
                        // "K_123".
                        if (oneChannel.contains("K_")) {
                            if (!channels.get(i).toString().equals("K_"+securityCode)) {
                                channels.put(i, "K_"+securityCode);
                                installation.put("channels", channels);
                                installation.saveInBackground();
                            }
                            break;
                        }
                    }
                    // i equals the length only when the loop ended without break, that is, when no
                    // channel contained "K_".
                    if (i == channels.length()) {
                        channels.put(i, "K_"+securityCode);
                        installation.put("channels", channels);
                        installation.saveInBackground();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

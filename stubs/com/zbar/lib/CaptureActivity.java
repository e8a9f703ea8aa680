// Stands in for the ZBar camera QR scanner's CaptureActivity (com.zbar.lib; its camera and decoder
// are not in the tree and not served): a plain screen where the scanned text is typed. It goes on
// as a scan would: QRConfirmActivity gets the caller's extras (postUrl, from, zid, id, ...), the
// user's id as "uid" and the text's "sid" parameter (the whole text when it has none) as "sid".
// "扫码失败？" opens CaptureFailActivity with "course_id" (= id) and "zhiboke_id" (= zid); from the
// study hub (ZhibokeStudyActivity), which passes its course's id as zid and no id, "course_id" = zid.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mitevan.dailylearn.R;

public class CaptureActivity extends Activity {

    EditText scanText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        scanText = (EditText) findViewById(R.id.capture_scan_text);
        findViewById(R.id.capture_scan_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDecode(scanText.getText().toString().trim());
            }
        });
        findViewById(R.id.capture_scan_fail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClassName(CaptureActivity.this,
                        "com.mitevan.dailylearn.activity.CaptureFailActivity");
                String id = getIntent().getStringExtra("id"), zid = getIntent().getStringExtra("zid");
                intent.putExtra("course_id", id != null ? id : zid);
                intent.putExtra("zhiboke_id", id != null ? zid : "");
                startActivity(intent);
            }
        });
    }

    void handleDecode(String result) {
        if (result.length() == 0) {
            return;
        }
        Uri uri = Uri.parse(result);
        String sid = uri.isHierarchical() ? uri.getQueryParameter("sid") : null;
        Intent intent = new Intent().setClassName(this, "com.zbar.lib.QRConfirmActivity");
        intent.putExtras(getIntent());
        intent.putExtra("uid", getSharedPreferences("dailylearn_store", MODE_PRIVATE).getString("unique_user_id", ""));
        intent.putExtra("sid", sid != null ? sid : result);
        startActivity(intent);
        finish();
    }
}

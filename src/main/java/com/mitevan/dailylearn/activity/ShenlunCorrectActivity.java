/*
 * Shows one essay answer as up to four thumbnail images and offers a popup of the question's
 * source materials. onCreate reads the question's metadata from the launching Intent. When status
 * is "true" it always downloads the corrected zip. Otherwise it reuses answer images already
 * unpacked in internal storage, or downloads and unzips them first. Both paths end in showImages.
 * The "材料" action item lazily builds a full-screen PopupWindow and asks DailyLearnApi for the
 * materials. This activity is the ResponseListener, so requestCompleted fills the popup's list and
 * side index, while requestEndedWithError discards the popup. The popupWindow field ties the menu
 * taps, the network callbacks and onDestroy together.
 */
package com.mitevan.dailylearn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.lib_basic.activity.ScaleImageActivity;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.ShenlunInfoAdapter;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.DownloadTask;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.customUI.SideSelector;
import com.mitevan.dailylearn.util.ZipUtils;
import com.mitevan.dailylearn.model.FileMange;
import com.mitevan.dailylearn.model.ImageManage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenlunCorrectActivity extends android.support.v7.app.ActionBarActivity implements ResponseListener {

    TextView infoText, answersText, dateText;
    ImageView firstImage, secondImage, thirdImage, fourthImage;
    /**
     * Copied from Intent extras in onCreate. shenlunId, questionId and repeat form the per-attempt
     * storage directory, so different repeat values keep resubmissions apart.
     */
    String userImage, shenlunId, questionId, status, repeat, date;
    /**
     * dirPath and zipPath are fields, not locals, because the download callbacks read them after
     * onCreate has returned.
     */
    String uniqueUserId, dirPath, zipPath;
    DownloadTask downloadTask;
    /**
     * Looked up on the first materials tap and reused for every later showAsDropDown.
     */
    View anchorView;
    /**
     * Non-null means the materials popup exists, whether showing or hidden. It is reset to null
     * after a failed load, on Up and on destroy, so the next tap rebuilds it and fetches again.
     */
    PopupWindow popupWindow;

    // 绑定图片点击事件
    private void bindImageClick (View image, final String path) {
        // The full path reaches ScaleImageActivity through its static scaleImagePath field rather
        // than an extra, so the field is set before startActivity. The "bitmap" extra carries only
        // the marker string "toscale".
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleImageActivity.scaleImagePath = path;

                Intent intent = new Intent();
                intent.setClass(ShenlunCorrectActivity.this,ScaleImageActivity.class);
                intent.putExtra("bitmap", "toscale");
                startActivity(intent);
            }
        });
    }

    // 显示图片
    private void showImages(File[] images) {
        // Files whose extension is .jpg or .png, in any letter case, fill the four slots in
        // listing order. A fifth or later image is counted but not shown, and other entries such
        // as the downloaded zip are skipped. For example, a listing of a.zip, 1.JPG, 2.png puts
        // 1.JPG in firstImage and 2.png in secondImage and leaves the other two views untouched.
        // An empty array shows nothing.
        if (images.length > 0) {
            int imageCount = 0;
            for (int i = 0; i < images.length; i++) {
                int m = images[i].toString().lastIndexOf(".");
                String type = images[i].toString().substring(m).toLowerCase();
                if (type.equals(".jpg") || type.equals(".png")) {
                    imageCount++;
                    if (imageCount == 1) {
                        // Each slot shows a thumbnail decoded at 300 by 300 through ImageManage,
                        // while its click opens the full-size file path.
                        firstImage.setImageBitmap(ImageManage.getThumb(images[i].toString(), 300, 300));
                        firstImage.setVisibility(View.VISIBLE);
                        bindImageClick(firstImage, images[i].toString());
                    } else if (imageCount == 2) {
                        secondImage.setImageBitmap(ImageManage.getThumb(images[i].toString(), 300, 300));
                        secondImage.setVisibility(View.VISIBLE);
                        bindImageClick(secondImage, images[i].toString());
                    } else if (imageCount == 3) {
                        thirdImage.setImageBitmap(ImageManage.getThumb(images[i].toString(), 300, 300));
                        thirdImage.setVisibility(View.VISIBLE);
                        bindImageClick(thirdImage, images[i].toString());
                    } else if (imageCount == 4) {
                        fourthImage.setImageBitmap(ImageManage.getThumb(images[i].toString(), 300, 300));
                        fourthImage.setVisibility(View.VISIBLE);
                        bindImageClick(fourthImage, images[i].toString());
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenlun_correct);

        // 定义ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

        // 定义 view 组件
        infoText = (TextView) findViewById(R.id.shenlun_correct_info);
        firstImage = (ImageView) findViewById(R.id.shenlun_correct_firstImage);
        secondImage = (ImageView) findViewById(R.id.shenlun_correct_secondImage);
        thirdImage = (ImageView) findViewById(R.id.shenlun_correct_thirdImage);
        fourthImage = (ImageView) findViewById(R.id.shenlun_correct_fourthImage);
        dateText = (TextView) findViewById(R.id.shenlun_correct_date);
        answersText = (TextView) findViewById(R.id.shenlun_correct_yourAnswers);

        // 题目
        infoText.setText(getIntent().getStringExtra("question").replaceFirst("、", ":"));

        // 变量初始化
        status = getIntent().getStringExtra("status");
        shenlunId = getIntent().getStringExtra("shenlunId");
        questionId = getIntent().getStringExtra("questionId");
        uniqueUserId = DailyLearnApp.storePrefs.getString("unique_user_id", "");
        repeat = getIntent().getStringExtra("repeat");
        date = getIntent().getStringExtra("date");

        // Only the exact string "true" takes the corrected branch. Any other status value shows
        // the user's own submission.
        if (status.equals("true")) {
            // 已经批改过，拿到批改后的图片
            dateText.setVisibility(View.GONE);
            userImage = getIntent().getStringExtra("pigaiImage");
            // Corrected images live in a pigai subfolder of the attempt folder. For example,
            // shenlunId 12, questionId 3 and repeat 1 give files/shenlun/12/3/1/pigai/, with the
            // zip saved there as pigai_1.zip.
            dirPath = getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/shenlun/" + shenlunId + "/" + questionId + "/" + repeat + "/pigai/";
            FileMange.mkDir(dirPath);
            zipPath = dirPath + "pigai_" + repeat + ".zip";
            // This branch downloads on every open without checking for files already unpacked. The
            // callback unzips into the same folder and lists it, and showImages drops the zip by
            // its extension.
            downloadTask = new DownloadTask(userImage, zipPath, new DownloadTask.DownloadCallback() {
                @Override
                public void onDownloadFinished() {
                    ZipUtils.unzip(dirPath, zipPath);

                    File[] images = new File(dirPath).listFiles();
                    showImages(images);
                }
            }, null);
            downloadTask.execute();
        } else {
            // 尚未批改，显示用户的答案图片，本地没有时先下载
            if (date != null && !date.equals("")) {
                // The first ten characters are kept, then characters 2–4, 5–7 and 8–10 supply a
                // two-digit year, month and day. A yyyy-MM-dd prefix therefore becomes "提交于
                // yy年MM月dd日". The string needs at least ten characters.
                date = date.substring(0, 10);
                date = "提交于 " + date.substring(2, 4) + "年" + date.substring(5, 7) + "月" +
                        date.substring(8, 10) + "日";
                dateText.setText(date);
            }
            answersText.setText("你的答案：");
            dirPath = getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/shenlun/" + shenlunId + "/" + questionId + "/" + repeat + "/";
            FileMange.mkDir(dirPath);
            zipPath = dirPath + "shenlun_" + repeat + ".zip";
            File[] images = new File(dirPath).listFiles();
            // Any existing entry in the folder counts as already downloaded. Only an empty folder
            // triggers a download from the userImage URL.
            if (images.length == 0) {
                userImage = getIntent().getStringExtra("userImage");
                downloadTask = new DownloadTask(userImage, zipPath, new DownloadTask.DownloadCallback() {
                    @Override
                    public void onDownloadFinished() {
                        ZipUtils.unzip(dirPath, zipPath);

                        File[] images = new File(dirPath).listFiles();
                        showImages(images);
                        // The date label becomes visible only after the images are placed, on both
                        // the downloaded and cached paths. In the corrected branch it stays GONE.
                        dateText.setVisibility(View.VISIBLE);
                    }
                }, null);
                downloadTask.execute();
            } else {
                showImages(images);
                dateText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The materials item is added by title with no id of its own, so onOptionsItemSelected
        // recognises it by comparing titles.
        MenuItemCompat.setShowAsAction(menu.add("材料"),2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The popup is dismissed and dropped before finishing, so no popup window stays
                // attached to the closing activity.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                finish();
                break;

            default:
                if (item.getTitle().equals("材料")) {
                    if (anchorView == null) {
                        anchorView = findViewById(item.getItemId());
                    }

                    // The first tap builds the popup, shows the loading spinner and requests the
                    // materials. Later taps only toggle visibility, unless the popup was dropped.
                    if (popupWindow == null) {
                        View contentView = LayoutInflater.from(ShenlunCorrectActivity.this).inflate(R.layout.
                                popview_shenlun_info, null, false);

                        // The spinner stays visible until requestCompleted has parsed the
                        // materials.
                        contentView.findViewById(R.id.pb_load_cailiao).setVisibility(View.VISIBLE);

                        popupWindow = new PopupWindow(contentView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, true);

                        popupWindow.setContentView(contentView);
                        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        // These setters override the focusable true passed to the constructor. The
                        // code's own ways of closing the popup are tapping the materials item
                        // again and pressing Up.
                        popupWindow.setFocusable(false);
                        popupWindow.setOutsideTouchable(false);

                        popupWindow.showAsDropDown(anchorView);

                        popupWindow.update();

                        // The activity is passed as both the context and the ResponseListener.
                        // requestCompleted accepts only the reply tagged "shenlunInfo".
                        DailyLearnApi dailyLearnApi = new DailyLearnApi(ShenlunCorrectActivity.this, ShenlunCorrectActivity.this);
                        dailyLearnApi.loadShenlunInfo(shenlunId);

                    } else {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            popupWindow.showAsDropDown(anchorView);
                            popupWindow.update();
                        }
                    }
                }
        }
        return super.onOptionsItemSelected(item);
    }

    // 请求成功
    @Override
    public void requestCompleted(JSONObject response, String requestTag) {
        // A reply that arrives after the popup was dropped, for example by Up, is ignored, as are
        // empty replies and replies with other tags.
        if (popupWindow != null && response.length() != 0 && requestTag.equals("shenlunInfo")) {
            try {
                JSONArray infos = response.getJSONArray("information");
                List<String> infoList = new ArrayList<>();
                // The static SideSelector.indexLabels list is replaced on each load with labels
                // "1" to "n" matching the rows. Three materials give labels 1, 2 and 3. It is
                // filled before setListView is called.
                SideSelector.indexLabels = new ArrayList<>();
                for (int i = 0; i < infos.length(); i++) {
                    infoList.add(infos.getString(i));
                    SideSelector.indexLabels.add(String.valueOf(i + 1));
                }

                // The list and the side selector are found in the popup's content view, not in the
                // activity layout.
                ListView infoListView = (ListView) popupWindow.getContentView().findViewById(R.id.list_view);
                infoListView.setVisibility(View.VISIBLE);
                infoListView.setAdapter(new ShenlunInfoAdapter(this, R.layout.shenlun_info_item, infoList));

                SideSelector sideSelector = (SideSelector) popupWindow.getContentView().findViewById(R.id.side_selector);
                sideSelector.setVisibility(View.VISIBLE);
                sideSelector.setListView(infoListView);
                // The spinner is hidden only here. After a JSON or request error the popup is
                // dropped so the next tap fetches again.
                popupWindow.getContentView().findViewById(R.id.pb_load_cailiao).setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * Array-shaped replies are not used by this screen.
     */
    @Override
    public void requestCompleted(JSONArray response, String requestTag) {

    }

    // 请求失败
    @Override
    public void requestEndedWithError(VolleyError error) {
        // Errors arrive without a request tag, so a failure of any request made through this
        // listener drops the popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShenlunCorrectActivity");
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShenlunCorrectActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed only if it is showing, but the field is cleared in every case.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        super.onDestroy();
    }
}

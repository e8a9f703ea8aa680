package com.mitevan.lib_basic.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.mitevan.lib_basic.ImageManager;
import com.mitevan.lib_basic.R;
import com.mitevan.lib_basic.ToastManager;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片缩放查看。网络图片由 extra "imgUrl" 给出；extra "bitmap" 为 "toscale" 时显示本地图片
 * scaleImagePath（调用方在启动前设置）。点击图片关闭，保存按钮把图片存入相册目录。
 * The listeners are the classes ScaleImageActivity$1..$3; this class must declare no anonymous
 * class of its own, or javac would emit a second ScaleImageActivity$1.
 */
public class ScaleImageActivity extends Activity {

    public static String scaleImagePath;

    View mProgressBar;
    Bitmap mLoadedImage;
    boolean mIsConfigurationChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_image);

        PhotoView photoView = (PhotoView) findViewById(R.id.scale_image_pv);
        mProgressBar = findViewById(R.id.scale_image_progress);
        photoView.setOnViewTapListener(new ScaleImageActivity$2(this));
        findViewById(R.id.scale_image_save).setOnClickListener(new ScaleImageActivity$3(this));

        String imgUrl = getIntent().getStringExtra("imgUrl");
        if ("toscale".equals(getIntent().getStringExtra("bitmap"))) {
            mProgressBar.setVisibility(View.GONE);
            mLoadedImage = BitmapFactory.decodeFile(scaleImagePath);
            photoView.setImageBitmap(mLoadedImage);
        } else if (imgUrl != null) {
            ImageManager.displayImage(this, imgUrl, new ScaleImageActivity$1(this, photoView));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsConfigurationChanged = true;
    }

    /**
     * 保存到 Pictures/dailylearn
     */
    void saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            ToastManager.showToast(this, "图片尚未加载完成");
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "dailylearn");
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            ToastManager.showToast(this, "图片已保存至 " + file.getAbsolutePath());
        } catch (Exception e) {
            ToastManager.showToast(this, "保存失败");
        }
    }
}

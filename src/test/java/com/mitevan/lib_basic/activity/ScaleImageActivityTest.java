package com.mitevan.lib_basic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScaleImageActivityTest {

    @After
    public void tearDown() {
        LocalRun.stop();
    }

    @Test
    public void zoomsAQuestionImageSavesItAndClosesOnTap() throws Exception {
        LocalRun.start();
        // as QuestionListAdapter starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScaleImageActivity.class)
                .putExtra("imgUrl", "http://cdn.example/question_1.png");
        final ScaleImageActivity activity = Robolectric.buildActivity(ScaleImageActivity.class, intent).setup().get();
        LocalRun.await(new Callable<Boolean>() {
            public Boolean call() { return activity.mLoadedImage != null; }
        });

        activity.findViewById(R.id.scale_image_save).performClick();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dailylearn");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals("图片已保存至 " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        PhotoView photoView = (PhotoView) activity.findViewById(R.id.scale_image_pv);
        photoView.getOnViewTapListener().onViewTap(photoView, 1f, 1f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zoomsAnEssayPhotoHandedOverByPath() throws Exception {
        // as ShenlunQuestionActivity/ShenlunCorrectActivity start it
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ScaleImageActivity.scaleImagePath = photo.getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScaleImageActivity.class)
                .putExtra("bitmap", "toscale");
        ScaleImageActivity activity = Robolectric.buildActivity(ScaleImageActivity.class, intent).setup().get();
        assertEquals(8, activity.mLoadedImage.getWidth());
    }
}

/*
 * Checks ScaleImageActivity in both ways it is opened. In the first, a tap on a question image in
 * QuestionActivity passes a URL, which the activity loads from the local server; the test then
 * saves the image to the public Pictures folder and closes the screen with a tap. In the second, a
 * file path is set in the static ScaleImageActivity.scaleImagePath, with the marker extra
 * bitmap=toscale. Loading is asynchronous in the first case, so the test polls mLoadedImage
 * through LocalRun.await.
 */
package com.mitevan.lib_basic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;

import com.mitevan.dailylearn.activity.QuestionActivity;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScaleImageActivityTest {

    @After
    public void tearDown() {
        LocalRun.stop();
    }

    @Test
    public void zoomsAQuestionImageSavesItAndClosesOnTap() throws Exception {
        // Starting the server sets the system property, so the question and its image are fetched
        // locally.
        LocalRun.start();
        // a tap on the picture of a question (topic 103's, before its text)
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                .putExtra("type", "question_detail").putExtra("topic_id", 103);
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, detail).setup().get();
        final ViewGroup images = (ViewGroup) question.findViewById(com.mitevan.dailylearn.R.id.test_content_front_images);
        // Image views are added to the container only once the question reply has arrived.
        LocalRun.await(new Callable<Boolean>() {
            public Boolean call() { return images.getChildCount() > 0; }
        });
        // The click starts ScaleImageActivity through the question activity, so the intent is read
        // back from its shadow and used to build the zoom screen.
        images.getChildAt(0).performClick();
        Intent intent = shadowOf(question).getNextStartedActivity();
        final ScaleImageActivity activity = Robolectric.buildActivity(ScaleImageActivity.class, intent).setup().get();
        LocalRun.await(new Callable<Boolean>() {
            public Boolean call() { return activity.mLoadedImage != null; }
        });

        activity.findViewById(R.id.scale_image_save).performClick();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dailylearn");
        File[] saved = dir.listFiles();
        // Expects exactly one file in the dailylearn folder, so the folder must be empty when the
        // test starts.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals("图片已保存至 " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        PhotoView photoView = (PhotoView) activity.findViewById(R.id.scale_image_pv);
        // The tap coordinates do not matter; any tap on the photo finishes the activity.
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
        // The path goes through a static field, not the intent; the intent only carries the marker
        // extra.
        ScaleImageActivity.scaleImagePath = photo.getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScaleImageActivity.class)
                .putExtra("bitmap", "toscale");
        ScaleImageActivity activity = Robolectric.buildActivity(ScaleImageActivity.class, intent).setup().get();
        // The width is checked at once with no await, so a picture taken from a path is decoded
        // during setup(). A width of 8 matches the 8x8 bitmap written above.
        assertEquals(8, activity.mLoadedImage.getWidth());
    }
}

/*
 * Checks YaoguoRichTextView's inline-image markup. setRichText turns an <img=url></img> tag into
 * placeholder text at once. It then fetches the image through the local server and lays an image
 * span over the placeholder. A click on the clickable span opens ScaleImageActivity with the
 * image's URL.
 */
package com.mitevan.lib_basic.customui;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.mitevan.lib_basic.LocalRun;
import com.mitevan.lib_basic.activity.ScaleImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YaoguoRichTextViewTest {

    @After
    public void tearDown() {
        LocalRun.stop();
    }

    @Test
    public void loadsInlineImagesAndOpensThemZoomed() throws Exception {
        LocalRun.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final YaoguoRichTextView view = new YaoguoRichTextView(activity);
        activity.setContentView(view);
        final String url = "http://cdn.example/normal_200x100_q1.png";
        // The tag and its closing tag take no visible text of their own; only the placeholder " ."
        // is left between the two pieces of text.
        view.setRichText("题干<img=" + url + "></img>结束");
        assertEquals("题干 .结束", view.getText().toString());

        LocalRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // the loaded image's span lies over the placeholder's
                for (YaoguoRichTextView.YaoguoImageSpan span : ((Spanned) view.getText())
                        .getSpans(0, view.length(), YaoguoRichTextView.YaoguoImageSpan.class)) {
                    // A span whose url equals the requested one shows the image has arrived and
                    // replaced the placeholder's span.
                    if (url.equals(span.url)) return true;
                }
                return false;
            }
        });
        ClickableSpan[] clicks = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        // The first clickable span is the image's. Its click starts the zoom screen from the
        // view's activity.
        clicks[0].onClick(view);
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScaleImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(url, zoom.getStringExtra("imgUrl"));
    }
}

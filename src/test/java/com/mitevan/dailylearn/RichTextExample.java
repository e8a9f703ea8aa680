/*
 * Renders a rich-text string in a real view under Robolectric, polls until the image spans appear
 * or time runs out, then prints the spans and saves a 480x800 screenshot. The local server starts
 * before the activity and stops in finally, so it stops even when rendering throws.
 */
package com.mitevan.dailylearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.mitevan.lib_basic.customui.YaoguoRichTextView;
import com.mitevan.lib_basic.LocalRun;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example (README "Examples"): shows the text given by -Dtext=... in a YaoguoRichTextView, its
 * "<img=URL></img>" images fetched from the local server, prints what the view shows and saves
 * target/richtext.png. Without -Dtext it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichTextExample {

    @Test
    public void run() throws Exception {
        String text = System.getProperty("text");
        if (text == null) {
            return;
        }
        LocalRun.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            YaoguoRichTextView view = new YaoguoRichTextView(activity);
            activity.setContentView(view);
            view.setRichText(text);
            // each image first gets a placeholder span, then the loaded picture's span over it
            int images = text.split("<img=", -1).length - 1;
            // At most 200 rounds of 50 ms, about 10 s; with no images the target 2*0 is already
            // met and the loop never runs.
            for (int i = 0; i < 200 && ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class).length < 2 * images; i++) {
                Thread.sleep(50);
                // Runs the tasks queued on the main looper, so work posted there is applied before
                // the next span count.
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("shown: " + view.getText());
            for (ImageSpan span : ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class)) {
                // Prints each span's start offset and its drawable's bounds, showing whether the
                // placeholder or the loaded picture size won.
                System.out.println("image span at " + ((Spanned) view.getText()).getSpanStart(span) + ": "
                        + span.getDrawable().getBounds().width() + "x" + span.getDrawable().getBounds().height());
            }
            View decor = activity.getWindow().getDecorView();
            // EXACTLY 480x800 makes the decor fill the same area as the bitmap drawn below.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist.
            File png = new File("target", "richtext.png");
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + png.getPath());
        } finally {
            // Runs even when a step above throws.
            LocalRun.stop();
        }
    }
}

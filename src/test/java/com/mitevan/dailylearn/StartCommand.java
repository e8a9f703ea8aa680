package com.mitevan.dailylearn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mitevan.lib_basic.volley.ServerSetting;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): runs the program under Robolectric against the local
 * server. Steps come from -Dsteps="step; step; ..." or -Dsteps.file=FILE (one step a line):
 * start Activity [key=value ...] | click idName [position] | type idName text | menu title | back | wait [ms];
 * "type idName {sms:MOBILE}" types the SMS code the local server last sent to that number.
 * After each step it prints the activity and the texts on screen and saves target/start-NN.png.
 * Without steps it does nothing, so that "mvn test" passes over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        if (System.getProperty("steps.file") != null) {
            steps = new String(Files.readAllBytes(new File(System.getProperty("steps.file")).toPath()), "UTF-8");
        }
        if (steps == null) {
            return;
        }
        System.setProperty(ServerSetting.PROPERTY, LocalServer.start());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            if (launch == null) {
                System.out.println("The manifest names no launcher activity yet.");
            } else {
                step("start " + launch.getComponent().getClassName());
            }
            for (String step : steps.split("[;\n]")) {
                if (!step.trim().isEmpty()) {
                    step(step.trim());
                }
            }
        } finally {
            System.clearProperty(ServerSetting.PROPERTY);
            LocalServer.stop();
        }
    }

    private void step(String step) throws Exception {
        System.out.println("\n>>> " + step);
        String[] w = step.split("\\s+", 3);
        Activity current = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        try {
            if (w[0].equals("start")) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass(w[1]));
                for (String extra : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                launch(intent);
            } else if (current == null) {
                // nothing to act on: show() below says so
            } else if (w[0].equals("click")) {
                View v = view(current, w[1]);
                if (v instanceof AdapterView && w.length > 2) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    int pos = Integer.parseInt(w[2]);
                    list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
                } else {
                    v.performClick();
                }
            } else if (w[0].equals("type")) {
                String text = w.length > 2 ? w[2] : "";
                if (text.matches("\\{sms:\\d+\\}")) { // the code the server last "sent" to that number
                    text = LocalServer.lastSmsCode(text.substring(5, text.length() - 1));
                }
                ((TextView) view(current, w[1])).setText(text);
            } else if (w[0].equals("menu")) {
                Menu menu = new PopupMenu(current, current.getWindow().getDecorView()).getMenu();
                current.onCreateOptionsMenu(menu);
                current.onPrepareOptionsMenu(menu);
                MenuItem chosen = null;
                for (int i = 0; i < menu.size(); i++) {
                    if (String.valueOf(menu.getItem(i).getTitle()).equals(step.substring(5).trim())) {
                        chosen = menu.getItem(i);
                    }
                }
                if (chosen == null) {
                    System.out.println("No menu item titled " + step.substring(5).trim());
                } else {
                    current.onOptionsItemSelected(chosen);
                }
            } else if (w[0].equals("back")) {
                current.onBackPressed();
            } else if (!w[0].equals("wait")) {
                System.out.println("Unknown step: " + step);
            }
        } catch (Exception e) {
            System.out.println("The step failed: " + e);
        }
        settle(w[0].equals("wait") ? (w.length > 1 ? Long.parseLong(w[1]) : 2000) : 500);
        show();
    }

    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        String full = name.startsWith(".") ? "com.mitevan.dailylearn" + name
                : name.contains(".") ? name : "com.mitevan.dailylearn.activity." + name;
        return Class.forName(full).asSubclass(Activity.class);
    }

    private void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = activityClass(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println(intent.getComponent().getClassName() + " is not in the build yet.");
        }
    }

    /** Lets the server answer and the main looper deliver; follows started and finished activities. */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    launch(next);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    (top ? gone.pause().stop() : gone).destroy();
                    if (top && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    private static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on screen");
        }
        return v;
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("No activity is showing.");
            return;
        }
        Activity activity = stack.get(stack.size() - 1).get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName());
        texts(decor);
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", String.format("start-%02d.png", ++shot));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getPath());
    }

    private static void texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}

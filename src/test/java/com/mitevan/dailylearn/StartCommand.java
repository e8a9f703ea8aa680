package com.mitevan.dailylearn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevan.lib_basic.LocalRun;
import com.parse.ParseInstallation;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): runs the program under Robolectric against the local
 * server. Steps come from -Dsteps="step; step; ..." or -Dsteps.file=FILE (one step a line):
 * start Activity [key=value ...] | click idName [position] | tap text | type idName text | menu title | back |
 * picture FILE | sibling PACKAGE MOBILE | wait [ms];
 * "type idName {sms:MOBILE}" types the SMS code the local server last sent to that number.
 * Views are looked for among the shown ones, in the dialog in front when one is showing.
 * back sends the back key to the window in front. The services the app starts run; wait moves the clock
 * (past 5 s at once) and fires the alarms that come due.
 * After each step it prints the activity and the texts on screen, the dialog, the toasts and the notifications
 * shown and the push installation's values when they changed, and saves target/start-NN.png.
 * Without steps it does nothing, so that "mvn test" passes over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = StartCommand.PhoneBack.class) // the phone: 480x800 pixels, as the screenshots
public class StartCommand {

    /** Activity.onBackPressed as on the phone: it finishes through the activity's own finish(), as Robolectric's doesn't. */
    @Implements(Activity.class)
    public static class PhoneBack extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            if (!realActivity.getFragmentManager().popBackStackImmediate()) {
                realActivity.finishAfterTransition();
            }
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request that started each activity, and who asked for each request. */
    private final Map<Activity, IntentForResult> requests = new HashMap<>();
    private final Map<IntentForResult, Activity> starters = new HashMap<>();
    /** The results waiting for their activity to come back to the front. */
    private final Map<Activity, Runnable> pending = new HashMap<>();
    /** The latest request for a result from another app (a gallery pick, a camera capture). */
    private IntentForResult asked;
    private int shot, toasts, startId;
    /** The services started and not yet stopped, the notifications printed, the push values last printed. */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    private String push;
    /** How far the waits have moved the phone's wall clock ahead of this machine's. */
    private long ahead;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        if (System.getProperty("steps.file") != null) {
            steps = new String(Files.readAllBytes(new File(System.getProperty("steps.file")).toPath()), "UTF-8");
        }
        if (steps == null) {
            return;
        }
        LocalRun.start();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER); // the phone's network fix: Beijing
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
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
            LocalRun.stop();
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
                int id = current.getResources().getIdentifier(w[1], "id", current.getPackageName());
                int pos = w.length > 2 ? Integer.parseInt(w[2]) : 0, left[] = {pos};
                View v = view(current, "id " + w[1], x -> x.getId() == id);
                if (v instanceof AdapterView && w.length > 2) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
                } else { // the pos-th shown view with that id
                    view(current, "id " + w[1] + " #" + pos, x -> x.getId() == id && left[0]-- == 0).performClick();
                }
            } else if (w[0].equals("tap")) {
                String text = step.substring(4).trim();
                View v = view(current, "text " + text, x -> text.equals(String.valueOf(x instanceof TextView ? ((TextView) x).getText() : x.getContentDescription())));
                while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int pos = list.getPositionForView(v);
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                } else {
                    v.performClick();
                }
            } else if (w[0].equals("type")) {
                String text = w.length > 2 ? w[2] : "";
                if (text.matches("\\{sms:\\d+\\}")) { // the code the server last "sent" to that number
                    text = LocalServer.lastSmsCode(text.substring(5, text.length() - 1));
                }
                int id = current.getResources().getIdentifier(w[1], "id", current.getPackageName());
                ((TextView) view(current, "id " + w[1], x -> x.getId() == id)).setText(text);
            } else if (w[0].equals("menu")) {
                Menu menu = new PopupMenu(current, current.getWindow().getDecorView()).getMenu();
                current.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
                current.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
                MenuItem chosen = null;
                for (int i = 0; i < menu.size(); i++) { // as the panel shows them: visible and enabled
                    if (String.valueOf(menu.getItem(i).getTitle()).equals(step.substring(5).trim())
                            && menu.getItem(i).isVisible() && menu.getItem(i).isEnabled()) {
                        chosen = menu.getItem(i);
                    }
                }
                if (chosen == null) {
                    System.out.println("No shown, enabled menu item titled " + step.substring(5).trim() + ": nothing done");
                } else {
                    current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, chosen);
                }
            } else if (w[0].equals("picture")) { // as the gallery (the file's Uri) or the camera (written to its output Uri)
                if (asked == null) {
                    throw new IllegalStateException("no app was asked for a picture");
                }
                File file = new File(step.substring(8).trim()).getAbsoluteFile();
                Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (out != null) {
                    new File(out.getPath()).getParentFile().mkdirs();
                    Files.copy(file.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                result(asked, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(file)));
                front(stack.get(stack.size() - 1).pause().stop());
                asked = null;
            } else if (w[0].equals("sibling")) { // that app's saved login, as its provider serves it
                JSONObject u = LocalServer.userByMobile(w[2]);
                if (u == null) {
                    throw new IllegalArgumentException("the local server has no user with mobile " + w[2]);
                }
                String[] pref = {"user_id", u.getString("user_id"), "user_token", u.getString("user_token"), "user_mobile",
                        u.getString("mobile_num"), "user_nickname", u.getString("nickname"), "user", u.toString()};
                StringBuilder xml = new StringBuilder("<map>");
                for (int i = 0; i < pref.length; i += 2) {
                    xml.append("<string name=\"").append(pref[i]).append("\">").append(TextUtils.htmlEncode(pref[i + 1])).append("</string>");
                }
                byte[] bytes = xml.append("</map>").toString().getBytes("UTF-8");
                shadowOf(current.getContentResolver()).registerInputStreamSupplier(
                        Uri.parse("content://" + w[1] + ".login.provider"), () -> new ByteArrayInputStream(bytes));
            } else if (w[0].equals("back") && dialog(current) == null && popup(current) != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            } else if (w[0].equals("back")) { // the key, down and up, to the window in front: the dialog's if one is showing
                View window = (dialog(current) != null ? dialog(current).getWindow() : current.getWindow()).getDecorView();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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

    private Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = activityClass(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            return stack.get(stack.size() - 1).get();
        } catch (ClassNotFoundException e) {
            System.out.println(intent.getComponent().getClassName() + " is not in the build yet.");
            return null;
        }
    }

    /** Keeps a result for the activity that asked for it, as the framework does (none for request codes below 0). */
    private void result(IntentForResult request, int code, Intent data) {
        Activity starter = starters.remove(request);
        if (starter != null && request.requestCode >= 0) {
            pending.put(starter, () -> shadowOf(starter).receiveResult(request.intent, code, data));
        }
    }

    /** Brings an activity back to the front: restarted, handed its result, resumed. */
    private void front(ActivityController<? extends Activity> controller) {
        controller.restart();
        Runnable result = pending.remove(controller.get());
        if (result != null) {
            result.run();
        }
        controller.resume();
    }

    /**
     * Lets the server answer and the main looper deliver; runs started services and due alarms; follows started
     * and finished activities. Past 5 s the clock jumps the rest at once.
     */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.min(ms, 5000), jump = ms - Math.min(ms, 5000);
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the phone's clock goes on too
            if (jump > 0 && System.currentTimeMillis() >= end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(jump));
                ahead += jump;
                jump = 0;
                end = System.currentTimeMillis() + 500;
            }
            alarms();
            services();
            Activity from = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
            IntentForResult next;
            while (from != null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                starters.put(next, from);
                if (next.intent.getComponent() != null) {
                    requests.put(launch(next.intent), next);
                } else {
                    System.out.println("Asked another app: " + next.intent);
                    asked = next.requestCode >= 0 ? next : asked;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    (top ? gone.pause().stop() : gone).destroy();
                    result(requests.remove(gone.get()), shadowOf(gone.get()).getResultCode(), shadowOf(gone.get()).getResultIntent());
                    if (top && !stack.isEmpty()) {
                        front(stack.get(stack.size() - 1));
                    }
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Fires the alarms come due: wall-clock ones on the phone's clock (this machine's, moved by the waits). */
    private void alarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            boolean wall = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP;
            if (a.getTriggerAtMs() <= (wall ? System.currentTimeMillis() + ahead : SystemClock.elapsedRealtime())) {
                System.out.println("Alarm: " + (a.operation != null ? shadowOf(a.operation).getSavedIntent() : a.getTag()));
                alarms.fireAlarm(a);
            }
        }
    }

    /** Runs each service started (created and given its start command), and ends those that stopped themselves. */
    private void services() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("Service: " + cls.getName());
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, ++startId));
            } catch (Exception e) {
                System.out.println("The service failed: " + e);
            }
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
                services.remove(i).destroy();
            }
        }
    }

    /** The first shown view (visible and on screen) that matches, in the dialog or else the popup window in front when one is showing, else in the activity. */
    private static View view(Activity activity, String what, Predicate<View> match) {
        Dialog dialog = dialog(activity);
        View v = find(laidOut(dialog != null ? dialog.getWindow().getDecorView() : popup(activity) != null ? popup(activity)
                : activity.getWindow().getDecorView(), dialog != null ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY), match);
        if (v == null) {
            throw new IllegalArgumentException("no view with " + what + " on screen");
        }
        return v;
    }

    private static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getGlobalVisibleRect(new Rect()) && match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last dialog shown over this activity that is still showing. */
    private static Dialog dialog(Activity activity) {
        Dialog front = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            front = d.isShowing() && c == activity ? d : front;
        }
        return front;
    }

    /** The content of the popup window showing over this activity, if one is. */
    private static View popup(Activity activity) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() && p.getContentView().getApplicationWindowToken()
                == activity.getWindow().getDecorView().getApplicationWindowToken() ? p.getContentView().getRootView() : null;
    }

    private static View laidOut(View v, int mode) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, mode), View.MeasureSpec.makeMeasureSpec(800, mode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("No activity is showing.");
            news();
            return;
        }
        Activity activity = stack.get(stack.size() - 1).get();
        View decor = laidOut(activity.getWindow().getDecorView(), View.MeasureSpec.EXACTLY);
        Dialog dialog = dialog(activity);
        View d = dialog == null ? null : laidOut(dialog.getWindow().getDecorView(), View.MeasureSpec.AT_MOST);
        View p = popup(activity) == null ? null : laidOut(popup(activity), View.MeasureSpec.EXACTLY);
        System.out.println("Activity: " + activity.getClass().getName() + texts(decor) + (p == null ? "" : "\nPopup:" + texts(p))
                + (d == null ? "" : "\nDialog " + dialog.getClass().getName() + ":" + texts(d)));
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            String text = ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text");
            System.out.println("Toast: " + (text != null ? text : texts(shown.get(toasts).getView()).trim()));
        }
        news();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (p != null) {
            p.draw(canvas);
        }
        if (d != null) {
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((480 - d.getWidth()) / 2f, (800 - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File png = new File("target", String.format("start-%02d.png", ++shot));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getPath());
    }

    /** Prints the notifications posted since the last step and the push installation's values when they changed. */
    private void news() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notified.add(n)) {
                System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " — "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        synchronized (installation) { // what the push SDK was given: the channels (its tags) and values
            String now = String.valueOf((Object) ReflectionHelpers.getField(installation, "values"));
            if (!now.equals(push)) {
                System.out.println("Push installation: " + (push = now));
            }
        }
    }

    private static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? "\n  " + ((TextView) v).getText() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }
}

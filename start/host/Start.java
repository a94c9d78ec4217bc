/*
 * Runs a scripted session of the app under Robolectric, printing the screen after each step. run()
 * reads the system properties, calls StandIns.install, launches the first activity, and then, for
 * each line of the steps file, calls step(), settle(), follow() and print() in that order. The
 * class keeps its own back stack of activity controllers together with the request code each one
 * was started with. follow() turns the intents the app starts into launches, a pending permission
 * dialog or a printed line, and pop() hands results down the stack. Views are addressed through
 * find() by id name or by text, searching the newest dialog first.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app's launcher activity (or -Dactivity with -Dextras=k=v,...) under Robolectric, with the
 * stand-ins, then follows the user steps of -Dsteps (one a line) and prints the screen after each.
 * Steps: tap X | type X text | pick X text | back | wait ms | distance metres | result code [k=v] | grant [PERMISSION]
 *        | start Activity [k=v] | bluetooth on|off | call X method [string args] | say words
 *        | page Bridge method [args] | prompt message | appinfo minimumVersion | deny | slide X percent
 *        (X: a view's id name, or its text); -Dlocale=pt runs it as a device set to that language
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = Start.Up.class)
public class Start {
    /**
     * These are the action and names extra of the platform's permission request intent: follow()
     * recognizes the request by ASK, and answer() reads the permissions from NAMES.
     */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS", NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * stack and requestCodes run in parallel: each index holds a controller and the request code
     * it was started with, -1 when no result is expected, and launch() pushes both while pop()
     * removes both.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private Application app;
    /** The permission dialog on the screen, and the activity that asked (paused under it). */
    private Intent asked;
    /**
     * asked stays non-null from the moment the request is seen until answer() clears it, and
     * back(), grant() and deny all go through answer() while it is set.
     */
    private ActivityController<? extends Activity> asker;

    /** The device's answer to navigateUpTo: the start goes back to the parent activity. */
    @Implements(Activity.class)
    public static class Up extends ShadowActivity {
        /**
         * This is static because the shadow is created by Robolectric; follow() reads it, unwinds
         * the stack and sets it back to null.
         */
        static Intent to;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            to = upIntent;
            return true;
        }
    }

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        // Without -Dsteps the test returns at once, so an ordinary test run passes without doing
        // anything.
        if (steps == null) return;
        // The plus sign adds the language to the configured qualifiers instead of replacing them.
        if (System.getProperty("locale") != null) RuntimeEnvironment.setQualifiers("+" + System.getProperty("locale"));
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        String activity = System.getProperty("activity", "com.synefen.smartmeasure.activities.BlueLandingActivity");
        // The first activity is launched with request code -1, so its result is never handed on.
        launch(intentFor(activity, System.getProperty("extras", "")), -1);
        // follow() runs before the first print, because the launcher may start another activity or
        // finish straight away.
        follow();
        print("start");
        for (String line : Files.readAllLines(Paths.get(steps))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                step(line);
            } catch (Throwable e) {
                // A failing step is printed and the session goes on; exceptions from reflective
                // calls are unwrapped to show what the app threw.
                System.out.println("!! step failed: " + (e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e));
            }
            settle();
            follow();
            print(line);
        }
    }

    private Intent intentFor(String cls, String extras) {
        // A name without a dot is looked up in the app's activities package.
        if (!cls.contains(".")) cls = "com.synefen.smartmeasure.activities." + cls;
        Intent intent = new Intent().setComponent(new ComponentName(app, cls));
        // The extras are written as k=v pairs separated by commas: "true" or "false" become
        // boolean extras and any other value a String, so "edit=true,name=Hall" gives edit=true
        // and name="Hall". Entries with no '=' or nothing before it, including the empty default,
        // are skipped.
        for (String kv : extras.split(",")) {
            int eq = kv.indexOf('=');
            String value = eq > 0 ? kv.substring(eq + 1) : null;
            if (value != null && (value.equals("true") || value.equals("false"))) intent.putExtra(kv.substring(0, eq), Boolean.parseBoolean(value));
            else if (value != null) intent.putExtra(kv.substring(0, eq), value);
        }
        return intent;
    }

    private Activity top() {
        // Returns null once every activity has been popped, which print() reports as the app
        // having closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        Activity current = top();
        // The activity underneath is paused and stopped before the new one is built, as on a
        // device.
        if (current != null) stack.get(stack.size() - 1).pause().stop();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // as on a device, an activity that finishes in onCreate is not started
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        stack.add(controller);
        requestCodes.add(requestCode);
        // Lets the new activity's first posted work and short animations run before anything else
        // is done.
        settle();
    }

    private void settle() throws InterruptedException {
        // lets about 400 ms of the app's clock run, so that short animations end
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // drawing is what moves scrolling views along
            for (View root : roots()) root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
            // Real sleep gives background threads time to post their replies before the next slice
            // runs.
            Thread.sleep(40);
        }
        // A final idle runs whatever is already due without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activities the app asked for and closes the finished ones, handing results back. */
    private void follow() throws Exception {
        // Ten rounds at most, so activities that keep starting one another cannot stall the
        // session.
        for (int guard = 0; guard < 10; guard++) {
            Activity a = top();
            if (a == null) return;
            // An up navigation finishes and pops activities until the parent class is on top; if
            // the stack runs empty on the way, the parent is launched anew.
            if (Up.to != null) {
                String parent = Up.to.getComponent().getClassName();
                while (top() != null && !top().getClass().getName().equals(parent)) {
                    top().finish();
                    pop();
                }
                if (top() == null) launch(Up.to, -1);
                Up.to = null;
                continue;
            }
            ShadowActivity.IntentForResult forResult = shadowOf(a).peekNextStartedActivityForResult();
            Intent next = shadowOf(app).getNextStartedActivity();
            // The start counts as made for a result when the activity's next recorded request and
            // the app's next started intent pass Intent.filterEquals, which compares action, data,
            // type, component and categories but not extras.
            boolean recorded = next != null && forResult != null && forResult.intent.filterEquals(next);
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                // The recorded request is consumed, so that a later result step will not answer
                // it.
                if (recorded) shadowOf(a).getNextStartedActivityForResult();
                // An activity that finished when it started the next one is popped first, so it
                // does not remain under the new one.
                if (a.isFinishing()) pop();
                launch(next, recorded ? forResult.requestCode : -1);
                continue;
            } else if (next != null && ASK.equals(next.getAction())) {
                if (recorded) shadowOf(a).getNextStartedActivityForResult();
                asked = next;
                // The asking activity is paused, as under the system dialog, until grant, deny or
                // back answers the request.
                asker = stack.get(stack.size() - 1).pause();
                System.out.println("-> permission dialog: " + String.join(", ", next.getStringArrayExtra(NAMES)));
                continue;
            } else if (next != null) {
                // Intents for other apps are only printed; one started for a result stays
                // recorded, so a result step can answer it.
                System.out.println("-> outside intent: " + next);
                continue;
            }
            // An activity that has finished and started nothing is popped, and the loop looks at
            // the new top.
            if (a.isFinishing()) {
                pop();
                continue;
            }
            return;
        }
    }

    private void pop() throws Exception {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        int code = requestCodes.remove(requestCodes.size() - 1);
        Activity finished = done.get();
        // Pause and stop are done only while the window's decor view is still attached; destroy
        // always runs.
        if (finished.getWindow().getDecorView().getParent() != null) done.pause().stop();
        done.destroy();
        Activity under = top();
        if (under == null) return;
        // A request code of 0 or more means the activity was started for a result, so its result
        // code and intent are delivered to the activity below under the finished activity's
        // component.
        if (code >= 0) {
            shadowOf(under).receiveResult(new Intent().setComponent(finished.getComponentName()),
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        // The activity now on top is restarted and resumed, the way it comes back on a device.
        stack.get(stack.size() - 1).restart().resume();
        settle();
    }

    private void step(String line) throws Exception {
        // A line is split into at most three words. For "type name Kitchen wall", arg is "name"
        // and rest is "Kitchen wall". For tap and start, arg keeps the whole remainder, so "tap
        // Add new folder" taps "Add new folder".
        String[] p = line.split("\\s+", 3);
        String verb = p[0];
        String arg = p.length > 1 ? (p.length > 2 && !verb.equals("tap") && !verb.equals("start") ? p[1] : line.substring(verb.length()).trim()) : "";
        String rest = p.length > 2 ? p[2] : "";
        switch (verb) {
            case "tap": tap(arg); break;
            case "type": type((TextView) find(arg), rest); break;
            case "pick": pick(find(arg), rest); break;
            case "back": back(); break;
            case "wait": waitFor(Long.parseLong(arg)); break;
            case "grant": grant(arg); break;
            case "deny": answer(); break;
            case "slide": slide(find(arg), Integer.parseInt(rest)); break;
            case "start": launch(intentFor(p[1], rest), -1); break;
            case "result": result(Integer.parseInt(arg), rest); break;
            case "distance": StandIns.call("sendDistance", Double.parseDouble(arg)); break;
            case "bluetooth": StandIns.call("setBluetoothEnabled", arg.equals("on")); break;
            case "call": call(find(arg), rest); break;
            // say and prompt take the whole text after the verb, spaces included.
            case "say": say(line.substring(4).trim()); break;
            case "page": page(arg, rest); break;
            case "prompt": prompt(line.substring(6).trim()); break;
            // Sets the static minimumVersion field of BackendServer to the argument, as a String.
            case "appinfo": Class.forName("stubs.backend.BackendServer").getField("minimumVersion").set(null, arg); break;
            default: System.out.println("!! unknown step: " + line);
        }
    }

    /** Lets the app's clock run, in steps, giving its background work time too. */
    private static void waitFor(long millis) throws InterruptedException {
        // The clock moves in slices of at most 100 ms, each followed by 20 ms of real sleep; "wait
        // 250" runs 100, 100 and then 50 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
            Thread.sleep(20);
        }
    }

    /** Grants a permission (else those the dialog on the screen asks), then answers that dialog. */
    private void grant(String permission) {
        // A short name gets the android.permission. prefix, so "CAMERA" grants
        // android.permission.CAMERA. With no name, every permission the pending dialog asks for is
        // granted.
        if (!permission.isEmpty()) shadowOf(app).grantPermissions(permission.startsWith("android.") ? permission : "android.permission." + permission);
        else if (asked != null) shadowOf(app).grantPermissions(asked.getStringArrayExtra(NAMES));
        answer();
    }

    /** The permission dialog on the screen answers: each permission asked is granted if the user granted it. */
    private void answer() {
        // With no pending request there is nothing to answer.
        if (asked == null) return;
        String[] names = asked.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each result is read from the current grant state, so deny answers the dialog by
            // granting nothing.
            results[i] = app.checkSelfPermission(names[i]);
            // once refused, the app is told to explain before it asks again
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], results[i] != android.content.pm.PackageManager.PERMISSION_GRANTED);
        }
        Intent data = new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        Intent request = asked;
        asked = null;
        // The result goes back to the activity that asked, carrying the names and results extras,
        // and that activity is then resumed from its pause.
        shadowOf(asker.get()).receiveResult(request, Activity.RESULT_OK, data);
        asker.resume();
    }

    /** Drags a seek bar (or the one inside the view) to this percent of its length, as a finger does. */
    private static void slide(View v, int percent) {
        List<View> bars = new ArrayList<>();
        seekBars(v, bars);
        // The first seek bar found depth-first is used, and that is the view itself when the view
        // is a seek bar.
        android.widget.AbsSeekBar bar = (android.widget.AbsSeekBar) bars.get(0);
        if (!bar.isEnabled()) throw new IllegalStateException("disabled: the seek bar");
        float y = bar.getHeight() / 2f;
        // The touch lands between the paddings: with a width of 200, paddings of 10 and percent
        // 50, x is 10 + 0.5 × 180 = 100.
        float x = bar.getPaddingLeft() + percent / 100f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            // Down, move and up are sent at one point, each event 50 ms later than the one before.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t += 50, action, x, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void seekBars(View v, List<View> found) {
        if (v instanceof android.widget.AbsSeekBar) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) seekBars(((ViewGroup) v).getChildAt(i), found);
        }
    }

    private void back() {
        // A pending permission dialog is answered first, as a refusal unless the permissions were
        // granted earlier.
        if (asked != null) {
            answer();
            return;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Otherwise the most recently shown dialog that is still showing gets the back press, and
        // the activity gets it only when none is showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).onBackPressed();
                return;
            }
        }
        top().onBackPressed();
    }

    /** Answers the activity's last request to something outside the app (picker, camera, e-mail); file=PATH is the camera's picture. */
    private void result(int resultCode, String extras) throws Exception {
        ShadowActivity.IntentForResult r = shadowOf(top()).getNextStartedActivityForResult();
        // The activity's next recorded request is answered; a request with a negative code expects
        // no result, so it is refused.
        if (r == null || r.requestCode < 0) throw new IllegalStateException("no request waits for an answer");
        Intent data = new Intent();
        for (String kv : extras.split(",")) {
            int eq = kv.indexOf('=');
            // data=URI sets the intent's data, file=PATH copies that local file to the request's
            // EXTRA_OUTPUT address, and any other k=v becomes a String extra.
            if (eq > 0 && kv.startsWith("data=")) data.setData(android.net.Uri.parse(kv.substring(eq + 1)));
            else if (eq > 0 && kv.startsWith("file=")) {
                try (java.io.OutputStream out = app.getContentResolver().openOutputStream(r.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
                    Files.copy(Paths.get(kv.substring(eq + 1)), out);
                }
            }
            else if (eq > 0) data.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        shadowOf(top()).receiveResult(r.intent, resultCode, data);
    }

    /** The user says something to the speech recognizer that is listening. */
    private static void say(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.Collections.singletonList(text)));
        // The words reach whichever recognizer was created last.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** The editor page calls its bridge to the app: page BRIDGE METHOD [ARGS, as the page sends them]. */
    private static void page(String bridge, String rest) throws Exception {
        // The first word is the method name and the remainder is passed on as one string.
        String[] p = rest.split("\\s+", 2);
        Class.forName("stubs.web.StandInWebView").getMethod("call", String.class, String.class, String.class)
                .invoke(null, bridge, p[0], p.length > 1 ? p[1] : "");
    }

    /** The page on the screen asks something through prompt(MESSAGE). */
    private void prompt(String message) {
        android.webkit.WebView web = null;
        // The WebView found in the last root that shows one is used, so a dialog's page wins over
        // the activity's.
        for (View root : roots()) {
            List<View> found = new ArrayList<>();
            webViews(root, found);
            if (!found.isEmpty()) web = (android.webkit.WebView) found.get(0);
        }
        // The prompt result is printed, showing the page's answer or "(cancelled)".
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", new android.webkit.JsPromptResult(r ->
                System.out.println("-> the page's prompt got: " + (r.getResult() ? ((android.webkit.JsPromptResult) r).getStringResult() : "(cancelled)"))));
    }

    private static void webViews(View v, List<View> found) {
        if (v instanceof android.webkit.WebView && v.isShown()) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), found);
        }
    }

    private void call(View v, String rest) throws Exception {
        // The first public method whose name matches and that takes one parameter when a string is
        // given, or none when it is not, is invoked; if none matches, nothing happens.
        String[] p = rest.split("\\s+", 2);
        for (java.lang.reflect.Method m : v.getClass().getMethods()) {
            if (m.getName().equals(p[0]) && m.getParameterCount() == (p.length > 1 ? 1 : 0)) {
                if (p.length > 1) m.invoke(v, p[1]); else m.invoke(v);
                return;
            }
        }
    }

    private static void type(TextView field, String text) {
        // Focus comes before the text, so focus listeners run as they do when a finger lands in
        // the field.
        field.requestFocus();
        field.setText(text);
    }

    /** Taps a view, or a linked word inside a text. */
    private void tap(String key) {
        View v;
        try {
            // find() throws IllegalArgumentException when no view matches; a linked word is then
            // looked for in every root, and the error is thrown again when none is found either.
            v = find(key);
        } catch (IllegalArgumentException notAView) {
            for (View root : roots()) {
                if (tapLink(root, key)) return;
            }
            throw notAView;
        }
        click(v);
    }

    private static boolean tapLink(View v, String word) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) v).getText();
            for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // A link matches when the text it covers, trimmed, equals the word ignoring case.
                if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().trim().equalsIgnoreCase(word)) {
                    link.onClick(v);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapLink(((ViewGroup) v).getChildAt(i), word)) return true;
            }
        }
        return false;
    }

    private static void click(View v) {
        // Walks up from the view: a row of an AdapterView other than a Spinner is item-clicked at
        // its position, as the list would do, and otherwise the first clickable ancestor is
        // clicked, with a disabled one throwing instead.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                if (!c.isEnabled()) throw new IllegalStateException("disabled: " + idName(c));
                focus(v);
                c.performClick();
                return;
            }
        }
        // When no ancestor is clickable, the view is clicked anyway.
        focus(v);
        v.performClick();
    }

    /** A touch focuses a field with the cursor where the finger lands: after its text. */
    private static void focus(View v) {
        if (v.isFocusableInTouchMode()) v.requestFocus();
        if (v instanceof android.widget.EditText) ((android.widget.EditText) v).setSelection(((android.widget.EditText) v).length());
    }

    private static void pick(View v, String text) {
        AdapterView<?> list = (AdapterView<?>) v;
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared by their String value, ignoring case.
            if (String.valueOf(list.getItemAtPosition(i)).equalsIgnoreCase(text)) {
                list.setSelection(i);
                return;
            }
        }
        throw new IllegalArgumentException("no item " + text);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // The activity's decor view comes first and the showing dialogs follow in the order they
        // were shown, so walking the list backwards reaches the newest dialog first.
        if (top() != null) roots.add(top().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    /** The view with this id name, else with this text; "Add#2" is the second of them on the screen. */
    private View find(String key) {
        int hash = key.lastIndexOf('#');
        // A numeric suffix after the last # picks the nth match: "Add#2" means the second "Add"
        // and "Add#1" the first, while "Room#A" is kept whole with n = 1.
        int nth = hash > 0 && key.substring(hash + 1).matches("\\d+") ? Integer.parseInt(key.substring(hash + 1)) : 1;
        if (nth > 1 || key.endsWith("#1")) key = key.substring(0, hash);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            // Within each root an id match is tried before a text match, but any match in a newer
            // dialog beats one in the roots below it.
            for (boolean byId : new boolean[]{true, false}) {
                List<View> found = new ArrayList<>();
                find(roots.get(i), key, byId, found);
                if (found.size() >= nth) return found.get(nth - 1);
            }
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private void find(View v, String key, boolean byId, List<View> found) {
        // Hidden or fully transparent views are skipped together with their children.
        if (!v.isShown() || v.getAlpha() == 0f) return;
        // Text matches are trimmed and ignore case.
        if (byId ? key.equals(idName(v)) : v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (onScreen(v, ((ViewGroup) v).getChildAt(i))) find(((ViewGroup) v).getChildAt(i), key, byId, found);
            }
        }
    }

    /** A pager's pages beside the current one are laid out off the screen. */
    private static boolean onScreen(View parent, View child) {
        if (!(parent instanceof android.support.v4.view.ViewPager) || parent.getWidth() == 0) return true;
        // Only children that overlap the visible window are kept: with a pager 400 wide scrolled
        // to 400, a child is kept if its right edge is past 400 and its left edge is before 800.
        return child.getRight() > parent.getScrollX() && child.getLeft() < parent.getScrollX() + parent.getWidth();
    }

    private static String idName(View v) {
        // Ids below 0x01000000 have no package byte, so they are not resource ids and have no name
        // to look up.
        if (v.getId() == View.NO_ID || v.getId() < 0x01000000) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print(String step) {
        StringBuilder out = new StringBuilder("\n=== " + step + " ===\n");
        out.append("activity: ").append(top() == null ? "(none: the app closed)" : top().getClass().getSimpleName()).append('\n');
        for (View root : roots()) {
            // Every root after the first is a dialog.
            if (root != roots().get(0)) out.append("-- dialog --\n");
            describe(root, out);
        }
        // The latest toast is reported and the toasts are then reset, so the next print shows only
        // toasts that appear after this step.
        if (ShadowToast.getLatestToast() != null) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        ShadowToast.reset();
        System.out.print(out);
    }

    private static void describe(View v, StringBuilder out) {
        // Views are printed as lines such as #name "(hint) Name" or "[x] Metric". Text views are
        // printed when they have text or an id, followed by any error. Other views are printed
        // only when they have an id and no children, with the URL for a WebView.
        if (!v.isShown() || v.getAlpha() == 0f) return;
        String id = idName(v);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = String.valueOf(t.getText()).replace('\n', ' ').trim();
            if (text.isEmpty() && t.getHint() != null) text = "(hint) " + t.getHint();
            if (v instanceof android.widget.CompoundButton) text = (((android.widget.CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            if (!text.isEmpty() || id != null) out.append("  ").append(id == null ? "" : "#" + id + " ").append('"').append(text).append('"')
                    .append(t.getError() == null ? "" : " (error: " + t.getError() + ")").append('\n');
        } else if (id != null && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            out.append("  #").append(id).append(" (").append(v.getClass().getSimpleName())
                    .append(v instanceof android.webkit.WebView ? " " + ((android.webkit.WebView) v).getUrl() : "").append(")\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (onScreen(v, ((ViewGroup) v).getChildAt(i))) describe(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

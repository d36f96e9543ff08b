package com.allerel.buyer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import apiserver.ApiServer;

/** Test helpers: the shared stand-in server, waiting on the main looper, following started activities. */
public final class Ui {
    /**
     * Read and replaced only inside the class's synchronized methods.
     */
    private static ApiServer server;

    private Ui() {
    }

    /** The stand-in API server, started once for the whole test JVM. */
    public static synchronized ApiServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port; the data file seeds the accounts.
            server = ApiServer.start(0, "stubs/api-data.json");
        }
        return server;
    }

    /** Runs the task while the API server is down, then starts it again on the same port. */
    public static synchronized void withServerDown(Runnable task) {
        // The same port keeps the addresses the app already holds pointing at the restarted
        // server.
        int port = server().getPort();
        server.stop();
        try {
            task.run();
        } finally {
            // Restarted in finally so a failing task still leaves the server up for the rest of
            // the run.
            server = ApiServer.start(port, "stubs/api-data.json");
        }
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // A 10-second wall-clock deadline; looper time does not count toward it.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Idling first lets replies posted from worker threads run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives worker threads time to answer between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static <T> T waitFor(String what, Supplier<T> value) {
        Object[] box = new Object[1];
        // Keeps the first non-null value so the supplier is not called again to return it.
        waitUntil(what, () -> (box[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity from) {
        // Consumes the started intents it reads; a later call sees only newer ones.
        return waitFor("an activity started by " + from.getClass().getSimpleName(), () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            // LoginActivity asks for its permissions first; that is not a screen of the app.
            while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            return intent;
        });
    }

    /** Starts the activity the intent names, as the system would, and runs it up to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name an explicit component.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs work posted during setup before returning.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T follow(Activity from) {
        return launch(nextStarted(from));
    }

    /** The text of the latest toast (the app shows its own toast view). */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        // The app's toasts carry their own TextView; plain toasts fall back to the shadow's text.
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        // Idling runs posted work only; replies from worker threads still need waitUntil.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text only; nothing is run on the looper.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A phone number the server has no user and no code for. */
    public static String freshPhone() {
        java.util.Random random = new java.util.Random();
        while (true) {
            // "139" plus 8 zero-padded digits makes 11 digits, e.g. 42 gives 13900000042.
            String phone = "139" + String.format("%08d", random.nextInt(100000000));
            // Loops until it finds a number the server has not seen.
            if (server().passwordMd5(phone) == null && server().lastCode(phone) == null) {
                return phone;
            }
        }
    }

    /** Logs in on a new login screen and returns it (its next started activity tells the outcome). */
    public static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // drop the intents started so far (its permission request included): the next one is the login's
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        type(login, R.id.login_view_et_phone, phone);
        type(login, R.id.login_view_et_pw, password);
        click(login, R.id.login_button_login);
        return login;
    }

    /** Logs in and taps the main grid's tile; returns the screen the tile opens. */
    public static <T extends Activity> T openTile(String phone, String password, String tile) {
        Activity main = follow(login(phone, password));
        // The tiles appear only after the grid's request answers.
        waitUntil("the tile " + tile, () -> find(main.getWindow().getDecorView(), tile) != null);
        tap(main, tile);
        return follow(main);
    }

    /** Taps the shown text (or hint): clicks the visible view showing it, or its nearest clickable parent. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("text " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            // A list row's click goes to the list's item listener, so it is clicked through
            // performItemClick.
            if (view.getParent() instanceof AdapterView) { // a list row without its own listener
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                assertTrue("clickable " + text, list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = (View) view.getParent();
        }
        // A disabled view would swallow the click, so the test fails here instead.
        assertTrue("enabled " + text, view.isEnabled());
        assertTrue("clickable " + text, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the text, or the hint while the text is empty; the first match depth-first wins.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).length() > 0
                ? ((TextView) view).getText() : ((TextView) view).getHint()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The fragment a GeneralFragmentActivity hosts. */
    @SuppressWarnings("unchecked")
    public static <T> T fragment(Activity activity) {
        return (T) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    /** Waits for the activity to start one for a result; the intent is passed through a Parcel as the system does. */
    public static IntentForResult nextForResult(Activity from) {
        IntentForResult started = waitFor("an activity started for a result by " + from.getClass().getSimpleName(), () -> {
            IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                next = shadowOf(from).getNextStartedActivityForResult();
            }
            // A negative request code is a plain start: it is dropped and the wait goes on.
            return next == null || next.requestCode >= 0 ? next : null;
        });
        // The Parcel round trip gives the child its own copy, and extras that cannot be parcelled
        // fail here.
        return new IntentForResult(parcel(started.intent), started.requestCode, started.options);
    }

    /** Hands the finished child's result back to the parent, passed through a Parcel as the system does. */
    public static void returnTo(Activity parent, IntentForResult started, Activity child) {
        assertTrue("finished " + child.getClass().getSimpleName(), child.isFinishing());
        Intent data = shadowOf(child).getResultIntent();
        // A child that set no result data hands back null.
        shadowOf(parent).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(), data == null ? null : parcel(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds so reading starts at the first byte written.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Taps the form's field, then the given texts in the screens it opens (a text ending in ">" opens the
     * next level), handing each finished screen's result back up the chain.
     */
    public static void choose(Activity form, String field, String... taps) {
        tap(form, field);
        // Parallel stacks: starts.get(i) is what opened screens.get(i + 1); the form stays at the
        // bottom.
        List<Activity> screens = new ArrayList<>(Collections.singletonList(form));
        List<IntentForResult> starts = new ArrayList<>(Collections.singletonList(nextForResult(form)));
        screens.add(launch(starts.get(0).intent));
        for (String next : taps) {
            Activity screen = screens.get(screens.size() - 1);
            // Looper time only, so screens that post delayed work have run it before the search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // screens settle after short delays
            String text = next.replace(">", "");
            waitUntil(text, () -> find(screen.getWindow().getDecorView(), text) != null);
            tap(screen, text);
            if (next.endsWith(">")) {
                starts.add(nextForResult(screen));
                screens.add(launch(starts.get(starts.size() - 1).intent));
            }
            // Unwinds every finished screen, innermost first, so one tap that closes several
            // levels returns each result in order.
            while (screens.size() > 1 && screens.get(screens.size() - 1).isFinishing()) {
                Activity done = screens.remove(screens.size() - 1);
                returnTo(screens.get(screens.size() - 1), starts.remove(starts.size() - 1), done);
            }
        }
    }
}

package com.allerel.buyer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import apiserver.ApiServer;

/** Test helpers: the shared stand-in server, waiting on the main looper, following started activities. */
public final class Ui {
    private static ApiServer server;

    private Ui() {
    }

    /** The stand-in API server, started once for the whole test JVM. */
    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0, "stubs/api-data.json");
        }
        return server;
    }

    /** Runs the task while the API server is down, then starts it again on the same port. */
    public static synchronized void withServerDown(Runnable task) {
        int port = server().getPort();
        server.stop();
        try {
            task.run();
        } finally {
            server = ApiServer.start(port, "stubs/api-data.json");
        }
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static <T> T waitFor(String what, Supplier<T> value) {
        Object[] box = new Object[1];
        waitUntil(what, () -> (box[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity from) {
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
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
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
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A phone number the server has no user and no code for. */
    public static String freshPhone() {
        java.util.Random random = new java.util.Random();
        while (true) {
            String phone = "139" + String.format("%08d", random.nextInt(100000000));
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
}

/*
 * Drives the app from its launcher intent through welcome and login to the main screen, saving
 * each screen it reaches as a PNG and printing that screen's visible texts. The phone and password
 * come from system properties, with the seeded account as the default. Native graphics mode lets
 * drawing into a bitmap produce real pixels. After login, the first screen either fills its grid
 * or finishes and opens another screen, and start waits for whichever happens first.
 */
package com.allerel.buyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program: the stand-in API server, then the app from the manifest's launcher activity,
 * through Welcome to Login, logging in with the account given as -Dphone and -Dpassword, to the main
 * grid. Each screen reached is written to target/screens/ and its texts are printed.
 * Run with: mvn -B test -Dtest=StartApp -Dphone=13800000001 -Dpassword=buyer123
 */
@RunWith(BuyerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Ui.server() starts the server on its first call; its URL is printed for use outside the
        // run.
        System.out.println("stand-in API server at " + Ui.server().apiUrl());
        // The manifest's launch intent is passed to the welcome screen, as the system would pass
        // it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        show(welcome, "1-welcome");
        // One second of main-looper time lets the welcome screen move on to login before it is
        // followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity login = Ui.follow(welcome);
        show(login, "2-login");
        Ui.type(login, R.id.login_view_et_phone, System.getProperty("phone", "13800000001"));
        Ui.type(login, R.id.login_view_et_pw, System.getProperty("password", "buyer123"));
        Ui.click(login, R.id.login_button_login);
        Activity buyerMain = Ui.follow(login);
        GridView grid = (GridView) buyerMain.findViewById(R.id.grid);
        // Stops waiting on either outcome: the grid is filled, or the screen finished to open
        // another.
        Ui.waitUntil("the main grid", () -> grid.getAdapter() != null || buyerMain.isFinishing());
        Activity main = buyerMain.isFinishing() ? Ui.follow(buyerMain) : buyerMain; // only 我的推广: MainActivity
        if (main != buyerMain) {
            // A filled tv1 shows that the figures have loaded before the screen is captured.
            Ui.waitUntil("the figures", () -> ((TextView) main.findViewById(R.id.tv1)).length() > 0);
        }
        show(main, "3-main");
    }

    /**
     * Idles the looper, then measures and lays out the decor view at exactly 480 by 800 pixels
     * before drawing, so each capture has the same size.
     */
    private static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run; the call has no effect when the directory
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + name + " (" + activity.getClass().getSimpleName() + ", " + file + "):" + texts);
    }

    /**
     * Walks the tree depth first, skipping each invisible view together with its children, and
     * appends every non-empty TextView's text (buttons and edit fields included) on its own
     * indented line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

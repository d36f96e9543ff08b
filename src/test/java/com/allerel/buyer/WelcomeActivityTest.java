/*
 * Robolectric tests of where the start-up screen leads. With no stored session and no reachable
 * server it starts the login screen with an auto-login flag and finishes. With a stored session it
 * opens the main container showing BuyerMain. A newer announced app version shows an update dialog
 * before anything is started. Each test builds the screen through startWelcome. The update tests
 * restore the announced version to "10", not forced, in a finally block, so the setting does not
 * reach other tests even when an assertion fails.
 */
package com.allerel.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.allerel.buyer.base.BuyerBaseApplication;
import com.allerel.buyer.fragment.BuyerMain;
import com.base.common.CodeTimeStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(BuyerTestRunner.class)
public class WelcomeActivityTest {

    /**
     * setup() runs the activity through create, start and resume. Robolectric's main looper is
     * paused, so idleFor advances its clock by one second to run posted and delayed start-up work
     * before a test looks at what was started.
     */
    private static WelcomeActivity startWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return welcome;
    }

    @Test
    public void withoutSessionAndServerWelcomeGoesToLogin() {
        // Checks that the runner installed an application of the app's own base type, so the
        // routing below runs with the real start-up code.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BuyerBaseApplication);
        Ui.withServerDown(() -> {
            WelcomeActivity welcome = startWelcome();
            Intent next = Ui.nextStarted(welcome);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            // The default of false means a login intent without the auto_login extra fails here as
            // well.
            assertTrue(next.getBooleanExtra("auto_login", false));
            assertTrue(welcome.isFinishing());
        });
    }

    @Test
    public void storedSessionGoesToTheMainGrid() {
        // A session id together with a user id in CodeTimeStore makes the screen skip login; the
        // intent then names the fragment class in its "fragmentName" extra instead of the login
        // activity.
        CodeTimeStore.getInstance().setSessionId("stored-session");
        CodeTimeStore.getInstance().setUserId("10001");
        Intent next = Ui.nextStarted(startWelcome());
        assertEquals(BuyerMain.class.getName(), next.getStringExtra("fragmentName"));
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        // Announces version "11", newer than the default "10", with the update not forced.
        Ui.server().setAppVersion("11", false);
        try {
            WelcomeActivity welcome = startWelcome();
            AlertDialog dialog = Ui.waitFor("update dialog", ShadowAlertDialog::getLatestAlertDialog);
            assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
            assertEquals("发现最新版本，请升级！", shadowOf(dialog).getMessage().toString());
            // While the dialog is up nothing has been started, so routing waits on the user's
            // choice.
            assertNull(shadowOf(welcome).getNextStartedActivity());
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // 下载 opens the download url and goes on to login
            Intent download = shadowOf(welcome).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so the neutral button is
            // shown to start two activities in order: the ACTION_VIEW for the apk url, then login.
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertTrue(download.getDataString().endsWith("/bucket/app/allerel-buyer.apk"));
            assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

            // Clears the recorded dialogs so the wait below finds the second screen's dialog and
            // not the first one.
            ShadowAlertDialog.reset();
            WelcomeActivity again = startWelcome();
            dialog = Ui.waitFor("update dialog", ShadowAlertDialog::getLatestAlertDialog);
            // The negative button skips the update and still leads to login.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Ui.server().setAppVersion("10", false);
        }
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        Ui.server().setAppVersion("11", true);
        try {
            WelcomeActivity welcome = startWelcome();
            AlertDialog dialog = Ui.waitFor("update dialog", ShadowAlertDialog::getLatestAlertDialog);
            // With the forced flag the skip button is not shown.
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Intent.ACTION_VIEW, shadowOf(welcome).getNextStartedActivity().getAction());
            // After the download view nothing else is started and the dialog stays up, so a forced
            // update does not let the user reach login.
            assertNull(shadowOf(welcome).getNextStartedActivity());
            assertTrue(dialog.isShowing());
        } finally {
            Ui.server().setAppVersion("10", false);
        }
    }
}

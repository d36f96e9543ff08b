package com.allerel.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.allerel.buyer.base.BuyerBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(BuyerTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void withoutSessionAndServerWelcomeGoesToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BuyerBaseApplication);
        Ui.withServerDown(() -> {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = Ui.nextStarted(welcome);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("auto_login", false));
            assertTrue(welcome.isFinishing());
        });
    }
}

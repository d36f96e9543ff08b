/*
 * Exercises com.base.common pieces directly: a TimedTask driven by TimedTaskHandler on the main
 * looper, an HttpPutter sending a JSON body that contains Chinese text to the register endpoint,
 * AmapManager handling location updates, and the common WebView's settings and link callback. Each
 * test builds its object itself, runs the main looper through Robolectric where timing matters,
 * and checks only what the callbacks received.
 */
package com.base.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.allerel.buyer.BuyerTestRunner;
import com.allerel.buyer.Ui;
import com.allerel.buyer.api.UserApi;
import com.amap.api.location.AMapLocation;
import com.base.common.AbsNetRequestCallback;
import com.base.common.gui.widget.WebView;
import com.base.common.map.AmapManager;
import com.base.framework.net.ObjectContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Parts of com.base.common that no screen of the app uses yet: timed task, PUT requests, location, web view. */
@RunWith(BuyerTestRunner.class)
public class CommonToolsTest {

    @Test
    public void aStartedTimedTaskTicksUntilItsEnd() {
        List<Long> ticks = new ArrayList<>();
        TimedTask task = new TimedTask() {
            @Override
            public void execute() {
                ticks.add(0L);
            }

            @Override
            public void executeAt(long delay) {
                ticks.add(delay);
            }
        };
        // The handler reads these fields: running must be true, ticks come every 1000 ms, and the
        // task ends 3000 ms from now.
        task.running = true;
        task.interval = 1000;
        task.endTime = SystemClock.elapsedRealtime() + 3000;
        new TimedTaskHandler(task).sendEmptyMessage(TimedTaskHandler.EXECUTE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four ticks within 4 s, counting down 3000, 2000 and 1000 ms left, then 0 at the end.
        assertEquals(Arrays.asList(3000L, 2000L, 1000L, 0L), ticks);
    }

    @Test
    public void aPutBodySendsChineseText() {
        // A new phone keeps the sign-up code and the registration apart from existing users.
        String phone = Ui.freshPhone();
        UserApi.sendWebPhoneCode(phone, null);
        String code = Ui.waitFor("a sign-up code", () -> Ui.server().lastCode(phone));
        String[] answer = new String[1];
        // The JSON body carries the code the server sent and the md5 of the password, with a
        // Chinese user name.
        new NetUtils.HttpPutter(RuntimeEnvironment.getApplication()).setStringEntity("{\"phone\":\"" + phone
                + "\",\"code\":\"" + code + "\",\"userName\":\"新买手\",\"userPassword\":\"" + CommonUtils.md5("secret1") + "\"}")
                .send(Ui.server().apiUrl() + "/nyuwa/user/register", new AbsNetRequestCallback() {
                    @Override
                    protected void onSuccess(ObjectContainer oc) {
                        answer[0] = oc.getDataString();
                    }
                });
        Ui.waitUntil("the new user", () -> answer[0] != null);
        // The reply's data must hold the Chinese name unchanged, which shows the body's encoding
        // reached the server intact.
        assertTrue(answer[0], answer[0].contains("\"userName\":\"新买手\""));
    }

    @Test
    public void aLocationResultIsHandled() {
        AmapManager manager = new AmapManager();
        Location[] shown = new Location[1];
        manager.activate(location -> shown[0] = location);
        Location fix = new Location("gps");
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        manager.onLocationChanged(new AMapLocation(fix));
        // A null update after a valid fix must not throw or clear the valid state.
        manager.onLocationChanged(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isLocationValid());
        // A delta of 0 requires the longitude to pass through exactly.
        assertEquals(120.17, shown[0].getLongitude(), 0);
    }

    @Test
    public void aWebViewMadeInCodeRunsScriptsAndReportsLinks() {
        WebView web = new WebView(RuntimeEnvironment.getApplication());
        String[] loaded = new String[1];
        web.setOnLoadUrlListener(url -> loaded[0] = url);
        // A view created in code has JavaScript on.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // A link with a custom scheme is reported to the OnLoadUrlListener unchanged.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "exampleapp://goods/7001");
        assertEquals("exampleapp://goods/7001", loaded[0]);
    }
}

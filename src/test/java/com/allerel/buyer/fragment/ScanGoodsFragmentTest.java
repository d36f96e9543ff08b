/*
 * Tests for the page that looks goods up by id. A typed id or a scanned code opens a web page of
 * the goods pictures; an empty id opens nothing and an unreadable code gives a failure toast. The
 * first test checks the URL the WebView loaded and then fetches that URL over HTTP, checking that
 * the HTML names the item and contains an img tag for its first picture. The second test supplies
 * the capture activity's input as extras on its intent before launching it, once as decoded text
 * and once as a path to a file with no code in it. find walks the view tree to reach the WebView.
 */
package com.allerel.buyer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allerel.buyer.BuyerTestRunner;
import com.allerel.buyer.R;
import com.allerel.buyer.Ui;
import com.allerel.buyer.fragment.common.WebViewFragment;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(BuyerTestRunner.class)
public class ScanGoodsFragmentTest {
    /**
     * The account both tests log in with.
     */
    static final String PHONE = "13800000001";

    @Test
    public void aTypedIdOpensThePicturePageTheStandInServes() throws IOException {
        Activity scan = Ui.openTile(PHONE, "buyer123", "查看商品");
        // peek leaves the intent in place, so seeing the same intent before and after the tap
        // proves the tap with an empty id started nothing.
        Intent before = shadowOf(scan).peekNextStartedActivity();
        Ui.tap(scan, "查看商品"); // no id: nothing opens
        assertSame(before, shadowOf(scan).peekNextStartedActivity());
        Ui.type(scan, R.id.edit, "7001");
        Ui.tap(scan, "查看商品");
        Activity page = Ui.follow(scan);
        assertTrue(Ui.fragment(page) instanceof WebViewFragment);
        assertNotNull(Ui.find(page.getWindow().getDecorView(), "商品图片"));
        String url = Ui.server().webUrl() + "/pics/7001";
        // The WebView's last loaded URL must be the web base address plus "/pics/" and the typed
        // id, e.g. ".../pics/7001".
        assertEquals(url, shadowOf(find(page.getWindow().getDecorView())).getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // response as one token.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html.contains(Ui.server().item("7001").get("itemName")));
            assertTrue(html.contains("<img src=\"" + Ui.server().apiUrl() + "/bucket/seed/7001-1.jpg\""));
        }
    }

    @Test
    public void aScannedIdOpensThePageAndAnUnreadableCodeSaysSo() throws IOException {
        Activity scan = Ui.openTile(PHONE, "buyer123", "查看商品");
        Ui.tap(scan, "扫描二维码");
        IntentForResult camera = Ui.nextForResult(scan);
        assertEquals(CaptureActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The decoded text is supplied on the capture intent before it is launched, instead of a
        // real camera frame.
        camera.intent.putExtra("result_string", "7001"); // what the camera sees
        Ui.returnTo(scan, camera, Ui.launch(camera.intent));
        Intent page = Ui.nextStarted(scan);
        // A scanned id leads to the same picture URL as a typed one, passed to the next page as
        // its "url" extra with the page title.
        assertEquals(Ui.server().webUrl() + "/pics/7001", page.getStringExtra("url"));
        assertEquals("商品图片", page.getStringExtra("title"));

        Ui.tap(scan, "扫描二维码");
        camera = Ui.nextForResult(scan);
        // A temp file of plain text bytes is handed over as the captured image, so decoding must
        // fail and only a toast follows.
        File noCode = File.createTempFile("no-code", ".jpg");
        try (FileOutputStream out = new FileOutputStream(noCode)) {
            out.write("not a picture of a code".getBytes());
        }
        camera.intent.putExtra("result_image_path", noCode.getPath());
        Ui.returnTo(scan, camera, Ui.launch(camera.intent));
        assertEquals("解析二维码失败", Ui.toast());
    }

    /**
     * Depth-first search in child order: returns the view itself when it is a WebView, otherwise
     * the first WebView found below it, or null. The instanceof test in the loop condition ends
     * the loop at once for a plain View.
     */
    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

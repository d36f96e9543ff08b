/* Stand-in for uuzuche lib_zxing (com.uuzuche.lib_zxing), which no registry serves: the camera scan screen.
 * There is no camera scanning here. The activity returns at once:
 *  - intent extra "result_string" (EXTRA_SCAN_TEXT) present and not empty: RESULT_OK with extras
 *    result_type = 1 and result_string = that text (as if it had been scanned);
 *  - extra "result_image_path" (EXTRA_SCAN_IMAGE) names an image file: it is decoded with zxing core's
 *    QRCodeReader; on success as above, else RESULT_OK with result_type = 2 (decoding failed);
 *  - otherwise RESULT_CANCELED with no data (the user backed out).
 * Register it in AndroidManifest.xml. */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {
    /** Text to return as the scan result. */
    public static final String EXTRA_SCAN_TEXT = CodeUtils.RESULT_STRING;
    /** Path of an image to decode as the scan. */
    public static final String EXTRA_SCAN_IMAGE = "result_image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String text = in == null ? null : in.getStringExtra(EXTRA_SCAN_TEXT);
        String image = in == null ? null : in.getStringExtra(EXTRA_SCAN_IMAGE);
        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(image)) {
            text = decode(image);
            if (text == null) {
                Intent data = new Intent();
                data.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
                data.putExtra(CodeUtils.RESULT_STRING, "");
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
        if (TextUtils.isEmpty(text)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            data.putExtra(CodeUtils.RESULT_STRING, text);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /** Decodes a QR code from an image file; null when there is none or the file is unreadable. */
    private static String decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}

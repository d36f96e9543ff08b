/* Stand-in for the Meiqia SDK's image loader (com.meiqia.meiqiasdk.imageloader), which no registry
   serves: shows the loading image, decodes a local image file with BitmapFactory (sampled down to
   about the requested size) on a background thread, then shows it, or the failure image. */
package com.meiqia.meiqiasdk.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

    /** Told when an image has been shown. */
    public interface DisplayImageListener {
        void onSuccess(ImageView imageView, String path);
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MQImageLoader");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Map<ImageView, String> WAITING = new WeakHashMap<ImageView, String>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    public static void display(Activity activity, final ImageView imageView, final String path,
                               int loadingResId, final int failResId, final int width, final int height,
                               final DisplayImageListener listener) {
        // Which path each view waits for (list rows are reused); touched on the main thread only.
        WAITING.put(imageView, path);
        imageView.setImageResource(loadingResId);
        if (path == null) {
            imageView.setImageResource(failResId);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width, height);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!path.equals(WAITING.get(imageView))) {
                            return;
                        }
                        WAITING.remove(imageView);
                        if (bitmap == null) {
                            imageView.setImageResource(failResId);
                        } else {
                            imageView.setImageBitmap(bitmap);
                            if (listener != null) {
                                listener.onSuccess(imageView, path);
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int width, int height) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            if (width > 0 && height > 0) {
                while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, opts);
        } catch (Throwable e) {
            return null;
        }
    }
}

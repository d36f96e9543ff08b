/*
 * Shows images in ImageViews from http addresses or local file paths. display sets a placeholder
 * at once and answers from a 32-entry memory cache when it can; otherwise it decodes on a
 * two-thread pool and posts the bitmap back to the main thread. The view's tag holds the latest
 * uri, so a late result for a reused view is dropped. The one-argument display uses the shared
 * displayConfig with sampling and caching on and no default image.
 */
package com.base.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：本地路径或http地址，后台线程解码，加载完成前及失败时显示默认图
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final BitmapFactory.Options displayConfig = new BitmapFactory.Options();
    /**
     * Without an overridden sizeOf the cache counts entries, so it holds at most 32 bitmaps
     * whatever their size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public BitmapFactory.Options getDisplayConfig() {
        return displayConfig;
    }

    public void display(ImageView imageView, String uri) {
        display(imageView.getContext(), imageView, uri, null, true, displayConfig, true, 0);
    }

    /**
     * @param loading      加载中显示的图，null时显示默认图
     * @param sample       按控件大小缩小解码
     * @param options      解码参数
     * @param useCache     使用内存缓存
     * @param defaultImage 默认图资源
     */
    public void display(Context context, final ImageView imageView, final String uri, Bitmap loading, final boolean sample,
                        final BitmapFactory.Options options, final boolean useCache, final int defaultImage) {
        // Tagging comes first so that an earlier load still running for this view sees a different
        // tag and discards its bitmap.
        imageView.setTag(uri);
        if (loading != null) {
            imageView.setImageBitmap(loading);
        } else if (defaultImage != 0) {
            imageView.setImageResource(defaultImage);
        } else {
            imageView.setImageDrawable(null);
        }
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Bitmap cached = useCache ? cache.get(uri) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // A view not yet laid out has width 0, so decoding targets at least 200 px.
        final int size = Math.max(imageView.getWidth(), 200);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, sample ? size : 0, options);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failed decodes keep the placeholder and are not cached; a bitmap whose
                        // uri is no longer the view's tag is dropped without being cached.
                        if (bitmap == null || !uri.equals(imageView.getTag())) {
                            return;
                        }
                        if (useCache) {
                            cache.put(uri, bitmap);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap decode(String uri, int size, BitmapFactory.Options config) {
        try {
            // Any uri starting with "http", https included, is streamed and decoded with the
            // caller's options unchanged, so size sampling never applies to remote images.
            if (uri.startsWith("http")) {
                InputStream in = new URL(uri).openStream();
                try {
                    return BitmapFactory.decodeStream(in, null, config);
                } finally {
                    in.close();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri, options);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config.inPreferredConfig;
            options.inSampleSize = 1;
            // Doubles the sample size while half the width at the next step still reaches the
            // target. With width 1600 and size 200 the size goes 2, 4, then 8, and stops because
            // 1600/16 = 100 < 200; a size of 0 skips sampling.
            while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(uri, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

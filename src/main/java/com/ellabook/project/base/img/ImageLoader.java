/*
 * Loads an image from a URL on a new background thread, rounds its corners and shows it in an
 * ImageView on the main thread. The placeholder is shown until then. The view's tag records the
 * most recently requested URL, so a late result for an older request on the same view is dropped.
 */
package com.ellabook.project.base.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    public static ImageLoader getInstance() {
        // Each call returns a new instance; instances hold no state.
        return new ImageLoader();
    }

    public void loadCircleRoundedCornersTransformation(Context context, String url, ImageView imageView, Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
        // The tag marks the pending URL. A later call on the same view replaces it, so the earlier
        // download's result fails the check below and is discarded.
        imageView.setTag(url);
        new Thread(() -> {
            // Any failure here, such as an unreachable URL or an image that cannot be decoded, is
            // swallowed, and the placeholder stays.
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                // The radius is an eighth of the bitmap width, so a 64-pixel-wide bitmap gets
                // 8-pixel corners.
                drawable.setCornerRadius(bitmap.getWidth() / 8f);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageDrawable(drawable);
                    }
                });
            } catch (Exception ignored) {
            }
        }).start();
    }
}

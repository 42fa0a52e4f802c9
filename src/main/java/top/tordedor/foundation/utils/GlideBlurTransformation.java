package top.tordedor.foundation.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A Glide transformation that blurs the loaded bitmap with {@link BitmapUtil#blur(Bitmap, int)}.
 */
public class GlideBlurTransformation extends BitmapTransformation {

    private static final String ID = "top.tordedor.foundation.utils.GlideBlurTransformation";

    private final int radius;

    /**
     * @param radius how many pixels on each side of a pixel are averaged into it; 0 or less
     *               leaves the bitmap as it is
     */
    public GlideBlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (radius <= 0) {
            // Returning the input bitmap itself tells Glide nothing changed.
            return toTransform;
        }
        return BitmapUtil.blur(toTransform, radius);
    }

    /**
     * equals, hashCode and updateDiskCacheKey must all include radius, so that Glide's memory and
     * disk caches never hand out a bitmap blurred with another radius.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransformation && ((GlideBlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key bytes are the class id followed by the radius, for example
        // "...GlideBlurTransformation8".
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}

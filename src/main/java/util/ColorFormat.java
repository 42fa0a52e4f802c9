package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import java.util.Locale;

import callback.ColorBitmapCallback;

/** Colour helpers: hex text of a colour, and a picture's main colours plus a blurred copy. */
public class ColorFormat {

    private static final int BLUR_SIZE = 64;

    /** The colour as six upper-case hex digits without "#", such as "FF5733"; alpha is dropped. */
    public static String toHexString(int color) {
        // The mask keeps the low 24 bits. For example, 0x80FF5733 gives "FF5733", and 0 gives
        // "000000".
        return String.format(Locale.US, "%06X", color & 0xFFFFFF);
    }

    /**
     * Takes the picture shown in source, works out two colours for a gradient (a dark vibrant
     * one and a light one) and a blurred, downscaled copy cut to target's shape, and hands
     * them to callback on the main thread. The work runs on a background thread; nothing is
     * called back when source shows nothing.
     */
    public static void extractColors(ImageView source, final ImageView target, final ColorBitmapCallback callback) {
        // The drawable and the view sizes are read here, on the calling thread, because views must
        // only be touched on the main thread.
        final Bitmap bitmap = toBitmap(source.getDrawable(), source.getWidth(), source.getHeight());
        if (bitmap == null) {
            return;
        }
        final int targetWidth = target != null ? target.getWidth() : 0;
        final int targetHeight = target != null ? target.getHeight() : 0;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Palette palette = Palette.from(bitmap).generate();
                int dominant = palette.getDominantColor(Color.GRAY);
                // Fallback chain: dark vibrant, then dark muted, then dominant, then gray, so a
                // flat or grey picture still yields a colour.
                final int startColor = palette.getDarkVibrantColor(palette.getDarkMutedColor(dominant));
                // The light colour uses the same chain: light vibrant, then light muted, then
                // dominant.
                final int centerColor = palette.getLightVibrantColor(palette.getLightMutedColor(dominant));
                final Bitmap blurred = blur(cropToAspect(bitmap, targetWidth, targetHeight));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // onResult runs on the main thread, so the callback may update views
                        // directly.
                        callback.onResult(startColor, centerColor, blurred);
                    }
                });
            }
        }).start();
    }

    private static Bitmap toBitmap(Drawable drawable, int viewWidth, int viewHeight) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is used as is, not copied; blur and crop only read it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as colours, take the view's size, at least 1 pixel,
        // because createBitmap rejects 0.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, viewWidth);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, viewHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The centre part of source with the aspect of width x height; source itself when unknown. */
    private static Bitmap cropToAspect(Bitmap source, int width, int height) {
        if (width <= 0 || height <= 0) {
            return source;
        }
        float aspect = width / (float) height;
        int cropWidth = source.getWidth();
        // Example: a 1000x800 source with a 200x100 target has aspect 2, so the crop is 1000x500,
        // starting at y 150. A 400x1000 target has aspect 0.4, so the height would be 2500; it is
        // capped at 800 and the width becomes 320.
        int cropHeight = Math.round(cropWidth / aspect);
        if (cropHeight > source.getHeight()) {
            cropHeight = source.getHeight();
            cropWidth = Math.max(1, Math.round(cropHeight * aspect));
        }
        cropHeight = Math.max(1, cropHeight);
        // The offsets centre the crop. Halving can leave the extra pixel on the right or bottom.
        return Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** Scales the picture down to about 64 pixels on its long side and box-blurs it three times. */
    private static Bitmap blur(Bitmap source) {
        float scale = BLUR_SIZE / (float) Math.max(source.getWidth(), source.getHeight());
        // The scale is capped at 1, so a small picture is never enlarged. Example: 1000x500 scales
        // by 0.064 to 64x32.
        int width = Math.max(1, Math.round(source.getWidth() * Math.min(1f, scale)));
        int height = Math.max(1, Math.round(source.getHeight() * Math.min(1f, scale)));
        // The copy makes the bitmap mutable ARGB_8888, which setPixels needs. The scaled bitmap
        // can be the source itself when no scaling happens.
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            // Three box passes come close to a Gaussian blur at low cost.
            pixels = boxBlur(pixels, width, height, 2);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    private static int[] boxBlur(int[] in, int width, int height, int radius) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0, count = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    // Edge pixels are clamped, so the window always counts 25 samples and borders
                    // do not darken.
                    int yy = Math.min(height - 1, Math.max(0, y + dy));
                    for (int dx = -radius; dx <= radius; dx++) {
                        int xx = Math.min(width - 1, Math.max(0, x + dx));
                        int c = in[yy * width + xx];
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        count++;
                    }
                }
                // Color.rgb makes the result opaque, so any transparency of the picture is lost.
                out[y * width + x] = Color.rgb(r / count, g / count, b / count);
            }
        }
        return out;
    }
}

package task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

import com.lcw.daodaopic.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import callback.JigsawCallback;
import top.tordedor.foundation.utils.BitmapUtil;
import util.MediaFileUtil;

/**
 * Bitmap steps the image tasks of this package share: reading an image upright within a pixel
 * budget, drawing it scaled, cropped or with round corners, and saving it.
 */
final class TaskImages {

    /** The most pixels one decoded input may have: about 16 megapixels. */
    static final long MAX_INPUT_PIXELS = 16L * 1024 * 1024;

    private TaskImages() {
    }

    /**
     * @return the width and height the image shows at once its EXIF rotation is applied, or
     * null when the file is not an image
     */
    static int[] uprightSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves the sizes at or below 0.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int degree = BitmapUtil.getBitmapDegree(path);
        // A quarter turn swaps width and height.
        if (degree == 90 || degree == 270) {
            return new int[]{options.outHeight, options.outWidth};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the image upright, halving its size until it has at most maxPixels pixels.
     *
     * @return a mutable-safe ARGB_8888 bitmap, or null when the file is not an image
     */
    static Bitmap decode(String path, long maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Each doubling of the sample halves both sides and quarters the pixels. With the same
        // integer division, 4000 x 3000 and a budget of 2M pixels give sample 4, or 1000 x 750.
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Asks for ARGB_8888, which keeps alpha for PNG sources.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degree = BitmapUtil.getBitmapDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Filtered rotation. createBitmap may hand back the same bitmap, so the old one is
            // recycled only when it is a different one.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * Decodes the image upright at the given width, keeping its aspect ratio.
     *
     * @return the scaled bitmap, or null when the file is not an image
     */
    static Bitmap decodeToWidth(String path, int width) {
        return decodeScaled(path, width, true);
    }

    /**
     * Decodes the image upright at the given height, keeping its aspect ratio.
     *
     * @return the scaled bitmap, or null when the file is not an image
     */
    static Bitmap decodeToHeight(String path, int height) {
        return decodeScaled(path, height, false);
    }

    private static Bitmap decodeScaled(String path, int side, boolean byWidth) {
        int[] size = uprightSize(path);
        if (size == null || side <= 0) {
            return null;
        }
        // The other side follows the upright aspect ratio; for example, 1080 across 1080 x 1920
        // gives 1920.
        int other = byWidth ? Math.max(1, Math.round((float) side * size[1] / size[0]))
                : Math.max(1, Math.round((float) side * size[0] / size[1]));
        // Decode at no less than twice the target pixels, so the final scaling stays smooth.
        long budget = Math.min(MAX_INPUT_PIXELS, Math.max(4L * side * other, 1L));
        Bitmap bitmap = decode(path, budget);
        if (bitmap == null) {
            return null;
        }
        int width = byWidth ? side : other;
        int height = byWidth ? other : side;
        // Skips a needless copy when the decode already has the exact size.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return its input, which must then not be recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Draws the bitmap into dst, scaled to fill it, with corners rounded by radius (0 for square
     * corners).
     */
    static void drawRounded(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, float radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // With no radius the bitmap is drawn directly, which is cheaper than a shader.
        if (radius <= 0) {
            canvas.drawBitmap(bitmap, src, dst, paint);
            return;
        }
        // The matrix maps src onto dst, so only src's part fills the rounded shape. CLAMP repeats
        // edge pixels if rounding reaches just outside the bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(src), dst, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The rounded rectangle is the only shape painted, which cuts the corners off the image.
        canvas.drawRoundRect(dst, radius, radius, paint);
    }

    /**
     * Draws the middle part of the bitmap that has dst's aspect ratio into dst (centre crop).
     */
    static void drawCenterCrop(Canvas canvas, Bitmap bitmap, RectF dst) {
        canvas.drawBitmap(bitmap, centerCropSource(bitmap.getWidth(), bitmap.getHeight(), dst.width(), dst.height()),
                dst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * @return the centred part of a width x height image that has the aspect ratio of
     * dstWidth x dstHeight
     */
    static Rect centerCropSource(int width, int height, float dstWidth, float dstHeight) {
        // An empty or negative target has no ratio, so the whole image is used.
        if (dstWidth <= 0 || dstHeight <= 0) {
            return new Rect(0, 0, width, height);
        }
        float ratio = dstWidth / dstHeight;
        // An image wider than the target loses its sides; otherwise it loses top and bottom. A
        // 1000 x 500 image for a square target gives a 500-wide crop starting at 250.
        if ((float) width / height > ratio) {
            int cropWidth = Math.max(1, Math.round(height * ratio));
            int left = (width - cropWidth) / 2;
            return new Rect(left, 0, left + cropWidth, height);
        }
        int cropHeight = Math.max(1, Math.round(width / ratio));
        int top = (height - cropHeight) / 2;
        return new Rect(0, top, width, top + cropHeight);
    }

    /**
     * Writes the bitmap to path, making the folder when needed.
     *
     * @return whether the whole file was written
     */
    static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; a missing folder shows up as an IOException when
        // the file is opened, and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An error while flushing on close is caught too, so false is returned even after compress
        // succeeded.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves a joined image at full quality in the format its path names and reports it: the
     * callback gets savePath, or image_merge_fail when the file could not be written.
     */
    static void saveJoined(Context context, Bitmap result, String savePath, JigsawCallback callback) {
        boolean saved = save(result, savePath, formatOf(savePath), 100);
        // Recycled on both paths, so the caller must not use result after this call.
        result.recycle();
        if (!saved) {
            callback.onError(context.getString(R.string.image_merge_fail));
            return;
        }
        // Scanned so the joined image shows up in the gallery.
        MediaFileUtil.scanFiles(context.getApplicationContext(), new String[]{savePath}, null);
        callback.onSuccess(savePath);
    }

    /**
     * Copies the EXIF of source to target (a JPEG written from source's pixels). The orientation
     * is reset, as the pixels were already turned upright, and the size tags are dropped, as the
     * target's size may differ.
     */
    static void copyExif(String source, String target) {
        try {
            BitmapUtil.saveExif(source, target);
            ExifInterface exif = new ExifInterface(target);
            // Set to normal, so viewers do not turn the already upright pixels a second time.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            // A null value removes the tag from the file.
            exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, null);
            exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, null);
            exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, null);
            exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, null);
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** @return the format a file of this name is written in: PNG, WEBP or else JPEG */
    static Bitmap.CompressFormat formatOf(String path) {
        // Matched case-insensitively; a null path, or any other suffix, gives JPEG.
        String lower = path == null ? "" : path.toLowerCase();
        if (lower.endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        }
        if (lower.endsWith(".webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /** @return the file suffix, with its dot, for files of the format */
    static String suffixOf(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        if (format == Bitmap.CompressFormat.JPEG) {
            return ".jpg";
        }
        // Every format other than PNG and JPEG gets ".webp".
        return ".webp";
    }

    /** @return the file's name without folder and suffix */
    static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not taken as a suffix, so ".nomedia" stays whole; "a.b.jpg" gives
        // "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

package task;

import android.graphics.Bitmap;

import com.lcw.daodaopic.entity.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import helper.StoragePaths;
import util.FileUtil;

/**
 * Resizes images for ImageScaleActivity into the image folder, either to a width and height or by
 * a percentage.
 * <p>
 * By size: without keepRatio the image is stretched to width x height; with it, a side given as 0
 * follows the other side, and with both given the image is fitted inside width x height. By
 * percentage: both sides are multiplied by zoom / 100. The result is written at the given quality
 * (PNG ignores it) in the given format, or the source's own (PNG, WEBP, else JPEG) when the format
 * is null. keepExif copies the source's EXIF into JPEG results; keepFileTime gives each result its
 * source's modification time.
 * <p>
 * The callback, called on this task's thread, gets the number of images done and at the end the
 * files written with the total sizes before and after; images that cannot be read are skipped.
 */
public class ImageScaleTask implements Runnable {

    /** Follows the resizing. */
    public interface BatchCallback {

        /**
         * @param imageList         the files written
         * @param originalTotalSize the total size of their sources, in bytes
         * @param targetTotalSize   their total size, in bytes
         */
        void onComplete(List<String> imageList, long originalTotalSize, long targetTotalSize);

        /** @param progress the number of images done so far */
        void onProgress(int progress);
    }

    /** The longest side a result may have. */
    private static final int MAX_SIDE = 8192;

    private final List<MediaFile> mediaFiles;
    private final int width;
    private final int height;
    private final int zoom;
    private final int quality;
    private final boolean keepRatio;
    private final boolean keepExif;
    private final boolean keepFileTime;
    private final Bitmap.CompressFormat format;
    private final BatchCallback callback;

    /** Resizes to width x height (see the class comment for keepRatio and zero sides). */
    public ImageScaleTask(List<MediaFile> mediaFiles, int width, int height, int quality, boolean keepRatio,
                          boolean keepExif, boolean keepFileTime, Bitmap.CompressFormat format,
                          BatchCallback callback) {
        // A zoom of 0 sends targetSize down the width and height branches.
        this(mediaFiles, width, height, 0, quality, keepRatio, keepExif, keepFileTime, format, callback);
    }

    /** Resizes by zoom percent. */
    public ImageScaleTask(List<MediaFile> mediaFiles, int zoom, int quality, boolean keepExif, boolean keepFileTime,
                          Bitmap.CompressFormat format, BatchCallback callback) {
        // Both sides are 0 with keepRatio on, so a zoom of 0 here skips every image.
        this(mediaFiles, 0, 0, zoom, quality, true, keepExif, keepFileTime, format, callback);
    }

    private ImageScaleTask(List<MediaFile> mediaFiles, int width, int height, int zoom, int quality,
                           boolean keepRatio, boolean keepExif, boolean keepFileTime,
                           Bitmap.CompressFormat format, BatchCallback callback) {
        this.mediaFiles = mediaFiles == null ? Collections.<MediaFile>emptyList() : new ArrayList<>(mediaFiles);
        // Negative sizes and zoom count as 0, which means the value is not given.
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        this.zoom = Math.max(0, zoom);
        this.quality = Math.max(1, Math.min(100, quality));
        this.keepRatio = keepRatio;
        this.keepExif = keepExif;
        this.keepFileTime = keepFileTime;
        this.format = format;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<String> outputs = new ArrayList<>();
        long originalSize = 0;
        long targetSize = 0;
        String outDir = StoragePaths.getImageDir();
        String baseName = FileUtil.generateFileName();
        for (int i = 0; i < mediaFiles.size(); i++) {
            String source = mediaFiles.get(i).getPath();
            Bitmap.CompressFormat outFormat = format != null ? format : TaskImages.formatOf(source);
            String target = outDir + File.separator + baseName + "_" + (i + 1) + TaskImages.suffixOf(outFormat);
            if (source != null && scale(source, target, outFormat)) {
                if (keepExif && outFormat == Bitmap.CompressFormat.JPEG) {
                    TaskImages.copyExif(source, target);
                }
                File sourceFile = new File(source);
                File targetFile = new File(target);
                if (keepFileTime) {
                    // Set after the EXIF copy, so the time lands on the finished file.
                    targetFile.setLastModified(sourceFile.lastModified());
                }
                originalSize += sourceFile.length();
                targetSize += targetFile.length();
                outputs.add(target);
            }
            callback.onProgress(i + 1);
        }
        callback.onComplete(outputs, originalSize, targetSize);
    }

    private boolean scale(String source, String target, Bitmap.CompressFormat outFormat) {
        // A null size means the source cannot be read, and the image is skipped.
        int[] size = TaskImages.uprightSize(source);
        if (size == null) {
            return false;
        }
        int[] out = targetSize(size[0], size[1]);
        if (out == null) {
            return false;
        }
        // Decode no larger than needed, but keep enough pixels for a smooth result.
        long budget = Math.min(TaskImages.MAX_INPUT_PIXELS, Math.max(4L * out[0] * out[1], 1L));
        // Example: a 1000 x 800 target gives a budget of 4 * 1000 * 800 = 3,200,000 pixels.
        Bitmap bitmap = TaskImages.decode(source, budget);
        if (bitmap == null) {
            return false;
        }
        Bitmap result;
        try {
            result = Bitmap.createScaledBitmap(bitmap, out[0], out[1], true);
        } catch (OutOfMemoryError e) {
            bitmap.recycle();
            return false;
        }
        // createScaledBitmap can hand back the same object; recycling it then would free the
        // result.
        if (result != bitmap) {
            bitmap.recycle();
        }
        boolean saved = TaskImages.save(result, target, outFormat, quality);
        result.recycle();
        return saved;
    }

    /** @return the result's width and height for a source of the given size, or null for none */
    private int[] targetSize(int sourceWidth, int sourceHeight) {
        float w;
        float h;
        if (zoom > 0) {
            // Example: zoom 50 turns 4000 x 3000 into 2000 x 1500.
            w = sourceWidth * zoom / 100f;
            h = sourceHeight * zoom / 100f;
        } else if (!keepRatio) {
            // Stretching needs both sides; if either is missing, the image is skipped.
            if (width == 0 || height == 0) {
                return null;
            }
            w = width;
            h = height;
        } else if (width == 0 && height == 0) {
            return null;
        } else if (height == 0) {
            w = width;
            // Example: width 1000 on a 4000 x 3000 source gives a height of 750.
            h = (float) width * sourceHeight / sourceWidth;
        } else if (width == 0) {
            h = height;
            w = (float) height * sourceWidth / sourceHeight;
        } else {
            // Example: a 1000 x 1000 box on 4000 x 3000 gives fit 0.25, so 1000 x 750.
            float fit = Math.min((float) width / sourceWidth, (float) height / sourceHeight);
            w = sourceWidth * fit;
            h = sourceHeight * fit;
        }
        float largest = Math.max(w, h);
        // Both sides shrink together so the long side becomes MAX_SIDE. Zoom 400 on 4000 x 3000
        // asks for 16000 x 12000 and gets 8192 x 6144.
        if (largest > MAX_SIDE) {
            w = w * MAX_SIDE / largest;
            h = h * MAX_SIDE / largest;
        }
        // Very thin results could round to 0; max(1, ...) keeps each side at least 1.
        return new int[]{Math.max(1, Math.round(w)), Math.max(1, Math.round(h))};
    }
}

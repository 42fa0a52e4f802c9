package task;

import android.graphics.Bitmap;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.entity.MediaFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import helper.StoragePaths;
import util.FileUtil;
import util.MediaFileUtil;

/**
 * Compresses images for ImageCompressActivity into the image folder.
 * <p>
 * mode 0 compresses by quality: the image is written at the given quality (1 to 100; PNG ignores
 * it). mode 1 compresses to a file size: the quality steps down from 95 until the file has at most
 * sizeKb kilobytes, then, unless the pixels are kept, the image shrinks until it does. Unless
 * keepPixel, an image is first reduced to at most MAX_SIDE pixels on its long side. keepExif
 * copies the source's EXIF into JPEG results; deleteOriginal deletes each source once its result
 * is written. A null format keeps each source's own format (PNG, WEBP, else JPEG).
 * <p>
 * The callback, called on this task's thread, gets the number of images done and at the end the
 * files written with the total sizes before and after; images that cannot be read are skipped.
 */
public class ImageCompressTask implements Runnable {

    /** Follows the compression. */
    public interface Callback {

        /** @param progress the number of images done so far */
        void onProgress(int progress);

        /**
         * @param outputFiles the files written
         * @param orgSize     the total size of their sources, in bytes
         * @param newSize     their total size, in bytes
         */
        void onSuccess(List<String> outputFiles, long orgSize, long newSize);
    }

    private static final int MAX_SIDE = 1920;
    private static final int MIN_SIDE = 64;

    private final List<MediaFile> mediaFiles;
    private final int mode;
    private final int quality;
    private final int sizeKb;
    private final boolean keepPixel;
    private final boolean keepExif;
    private final boolean deleteOriginal;
    private final Bitmap.CompressFormat outputFormat;
    private final Callback callback;

    public ImageCompressTask(List<MediaFile> mediaFiles, int mode, int quality, int sizeKb, boolean keepPixel,
                             boolean keepExif, boolean deleteOriginal, Bitmap.CompressFormat outputFormat,
                             Callback callback) {
        // With a null list nothing is compressed, and success is still reported with no files and
        // zero sizes.
        this.mediaFiles = mediaFiles == null ? Collections.<MediaFile>emptyList() : new ArrayList<>(mediaFiles);
        this.mode = mode;
        // Clamped, so 0 becomes 1 and 150 becomes 100. A sizeKb below 1 becomes 1.
        this.quality = Math.max(1, Math.min(100, quality));
        this.sizeKb = Math.max(1, sizeKb);
        this.keepPixel = keepPixel;
        this.keepExif = keepExif;
        this.deleteOriginal = deleteOriginal;
        this.outputFormat = outputFormat;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<String> outputs = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        long orgSize = 0;
        long newSize = 0;
        String outDir = StoragePaths.getImageDir();
        // One base name per run, with results named baseName_1, baseName_2 and so on by list
        // position. A skipped image leaves a gap in the numbering.
        String baseName = FileUtil.generateFileName();
        for (int i = 0; i < mediaFiles.size(); i++) {
            String source = mediaFiles.get(i).getPath();
            Bitmap.CompressFormat format = outputFormat != null ? outputFormat : TaskImages.formatOf(source);
            String target = outDir + File.separator + baseName + "_" + (i + 1) + TaskImages.suffixOf(format);
            if (source != null && compress(source, target, format)) {
                if (keepExif && format == Bitmap.CompressFormat.JPEG) {
                    TaskImages.copyExif(source, target);
                }
                // The source is measured before it may be deleted below; a deleted file would
                // measure 0. Only images actually written are summed, so both totals cover the
                // same files.
                orgSize += new File(source).length();
                newSize += new File(target).length();
                outputs.add(target);
                if (deleteOriginal && new File(source).delete()) {
                    deleted.add(source);
                }
            }
            callback.onProgress(i + 1);
        }
        // Only sources that were really deleted are taken out of the media store.
        if (!deleted.isEmpty()) {
            MediaFileUtil.deleteFromMediaStore(MApplication.getInstance(), deleted);
        }
        callback.onSuccess(outputs, orgSize, newSize);
    }

    private boolean compress(String source, String target, Bitmap.CompressFormat format) {
        Bitmap bitmap = TaskImages.decode(source, TaskImages.MAX_INPUT_PIXELS);
        if (bitmap == null) {
            return false;
        }
        if (!keepPixel) {
            // Example: 4000 x 3000 gets factor 1920 / 4000 = 0.48 and becomes 1920 x 1440. Images
            // already within MAX_SIDE keep their size.
            bitmap = shrink(bitmap, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }
        byte[] bytes;
        if (mode == 1) {
            // Example: sizeKb 200 allows at most 204,800 bytes.
            long limit = sizeKb * 1024L;
            int q = 95;
            bytes = encode(bitmap, format, q);
            // Quality goes 95, 90 and so on down to 10 at the lowest. PNG skips this loop because
            // its output does not depend on quality.
            while (bytes.length > limit && q > 10 && format != Bitmap.CompressFormat.PNG) {
                q -= 5;
                bytes = encode(bitmap, format, q);
            }
            // Each pass shrinks both sides to 80% and keeps the quality the loop above ended on.
            // It stops before the short side would drop under MIN_SIDE, so the result can still be
            // over the limit.
            while (bytes.length > limit && !keepPixel
                    && Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.8f >= MIN_SIDE) {
                bitmap = shrink(bitmap, 0.8f);
                bytes = encode(bitmap, format, q);
            }
        } else {
            bytes = encode(bitmap, format, quality);
        }
        // Released before the write; from here on only the encoded bytes are needed.
        bitmap.recycle();
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /** @return the bitmap scaled by factor when factor is below 1 (the old one is recycled) */
    private static Bitmap shrink(Bitmap bitmap, float factor) {
        if (factor >= 1f) {
            return bitmap;
        }
        // max(1, ...) keeps a tiny side from rounding to 0, which createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
        // createScaledBitmap can return the same object when the size is unchanged; recycling it
        // then would free the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}

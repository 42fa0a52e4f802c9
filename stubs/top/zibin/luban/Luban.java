// Stand-in for Luban (top.zibin.luban): a small replacement written from this app's calls, not the maker's code.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Image compression: decodes with a power-of-two sample size so the longer side ends near
 * 1280-2560 px, turns the image upright by its EXIF orientation, and saves it as a JPEG at quality
 * 60 (PNG when alpha is kept). Images at or under the ignore size, or refused by the filter, are
 * handed back unchanged.
 */
public final class Luban {

    private static final int LONG_SIDE_TARGET = 1280;
    private static final int JPEG_QUALITY = 60;
    private static final String DEFAULT_DIR_NAME = "luban_disk_cache";
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Collects the images and options, then compresses with get() or launch(). */
    public static final class Builder {

        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreSizeKb = 100;
        private boolean focusAlpha;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder load(List<String> paths) {
            this.paths.addAll(paths);
            return this;
        }

        /** Images of this many KB or less are not compressed. */
        public Builder ignoreBy(int sizeKb) {
            this.ignoreSizeKb = sizeKb;
            return this;
        }

        /** True keeps transparency: images with alpha are saved as PNG instead of JPEG. */
        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses the loaded images on a background thread, reporting each to the listener. */
        public void launch() {
            final Handler handler = new Handler(Looper.getMainLooper());
            final List<String> work = new ArrayList<>(paths);
            final OnCompressListener target = listener;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final String path : work) {
                        if (target != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    target.onStart();
                                }
                            });
                        }
                        try {
                            final File result = compress(path);
                            if (target != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        target.onSuccess(result);
                                    }
                                });
                            }
                        } catch (final Throwable e) {
                            if (target != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        target.onError(e);
                                    }
                                });
                            }
                        }
                    }
                }
            }, "Luban").start();
        }

        /** Compresses the loaded images on the calling thread, in order. */
        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            for (String path : paths) {
                results.add(compress(path));
            }
            return results;
        }

        /** Compresses one image on the calling thread. */
        public File get(String path) throws IOException {
            return compress(path);
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if (!source.isFile()) {
                throw new IOException("No such image: " + path);
            }
            if (predicate != null && !predicate.apply(path)) {
                return source;
            }
            if (source.length() <= ignoreSizeKb * 1024L) {
                return source;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Not an image: " + path);
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            // The sample size doubles while halving the long side again still leaves at least 1280
            // px: a 5000 px side goes to 2 (2500 ≥ 1280) and stops at 4 (1250 < 1280), so it
            // decodes at 2500 px. The Luban library instead picks its factor from the image's
            // aspect ratio and fixed long-side bands.
            while (longSide / (sampleSize * 2) >= LONG_SIDE_TARGET) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + path);
            }
            bitmap = rotateUpright(bitmap, path);

            // PNG is chosen only when focusAlpha is set and the decoded bitmap really has alpha.
            // The library chooses PNG from the focusAlpha flag alone.
            boolean keepAlpha = focusAlpha && bitmap.hasAlpha();
            File out = newOutputFile(keepAlpha ? ".png" : ".jpg");
            OutputStream stream = new FileOutputStream(out);
            try {
                boolean ok = bitmap.compress(keepAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        keepAlpha ? 100 : JPEG_QUALITY, stream);
                if (!ok) {
                    throw new IOException("Cannot encode " + path);
                }
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out;
        }

        private static Bitmap rotateUpright(Bitmap bitmap, String path) {
            int degrees;
            try {
                int orientation = new ExifInterface(path).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                        break;
                }
            } catch (IOException | RuntimeException e) {
                degrees = 0;
            }
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        }

        private File newOutputFile(String suffix) throws IOException {
            File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), DEFAULT_DIR_NAME);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            // The process-wide counter keeps two names made in the same millisecond apart. The
            // library appends a random number instead.
            String name = System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + suffix;
            return new File(dir, name);
        }
    }
}

package task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.lcw.daodaopic.entity.LeiCaPhotoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.WatermarkProgressListener;
import helper.StoragePaths;
import helper.UploadUtil;
import util.FileUtil;
import util.MediaFileUtil;

/**
 * Writes the camera-watermark photos of LeiCaWaterMarkActivity: every photo with its caption
 * strip (photoBar) scaled to the photo's width and joined below it, saved as JPEG in the image
 * folder.
 * <p>
 * type 0 is the free save: the photo is reduced to at most FREE_SIDE pixels on its long side and
 * saved at quality 90. type 1 (members) keeps the photo's full size, saves at quality 100 and
 * copies the photo's EXIF to the result. needUpload also puts a copy of every result on the app's
 * server (UploadUtil, tag "leica"); a failed upload leaves the saved file as it is.
 * <p>
 * The listener is called on the main thread: onProgress with the number of photos done, then
 * onComplete with the files written (photos that cannot be read are left out).
 */
public class WatermarkTask implements Runnable {

    private static final int FREE_SIDE = 2048;

    private final Activity activity;
    private final List<LeiCaPhotoEntity> photoList;
    private final int type;
    private final boolean needUpload;
    private final WatermarkProgressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WatermarkTask(Activity activity, List<LeiCaPhotoEntity> photoList, int type, boolean needUpload,
                         WatermarkProgressListener listener) {
        this.activity = activity;
        // Copied, so later changes to the caller's list do not change which photos this run
        // writes.
        this.photoList = new ArrayList<>(photoList);
        this.type = type;
        this.needUpload = needUpload;
        this.listener = listener;
    }

    @Override
    public void run() {
        final List<String> written = new ArrayList<>();
        String outDir = StoragePaths.getImageDir();
        // One base name per run, with each photo's 1-based position added (base_1.jpg, base_2.jpg,
        // …), so results of one run never share a path.
        String baseName = FileUtil.generateFileName();
        boolean fullSize = type == 1;
        for (int i = 0; i < photoList.size(); i++) {
            LeiCaPhotoEntity entity = photoList.get(i);
            String path = outDir + File.separator + baseName + "_" + (i + 1) + ".jpg";
            if (render(entity, path, fullSize)) {
                if (fullSize) {
                    // Only full-size saves get the source photo's EXIF, copied onto the file after
                    // it has been written.
                    TaskImages.copyExif(entity.getPhoto(), path);
                }
                if (needUpload) {
                    // Blocks this worker thread until the upload ends. A failed upload still
                    // leaves the path in written.
                    UploadUtil.uploadSync(path, "leica");
                }
                written.add(path);
            }
            // Counts every photo tried, failed ones included, so the last progress value is always
            // photoList.size().
            final int done = i + 1;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(done);
                }
            });
        }
        // Only files actually written are scanned, and this happens before onComplete is posted.
        MediaFileUtil.scanFiles(activity.getApplicationContext(), written.toArray(new String[0]), null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(written);
            }
        });
    }

    /** Draws the photo with its strip below it into path; false when either cannot be read. */
    private boolean render(LeiCaPhotoEntity entity, String path, boolean fullSize) {
        // A photo without its strip is skipped like one that cannot be read.
        if (entity == null || entity.getPhoto() == null || entity.getPhotoBar() == null) {
            return false;
        }
        // Free saves cap the decode at 4 × 2048 × 2048 = 16,777,216 pixels. Full-size saves use
        // the shared limit.
        long budget = fullSize ? TaskImages.MAX_INPUT_PIXELS : 4L * FREE_SIDE * FREE_SIDE;
        Bitmap photo = TaskImages.decode(entity.getPhoto(), budget);
        if (photo == null) {
            return false;
        }
        if (!fullSize && Math.max(photo.getWidth(), photo.getHeight()) > FREE_SIDE) {
            // Brings the long side to exactly FREE_SIDE, e.g. 4000×3000 → scale 0.512 → 2048×1536.
            // Math.max keeps a very thin side at least 1 pixel.
            float scale = (float) FREE_SIDE / Math.max(photo.getWidth(), photo.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                    Math.max(1, Math.round(photo.getHeight() * scale)), true);
            // createScaledBitmap may return the same bitmap, and recycling it then would free the
            // one still in use.
            if (scaled != photo) {
                photo.recycle();
            }
            photo = scaled;
        }
        int width = photo.getWidth();
        // The strip is decoded at the photo's width so both fill the same width in the result.
        Bitmap bar = TaskImages.decodeToWidth(entity.getPhotoBar(), width);
        if (bar == null) {
            photo.recycle();
            return false;
        }
        Bitmap result;
        try {
            // Height is photo plus strip. A result too large for memory is treated like an
            // unreadable photo rather than ending the whole run.
            result = Bitmap.createBitmap(width, photo.getHeight() + bar.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            photo.recycle();
            bar.recycle();
            return false;
        }
        Canvas canvas = new Canvas(result);
        // Transparent pixels of photo or strip come out white, since JPEG has no alpha.
        canvas.drawColor(Color.WHITE);
        TaskImages.drawRounded(canvas, photo, new Rect(0, 0, width, photo.getHeight()),
                new RectF(0, 0, width, photo.getHeight()), 0);
        TaskImages.drawRounded(canvas, bar, new Rect(0, 0, bar.getWidth(), bar.getHeight()),
                new RectF(0, photo.getHeight(), width, photo.getHeight() + bar.getHeight()), 0);
        photo.recycle();
        bar.recycle();
        boolean saved = TaskImages.save(result, path, Bitmap.CompressFormat.JPEG, fullSize ? 100 : 90);
        result.recycle();
        return saved;
    }
}

package task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import com.lcw.daodaopic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import callback.JigsawCallback;
import helper.StoragePaths;
import top.tordedor.foundation.utils.BitmapUtil;

/**
 * Cuts one image into the square tiles of a QQ photo wall: three tiles a row, splitNum tiles in
 * all (6 gives two rows, 9 three). The largest centred area that fits the grid is used. The tiles
 * are saved as JPEGs in the image folder, named after the source with _1, _2, ... in reading
 * order; the callback gets progress in percent and, at the end, that folder.
 */
public class QQSplitTask implements Runnable {

    private static final int COLUMNS = 3;

    private final Activity activity;
    private final String imagePath;
    private final int splitNum;
    private final JigsawCallback callback;

    public QQSplitTask(Activity activity, String imagePath, int splitNum, JigsawCallback callback) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.splitNum = splitNum;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A splitNum below 3 gives no rows and fails; a remainder is dropped, so 7 gives two rows
        // and 6 tiles.
        int rows = splitNum / COLUMNS;
        Bitmap source = BitmapFactory.decodeFile(imagePath);
        // The preview shows the picture upright, so the tiles are cut from it turned the same way.
        int degree = BitmapUtil.getBitmapDegree(imagePath);
        if (source != null && degree != 0) {
            source = BitmapUtil.rotateBitmapByDegree(source, degree);
        }
        if (rows < 1 || source == null) {
            callback.onError(activity.getString(R.string.failed_operate));
            return;
        }
        // For example, 1080 x 1920 with three rows gives 360-pixel tiles, with 420 pixels left off
        // the top and bottom each.
        int cell = Math.min(source.getWidth() / COLUMNS, source.getHeight() / rows);
        if (cell < 1) {
            source.recycle();
            callback.onError(activity.getString(R.string.failed_operate));
            return;
        }
        int left = (source.getWidth() - cell * COLUMNS) / 2;
        int top = (source.getHeight() - cell * rows) / 2;

        String outDir = StoragePaths.getImageDir();
        String baseName = new File(imagePath).getName();
        int dot = baseName.lastIndexOf('.');
        if (dot > 0) {
            baseName = baseName.substring(0, dot);
        }
        int count = rows * COLUMNS;
        String[] paths = new String[count];
        try {
            for (int i = 0; i < count; i++) {
                int x = left + (i % COLUMNS) * cell;
                int y = top + (i / COLUMNS) * cell;
                Bitmap tile = Bitmap.createBitmap(source, x, y, cell, cell);
                // An existing file of the same name is overwritten, so splitting one source again
                // replaces its tiles.
                paths[i] = outDir + File.separator + baseName + "_" + (i + 1) + ".jpg";
                try (OutputStream out = new FileOutputStream(paths[i])) {
                    tile.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                tile.recycle();
                // For example, after the third of 9 tiles this reports 33.
                callback.onProgress((i + 1) * 100 / count);
            }
        } catch (IOException e) {
            callback.onError(activity.getString(R.string.failed_operate));
            return;
        } finally {
            // Runs on success and on error, after the last tile has been cut from source.
            source.recycle();
        }
        // Scanned so the tiles show up in the gallery.
        MediaScannerConnection.scanFile(activity.getApplicationContext(), paths, null, null);
        callback.onSuccess(outDir);
    }
}

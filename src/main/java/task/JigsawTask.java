package task;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lcw.daodaopic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.JigsawCallback;
import helper.StoragePaths;
import util.FileUtil;
import util.MediaFileUtil;

/**
 * Cuts one image into a rows x cols grid of pieces for ImageCustomSplitActivity. The cut lines
 * fall where the screen's preview draws them (at height * k / rows and width * k / cols), so no
 * pixel is lost. The pieces go to a new folder inside the image folder, named after the source
 * with _1, _2, ... in reading order and in the source's format; the callback gets the number of
 * pieces done and, at the end, that folder.
 */
public class JigsawTask implements Runnable {

    private final Activity activity;
    private final String imagePath;
    private final int rows;
    private final int cols;
    private final JigsawCallback callback;

    public JigsawTask(Activity activity, String imagePath, int rows, int cols, JigsawCallback callback) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.rows = rows;
        this.cols = cols;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap source = imagePath == null ? null : TaskImages.decode(imagePath, TaskImages.MAX_INPUT_PIXELS);
        if (source == null) {
            callback.onError(activity.getString(R.string.file_not_clear));
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Every piece needs at least one pixel each way, so rows cannot exceed the height and cols
        // cannot exceed the width.
        if (rows < 1 || cols < 1 || rows > height || cols > width) {
            source.recycle();
            callback.onError(activity.getString(R.string.failed_operate));
            return;
        }
        File outDir = new File(StoragePaths.getImageDir(), FileUtil.generateFileName());
        outDir.mkdirs();
        Bitmap.CompressFormat format = TaskImages.formatOf(imagePath);
        String baseName = TaskImages.baseName(imagePath);
        List<String> written = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            // Long math keeps height * row from overflowing. Example: height 1000 and 3 rows cut
            // at 0, 333, 666 and 1000, giving rows 333, 333 and 334 pixels high.
            int top = (int) ((long) height * row / rows);
            int bottom = (int) ((long) height * (row + 1) / rows);
            for (int col = 0; col < cols; col++) {
                int left = (int) ((long) width * col / cols);
                int right = (int) ((long) width * (col + 1) / cols);
                // With a 1 x 1 grid the piece covers the whole source and may be the source object
                // itself, hence the check before recycling.
                Bitmap piece = Bitmap.createBitmap(source, left, top, right - left, bottom - top);
                // Numbered from 1 in reading order; the same number is the progress count.
                int index = row * cols + col + 1;
                String path = new File(outDir, baseName + "_" + index + TaskImages.suffixOf(format)).getAbsolutePath();
                boolean saved = TaskImages.save(piece, path, format, 100);
                if (piece != source) {
                    piece.recycle();
                }
                if (!saved) {
                    source.recycle();
                    callback.onError(activity.getString(R.string.failed_operate));
                    return;
                }
                written.add(path);
                callback.onProgress(index);
            }
        }
        source.recycle();
        MediaFileUtil.scanFiles(activity.getApplicationContext(), written.toArray(new String[0]), null);
        callback.onSuccess(outDir.getAbsolutePath());
    }
}

package task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.JigsawCallback;
import helper.StoragePaths;
import util.FileUtil;
import util.MediaFileUtil;

/**
 * Writes the cells of the WeChat-style nine-grid at full quality: each image centre-cropped to a
 * square (at most MAX_SIDE pixels) with the corner triangle of its grid position painted over it
 * in the chosen colour and alpha, as WechatSplitImageAdapter previews it. The cells go to the
 * image folder as name_1 ... name_9 in grid order; the callback gets the number of cells done and,
 * at the end, that folder.
 */
public class ImageSplitTask implements Runnable {

    private static final int MAX_SIDE = 1440;

    private final Activity activity;
    private final int paintAlpha;
    private final int paintColor;
    private final List<MediaFile> mediaFiles;
    private final JigsawCallback callback;

    /**
     * @param paintAlpha the triangle's alpha, 0 to 255
     * @param paintColor the triangle's colour
     */
    public ImageSplitTask(Activity activity, int paintAlpha, int paintColor, List<MediaFile> mediaFiles,
                          JigsawCallback callback) {
        this.activity = activity;
        this.paintAlpha = paintAlpha;
        this.paintColor = paintColor;
        // Copied, so later changes to the caller's list do not reach the loop.
        this.mediaFiles = new ArrayList<>(mediaFiles);
        this.callback = callback;
    }

    @Override
    public void run() {
        // An empty list reports an error rather than a success with no cells.
        if (mediaFiles.isEmpty()) {
            callback.onError(activity.getString(R.string.failed_operate));
            return;
        }
        String outDir = StoragePaths.getImageDir();
        String baseName = FileUtil.generateFileName();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(paintColor);
        // Set after setColor, because setColor replaces the alpha with the colour's own.
        paint.setAlpha(paintAlpha);
        List<String> written = new ArrayList<>();
        for (int i = 0; i < mediaFiles.size(); i++) {
            // Any unreadable image stops the whole run with an error; cells written before it stay
            // in the folder.
            Bitmap image = TaskImages.decode(mediaFiles.get(i).getPath(), TaskImages.MAX_INPUT_PIXELS);
            if (image == null) {
                callback.onError(activity.getString(R.string.failed_operate));
                return;
            }
            // The short side, capped at MAX_SIDE: 3000 x 4000 gives 1440 and 800 x 600 gives 600,
            // so a cell is never scaled up.
            int side = Math.min(MAX_SIDE, Math.min(image.getWidth(), image.getHeight()));
            Bitmap cell = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cell);
            TaskImages.drawCenterCrop(canvas, image, new RectF(0, 0, side, side));
            image.recycle();
            // Only positions 0, 1, 3, 5, 7 and 8 get a triangle. Positions 2, 4 and 6 get none,
            // and so does any position from 9 on.
            Path triangle = triangleOf(drawTypeOf(i), side);
            if (triangle != null) {
                canvas.drawPath(triangle, paint);
            }
            // Always JPEG at quality 100, whatever format the source has.
            String path = outDir + File.separator + baseName + "_" + (i + 1) + ".jpg";
            boolean saved = TaskImages.save(cell, path, Bitmap.CompressFormat.JPEG, 100);
            cell.recycle();
            if (!saved) {
                callback.onError(activity.getString(R.string.failed_operate));
                return;
            }
            written.add(path);
            callback.onProgress(i + 1);
        }
        MediaFileUtil.scanFiles(activity.getApplicationContext(), written.toArray(new String[0]), null);
        callback.onSuccess(outDir);
    }

    /**
     * @return the corner a grid position covers, as WechatSplitImageAdapter picks it: 1 top left,
     * 2 top right, 3 bottom left, 4 bottom right, 0 none
     */
    private static int drawTypeOf(int position) {
        switch (position) {
            case 0:
                return 1;
            case 1:
            case 5:
                return 2;
            case 3:
            case 7:
                return 3;
            case 8:
                return 4;
            default:
                return 0;
        }
    }

    /** @return the half of a side x side square that the corner type covers, or null for none */
    private static Path triangleOf(int drawType, int side) {
        Path path = new Path();
        switch (drawType) {
            // Each case is a right triangle along two edges of the square; case 1 lies along the
            // left and top edges.
            case 1:
                path.moveTo(0, side);
                path.lineTo(0, 0);
                path.lineTo(side, 0);
                break;
            case 2:
                path.moveTo(0, 0);
                path.lineTo(side, 0);
                path.lineTo(side, side);
                break;
            case 3:
                path.moveTo(0, 0);
                path.lineTo(0, side);
                path.lineTo(side, side);
                break;
            case 4:
                path.moveTo(side, 0);
                path.lineTo(side, side);
                path.lineTo(0, side);
                break;
            default:
                return null;
        }
        path.close();
        return path;
    }
}
